/*
 * Implements a JSAPI engine whose state is a bit mask of Engine constants. allocate, deallocate,
 * pause and resume change that mask, and allocated() and deallocated() complete the pending
 * transitions. Each change is announced to listeners through notifyEngineListeners. Loading the
 * class first loads a native library and ends the JVM if the library's version string differs.
 * waitEngineState blocks on this object's monitor until an MSNotifier, registered as a state
 * listener, sees the awaited bits and calls wakeUp.
 */
package com.cloudgarden.speech;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.speech.AudioException;
import javax.speech.AudioManager;
import javax.speech.Engine;
import javax.speech.EngineEvent;
import javax.speech.EngineException;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.SpeechPermission;
import javax.speech.VocabManager;
import javax.speech.Word;

import netscape.security.PrivilegeManager;

class MSEngine implements Engine {
  public static final boolean debug = false;
  private static SecurityManager securityManager = java.lang.System.getSecurityManager();
  private static final String dll = "cgjsapi140";
  /**
   * When true (the default), each notification runs listeners on a newly started
   * SpeechEventThread; when false, listeners run on the thread that changed the state.
   */
  protected boolean eventsInNewThread = true;
  public void setEventsInNewThread(boolean inNewThread) {
    this.eventsInNewThread = inNewThread;
  }
  /**
   * Bit mask of Engine state constants. Several bits are set at once, such as ALLOCATED with
   * RESUMED. Both constructors start it at DEALLOCATED.
   */
  protected long state;
  protected EngineModeDesc desc; 
  protected EngineProperties props;
  /**
   * Created on the first add; null means no listener has ever been registered.
   */
  protected Vector engineListeners; 
  /**
   * Holds only the MSNotifier objects of threads blocked in waitEngineState. They are notified
   * before engineListeners.
   */
  protected Vector engineStateListeners; 
  protected CGAudioManager audioManager;
  /**
   * Defaults to 5; sapi4() and sapi5() compare against this field.
   */
  protected int sapiVersion = 5;
  static {
    // load the native library and check that its version matches this jar
    if (securityManager != null && securityManager.toString().indexOf("netscape")!=-1) {
      PrivilegeManager.enablePrivilege("UniversalLinkAccess");
      PrivilegeManager.enablePrivilege("UniversalPropertyRead");
    }
    try { 
      java.lang.System.loadLibrary(dll); 
      // Any mismatch, including a null version, prints a message and calls System.exit(0), which
      // ends the whole JVM instead of throwing to the caller.
      String dllVer = MSSynthesizer.getVersionNumber();
      if (!"1.4.0".equals(dllVer)) {
        System.out.println("DLL Version " + dllVer + " does NOT match JAR version " + "1.4.0");
        System.out.println("Make sure the file " + dll + " is in your PATH");
        System.exit(0); 
      }
    }
    catch (java.lang.UnsatisfiedLinkError e) {
      System.out.println("The " + dll + " file could not be loaded.");
      System.out.println("\nThis means that either your evaluation period has");
      System.out.println("expired or the " + dll + " file is not in your system's PATH.");
      System.out.println("\nIf your evaluation period has expired and you wish");
      System.out.println("to purchase a Personal or Professional license, please");
      System.out.println("visit the Acme Speech website at www.acmespeech.example.");
      System.out.println("\nIf the " + dll + " file could not be found, you can place it in");
      System.out.println("the directory from which you are executing your Java code.");
      System.exit(0);
    }
    catch(Exception e) { 
      System.out.println("Error loading " + dll);
      e.printStackTrace();
      System.exit(0); 
    }  
  }
  /**
   * Returns the object that notification code synchronizes on. With AWT synchronization on, this
   * is the shared system event queue, cached on first use, so notifications from all engines and
   * grammars take one lock. Otherwise each call creates a new Integer, so the synchronized blocks
   * exclude nothing.
   */
  protected static Object getEventQueue() {
    if (CGEngineCentral.getAWTSynchronization()) {
      if (eventQueue == null) {
        eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      }
      return eventQueue;
    } else {
      return new Integer(0);
    }
  }
  private static EventQueue eventQueue = null;
  private static SecurityManager secMan;
  private static Object spPer;
  /**
   * Caches the security manager and a SpeechPermission on the first call that finds a manager;
   * while none is installed, the manager is fetched again on each call. If SpeechPermission cannot
   * be loaded, a message is printed and no check is made.
   */
  protected static void checkPermission() throws SecurityException {
    try {
      if (secMan == null) {
        secMan = System.getSecurityManager();
        spPer = new SpeechPermission("javax.speech");
      }
      if(secMan!=null) {
        secMan.checkPermission((SpeechPermission)spPer);
      }
    }
    catch (NoClassDefFoundError e) { 
      System.out.println("Not using Java 1.2 - Unable to create SpeechPermission");
    }
  }
  public int getSapiVersion() {
    return sapiVersion;
  }
  protected boolean sapi4() {
    return sapiVersion == 4;
  }
  protected boolean sapi5() {
    return sapiVersion == 5;
  }
  public static void debug(String msg) {
    java.lang.System.err.println(msg);
  }
  public int displayUI(int dialog) {
    return -1;
  }
  public boolean uiAvailable(int dialog) {
    return false;
  }
  // maps JSAPI word categories to the native part-of-speech codes
  private int posConvert(long categories) {
    if ((categories & Word.DONT_CARE) != 0) {
      return 2;
    }
    else if ((categories & Word.NOUN) != 0 || (categories & Word.PROPER_NOUN) != 0) {
      return 3;
    }
    else if ((categories & Word.VERB) != 0) {
      return 4;
    }
    else if ((categories & Word.ADJECTIVE) != 0 || (categories & Word.ADVERB) != 0 || (categories & Word.PROPER_ADJECTIVE) != 0) {
      return 5;
    }
    else if ((categories & Word.DETERMINER) != 0 || (categories & Word.CARDINAL) != 0) {
      return 6;
    }
    else if ((categories & 131072) != 0) {
      return 7;
    }
    return 2;
  }

