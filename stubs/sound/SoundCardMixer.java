/*
 * Offers a mixer whose only lines are output lines: each getLine call that passes isLineSupported
 * creates and records a new OutputLine, and getSourceLines lists the recorded lines that are still
 * open. There are no input lines, and line synchronization is refused.
 */
package sound;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound card's mixer (see SoundCardProvider): it has only output lines
 * (OutputLine), for 8 or 16 bit signed or unsigned PCM at any rate and channel count, as many
 * as are asked for, and no input lines.
 */
public class SoundCardMixer extends StandInLine implements Mixer {
    static final AudioFormat[] FORMATS;
    static {
        Vector v = new Vector();
        AudioFormat.Encoding[] enc = {AudioFormat.Encoding.PCM_SIGNED, AudioFormat.Encoding.PCM_UNSIGNED};
        for (int e = 0; e < 2; e++)
            for (int bits = 8; bits <= 16; bits += 8)
                for (int big = 0; big < 2; big++)
                    v.addElement(new AudioFormat(enc[e], AudioSystem.NOT_SPECIFIED, bits,
                            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
                            AudioSystem.NOT_SPECIFIED, big == 1));
        FORMATS = new AudioFormat[v.size()];
        v.copyInto(FORMATS);
    }
    private final Mixer.Info info;
    private final DataLine.Info sourceInfo = new DataLine.Info(SourceDataLine.class, FORMATS,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private final Vector lines = new Vector();

    SoundCardMixer(Mixer.Info info) {
        this.info = info;
    }

    public Mixer.Info getMixerInfo() {
        return info;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {sourceInfo};
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info i) {
        return isLineSupported(i) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info i) {
        return new Line.Info[0];
    }

    /**
     * True for a request for a SourceDataLine (or one of its super types) whose formats are
     * all 8 or 16 bit PCM.
     */
    public boolean isLineSupported(Line.Info i) {
        if (!i.getLineClass().isAssignableFrom(SourceDataLine.class)) return false;
        if (!(i instanceof DataLine.Info)) return true;
        AudioFormat[] f = ((DataLine.Info) i).getFormats();
        for (int k = 0; k < f.length; k++)
            if (!OutputLine.canPlay(f[k])) return false;
        return true;
    }

    /**
     * A new output line; its default format is the first one asked for, if that is fully
     * given, else 44.1 kHz 16 bit signed stereo.
     */
    public Line getLine(Line.Info i) {
        if (!isLineSupported(i)) throw new IllegalArgumentException("Line not supported: " + i);
        AudioFormat fmt = new AudioFormat(44100, 16, 2, true, false);
        if (i instanceof DataLine.Info) {
            AudioFormat[] f = ((DataLine.Info) i).getFormats();
            if (f.length > 0 && f[0].getSampleRate() > 0 && f[0].getChannels() > 0)
                fmt = f[0];
        }
        OutputLine line = new OutputLine(sourceInfo, fmt);
        lines.addElement(line);
        return line;
    }

    public int getMaxLines(Line.Info i) {
        return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public Line[] getSourceLines() {
        Vector v = new Vector();
        for (int k = 0; k < lines.size(); k++) {
            Line l = (Line) lines.elementAt(k);
            if (l.isOpen()) v.addElement(l);
        }
        Line[] a = new Line[v.size()];
        v.copyInto(a);
        return a;
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] ls, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization is not supported");
    }

    public void unsynchronize(Line[] ls) {
        throw new IllegalArgumentException("Synchronization is not supported");
    }

    public boolean isSynchronizationSupported(Line[] ls, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
        if (open) return;
        open = true;
        notifyListeners(LineEvent.Type.OPEN, AudioSystem.NOT_SPECIFIED);
    }

    public void close() {
        if (!open) return;
        open = false;
        notifyListeners(LineEvent.Type.CLOSE, AudioSystem.NOT_SPECIFIED);
    }
}
