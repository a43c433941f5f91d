package com.cloudgarden.speech;

import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.speech.Word;

/**
 * String and collection helpers shared by the grammar, JSML and user interface classes.
 */
public class Utils {

  /**
   * Replaces every occurrence of from with to. When to does not hold from, occurrences that
   * the replacing forms are replaced too, so replace(s, "  ", " ") leaves no double space.
   */
  public static String replace(String str, String from, String to) {
    if (str == null || from == null || from.length() == 0) return str;
    String res = str.replace(from, to);
    if (to.indexOf(from) < 0) {
      while (res.indexOf(from) >= 0) res = res.replace(from, to);
    }
    return res;
  }

  /**
   * Replaces each piece of text that runs from start through end (or to the end of the text
   * when end does not follow) with replacement, e.g. comments from "//" to a new line.
   */
  public static String replaceStringBetween(String text, String start, String end,
                                            String replacement) {
    StringBuffer sb = new StringBuffer();
    int pos = 0;
    int s;
    while ((s = text.indexOf(start, pos)) >= 0) {
      sb.append(text.substring(pos, s));
      sb.append(replacement);
      int e = text.indexOf(end, s + start.length());
      if (e < 0) return sb.toString();
      pos = e + end.length();
    }
    sb.append(text.substring(pos));
    return sb.toString();
  }

  /** Turns new lines, returns and tabs into spaces and runs of spaces into one. */
  public static String cleanUpWhiteSpace(String text) {
    text = replace(text, "\n", " ");
    text = replace(text, "\r", " ");
    text = replace(text, "\t", " ");
    return replace(text, "  ", " ");
  }

  /** The pieces of str between delimiters, empty pieces included. */
  public static String[] split(String delim, String str) {
    Vector parts = new Vector();
    int pos = 0;
    int d;
    while ((d = str.indexOf(delim, pos)) >= 0) {
      parts.addElement(str.substring(pos, d));
      pos = d + delim.length();
    }
    parts.addElement(str.substring(pos));
    String[] res = new String[parts.size()];
    parts.copyInto(res);
    return res;
  }

  /**
   * The pieces of str between delimiters that stand outside quotes, e.g. split(" ", str, "\"")
   * keeps NAME="a b" whole. The quotes stay in the pieces.
   */
  public static String[] split(String delim, String str, String quote) {
    Vector parts = new Vector();
    boolean quoted = false;
    int from = 0;
    int i = 0;
    while (i < str.length()) {
      if (str.startsWith(quote, i)) {
        quoted = !quoted;
        i += quote.length();
      } else if (!quoted && str.startsWith(delim, i)) {
        parts.addElement(str.substring(from, i));
        i += delim.length();
        from = i;
      } else {
        i++;
      }
    }
    parts.addElement(str.substring(from));
    String[] res = new String[parts.size()];
    parts.copyInto(res);
    return res;
  }

  public static String trim(String str) {
    if (str == null) return null;
    return str.trim();
  }

  /** str without a leading open and a trailing close, e.g. "<rule>" gives "rule". */
  public static String removeBraces(String str, String open, String close) {
    if (str.startsWith(open)) str = str.substring(open.length());
    if (str.endsWith(close)) str = str.substring(0, str.length() - close.length());
    return str;
  }

  public static Vector getVectorOfKeys(Hashtable table) {
    Vector keys = new Vector();
    Enumeration e = table.keys();
    while (e.hasMoreElements()) keys.addElement(e.nextElement());
    return keys;
  }

  /** A new Vector holding the elements of a, then those of b. */
  public static Vector addVectors(Vector a, Vector b) {
    Vector res = new Vector();
    for (int i = 0; i < a.size(); i++) res.addElement(a.elementAt(i));
    for (int i = 0; i < b.size(); i++) res.addElement(b.elementAt(i));
    return res;
  }

  public static String getFileAsString(String fileName) throws IOException {
    FileReader r = new FileReader(fileName);
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[1000];
    int read;
    try {
      while ((read = r.read(buf, 0, buf.length)) > 0) sb.append(buf, 0, read);
    } finally {
      r.close();
    }
    return sb.toString();
  }

  /** A Word with these forms, as JSAPI 1.0 builds it: through its setters. */
  public static Word newWord(String written, String spoken, String[] pronunciations,
                             long categories) {
    Word word = new Word();
    word.setWrittenForm(written);
    word.setSpokenForm(spoken);
    word.setPronunciations(pronunciations);
    word.setCategories(categories);
    return word;
  }
}
