package com.cloudgarden.audio;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.sound.sampled.AudioFormat;

/**
 * A bounded byte buffer that is both a sink and a source. Writers block while it is full and
 * readers block while it is empty. startSending opens it for writing; after stopSending (or a
 * write of -1) readers get what is left, then -1.
 */
public class AudioPipe extends DefaultAudioSink implements AudioSource {
    private AudioSink sink;
    private byte[] buffer = new byte[8000];
    /** index of the first unread byte, and count of unread bytes */
    private int start = 0, count = 0;
    private boolean open = false;
    private boolean ended = false;
    private boolean askingSink = false;

    public AudioPipe() {
    }

    /**
     * Copies len bytes in, blocking while the pipe is full. A len of -1 ends the data, as
     * stopSending does.
     */
    public int write(byte[] data, int len) throws IOException {
        if (len == -1) {
            stopSending();
            return -1;
        }
        int done = 0;
        synchronized (this) {
            while (done < len) {
                if (!open) throw new IOException("The AudioPipe is not open for writing");
                if (count == buffer.length) {
                    waitHere();
                    continue;
                }
                int end = (start + count) % buffer.length;
                int n = Math.min(len - done, buffer.length - count);
                n = Math.min(n, buffer.length - end);
                System.arraycopy(data, done, buffer, end, n);
                count += n;
                done += n;
                waiting = false;
                notifyAll();
            }
        }
        return done;
    }

    /**
     * Fills buff with up to bytes bytes, blocking while the pipe is empty. Returns -1 once the
     * pipe has been stopped and emptied.
     */
    public int read(byte[] buff, int bytes) throws IOException {
        blockWhilePaused();
        synchronized (this) {
            while (count == 0 && !ended) waitHere();
            if (count == 0) return -1;
            int n = Math.min(bytes, count);
            int first = Math.min(n, buffer.length - start);
            System.arraycopy(buffer, start, buff, 0, first);
            System.arraycopy(buffer, 0, buff, first, n - first);
            start = (start + n) % buffer.length;
            count -= n;
            notifyAll();
            return n;
        }
    }

    private void waitHere() throws IOException {
        try {
            wait();
        }
        catch (InterruptedException e) {
            throw new InterruptedIOException("AudioPipe wait interrupted");
        }
    }

    /**
     * Opens the pipe for writing.
     */
    public synchronized void startSending() {
        open = true;
        ended = false;
        notifyAll();
    }

    /**
     * Closes the pipe for writing: readers get what is left, then -1.
     */
    public synchronized void stopSending() {
        open = false;
        ended = true;
        notifyAll();
    }

    public boolean isSending() {
        return open;
    }

    public int getBufferSize() {
        return buffer.length;
    }

    /**
     * Resizes the buffer, keeping the bytes not read yet (it never shrinks below them).
     */
    public synchronized void setBufferSize(int size) {
        byte[] nb = new byte[Math.max(size, count)];
        int first = Math.min(count, buffer.length - start);
        System.arraycopy(buffer, start, nb, 0, first);
        System.arraycopy(buffer, 0, nb, first, count - first);
        buffer = nb;
        start = 0;
        notifyAll();
    }

    public void setSink(AudioSink sink) {
        this.sink = sink;
        if (sink != null) sink.setSource(this);
    }

    public AudioSink getSink() {
        return sink;
    }

    /**
     * Waits until the source's data has all been written in and then read out.
     */
    public void drain() throws IOException {
        super.drain();
        synchronized (this) {
            while (count > 0) waitHere();
        }
    }

    /**
     * The sink's format when there is a sink that has one, else the format set here or the
     * source's.
     */
    public AudioFormat getAudioFormat() {
        if (sink != null && !askingSink) {
            AudioFormat f;
            askingSink = true;
            try {
                f = sink.getAudioFormat();
            }
            finally {
                askingSink = false;
            }
            if (f != null) return f;
        }
        return super.getAudioFormat();
    }

    public void setAudioFormat(AudioFormat format) {
        if (sink != null)
            sink.setAudioFormat(format);
        else
            super.setAudioFormat(format);
    }

    public boolean canSetAudioFormat() {
        if (sink != null)
            return sink.canSetAudioFormat();
        return true;
    }
}
