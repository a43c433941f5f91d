package sapi;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the native SAPI bridge (cgjsapi140), synthesizer side. The exports in
 * stubs/cgjsapi140/synthesizer.c hand each native method of MSSynthesizer to the static method
 * of the same name here, with the calling object first. It plays a Windows host on which SAPI 5
 * is installed and SAPI 4 is not: SAPI 4 entry points answer as on such a host, and two SAPI 5
 * voices speak ToneVoice tones (one tone per character, words parted by silence). There is no
 * loudspeaker: the default output takes as long as the audio lasts, plays nothing and prints
 * one line per stream. Events reach MSSynthesizer through its private callback methods
 * (reflection), always from the thread that runs listen5.
 */
public class SynthesizerStandIn extends Bridge {
    /** id, age, name, gender of each voice; all adult, US English (language id 409). */
    private static final String[][] VOICES = {
        { "1", "Adult", "Tone Male", "Male" },
        { "2", "Adult", "Tone Female", "Female" }
    };
    /** the dialog types a SAPI 5 voice offers (uiAvailable5, displayUI5) */
    private static final String[] DIALOGS = { null, null, "Engine Properties", "Add/Remove Words" };

    private static final int DEFAULT = 0, FILE = 1, STREAM = 2;
    private static final int NO_RATE = Integer.MIN_VALUE;

    private static Hashtable engines = new Hashtable();
    private static int nextId = 1;

    private int id;
    /** the MSSynthesizer that gets the callbacks */
    private Object engine;
    private long voice = 1;
    private int rate = 0, volume = 100;
    private int sampleRate = 22050, bits = 16, channels = 1;
    private volatile boolean allocated, quit, paused;
    /** streams waiting to be spoken */
    private Vector queue = new Vector();
    /** purged streams whose streamEnded the listen thread still owes, in order */
    private Vector purged = new Vector();
    private Stream current;
    private long nextStream = 1;
    private int output = DEFAULT;
    private WaveFile file;
    private byte[] buffer = new byte[0];
    private int buffered;
    /** the lexicon: String[] { spelling, pronunciation, part of speech } */
    private Vector lexicon = new Vector();

    private SynthesizerStandIn(int id, Object engine) {
        this.id = id;
        this.engine = engine;
    }

    /** one text passed to msSpeak5 */
    private static class Stream {
        long number;
        String text;
        boolean isText;
        volatile boolean aborted;
        StringBuffer spoken = new StringBuffer();
        Stream(long number, String text, boolean isText) {
            this.number = number;
            this.text = text;
            this.isText = isText;
        }
    }

    // ------------------------------------------------------------------ library and SAPI 4

    public static String getVersionNumber(Object cls) {
        return "1.4.0";
    }

    public static int create4(Object syn) {
        return -1;
    }

    public static int getSynthesizers4(Object syn, int synID) {
        return -1; // no SAPI 4 voices on this host
    }

    // ------------------------------------------------------------------ voices and engines

    public static int getSynthesizers5(Object syn) {
        for (int i = 0; i < VOICES.length; i++) {
            callback(syn, "addSynthVoice",
                     new Class[] { long.class, String.class, String.class, String.class,
                                   String.class, String.class },
                     new Object[] { new Long(VOICES[i][0]), VOICES[i][1], VOICES[i][2],
                                    VOICES[i][3], VENDOR, LANGUAGE });
        }
        return 0;
    }

    public static synchronized int create5(Object syn) {
        int id = nextId++;
        engines.put(new Integer(id), new SynthesizerStandIn(id, syn));
        return id;
    }

    private static SynthesizerStandIn get(int synID) {
        return (SynthesizerStandIn) engines.get(new Integer(synID));
    }