  /**
   * Makes one addWordToLexicon call per pronunciation, with the same written form and category
   * code. A nonzero result marks failure but the loop keeps going. An empty pronunciation array
   * returns true without any call.
   */
  public boolean addWord(Word word) {
    String[] pron = word.getPronunciations();
    boolean added = true;
    for (int j = 0; j < pron.length; j++) {
      int res = addWordToLexicon(word.getWrittenForm(),pron[j],posConvert(word.getCategories()));
      if (res != 0) added = false;
    }
    return added;
  }
  public void removeWord(Word word) {
    removeWordFromLexicon(word.getWrittenForm(),posConvert(word.getCategories()));
  }
  /**
   * Returns -1 in this class, which addWord counts as failure for each pronunciation.
   */
  public int addWordToLexicon(final String orth, final String pron, final int pos) { 
    return -1;
  }
  public int removeWordFromLexicon(final String orth, final int pos) { 
    return -1;
  }
  public Word[] getWords(String words) {return null;}
  public static String convertText(final String in) {
    return in;
  }
  public MSEngine() {
    state = Engine.DEALLOCATED;
    desc = new EngineModeDesc();
    audioManager = new CGAudioManager(this);
  }
  public MSEngine(EngineModeDesc desc) {
    state = Engine.DEALLOCATED;
    this.desc = desc;
    audioManager = new CGAudioManager(this);
  }
  /**
   * Private: only waitEngineState registers state listeners.
   */
  private void addEngineStateListener(MSNotifier listener) {
    if(engineStateListeners==null) {
      engineStateListeners = new Vector();
    }
    engineStateListeners.addElement(listener);
  }
  public void removeEngineStateListener(MSNotifier listener) {
    if(engineStateListeners==null) {
      return;
    }
    engineStateListeners.removeElement(listener);
  }
  public void addEngineListener(EngineListener listener) {
    if(engineListeners==null) {
      engineListeners = new Vector();
    }
    engineListeners.addElement(listener);
  }

