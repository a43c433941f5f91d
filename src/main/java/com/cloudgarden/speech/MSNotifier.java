/*
 * Watches engine state changes for MSEngine.waitEngineState; once all awaited bits are set, it
 * calls wakeUp to release the waiting threads.
 */
package com.cloudgarden.speech;

class MSNotifier {
  protected MSEngine eng;
  protected long state;
  public MSNotifier() {}
  public MSNotifier(MSEngine eng, long state) {
    this.eng = eng;
    this.state = state;
  }
  public void quit() {
    eng.wakeUp();
  }
  protected void testState() {
    if(!(eng.testEngineState(state)))
      return;
    quit();
  }
  public void engineStateChanged() {
    testState();
  }
}