    public static int nallocate5(Object syn, int synID, long wnd) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return -1;
        synchronized (e) {
            e.engine = syn;
            e.allocated = true;
            e.quit = false;
            e.paused = false;
        }
        return 0;
    }

    /** stops speaking and drops every stream without events, as releasing the voice does */
    public static void ndeallocate5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return;
        synchronized (e) {
            e.allocated = false;
            e.abortAll();
            e.purged.removeAllElements();
            e.notifyAll();
        }
    }

    public static void quit5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return;
        synchronized (e) {
            e.quit = true;
            e.notifyAll();
        }
    }

    public static void npause5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return;
        synchronized (e) {
            e.paused = true;
        }
    }

    public static void nresume5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return;
        synchronized (e) {
            e.paused = false;
            e.notifyAll();
        }
    }

    public static void setVoiceByID5(Object syn, int synID, long voiceID) {
        SynthesizerStandIn e = get(synID);
        if (e == null || voiceName(voiceID) == null) return;
        e.voice = voiceID;
    }

    private static String voiceName(long voiceID) {
        for (int i = 0; i < VOICES.length; i++) {
            if (Long.parseLong(VOICES[i][0]) == voiceID) return VOICES[i][2];
        }
        return null;
    }

    public static void setRate5(Object syn, int synID, int rate) {
        SynthesizerStandIn e = get(synID);
        if (e != null) e.rate = Math.max(-10, Math.min(10, rate));
    }

    public static int getRate5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        return e == null ? 0 : e.rate;
    }

    public static void setVolume5(Object syn, int synID, int volume) {
        SynthesizerStandIn e = get(synID);
        if (e != null) e.volume = Math.max(0, Math.min(100, volume));
    }

    public static int getVolume5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        return e == null ? 0 : e.volume;
    }

    // ------------------------------------------------------------------ speaking

    /**
     * Queues text and returns its stream number (0 on failure). With purge every stream still
     * queued or speaking is cut off; the listen thread reports their ends before the new one
     * starts. No event is sent from here: the caller holds its queue lock. isText false speaks
     * tags as text; speakPunc changes nothing, as the tone table has no punctuation.
     */
    public static long msSpeak5(Object syn, int synID, String text, boolean isText,
                                boolean purge, boolean speakPunc, int length) {
        SynthesizerStandIn e = get(synID);
        if (e == null || text == null) return 0;
        if (length >= 0 && length < text.length()) text = text.substring(0, length);
        synchronized (e) {
            if (!e.allocated) return 0;
            if (purge) e.abortAll();
            Stream s = new Stream(e.nextStream++, text, isText);
            e.queue.addElement(s);
            e.notifyAll();
            return s.number;
        }
    }

    /** moves the speaking and the queued streams to the purged list; call holding the lock */
    private void abortAll() {
        if (current != null) {
            current.aborted = true;
            purged.addElement(current);
            current = null;
        }
        for (int i = 0; i < queue.size(); i++) {
            Stream s = (Stream) queue.elementAt(i);
            s.aborted = true;
            purged.addElement(s);
        }
        queue.removeAllElements();
    }

    /**
     * Tells the engine it is listening, then speaks its streams on this thread until quit5.
     */
    public static void listen5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return;
        e.engine = syn;
        callback(syn, "listenCallback", new Class[] { long.class }, new Object[] { new Long(1) });
        while (true) {
            Vector ended;
            Stream next = null;
            synchronized (e) {
                try {
                    while (!e.quit && e.purged.isEmpty()
                           && (e.queue.isEmpty() || !e.allocated)) {
                        e.wait();
                    }
                }
                catch (InterruptedException ex) {
                    return;
                }
                if (e.quit) {
                    e.purged.removeAllElements();
                    return;
                }
                ended = (Vector) e.purged.clone();
                e.purged.removeAllElements();
                if (ended.isEmpty()) {
                    next = (Stream) e.queue.elementAt(0);
                    e.queue.removeElementAt(0);
                    e.current = next;
                }
            }
            for (int i = 0; i < ended.size(); i++) {
                e.streamEnded((Stream) ended.elementAt(i));
            }
            if (next != null) e.speak(next);
        }
    }

    private void streamEnded(Stream s) {
        callback(engine, "streamEnded", new Class[] { long.class },
                 new Object[] { new Long(s.number) });
    }

    /** the prosody in force at a point of the text */
    private static class Prosody implements Cloneable {
        int absRate = NO_RATE, rateDelta = 0, volumePercent = 100;
        boolean spell;
        String tag;
        Prosody copy(String tag) {
            try {
                Prosody p = (Prosody) clone();
                p.tag = tag;
                return p;
            }
            catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /** the output a stream goes to, fixed when it starts */
    private class Output {
        int kind, rate, bits, channels;
        WaveFile wave;
        long due = System.nanoTime();
        Output() {
            synchronized (SynthesizerStandIn.this) {
                kind = output;
                wave = file;
                if (kind == FILE && wave != null) {
                    rate = wave.rate;
                    bits = wave.bits;
                    channels = 1;
                }
                else {
                    if (kind == FILE) kind = DEFAULT;
                    rate = sampleRate;
                    bits = SynthesizerStandIn.this.bits;
                    channels = SynthesizerStandIn.this.channels;
                }
            }
        }
    }

    /** speaks one stream: started, words with their events and audio, marks, ended */
    private void speak(Stream s) {
        Output out = new Output();
        callback(engine, "streamStarted", new Class[] { long.class },
                 new Object[] { new Long(s.number) });
        Vector scopes = new Vector();
        Prosody p = new Prosody();
        String text = s.text;
        int n = text.length();
        int i = 0;
        boolean first = true;
        while (i < n && !stopped(s)) {
            char c = text.charAt(i);
            if (s.isText && c == '<') {
                int end = text.indexOf('>', i);
                if (end < 0) end = n;
                p = tag(s, out, text.substring(i + 1, end), p, scopes);
                i = end + 1;
                continue;
            }
            if (s.isText && c == '&') {
                int semi = text.indexOf(';', i);
                if (semi > i && semi - i < 8) { // an entity is not spoken
                    i = semi + 1;
                    continue;
                }
            }
            if (!isWordChar(c)) {
                i++;
                continue;
            }
            int j = i;
            while (j < n && isWordChar(text.charAt(j))) j++;
            if (p.spell) {
                for (int k = i; k < j; k++) {
                    if (word(s, out, k, 1, p, first)) first = false;
                }
            }
            else if (word(s, out, i, j - i, p, first)) {
                first = false;
            }
            i = j;
        }
        boolean cut;
        synchronized (this) {
            cut = s.aborted;
            if (!cut && current == s) current = null;
        }
        if (out.kind == DEFAULT) {
            String said = s.spoken.length() == 0 ? "(silence)" : "\"" + s.spoken + "\"";
            print(voiceName(voice) + " spoke " + said + (cut ? " (cut off)" : ""));
        }
        // a purged stream's end is reported by the listen loop, in order with the others
        if (!cut && !quit) streamEnded(s);
    }

    private boolean stopped(Stream s) {
        return s.aborted || quit || !allocated;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '\'';
    }

    /** reads one SAPI 5 tag: marks and silences now, prosody for what follows */
    private Prosody tag(Stream s, Output out, String body, Prosody p, Vector scopes) {
        body = body.trim();
        if (body.startsWith("/")) { // closing tag: back to the prosody before its opening
            String name = body.substring(1).trim().toUpperCase();
            for (int i = scopes.size() - 1; i >= 0; i--) {
                Prosody before = (Prosody) scopes.elementAt(i);
                if (name.equals(before.tag)) {
                    scopes.setSize(i);
                    return before;
                }
            }
            return p;
        }
        if (body.startsWith("!") || body.startsWith("?")) return p;
        boolean empty = body.endsWith("/");
        if (empty) body = body.substring(0, body.length() - 1);
        int sp = 0;
        while (sp < body.length() && !Character.isWhitespace(body.charAt(sp))) sp++;
        String name = body.substring(0, sp).toUpperCase();
        String attrs = body.substring(sp);
        if (name.equals("BOOKMARK")) {
            String mark = attribute(attrs, "MARK");
            if (mark != null) {
                callback(engine, "markerReached", new Class[] { long.class, String.class },
                         new Object[] { new Long(s.number), mark });
            }
            return p;
        }
        if (name.equals("SILENCE")) {
            play(s, out, ToneVoice.silence(number(attribute(attrs, "MSEC"), 0), out.rate));
            return p;
        }
        Prosody next = p;
        if (!empty) {
            scopes.addElement(p.copy(name));
            next = p.copy(null);
        }
        if (name.equals("RATE")) {
            String abs = attribute(attrs, "ABSSPEED");
            if (abs != null) {
                next.absRate = (int) number(abs, 0);
                next.rateDelta = 0;
            }
            next.rateDelta += (int) number(attribute(attrs, "SPEED"), 0);
        }
        else if (name.equals("VOLUME")) {
            next.volumePercent = (int) (next.volumePercent
                                        * number(attribute(attrs, "LEVEL"), 100) / 100);
        }
        else if (name.equals("EMPH")) {
            next.rateDelta -= 2; // emphasis is spoken more slowly
        }
        else if (name.equals("SPELL")) {
            next.spell = true;
        }
        // SAPI, VOICE, PITCH, PRON, CONTEXT, PARTOFSP: the tones spell the written form of each
        // word at one fixed table of frequencies for both voices, so these change nothing heard
        return next;
    }

    private static String attribute(String attrs, String name) {
        String upper = attrs.toUpperCase();
        int at = 0;
        while ((at = upper.indexOf(name, at)) >= 0) {
            boolean start = at == 0 || Character.isWhitespace(upper.charAt(at - 1));
            int eq = at + name.length();
            while (eq < upper.length() && upper.charAt(eq) == ' ') eq++;
            if (start && eq < upper.length() && upper.charAt(eq) == '=') {
                int v = eq + 1;
                while (v < attrs.length() && attrs.charAt(v) == ' ') v++;
                if (v < attrs.length() && (attrs.charAt(v) == '"' || attrs.charAt(v) == '\'')) {
                    int close = attrs.indexOf(attrs.charAt(v), v + 1);
                    if (close < 0) close = attrs.length();
                    return attrs.substring(v + 1, close);
                }
                int e = v;
                while (e < attrs.length() && !Character.isWhitespace(attrs.charAt(e))) e++;
                return attrs.substring(v, e);
            }
            at = eq;
        }
        return null;
    }

    private static double number(String s, double dflt) {
        if (s == null) return dflt;
        try {
            return Double.parseDouble(s.trim());
        }
        catch (NumberFormatException ex) {
            return dflt;
        }
    }

    /**
     * Speaks text[start, start+length) as one word: the gap after the previous word, wordReached,
     * then each character's viseme and tone. Returns false when nothing of it can be spoken.
     */
    private boolean word(Stream s, Output out, int start, int length, Prosody p, boolean first) {
        String w = ToneVoice.spoken(s.text.substring(start, start + length));
        if (w.length() == 0) return false;
        int r = Math.max(-10, Math.min(10, (p.absRate == NO_RATE ? rate : p.absRate)
                                           + p.rateDelta));
        int v = volume * p.volumePercent / 100;
        if (!first) play(s, out, ToneVoice.silence(ToneVoice.wordGapMillis(r), out.rate));
        if (stopped(s)) return true;
        callback(engine, "wordReached", new Class[] { long.class, long.class, long.class },
                 new Object[] { new Long(s.number), new Long(start), new Long(length) });
        if (s.spoken.length() > 0) s.spoken.append(' ');
        s.spoken.append(s.text.substring(start, start + length));
        double[] samples = ToneVoice.word(w, r, v, out.rate);
        int tone = (int) (ToneVoice.toneMillis(r) * out.rate / 1000);
        int gap = (int) (ToneVoice.charGapMillis(r) * out.rate / 1000);
        for (int c = 0; c < w.length() && !stopped(s); c++) {
            callback(engine, "visemeReached", new Class[] { long.class },
                     new Object[] { new Long(viseme(w.charAt(c))) });
            int from = c * (tone + gap);
            int to = Math.min(samples.length, from + tone + gap);
            double[] part = new double[to - from];
            System.arraycopy(samples, from, part, 0, part.length);
            play(s, out, part);
        }
        return true;
    }

    /** the SAPI 5 viseme (SPVISEMES, 0 is silence) of the mouth shape that a letter suggests */
    private static int viseme(char c) {
        String[] shapes = { "", "", "a", "", "e", "", "iy", "uw", "o", "", "", "", "h", "r",
                            "l", "sz", "jx", "", "fv", "dtn", "kgcq", "bpm" };
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i].indexOf(c) >= 0) return i;
        }
        return 0;
    }

    /**
     * Sends samples to the stream's output in 20 ms pieces, held while paused; the default
     * output takes the time the audio lasts.
     */
    private void play(Stream s, Output out, double[] samples) {
        int piece = Math.max(1, out.rate / 50);
        for (int at = 0; at < samples.length; at += piece) {
            int len = Math.min(piece, samples.length - at);
            synchronized (this) {
                try {
                    while (paused && !stopped(s)) {
                        wait();
                        out.due = System.nanoTime();
                    }
                }
                catch (InterruptedException ex) {
                    return;
                }
                if (stopped(s)) return;
            }
            double[] part = new double[len];
            System.arraycopy(samples, at, part, 0, len);
            byte[] pcm = ToneVoice.toPCM(part, out.bits, out.channels);
            if (out.kind == FILE) {
                out.wave.write(pcm);
            }
            else if (out.kind == STREAM) {
                if (out.bits == 8) { // synAudioFormat tells the engine the stream is signed
                    for (int i = 0; i < pcm.length; i++) pcm[i] ^= (byte) 0x80;
                }
                append(pcm);
            }
            else {
                out.due += len * 1000000000L / out.rate;
                synchronized (this) {
                    try {
                        long wait;
                        while (!stopped(s) && (wait = out.due - System.nanoTime()) > 0) {
                            wait(wait / 1000000, (int) (wait % 1000000));
                        }
                    }
                    catch (InterruptedException ex) {
                        return;
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ output

    public static long setOutputFile5(Object syn, int synID, String name, int freq, int bits) {
        SynthesizerStandIn e = get(synID);
        if (e == null || name == null) return 1;
        synchronized (e) {
            if (name.equals("NONE")) {
                e.closeFile();
                e.output = DEFAULT;
                return 0;
            }
            int rate;
            switch (freq) {
            case 8: rate = 8000; break;
            case 11: rate = 11025; break;
            case 16: rate = 16000; break;
            case 22: rate = 22050; break;
            case 44: rate = 44100; break;
            default: return 1;
            }
            if (bits != 8 && bits != 16) return 1;
            e.closeFile();
            try {
                e.file = new WaveFile(name, rate, bits);
            }
            catch (IOException ex) {
                return 2;
            }
            e.output = FILE;
            return 0;
        }
    }

    public static long closeOutputFile5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return 1;
        synchronized (e) {
            if (e.file == null) return 1;
            boolean ok = e.closeFile();
            if (e.output == FILE) e.output = DEFAULT;
            return ok ? 0 : 2;
        }
    }

    private boolean closeFile() {
        if (file == null) return true;
        WaveFile f = file;
        file = null;
        return f.close();
    }

    /** 1 sends later streams to the buffer that readFromStream5 empties, -1 back to default */
    public static long setOutputStream5(Object syn, int synID, int set) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return 1;
        synchronized (e) {
            if (set == 1) {
                e.buffered = 0;
                e.output = STREAM;
            }
            else if (e.output == STREAM) {
                e.output = DEFAULT;
            }
            return 0;
        }
    }

    private synchronized void append(byte[] pcm) {
        if (buffered + pcm.length > buffer.length) {
            byte[] b = new byte[Math.max(buffer.length * 2, buffered + pcm.length)];
            System.arraycopy(buffer, 0, b, 0, buffered);
            buffer = b;
        }
        System.arraycopy(pcm, 0, buffer, buffered, pcm.length);
        buffered += pcm.length;
        notifyAll();
    }

    /** copies up to len buffered bytes into b; when none come within 100 ms it answers 0 */
    public static long readFromStream5(Object syn, int synID, byte[] b, int len) {
        SynthesizerStandIn e = get(synID);
        if (e == null || b == null) return 0;
        synchronized (e) {
            long until = System.currentTimeMillis() + 100;
            long left;
            while (e.buffered == 0 && (left = until - System.currentTimeMillis()) > 0) {
                try {
                    e.wait(left);
                }
                catch (InterruptedException ex) {
                    return 0;
                }
            }
            int n = Math.min(Math.min(len, b.length), e.buffered);
            System.arraycopy(e.buffer, 0, b, 0, n);
            System.arraycopy(e.buffer, n, e.buffer, 0, e.buffered - n);
            e.buffered -= n;
            return n;
        }
    }

    /** reports the format of the audio (default and stream output) through synAudioFormat */
    public static long getAudioFormat5(Object syn, int synID) {
        SynthesizerStandIn e = get(synID);
        if (e == null) return 1;
        callback(syn, "synAudioFormat", new Class[] { long.class, long.class, long.class },
                 new Object[] { new Long(e.channels), new Long(e.sampleRate), new Long(e.bits) });
        return 0;
    }

    /** changes the format of later audio and reports it back like getAudioFormat5 */
    public static long setAudioFormat5(Object syn, int synID, int sampleRate, int bits,
                                       int chans) {
        SynthesizerStandIn e = get(synID);
        if (e == null || sampleRate < 8000 || sampleRate > 48000 || (bits != 8 && bits != 16)
            || (chans != 1 && chans != 2)) {
            return 1;
        }
        synchronized (e) {
            e.sampleRate = sampleRate;
            e.bits = bits;
            e.channels = chans;
        }
        return getAudioFormat5(syn, synID);
    }

    /** a RIFF/WAVE PCM mono file; the sizes in its header are filled in by close */
    private static class WaveFile {
        RandomAccessFile out;
        int rate, bits, dataBytes;
        WaveFile(String name, int rate, int bits) throws IOException {
            this.rate = rate;
            this.bits = bits;
            out = new RandomAccessFile(name, "rw");
            out.setLength(0);
            out.write(header(0));
        }
        private byte[] header(int data) {
            int block = bits / 8;
            byte[] h = new byte[44];
            put(h, 0, "RIFF");
            int32(h, 4, 36 + data);
            put(h, 8, "WAVEfmt ");
            int32(h, 16, 16);
            h[20] = 1; // PCM
            h[22] = 1; // mono
            int32(h, 24, rate);
            int32(h, 28, rate * block);
            h[32] = (byte) block;
            h[34] = (byte) bits;
            put(h, 36, "data");
            int32(h, 40, data);
            return h;
        }
        private static void put(byte[] h, int at, String s) {
            for (int i = 0; i < s.length(); i++) h[at + i] = (byte) s.charAt(i);
        }
        private static void int32(byte[] h, int at, int v) {
            for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
        }
        synchronized void write(byte[] pcm) {
            if (out == null) return; // closed while a stream was still speaking
            try {
                out.write(pcm);
                dataBytes += pcm.length;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        synchronized boolean close() {
            if (out == null) return true;
            try {
                out.seek(0);
                out.write(header(dataBytes));
                out.close();
                return true;
            }
            catch (IOException ex) {
                return false;
            }
            finally {
                out = null;
            }
        }
    }

    // ------------------------------------------------------------------ lexicon and dialogs

    public static int addWordToLexicon5(Object syn, int synID, String word, String pron,
                                        int partOfSpeech) {
        SynthesizerStandIn e = get(synID);
        return e == null ? 1 : addWord(e.lexicon, word, pron, partOfSpeech);
    }

    public static int removeWordFromLexicon5(Object syn, int synID, String word,
                                             int partOfSpeech) {
        SynthesizerStandIn e = get(synID);
        return e == null ? 1 : removeWord(e.lexicon, word);
    }

    public static int getWordFromLexicon5(Object syn, int synID, String word, int partOfSpeech) {
        SynthesizerStandIn e = get(synID);
        return e == null ? 1 : getWord(syn, e.lexicon, word);
    }

    /** 1 for the dialog types a SAPI 5 voice offers: 2 engine properties, 3 add/remove words */
    public static int uiAvailable5(Object syn, int synID, int type) {
        return hasDialog(DIALOGS, type);
    }

    public static int displayUI5(Object syn, int synID, int type) {
        SynthesizerStandIn e = get(synID);
        return showDialog(DIALOGS, type, e == null ? VENDOR : voiceName(e.voice));
    }
}