  public void removeEngineListener(EngineListener listener) {
    if(engineListeners==null) {
      return;
    }
    engineListeners.removeElement(listener);
  }

  /**
   * The lock is held only while the thread starts or the listeners run inline. In thread mode each
   * event gets its own thread, so two quick changes may reach listeners in either order.
   */
  protected void notifyEngineListeners(final int state) {
    Object q = getEventQueue();
    synchronized(q) {
      if (eventsInNewThread) {
        SpeechEventThread eventThread = new SpeechEventThread() {
          public void run() {
            notifyEngineListenersNow(state);
          }
        };
        eventThread.start();
      }
      else {
        notifyEngineListenersNow(state);
      }
    }
  }

  /**
   * State listeners go first so that blocked waiters re-test promptly. One try covers both loops,
   * so an exception from any listener is printed and the rest of that round is skipped.
   */
  protected void notifyEngineListenersNow(final int state) {
    int i;
    try {
      if(engineStateListeners!=null) {
        for(i=0;i<engineStateListeners.size();i++) {
          MSNotifier msn = ((MSNotifier)engineStateListeners.
                            elementAt(i));
          if(msn!=null) {
            msn.engineStateChanged();
          }
        }
      }
      if(engineListeners!=null) {
        for(i=0;i<engineListeners.size();i++) {
          EngineListener l =
              ((EngineListener)engineListeners.elementAt(i));
          if(l!=null) {
            notifyEngineListener(l,state);
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace(java.lang.System.err);
    }
  }

  /**
   * Synchronized so that notifyAll cannot slip between a waiter's test and its wait() call in
   * waitEngineState.
   */
  public synchronized void wakeUp() {
    notifyAll();
  }  

  /**
   * State codes other than the six listed are ignored.
   */
  protected void notifyEngineListener(final EngineListener l, final
                                      int state) {
    if(l==null) {
      return;
    }
    switch(state) {
      case EngineEvent.ENGINE_ALLOCATED:
        l.engineAllocated(new EngineEvent(this,state,0,0));
        break;
      case EngineEvent.ENGINE_DEALLOCATED:
        l.engineDeallocated(new EngineEvent(this,state,0,0));
        break;
      case EngineEvent.ENGINE_ALLOCATING_RESOURCES:
        l.engineAllocatingResources(new EngineEvent(this,state,0,0));
        break;
      case EngineEvent.ENGINE_DEALLOCATING_RESOURCES:
        l.engineDeallocatingResources(new EngineEvent(this,state,0,0));
        break;
      case EngineEvent.ENGINE_PAUSED:
        l.enginePaused(new EngineEvent(this,state,0,0));
        break;
      case EngineEvent.ENGINE_RESUMED:
        l.engineResumed(new EngineEvent(this,state,0,0));
        break;
    }
  }
  /**
   * checkOnAllocatedState throws while deallocated and blocks while allocation is pending. After
   * that, PAUSED is cleared and RESUMED set.
   */
  public void resume() throws AudioException, EngineStateError {
    checkOnAllocatedState();
    state &= ~ PAUSED;
    state |=  RESUMED;
    notifyEngineListeners(EngineEvent.ENGINE_RESUMED);
  }
  public void pause() throws EngineStateError {
    checkOnAllocatedState();
    state &= ~ RESUMED;
    state |= PAUSED;
    notifyEngineListeners(EngineEvent.ENGINE_PAUSED);
  }
  /**
   * Only moves the mask to ALLOCATING_RESOURCES. ALLOCATED is set later, when allocated() is
   * called. A second call on an allocated engine returns silently.
   */
  public void allocate() throws EngineException, EngineStateError {
    if(testEngineState(DEALLOCATING_RESOURCES))
      throw new EngineStateError("Engine is still deallocating resources");
    if(testEngineState(ALLOCATED)) {
      return;
    }
    state &= ~DEALLOCATED;
    state |= ALLOCATING_RESOURCES;
    notifyEngineListeners(EngineEvent.ENGINE_ALLOCATING_RESOURCES);
  }
  /**
   * Sets DEALLOCATING_RESOURCES without clearing ALLOCATED; deallocated() later clears both and
   * sets DEALLOCATED.
   */
  public void deallocate()throws EngineException, EngineStateError {
    if(testEngineState(ALLOCATING_RESOURCES))
      throw new EngineStateError("Engine is still allocating resources");
    if(testEngineState(DEALLOCATED)) {
      return;
    }
    state |= DEALLOCATING_RESOURCES;
    notifyEngineListeners(EngineEvent.ENGINE_DEALLOCATING_RESOURCES);
  }
  public boolean canSetAudioFormat() {
    return false;
  }
  private static Integer ZERO = new Integer(0);
  public AudioFormat getAudioFormat() {
    return null;
  }
  public void setAudioFormat(AudioFormat format) {
  }
  /**
   * Completes allocation; this wakes any thread blocked in checkOnAllocatedState or
   * waitEngineState(ALLOCATED).
   */
  public void allocated() {
    state &= ~DEALLOCATED;
    state &= ~ALLOCATING_RESOURCES;
    state |= ALLOCATED;
    notifyEngineListeners(EngineEvent.ENGINE_ALLOCATED);
  }
  public void deallocated() {
    state &= ~ALLOCATED;
    state &= ~DEALLOCATING_RESOURCES;
    state |= DEALLOCATED;
    notifyEngineListeners(EngineEvent.ENGINE_DEALLOCATED);
  }
  public long getEngineState() {
    return state;
  }
  public boolean legalState(long state) {
    return ((state & DEALLOCATED & PAUSED)!=0 ||
	    (state & ALLOCATED & DEALLOCATED)!=0  ||
	    (state & ALLOCATED & ALLOCATING_RESOURCES)!=0 || 
	    (state & DEALLOCATED & DEALLOCATING_RESOURCES)!=0 ||
	    (state & RESUMED & PAUSED)!=0)? false : true;
  }
  /**
   * Throws on DEALLOCATED or DEALLOCATING_RESOURCES. While allocation is pending, it waits for
   * ALLOCATED. If that wait is interrupted, the trace is printed and the method returns normally
   * without the engine being allocated.
   */
  protected void checkOnAllocatedState() throws EngineStateError {
    if(testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES)) {
      throw new EngineStateError("Engine deallocated");
    }
    if(testEngineState(ALLOCATING_RESOURCES)) {
      try {
        waitEngineState(ALLOCATED);
      }
      catch(java.lang.InterruptedException e) {
        e.printStackTrace(java.lang.System.err);
      }
    }
  }
  /**
   * True only when every bit of the argument is set in the current mask. For example, with
   * ALLOCATED|RESUMED current, ALLOCATED gives true but ALLOCATED|PAUSED gives false.
   */
  public boolean testEngineState(long state) throws IllegalArgumentException {
    if(!legalState(state)) throw new IllegalArgumentException();
    if(state == (state & getEngineState())) {
      return true;
    }
    return false;
  }
  /**
   * The state listener is added and the test repeated inside synchronized(this), so a wakeUp
   * cannot be lost between test and wait. The loop also absorbs wakeups for other changes. The
   * listener is removed in finally, even after an interrupt.
   */
  public void waitEngineState(long state) throws InterruptedException,
						 IllegalArgumentException{
    if(!legalState(state)) throw new IllegalArgumentException();
    if(testEngineState(state)) return;
    MSNotifier msn = new MSNotifier(this,state);
    try {
      synchronized(this) {
        addEngineStateListener(msn);
        while(!testEngineState(state))
	  wait();
      }
    }
    finally {
      removeEngineStateListener(msn);
    }
  }
  public AudioManager getAudioManager() {
    return audioManager;
  }
  public EngineModeDesc getEngineModeDesc() {
    return desc;
  }
  public EngineProperties getEngineProperties() {
    return props;
  }
  public VocabManager getVocabManager() {
    // A new MSVocabManager is built on every call.
    return new MSVocabManager(this);
  }
}
