/*
 * An AudioClip over a recognition result's audio. play asks the recognizer to play the segment
 * named by event id, start and length, but only when the result reports audio available. loop and
 * stop do nothing.
 */
package com.cloudgarden.speech;

import java.applet.AudioClip;

class MSResultAudioClip implements AudioClip {
  MSRecognizer rec;
  int start;
  int length;
  long eventID;
  CGResult result;
  public MSResultAudioClip(MSRecognizer rec, long eventID, CGResult res) {
    this.rec = rec;
    this.eventID = eventID;
    this.start = 0;
    this.length = 0;
    this.result = res;
  }
  public MSResultAudioClip(MSRecognizer rec, long eventID, int start,
			   int length, CGResult res) {
    this.rec = rec;
    this.eventID = eventID;
    this.start = start;
    this.length = length;
    this.result = res;
  }
  public void loop() {}
  public void play() {
    if(!(result.isAudioAvailable())) return;
    rec.speakAudio(eventID, start, length);
  }
  public void stop() {}
}
