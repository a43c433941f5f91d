package netscape.security;

/**
 * Stand-in for the Netscape browser's security API, which exists only inside that browser.
 * Outside it no privilege needs to be asked for, so enabling one does nothing.
 */
public class PrivilegeManager {
  public static void enablePrivilege(String privilege) {
  }
}
