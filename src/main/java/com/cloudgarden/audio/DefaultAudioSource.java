package com.cloudgarden.audio;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.sound.sampled.AudioFormat;

/**
 * Base of sources that only need to supply read and getAudioFormat. startSending pushes the
 * source's data to its sink on a thread of its own; without a sink the source is pulled through
 * read by its reader and no thread is started.
 */
public abstract class DefaultAudioSource implements AudioSource {
    protected AudioSink sink;
    protected boolean sending = false;
    protected boolean running = false;
    protected boolean waiting = true;
    protected boolean paused = false;
    protected Thread sendThread;
    /**
     * Holds one chunk per read. setBufferSize replaces it, and the thread reads the field each
     * pass, so the next read uses the new size.
     */
    byte[] buff = new byte[5000];

    public void setBufferSize(int size) {
        buff = new byte[size];
    }

    /**
     * The format is the one the data comes in, so only that same format is accepted.
     */
    public void setAudioFormat(AudioFormat format) {
        if (!format.matches(getAudioFormat()))
            throw new IllegalArgumentException("The format of " + this + " is fixed at " + getAudioFormat());
    }

    public boolean canSetAudioFormat() {
        return false;
    }

    /**
     * Starts a thread that reads from this source and writes to the sink until the source returns
     * -1 (which is then written to the sink as the end of data) or stopSending is called.
     */
    public synchronized void startSending() throws IOException {
        if (sending) return;
        sending = true;
        running = true;
        if (sink == null) return;
        sendThread = new Thread() {
            public void run() {
                int nRead = -2;
                try {
                    while (running) {
                        blockWhilePaused();
                        if (!running) break;
                        byte[] b = buff;
                        nRead = read(b, b.length);
                        if (nRead == -1) {
                            sink.write(b, -1);
                            break;
                        }
                        waiting = false;
                        if (nRead > 0) sink.write(b, nRead);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (DefaultAudioSource.this) {
                    running = false;
                    sending = false;
                    DefaultAudioSource.this.notifyAll();
                }
            }
        };
        sendThread.start();
    }

    public synchronized void stopSending() {
        running = false;
        if (sendThread == null || !sendThread.isAlive()) sending = false;
        notifyAll();
    }

    public boolean isSending() {
        return sending;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setPaused(boolean p) {
        paused = p;
    }

    public void setSink(AudioSink sink) {
        this.sink = sink;
        // The sink is pointed back at this source, as AudioSplitter.addSink does.
        if (sink != null) sink.setSource(this);
    }

    public AudioSink getSink() {
        return sink;
    }

    /**
     * Waits until the send thread has written all it read to the sink and stopped.
     */
    public synchronized void drain() throws IOException {
        if (sendThread == null || sendThread == Thread.currentThread()) return;
        try {
            while (sendThread.isAlive()) wait(200);
        }
        catch (InterruptedException e) {
            throw new InterruptedIOException("drain interrupted");
        }
    }

    protected void blockWhilePaused() {
        while (paused && running) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
    }
}
