package com.cloudgarden.audio;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.sound.sampled.AudioFormat;

/**
 * Base of sinks: holds the source, the thread that pulls from it (startGetting) and the
 * waiting/paused state. Subclasses supply write.
 */
public abstract class DefaultAudioSink implements AudioSink {
    protected AudioSource source;
    protected boolean getting = false;
    protected boolean running = false;
    protected boolean waiting = true;
    protected boolean paused = false;
    protected Thread getThread;
    /**
     * Set by setAudioFormat; while unset the format is the source's.
     */
    protected AudioFormat format;
    private boolean askingSource = false;
    private byte[] getBuff = new byte[5000];

    public void setSource(AudioSource source) {
        this.source = source;
    }

    /**
     * Starts a thread that reads from the source and writes to this sink until the source
     * returns -1 (which is written too, as the end of data) or the thread is stopped.
     */
    public void startGetting() throws IOException {
        if (getting) return;
        if (source == null) throw new IOException("No source to get audio from");
        getting = true;
        getThread = new Thread() {
            public void run() {
                running = true;
                int nRead = -2;
                while (running && nRead != -1) {
                    try {
                        blockWhilePaused();
                        nRead = source.read(getBuff, getBuff.length);
                        if (nRead != -1) waiting = false;
                        write(getBuff, nRead);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                getting = false;
                running = false;
            }
        };
        getThread.start();
    }

    /**
     * Waits until the source's data has all been written to this sink: until the get thread
     * ends, or, when the source pushes, until the source has drained.
     */
    public void drain() throws IOException {
        Thread t = getThread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            }
            catch (InterruptedException e) {
                throw new InterruptedIOException("drain interrupted");
            }
        }
        else if (t == null && source != null) {
            source.drain();
        }
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setPaused(boolean p) {
        paused = p;
    }

    protected void blockWhilePaused() {
        while (paused) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
    }

    public AudioFormat getAudioFormat() {
        if (format != null || source == null || askingSource) return format;
        // A source may ask its sink for the format in turn (AudioPipe does), so the question is
        // not passed round twice.
        askingSource = true;
        try {
            return source.getAudioFormat();
        }
        finally {
            askingSource = false;
        }
    }

    public void setAudioFormat(AudioFormat format) {
        this.format = format;
    }

    public boolean canSetAudioFormat() {
        return true;
    }
}
