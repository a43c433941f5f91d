package com.cloudgarden.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the bytes written to it on a Java Sound SourceDataLine. Its format is the line's.
 */
public class AudioLineSink extends DefaultAudioSink {
    SourceDataLine line;
    /** the start of a frame that a write ended in, held back until the rest of it comes */
    private byte[] part = new byte[0];
    private int partLen = 0;

    public AudioLineSink(SourceDataLine line) {
        this.line = line;
    }

    /**
     * Writes len bytes to the line, blocking while its buffer is full. The line takes whole
     * frames only, so a frame split between two writes goes to the line with the second. The -1
     * that ends the source's data has nothing to play.
     */
    public synchronized int write(byte[] data, int len) throws IOException {
        blockWhilePaused();
        if (len == -1) return -1;
        waiting = false;
        int frame = Math.max(1, line.getFormat().getFrameSize());
        if (part.length != frame) {
            part = new byte[frame];
            partLen = 0;
        }
        int off = 0;
        if (partLen > 0) {
            off = Math.min(frame - partLen, len);
            System.arraycopy(data, 0, part, partLen, off);
            partLen += off;
            if (partLen < frame) return len;
            line.write(part, 0, frame);
            partLen = 0;
        }
        int whole = (len - off) - (len - off) % frame;
        line.write(data, off, whole);
        partLen = len - off - whole;
        System.arraycopy(data, off + whole, part, 0, partLen);
        return len;
    }

    /**
     * Waits until the source is spent and the line has played out all it was given.
     */
    public void drain() throws IOException {
        super.drain();
        line.drain();
    }

    public AudioFormat getAudioFormat() {
        return line.getFormat();
    }

    /**
     * Reopens the line in the new format, keeping it running if it was.
     */
    public void setAudioFormat(AudioFormat format) {
        if (format.matches(line.getFormat())) return;
        boolean wasRunning = line.isRunning();
        // What was written before plays out in the old format.
        if (wasRunning) line.drain();
        line.close();
        try {
            line.open(format);
        }
        catch (LineUnavailableException e) {
            throw new IllegalArgumentException("The line can not play " + format + ": " + e.getMessage());
        }
        if (wasRunning) line.start();
    }

    public boolean canSetAudioFormat() {
        return true;
    }
}
