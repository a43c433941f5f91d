/*
 * Holds a recognition grammar's name, enabled and active flags and activation mode, plus listener
 * lists created on first add. setActive stores the flag and fires an activated or deactivated
 * event synchronously on the calling thread. That call holds the lock from
 * MSEngine.getEventQueue() and then the grammar-listener vector. Result listeners are only stored
 * here and handed out through getResultListeners.
 */
package com.cloudgarden.speech;

import java.util.Vector;

import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarListener;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.ResultListener;

class MSGrammar implements Grammar {
  protected boolean enabled = true;
  protected String name;
  protected boolean active;
  /**
   * Starts as RECOGNIZER_FOCUS until setActivationMode changes it.
   */
  protected int mode = Grammar.RECOGNIZER_FOCUS;
  protected MSRecognizer rec;
  private Vector gramListeners;
  private Vector resultListeners;
   
  public MSGrammar(String name, MSRecognizer rec) {
    this.name = name;
    this.rec = rec;
  }
  public void addGrammarListener(GrammarListener listener) {
    if(gramListeners==null) {
      gramListeners = new Vector();
    }
    gramListeners.addElement(listener);
  }
  public void addResultListener(ResultListener listener) {
    if(resultListeners==null) {
      resultListeners = new Vector();
    }
    resultListeners.addElement(listener);
  }
  public int getActivationMode() {
    return mode;
  }
  public String getName() {
    return name;
  }
  public boolean isActive() {
    return active;
  }
  public boolean isEnabled() {
    return enabled;
  }
  /**
   * Fires an event on every call, even when the flag does not change.
   */
  public void setActive(boolean active) {
    this.active = active;
    if (active)
      notifyGrammarListeners(GrammarEvent.GRAMMAR_ACTIVATED);
    else
      notifyGrammarListeners(GrammarEvent.GRAMMAR_DEACTIVATED);
  }
  public void removeGrammarListener(GrammarListener listener) {
    if(gramListeners==null) {
      return;
    }
    gramListeners.removeElement(listener);
  }
  public Recognizer getRecognizer() {
    return rec;
  }
  public void removeResultListener(ResultListener listener) {
    if(resultListeners==null) {
      return;
    }
    resultListeners.removeElement(listener);
  }
  public void setActivationMode(int mode) {
    this.mode = mode;
  }
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  /**
   * Returns the live vector itself, or null if no result listener was ever added.
   */
  public Vector getResultListeners() {
    return resultListeners;
  }
  /**
   * Unlike MSEngine, this never starts a thread. An exception from one listener is printed and
   * skips the listeners after it.
   */
  protected void notifyGrammarListeners(int state) {
    try {
      Object q = MSEngine.getEventQueue();
      synchronized(q) {
        if(gramListeners!=null) {
          synchronized(gramListeners) {
            for(int i=0;i<gramListeners.size();i++) {
              GrammarListener l = ((GrammarListener)gramListeners.
                                   elementAt(i));
              notifyGrammarListener(l,state);
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace(java.lang.System.err);
    }
  }
  /**
   * Only the committed-changes event passes true as the fourth GrammarEvent argument; other state
   * codes are ignored.
   */
  protected void notifyGrammarListener(GrammarListener l, int state) {
    switch(state) {
      case GrammarEvent.GRAMMAR_ACTIVATED:
        l.grammarActivated(new
                           GrammarEvent(this,state,false,false,null));
        break;
      case GrammarEvent.GRAMMAR_DEACTIVATED:
        l.grammarDeactivated(new
                             GrammarEvent(this,state,false,false,null));
        break;
      case GrammarEvent.GRAMMAR_CHANGES_COMMITTED:
        l.grammarChangesCommitted(new
                                  GrammarEvent(this,state,false,true,
                                               null));
        break;
    }
  }

}
