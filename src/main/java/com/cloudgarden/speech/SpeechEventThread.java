package com.cloudgarden.speech;

/**
 * A thread that delivers one speech event to listeners on its own, so that the engine's
 * caller is not held while listeners run. The event, when given, is kept for run().
 */
class SpeechEventThread extends Thread {
  protected Object speechEvent;

  public SpeechEventThread() {
  }

  public SpeechEventThread(Object speechEvent) {
    this.speechEvent = speechEvent;
  }
}
