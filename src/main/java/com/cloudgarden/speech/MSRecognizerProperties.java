/*
 * Maps JSAPI recognizer properties onto integer properties read and written through the
 * recognizer's getProperty and setProperty, keyed by the ids below. Floats are scaled by 100 and
 * truncated to long on the way in, and divided by 100 on the way out. Setters check allocation
 * first, then the allowed range, and throw PropertyVetoException on failure. reset applies default
 * values and swallows every veto.
 */
package com.cloudgarden.speech;

import java.beans.PropertyVetoException;

import javax.speech.recognition.RecognizerProperties;

class MSRecognizerProperties extends CGEngineProperties implements RecognizerProperties {
  MSRecognizer rec;
  /**
   * Cached for the getter; only setNumResultAlternatives changes it.
   */
  int nAlts = 0;
  float conf; 
  float sens; 
  float speedAcc; 
  /**
   * Property selectors passed as the second argument of the recognizer's getProperty and
   * setProperty.
   */
  private static final long 
    RESOURCE_USAGE = 1,
    HIGH_CONFIDENCE_THRESHOLD = 2,
    NORMAL_CONFIDENCE_THRESHOLD = 3,
    LOW_CONFIDENCE_THRESHOLD = 4,
    RESPONSE_SPEED = 5,
    COMPLEX_RESPONSE_SPEED = 6,
    ADAPTATION_ON = 7,
    SENSITIVITY  = 8; 
  private boolean trainingProvided = true; 
  private boolean audioProvided = false;
  public MSRecognizerProperties(MSRecognizer rec) {
    super(rec);
    this.rec = rec;
  }
  public float getCompleteTimeout() {
    // A native value of 50 reads back as 0.5.
    return (float)((rec.getProperty(rec.getID(),RESPONSE_SPEED) / 100.0));
  }
  public float getConfidenceLevel() {
    long lev = rec.getProperty(rec.getID(),LOW_CONFIDENCE_THRESHOLD);
    // The scale is inverted: a native threshold of 75 reads as 1 - 0.75 = 0.25.
    return (1.0f-((float)lev / 100.0f));
  }
  public float getIncompleteTimeout() {
    return (((float)rec.getProperty(rec.getID(),COMPLEX_RESPONSE_SPEED)) / 100.0f);
  }
  public int getNumResultAlternatives() {
    return nAlts;
  }
  public float getSensitivity() {
    // For SAPI5 the cached field is returned rather than read from the recognizer, and
    // setSensitivity refuses SAPI5 engines.
    if(rec.sapi5()) {
      return sens;
    }
    else {
      return ((float)rec.getProperty(rec.getID(),SENSITIVITY)/ 100.0f);
    }
  }
  public float getSpeedVsAccuracy() {
    return ((float)rec.getProperty(rec.getID(),RESOURCE_USAGE) / 100.0f);
  }

  public void setSpeedVsAccuracy(float speedVsAccuracy) throws PropertyVetoException {
    checkAllocated();
    checkValue(0,1,speedVsAccuracy);
    this.speedAcc = speedVsAccuracy;
    // Truncates rather than rounds; for example, 0.555 becomes 55.
    rec.setProperty(rec.getID(),RESOURCE_USAGE,(long)(speedAcc * 100.0));
  }
  public boolean isResultAudioProvided() {
    return audioProvided;
  }
  public boolean isTrainingProvided() {
    return trainingProvided;
  }
  public void setCompleteTimeout(float timeout) throws
    PropertyVetoException {
    checkAllocated();
    checkValue(0.1f,2f,timeout);
    rec.setProperty(rec.getID(),RESPONSE_SPEED, (long)(timeout * 100.0f));
  }
  public void setConfidenceLevel(float confidenceLevel) throws
    PropertyVetoException {
    checkAllocated();
    checkValue(0,1,confidenceLevel);
    conf = confidenceLevel;
    // For example, 0.25 gives 100 - 25 = 75. Writing all three thresholds lets getConfidenceLevel
    // read back 0.25 from the low threshold alone.
    long msconf = (long)(100.0f - (conf * 100.0f));
    rec.setProperty(rec.getID(),HIGH_CONFIDENCE_THRESHOLD,msconf);
    rec.setProperty(rec.getID(),NORMAL_CONFIDENCE_THRESHOLD,msconf);
    rec.setProperty(rec.getID(),LOW_CONFIDENCE_THRESHOLD,msconf);
  }
  public void setIncompleteTimeout(float timeout) throws
    PropertyVetoException {
    checkAllocated();
    checkValue(0.2f,5,timeout);
    rec.setProperty(rec.getID(),COMPLEX_RESPONSE_SPEED,(long)(timeout * 100.0f));
  }
  public void setNumResultAlternatives(int num) throws
    PropertyVetoException {
    checkAllocated();
    // Accepts 0 to 15 inclusive.
    checkValue(0,15,num);
    nAlts = num;
    rec.setMaxAlts(rec.getID(),num);
  }
  /**
   * Unlike the other setters, this needs no allocation and has no range.
   */
  public void setResultAudioProvided(boolean audio) throws
    PropertyVetoException {
    audioProvided = audio;
    rec.retainAudio(audio);
  }
  public void setSensitivity(float sensitivity) throws
    PropertyVetoException {
    // The SAPI5 test runs before the allocation check, so a SAPI5 engine is refused even when
    // allocated.
    if(rec.getSapiVersion()==5) {
      throw new PropertyVetoException("This property cannot be set for a SAPI5 engine",null);
    } 
    checkAllocated();
    checkValue(0,1,sensitivity);
    rec.setProperty(rec.getID(),SENSITIVITY,(long)(sensitivity * 100.0f));
  }
  public void setTrainingProvided(boolean trainingProvided) throws
    PropertyVetoException {
    throw new PropertyVetoException("This property cannot be set",null);
  }
  /**
   * setTrainingProvided always vetoes. While the recognizer is not allocated, every setter that
   * checks allocation vetoes as well, so only the audio flag is applied.
   */
  public void reset() {
    try {
      setResultAudioProvided(false);
    }
    catch(PropertyVetoException e) {;}
    try {
      setTrainingProvided(true);
    }
    catch(PropertyVetoException e) {;}
    try {
      setNumResultAlternatives(3);
    }
    catch(PropertyVetoException e) {;}
    try {
      setCompleteTimeout(0.5f);
    }
    catch(PropertyVetoException e) {;}
    try {
      setConfidenceLevel(0.5f);
    }
    catch(PropertyVetoException e) {;}
    try {
      setIncompleteTimeout(2);
    }
    catch(PropertyVetoException e) {;}
    try {
      setSpeedVsAccuracy(0.5f);
    }
    catch(PropertyVetoException e) {;}
  }
  private void checkAllocated() throws PropertyVetoException {
    if(!(rec.testEngineState(rec.ALLOCATED))) {
      throw new PropertyVetoException("This property can only be changed when the recognizer is allocated",null);
    }
  }
  /**
   * Both bounds are inclusive; the int count in setNumResultAlternatives is widened to float.
   */
  private void checkValue(float min, float max, float level) throws PropertyVetoException {
    if(level > max || level < min) {
      throw new PropertyVetoException("The parameter passed in (" + level + ") was outside the allowed range of " + min + " to " + max,null);
    }
  }
}
