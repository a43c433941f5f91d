/*
 * A JSAPI recognizer mode descriptor tied to one MSRecognizer. It records the mode's position in
 * the native enumeration and its SAPI version. The constructor registers the descriptor with that
 * recognizer. createEngine and the speaker-profile lookup both delegate to the recognizer.
 */
package com.cloudgarden.speech;

import java.util.Locale;

import javax.speech.Engine;
import javax.speech.EngineCreate;
import javax.speech.EngineException;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.SpeakerProfile;

class MSRecognizerModeDesc extends RecognizerModeDesc implements EngineCreate {
  private static final boolean debug = false;
  private MSRecognizer rec;
  private long posInEnum;
  private int sapiVersion;
  public MSRecognizerModeDesc(long posInEnum, MSRecognizer rec, String
			      engineName, String modeName, Locale
			      locale, Boolean running, Boolean
			      dictationGrammarSupported,
			      SpeakerProfile[] profiles, int sapiVer) {
    super(engineName, modeName, locale, running,
          dictationGrammarSupported, profiles);
    this.posInEnum = posInEnum;
    this.rec = rec;
    // Registers this descriptor on the recognizer before the constructor returns.
    rec.setMSRecognizerModeDesc(this);
    sapiVersion = sapiVer;
  }
  protected void setRecognizer(MSRecognizer rec) {
    this.rec = rec;
  }
  public int getSapiVersion() {
    return sapiVersion;
  }
  public long getPosInEnum() {
    return posInEnum;
  }
  public Engine createEngine() throws
            IllegalArgumentException, EngineException, SecurityException { 
    return rec.createEngine(this);
  }
  public SpeakerProfile[] getSpeakerProfilesImpl() {
    // Profiles come from the recognizer only while it is allocated; otherwise the array given to
    // the constructor is returned.
    if (!rec.testEngineState(rec.ALLOCATED)) return super.getSpeakerProfilesImpl();
    return rec.getRecoSpeakers();
  }
}
