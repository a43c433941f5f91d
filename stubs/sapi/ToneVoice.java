package sapi;

/**
 * Stand-in for the native SAPI bridge (cgjsapi140): the tone "voice" that the stand-in
 * synthesizer speaks and the stand-in recognizer hears back. It is not speech. Each character
 * of a word is one tone from a fixed table below 4 kHz; characters are parted by a short
 * silence, words by a longer one. All lengths scale with the speaking rate.
 */
public class ToneVoice {
    /** The characters a word may hold; others are not spoken. */
    public static final String SYMBOLS = "abcdefghijklmnopqrstuvwxyz0123456789'";

    /** Frequency in Hz of the tone for SYMBOLS.charAt(i). */
    public static double frequency(int i) {
        return 500 + 90 * i;
    }

    /** Length in ms of one tone at a rate of -10..10 (0 is normal, 10 twice as fast). */
    public static double toneMillis(int rate) {
        return 80 * Math.pow(2, -rate / 10.0);
    }

    /** Silence in ms between the characters of a word. */
    public static double charGapMillis(int rate) {
        return toneMillis(rate) / 3;
    }

    /** Silence in ms between two words. */
    public static double wordGapMillis(int rate) {
        return toneMillis(rate) * 2;
    }

    /** The characters of a word that are spoken, in lower case. */
    public static String spoken(String word) {
        StringBuffer sb = new StringBuffer();
        String w = word.toLowerCase();
        for (int i = 0; i < w.length(); i++) {
            if (SYMBOLS.indexOf(w.charAt(i)) >= 0) sb.append(w.charAt(i));
        }
        return sb.toString();
    }

    /** Samples (-1..1) of a word: its tones with the character gaps, no trailing silence. */
    public static double[] word(String word, int rate, int volume, float sampleRate) {
        String w = spoken(word);
        int tone = (int) (toneMillis(rate) * sampleRate / 1000);
        int gap = (int) (charGapMillis(rate) * sampleRate / 1000);
        int n = w.length() == 0 ? 0 : w.length() * tone + (w.length() - 1) * gap;
        double[] s = new double[n];
        double amp = 0.8 * Math.max(0, Math.min(100, volume)) / 100.0;
        int ramp = Math.max(1, (int) (sampleRate / 500)); // 2 ms fade in and out, no clicks
        for (int c = 0; c < w.length(); c++) {
            double f = frequency(SYMBOLS.indexOf(w.charAt(c)));
            int off = c * (tone + gap);
            for (int i = 0; i < tone; i++) {
                double env = Math.min(1.0, Math.min(i, tone - 1 - i) / (double) ramp);
                s[off + i] = amp * env * Math.sin(2 * Math.PI * f * i / sampleRate);
            }
        }
        return s;
    }

    /** Samples of ms milliseconds of silence. */
    public static double[] silence(double ms, float sampleRate) {
        return new double[(int) (ms * sampleRate / 1000)];
    }

    /** PCM bytes: 16 bit signed little-endian or 8 bit unsigned, the sample on every channel. */
    public static byte[] toPCM(double[] s, int bits, int channels) {
        int bps = bits / 8;
        byte[] b = new byte[s.length * bps * channels];
        int p = 0;
        for (int i = 0; i < s.length; i++) {
            int v = (int) Math.round(Math.max(-1, Math.min(1, s[i])) * 32767);
            for (int c = 0; c < channels; c++) {
                if (bps == 2) {
                    b[p++] = (byte) v;
                    b[p++] = (byte) (v >> 8);
                } else {
                    b[p++] = (byte) ((v >> 8) + 128);
                }
            }
        }
        return b;
    }

    /** Mono samples (-1..1) from PCM bytes in the same layout as toPCM (the first channel). */
    public static double[] fromPCM(byte[] b, int len, int bits, int channels) {
        int bps = bits / 8;
        int frame = bps * channels;
        double[] s = new double[len / frame];
        for (int i = 0; i < s.length; i++) {
            int p = i * frame;
            if (bps == 2) {
                s[i] = (short) ((b[p] & 0xff) | (b[p + 1] << 8)) / 32768.0;
            } else {
                s[i] = ((b[p] & 0xff) - 128) / 128.0;
            }
        }
        return s;
    }

    /**
     * The symbol whose tone fills s[from..to) (Goertzel power at each table frequency), or -1
     * when no table tone holds most of the segment's energy (noise, speech, silence).
     */
    public static int detect(double[] s, int from, int to, float sampleRate) {
        int n = to - from;
        if (n <= 0) return -1;
        double energy = 0;
        for (int i = from; i < to; i++) energy += s[i] * s[i];
        if (energy == 0) return -1;
        int best = -1;
        double bestPower = 0;
        for (int k = 0; k < SYMBOLS.length(); k++) {
            double coeff = 2 * Math.cos(2 * Math.PI * frequency(k) / sampleRate);
            double q1 = 0, q2 = 0;
            for (int i = from; i < to; i++) {
                double q0 = coeff * q1 - q2 + s[i];
                q2 = q1;
                q1 = q0;
            }
            double power = q1 * q1 + q2 * q2 - coeff * q1 * q2;
            if (power > bestPower) {
                bestPower = power;
                best = k;
            }
        }
        // a pure tone of n samples gives power n*n*A*A/4 and energy n*A*A/2
        return bestPower * 2 / n / energy > 0.5 ? best : -1;
    }
}
