/*
 * Presents an AudioSource as a JMF pull stream. Each read pulls up to 5000 bytes into one reused
 * array and flips the sign bit of each sample's high byte, to match the unsigned linear format it
 * advertises. It then fills the Buffer with that array, its length, its duration and a rising
 * sequence number. A -1 from the source marks end of media, sets endOfStream and leaves the
 * duration at zero.
 */
package com.cloudgarden.audio;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferStream;
import javax.sound.sampled.AudioFormat;

public  class CGPullBufferStream implements PullBufferStream {
    AudioSource src;
    boolean eos=false;
    Format format =null;
    int nBuffs=0; //counts buffers delivered
    byte[] buff= new byte[5000];
    Object[] ctrls = new Object[0];
    private static final boolean DEBUG=false;

    public CGPullBufferStream(AudioSource src){
        this.src=src;
    }

   public Object[] getControls() { return ctrls;}

   public boolean endOfStream() {return eos;}

    public ContentDescriptor getContentDescriptor() {
        return new ContentDescriptor( ContentDescriptor.RAW);
    }

    public Object   getControl(String str)  {
        return null;
    }

    public boolean willReadBlock()  { return false;}

    public long getContentLength() { return LENGTH_UNKNOWN;}


    public Format getFormat() {
        // The format is built from the source's format on first use and cached, so later calls
        // return the same object.
        if (format != null) return format;

        AudioFormat fmt =src.getAudioFormat();
        int endian = javax.media.format.AudioFormat.LITTLE_ENDIAN;
        if (fmt.isBigEndian()) endian =javax.media.format.AudioFormat.BIG_ENDIAN;
         format =new javax.media.format.AudioFormat(javax.media.format.AudioFormat.LINEAR, fmt.getSampleRate(), fmt.getSampleSizeInBits(), fmt.getChannels(), endian, javax.media.format.AudioFormat.UNSIGNED);
         return format;
    }

    public void   read(Buffer rb)  throws IOException  {
        javax.media.format.AudioFormat fmt =(javax.media.format.AudioFormat) this.getFormat();
        rb.setFormat(fmt);
        int nRead= src.read(buff,buff.length);
        int nsecs = 0;
        int i;
        int endOff=1;
        // endOff points at the high byte of each two-byte sample: index 1 of a little-endian pair,
        // index 0 of a big-endian one.
        if (fmt.getEndian()== javax.media.format.AudioFormat.BIG_ENDIAN) endOff=0;
        if (nRead != -1) {
            for (i = 0; i < nRead; i += 2) {
                signedToUnsigned(buff,i+endOff);
            }

            eos =false;
            rb.setEOM(false);
            // Duration in ns is bytes*8*1e9/(rate*bits*channels). For example, 4410 bytes at 22050 Hz,
            // 16 bits and one channel give 100,000,000 ns.
            nsecs= (int) (Time.ONE_SECOND*nRead*8/(fmt.getSampleRate()*fmt.getSampleSizeInBits()*fmt.getChannels()));
        }
        else {
            eos =true;
            rb.setEOM(true);
        }
        rb.setTimeStamp(Buffer.TIME_UNKNOWN);
        // The same array is handed out on every read, so each read overwrites the data of the one
        // before.
        rb.setData(buff);
        rb.setDuration(nsecs);
        rb.setLength(nRead);
        rb.setOffset(0);
        rb.setSequenceNumber(nBuffs++);
     }

    // flips the sign bit of the byte at offset
    private void signedToUnsigned(byte[] data,int offset) {
        // Adding 128 flips the top bit: a signed -1 (0xFF) becomes 127 (0x7F), and 0 becomes 128
        // (0x80).
        int MSB = 128 + data[offset];
        data[offset] =(byte)MSB;
    }
}
