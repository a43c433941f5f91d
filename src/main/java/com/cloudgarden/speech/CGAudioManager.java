package com.cloudgarden.speech;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.speech.AudioListener;
import javax.speech.AudioManager;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;
import javax.speech.synthesis.Synthesizer;

import com.cloudgarden.audio.AudioSink;
import com.cloudgarden.audio.AudioSource;
import com.cloudgarden.audio.DefaultAudioSource;

/**
 * The audio manager of an engine, and the engine's place in the audio graph: a synthesizer's
 * manager is an AudioSource whose bytes are the synthesizer's output, a recognizer's manager is
 * an AudioSink whose written bytes are the recognizer's input. The audio format is the engine's.
 */
public class CGAudioManager extends DefaultAudioSource implements AudioManager, AudioSink {
  private MSEngine engine;
  private Vector audioListeners = new Vector();
  // as a source: the count of the synthesizer's last read, 0 when no output was waiting
  private int lastRead = 0;
  // as a sink: the recognizer's input comes from source, pulled on getThread or pushed to write
  private AudioSource source;
  private Thread getThread;
  private boolean getting = false, inputOpen = false;

  public CGAudioManager(MSEngine engine) {
    this.engine = engine;
  }

  public void addAudioListener(AudioListener listener) {
    if (!audioListeners.contains(listener))
      audioListeners.addElement(listener);
  }

  public void removeAudioListener(AudioListener listener) {
    audioListeners.removeElement(listener);
  }

  /**
   * Tells the recognizer audio listeners that speech started (1100) or stopped (1101), or the
   * audio level (1102, 0 to 1).
   */
  public void notifyAudioListeners(int id, float level) {
    for (int i = 0; i < audioListeners.size(); i++) {
      Object l = audioListeners.elementAt(i);
      if (!(l instanceof RecognizerAudioListener)) continue;
      RecognizerAudioListener rl = (RecognizerAudioListener) l;
      RecognizerAudioEvent ev = new RecognizerAudioEvent((Recognizer) engine, id, level);
      switch (id) {
        case RecognizerAudioEvent.SPEECH_STARTED:
          rl.speechStarted(ev);
          break;
        case RecognizerAudioEvent.SPEECH_STOPPED:
          rl.speechStopped(ev);
          break;
        case RecognizerAudioEvent.AUDIO_LEVEL:
          rl.audioLevel(ev);
          break;
      }
    }
  }

  public AudioFormat getAudioFormat() {
    return engine.getAudioFormat();
  }

  public void setAudioFormat(AudioFormat format) {
    engine.setAudioFormat(format);
  }

  public boolean canSetAudioFormat() {
    return engine.canSetAudioFormat();
  }

  //implements AudioSource, for a synthesizer

  /** Reads the synthesizer's output; 0 when none is waiting. */
  public int read(byte[] data, int len) throws IOException {
    lastRead = (int) ((MSSynthesizer) engine).readFromStream(data, len);
    return lastRead;
  }

  /**
   * Sends the synthesizer's output to the stream, and starts the thread that reads it and writes
   * it to the sink until stopSending.
   */
  public synchronized void startSending() throws IOException {
    if (sending) return;
    try {
      ((MSSynthesizer) engine).setOutputToStream(true);
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
    super.startSending();
  }

  /** Stops the sending thread and sends the synthesizer's output to its default device. */
  public synchronized void stopSending() {
    super.stopSending();
    try {
      ((MSSynthesizer) engine).setOutputToStream(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For a synthesizer, waits until its queue is empty and all its output has been written to the
   * sink; for a recognizer, until all the source's data has been written to the recognizer.
   */
  public void drain() throws IOException {
    try {
      if (engine instanceof MSSynthesizer) {
        engine.waitEngineState(Synthesizer.QUEUE_EMPTY);
        while (sending && lastRead > 0) Thread.sleep(50);
      } else if (getThread != null) {
        getThread.join();
      }
    } catch (InterruptedException e) {
      throw new IOException(e.toString());
    }
  }

  //implements AudioSink, for a recognizer

  public void setSource(AudioSource source) {
    this.source = source;
  }

  /**
   * Writes bytes to the recognizer's input. The first write sets the recognizer to take its input
   * from the stream, at the source's format; a length of -1 (the end of the source) closes the
   * stream, which ends the utterance in progress.
   */
  public synchronized int write(byte[] data, int len) throws IOException {
    MSRecognizer rec = (MSRecognizer) engine;
    if (len < 0) {
      if (inputOpen) rec.closeInputStream();
      inputOpen = false;
      return -1;
    }
    if (!inputOpen) {
      if (source != null && source.getAudioFormat() != null && rec.canSetAudioFormat())
        rec.setAudioFormat(source.getAudioFormat());
      try {
        rec.setInputFromStream(true);
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException(e.toString());
      }
      inputOpen = true;
    }
    if (len == 0) return 0;
    return (int) rec.writeToStream(data, len);
  }

  /** Starts a thread that reads from the source and writes to the recognizer until -1. */
  public void startGetting() {
    getting = true;
    getThread = new Thread() {
      public void run() {
        byte[] data = new byte[5000];
        int n = 0;
        try {
          while (getting && n != -1) {
            n = source.read(data, data.length);
            write(data, n);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        getting = false;
      }
    };
    getThread.start();
  }
}
