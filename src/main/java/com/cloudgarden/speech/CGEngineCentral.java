package com.cloudgarden.speech;

import javax.speech.EngineCentral;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.synthesis.SynthesizerModeDesc;

/**
 * The engine central that javax.speech.Central finds through speech.properties. It lists the
 * synthesizers and recognizers of the native engine library.
 */
public class CGEngineCentral implements EngineCentral {
  private static boolean awtSynchronization = false;
  private static MSSynthesizer enumerator = null;

  /**
   * When true, engine events are delivered holding the AWT event queue as a lock, so that they
   * do not run alongside AWT events.
   */
  public static boolean getAWTSynchronization() {
    return awtSynchronization;
  }

  public static void setAWTSynchronization(boolean sync) {
    awtSynchronization = sync;
  }

  /**
   * The mode descriptors that match require: a SynthesizerModeDesc asks for synthesizers only,
   * a RecognizerModeDesc for recognizers only, and null or any other descriptor for both.
   */
  public EngineList createEngineList(EngineModeDesc require) throws SecurityException {
    MSEngine.checkPermission();
    EngineList list = new EngineList();
    if (!(require instanceof RecognizerModeDesc)) {
      EngineList syns;
      synchronized (CGEngineCentral.class) {
        if (enumerator == null)
          enumerator = new MSSynthesizer(null);
        enumerator.getSynthesizers();
        syns = enumerator.getEngineList();
      }
      addMatches(list, syns, require);
    }
    if (!(require instanceof SynthesizerModeDesc)) {
      addMatches(list, MSRecognizer.getEngineList(), require);
    }
    return list;
  }

  private void addMatches(EngineList list, EngineList engines, EngineModeDesc require) {
    if (engines == null) return;
    for (int i = 0; i < engines.size(); i++) {
      EngineModeDesc desc = (EngineModeDesc) engines.elementAt(i);
      if (require == null || desc.match(require))
        list.addElement(desc);
    }
  }
}
