package sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card: these machines have none, so Java Sound offers no output line.
 * This Java Sound mixer provider (registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider) offers one mixer, SoundCardMixer,
 * whose SourceDataLine (OutputLine) accepts PCM and plays nothing, taking the time the audio
 * lasts.
 */
public class SoundCardProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card",
            "cloudgarden stand-in", "Output line that plays nothing in real time", "1.0") {};
    private static SoundCardMixer mixer;

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public synchronized Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(INFO))
            throw new IllegalArgumentException("No mixer " + info);
        if (mixer == null) mixer = new SoundCardMixer(INFO);
        return mixer;
    }
}
