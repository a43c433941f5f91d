/*
 * Contract for a producer of raw audio: callers read byte chunks in a settable AudioFormat, start,
 * pause and stop sending, and attach the AudioSink that receives the data.
 */
package com.cloudgarden.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

public interface AudioSource {
   void setBufferSize(int size);
   public AudioFormat getAudioFormat();
   public void setAudioFormat(AudioFormat format);
   public boolean canSetAudioFormat();
   int read(byte[] buff,int bytes) throws IOException;
   public void startSending() throws IOException;
   public void stopSending();
   public boolean isSending();
   public boolean isWaiting();
   public void setPaused(boolean p);
   public void setSink(AudioSink sink);
   public AudioSink getSink();
   public void drain() throws IOException;
 
}
