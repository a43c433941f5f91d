package sound;

import java.util.Vector;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Part of the stand-in for a sound card (see SoundCardProvider): the Line members its mixer
 * (SoundCardMixer) and its output line (OutputLine) share. No controls, the open flag, and the
 * line listeners that hear of opening, closing, starting and stopping.
 */
abstract class StandInLine implements Line {
    protected boolean open = false;
    private final Vector listeners = new Vector();

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    public void addLineListener(LineListener listener) {
        if (!listeners.contains(listener)) listeners.addElement(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.removeElement(listener);
    }

    /** tells each listener of type, at frame position (AudioSystem.NOT_SPECIFIED: none) */
    protected void notifyListeners(LineEvent.Type type, long position) {
        LineEvent e = new LineEvent(this, type, position);
        for (int k = 0; k < listeners.size(); k++)
            ((LineListener) listeners.elementAt(k)).update(e);
    }
}
