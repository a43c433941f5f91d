/*
 * Each event carries either a viseme number or a set of mouth-shape values, never both. Each
 * constructor fills at most one of these groups and leaves the other fields at 0, so a marker or
 * word event reports 0 from every extra getter. The getters only read back what a constructor
 * stored, with no range checks.
 */
package com.cloudgarden.speech;

import javax.speech.synthesis.SpeakableEvent;

/**
 * A SpeakableEvent that can also carry a viseme (event 2001) or the shape of the mouth
 * (event 2000) at the current point of speech.
 */
public class CGSpeakableEvent extends SpeakableEvent {
  private int viseme;
  private int sentenceType, mouthHeight, mouthWidth, mouthUpturn, jawOpen;
  private int teethUpperVisible, teethLowerVisible, tonguePosn, lipTension;

  public CGSpeakableEvent(Object source, int id) {
    super(source, id);
  }

  /**
   * Viseme events: all the mouth-shape getters return 0 for an event built this way.
   */
  public CGSpeakableEvent(Object source, int id, int viseme) {
    super(source, id);
    this.viseme = viseme;
  }

  /**
   * Passes the text and marker type straight to the SpeakableEvent constructor for marker events;
   * viseme and mouth fields stay 0.
   */
  public CGSpeakableEvent(Object source, int id, String text, int markerType) {
    super(source, id, text, markerType);
  }

  /**
   * Word events: wordStart and wordEnd are handed to SpeakableEvent unchanged.
   */
  public CGSpeakableEvent(Object source, int id, String text, int wordStart, int wordEnd) {
    super(source, id, text, wordStart, wordEnd);
  }

  /**
   * Mouth-shape events: getViseme returns 0 for these, and each of the nine values is stored
   * exactly as given.
   */
  public CGSpeakableEvent(Object source, int id, int sentenceType, int mouthHeight,
                          int mouthWidth, int mouthUpturn, int jawOpen, int teethUpperVisible,
                          int teethLowerVisible, int tonguePosn, int lipTension) {
    super(source, id);
    this.sentenceType = sentenceType;
    this.mouthHeight = mouthHeight;
    this.mouthWidth = mouthWidth;
    this.mouthUpturn = mouthUpturn;
    this.jawOpen = jawOpen;
    this.teethUpperVisible = teethUpperVisible;
    this.teethLowerVisible = teethLowerVisible;
    this.tonguePosn = tonguePosn;
    this.lipTension = lipTension;
  }

  public int getViseme() {
    return viseme;
  }
  public int getSentenceType() {
    return sentenceType;
  }
  public int getMouthHeight() {
    return mouthHeight;
  }
  public int getMouthWidth() {
    return mouthWidth;
  }
  public int getMouthUpturn() {
    return mouthUpturn;
  }
  public int getJawOpen() {
    return jawOpen;
  }
  public int getTeethUpperVisible() {
    return teethUpperVisible;
  }
  public int getTeethLowerVisible() {
    return teethLowerVisible;
  }
  public int getTonguePosn() {
    return tonguePosn;
  }
  public int getLipTension() {
    return lipTension;
  }
}
