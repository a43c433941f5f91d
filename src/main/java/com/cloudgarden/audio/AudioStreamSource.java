/*
 * Adapts an AudioInputStream to AudioSource: the format is the stream's own, and each read fills
 * the array from index 0 and returns the stream's count, which is -1 at end of stream.
 */
package com.cloudgarden.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public  class AudioStreamSource extends DefaultAudioSource {
    AudioInputStream stream; //sound source

    public AudioStreamSource(AudioInputStream stream){
        this.stream =stream;
    }

   
    public AudioFormat getAudioFormat() {
        return stream.getFormat();
    }
    public int read(byte[] buff,int bytes) throws IOException {
        return stream.read(buff, 0, bytes);
    }
}
