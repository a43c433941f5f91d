package com.cloudgarden.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/**
 * Takes audio bytes from an AudioSource, either pushed (the source's thread calls write) or
 * pulled (startGetting starts a thread that reads from the source).
 */
public interface AudioSink {
   /**
    * Takes len bytes from data. A len of -1 tells the sink that its source has no more data.
    */
   int write(byte[] data,int len) throws IOException;
   public void setSource(AudioSource source);
   public AudioFormat getAudioFormat();
   public void setAudioFormat(AudioFormat format);
   public boolean canSetAudioFormat();
   public void startGetting() throws IOException;
   public void drain() throws IOException;

}
