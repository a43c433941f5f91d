package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound card's output line (see SoundCardProvider). It accepts 8 or 16 bit PCM
 * into a buffer and plays nothing, but while started it takes the bytes out of the buffer at the
 * rate the audio would play, so write blocks while the buffer is full, drain returns when the
 * audio would have finished, and the position counts the frames played so far.
 */
public class OutputLine extends StandInLine implements SourceDataLine {
    private final DataLine.Info info;
    private AudioFormat format;
    private int bufferSize;
    private boolean running = false;
    /** bytes written since open, and bytes played of them */
    private long written = 0;
    private double played = 0;
    /** System.nanoTime() up to which played is counted */
    private long since;
    /** counts stop, flush and close, which end a blocked write */
    private int breaks = 0;

    OutputLine(DataLine.Info info, AudioFormat format) {
        this.info = info;
        this.format = format;
    }

    static boolean canPlay(AudioFormat f) {
        int bits = f.getSampleSizeInBits();
        return (f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                || f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED))
                && (bits == 8 || bits == 16 || bits == AudioSystem.NOT_SPECIFIED);
    }

    /** Counts the bytes played since the last update. */
    private void update() {
        long now = System.nanoTime();
        if (running) {
            double rate = format.getFrameRate() * format.getFrameSize();
            played = Math.min(written, played + (now - since) * rate / 1e9);
        }
        since = now;
    }

    /** Waits about as long as n bytes take to play, at least 1 and at most 20 ms. */
    private void waitFor(long n) {
        long ms = (long) (n * 1000 / (format.getFrameRate() * format.getFrameSize()));
        try {
            wait(Math.max(1, Math.min(20, ms)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void open(AudioFormat fmt, int size) {
        synchronized (this) {
            if (open) return;
            if (!canPlay(fmt) || fmt.getSampleRate() <= 0 || fmt.getChannels() <= 0)
                throw new IllegalArgumentException("Can not play " + fmt);
            format = fmt;
            int frame = fmt.getFrameSize();
            if (size <= 0) size = (int) (fmt.getFrameRate() / 2) * frame;
            bufferSize = Math.max(frame, size - size % frame);
            written = 0;
            played = 0;
            since = System.nanoTime();
            open = true;
        }
        notifyListeners(LineEvent.Type.OPEN, getLongFramePosition());
    }

    public void open(AudioFormat fmt) {
        open(fmt, AudioSystem.NOT_SPECIFIED);
    }

    public void open() {
        open(format);
    }

    /**
     * Takes len bytes (whole frames), blocking while the buffer is full. Returns fewer when the
     * line is stopped, flushed or closed meanwhile.
     */
    public synchronized int write(byte[] b, int off, int len) {
        if (len % format.getFrameSize() != 0)
            throw new IllegalArgumentException("Not a whole number of frames: " + len);
        if (off < 0 || len < 0 || off + len > b.length)
            throw new ArrayIndexOutOfBoundsException(off + len);
        int done = 0;
        int mark = breaks;
        while (open && done < len && mark == breaks) {
            update();
            long free = bufferSize - (written - (long) played);
            free -= free % format.getFrameSize();
            if (free > 0) {
                int n = (int) Math.min(free, len - done);
                written += n;
                done += n;
                notifyAll();
            } else {
                waitFor(format.getFrameSize());
            }
        }
        return done;
    }

    /** Blocks until all written has been played (or the line is stopped, flushed or closed). */
    public synchronized void drain() {
        int mark = breaks;
        while (open && mark == breaks) {
            update();
            long left = written - (long) played;
            if (left <= 0) break;
            waitFor(left);
        }
    }

    public synchronized void flush() {
        update();
        played = written;
        breaks++;
        notifyAll();
    }

    public void start() {
        synchronized (this) {
            if (!open || running) return;
            update();
            running = true;
            notifyAll();
        }
        notifyListeners(LineEvent.Type.START, getLongFramePosition());
    }

    public void stop() {
        synchronized (this) {
            if (!running) return;
            update();
            running = false;
            breaks++;
            notifyAll();
        }
        notifyListeners(LineEvent.Type.STOP, getLongFramePosition());
    }

    public void close() {
        synchronized (this) {
            if (!open) return;
            update();
            open = false;
            running = false;
            breaks++;
            notifyAll();
        }
        notifyListeners(LineEvent.Type.CLOSE, getLongFramePosition());
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized boolean isActive() {
        update();
        return running && written > (long) played;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public synchronized int available() {
        update();
        return (int) (bufferSize - (written - (long) played));
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        update();
        return (long) played / format.getFrameSize();
    }

    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }
}
