package com.cloudgarden.speech;

import javax.speech.synthesis.SpeakableListener;

/**
 * A SpeakableListener that also receives the mouth shape (event 2000) and viseme (event 2001)
 * events of a synthesizer.
 */
public interface CGSpeakableListener extends SpeakableListener {
  public void mouthShape(CGSpeakableEvent e);
  public void viseme(CGSpeakableEvent e);
}
