package sapi;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Stand-in for the native SAPI bridge (cgjsapi140), recognizer side. The exports in
 * stubs/cgjsapi140/recognizer.c hand each native method of MSRecognizer to the static method of
 * the same name here, with the calling object first. It plays a Windows host on which SAPI 5 is
 * installed and SAPI 4 is not, with two SAPI 5 recognizers that hear the ToneVoice tones of the
 * stand-in synthesizer: a tone segment (found by an energy gate) is one character, a silence
 * longer than the tone before it ends a word, and a silence as long as the complete timeout
 * ends the utterance. Other audio gives sound and level events and no words. The default input
 * is a silent microphone; there is no loudspeaker. While paused (for a grammar commit) the input
 * stays queued, and is heard after resume against the grammars just committed. Events reach
 * MSRecognizer through its private callback methods (reflection), from the thread that runs
 * listen, never under a lock.
 */
public class RecognizerStandIn extends Bridge {
    /** name and dictation support of each SAPI 5 recognizer, all US English (language 409) */
    private static final String[][] RECOGNIZERS = {
        { "Tone Dictation", "dictation" },
        { "Tone Commands", null }
    };
    private static final int LANG_ID = 0x409;
    /** the grammar id of dictation and spelling results */
    private static final int DICTATION = 100001;
    /** the speaker profiles of this host */
    private static final String[] PROFILES = { "Default Speaker", "Second Speaker" };
    /** the dialog types a SAPI 5 recognizer offers (uiAvailable, displayUI) */
    private static final String[] DIALOGS = {
        "User Training", "Engine Properties", null, "Add/Remove Words", "Microphone Training"
    };
    /** property ids (MSRecognizerProperties) and their plain defaults, in 1/100 */
    private static final long[][] PROPERTIES = {
        { 1, 50 }, { 2, 50 }, { 3, 50 }, { 4, 50 }, { 5, 50 }, { 6, 200 }, { 7, 1 }, { 8, 50 }
    };
    private static final long RESPONSE_SPEED = 5;
    /** frames quieter than this (RMS, full scale 1) are silence */
    private static final double GATE = 0.003;

    private static final int MICROPHONE = 0, FILE = 1, STREAM = 2;
    /** queue items that are not audio */
    private static final Object END = "end of input";
    private static final Object TO_MICROPHONE = "microphone", TO_FILE = "file",
        TO_STREAM = "stream";

    private static Hashtable recognizers = new Hashtable();
    private static int nextId = 1;

    private int id;
    private int pos = -1;
    private volatile int generation;
    private volatile boolean listening, enabled = true, paused;
    private boolean dictation, spelling;
    private Hashtable grammars = new Hashtable(); // Integer id, RuleGraph
    private Vector grammarOrder = new Vector();
    private int nextGrammar = 1;
    private long nextRule = 1;
    private Hashtable properties = new Hashtable();
    private long maxAlts;
    private String profile = PROFILES[0];
    private Vector lexicon = new Vector(); // String[] { spelling, pronunciation, part of speech }
    private boolean retain;
    private Hashtable events = new Hashtable(); // Long event id, Event
    private long nextEvent = 1;

    // input: what the callers asked for, and the queue the listen thread reads
    private int inputMode = MICROPHONE;
    private int sampleRate = 22050, bits = 16, channels = 1;
    private byte[] leftover = new byte[0];
    private LinkedList queue = new LinkedList();

    // hearing, touched by the listen thread only
    private int mode = MICROPHONE;
    private float rate = 22050;
    private boolean inSound, inTone, wordOpen, noise;
    private double[] pending = new double[0]; // a frame begun at the end of the last chunk
    private int pendingLength;
    private double[] segment = new double[4096];
    private int segmentLength, lastTone, silent;
    private StringBuffer word = new StringBuffer();
    private Vector words = new Vector();
    private Vector spans = new Vector(); // int[] { first sample, end sample } of each word
    private double[] heard = new double[0];
    private int heardLength, wordStart;
    private int levelCount, lastLevel;
    private double levelPeak;
    private long timeout; // samples of silence that end an utterance

    private RecognizerStandIn(int id) {
        this.id = id;
        for (int i = 0; i < PROPERTIES.length; i++)
            properties.put(new Long(PROPERTIES[i][0]), new Long(PROPERTIES[i][1]));
    }

    /** audio samples at a rate, as queued for the listen thread */
    private static class Chunk {
        double[] samples;
        float rate;
        Chunk(double[] samples, float rate) {
            this.samples = samples;
            this.rate = rate;
        }
    }

    /** forceFinalize's request, done once the listen thread has ended the utterance */
    private static class Finalize {
        boolean done;
    }

    /** one result: its text, its confidence, its audio and where its words are in it */
    private static class Event {
        String text;
        int confidence;
        double[] audio;
        float rate;
        Vector spans;
        String[] alts; // as the last getAltText gave them
        int altFirst, altCount;
    }

    private static RecognizerStandIn get(int id) {
        return (RecognizerStandIn) recognizers.get(new Integer(id));
    }

    // ------------------------------------------------------------------ engines and SAPI 4

    /** a new recognizer id, for any SAPI version (the enumerator is built with version 4) */
    public static synchronized int nallocate(Object rec, int posInEnum, int sapiVersion) {
        int id = nextId++;
        recognizers.put(new Integer(id), new RecognizerStandIn(id));
        return id;
    }

    /** one addRecognizer per SAPI 5 recognizer */
    public static int getRecognizers(Object rec, int id) {
        for (int i = 0; i < RECOGNIZERS.length; i++) {
            callback(rec, "addRecognizer",
                     new Class[] { long.class, String.class, String.class, String.class,
                                   String.class, long.class },
                     new Object[] { new Long(i), RECOGNIZERS[i][0], LANGUAGE, VENDOR,
                                    RECOGNIZERS[i][1], new Long(5) });
        }
        return 0;
    }

    /** 0 for a listed recognizer; -1 (no mode asked for) is the first */
    public static int init(Object rec, int id, int posInEnum) {
        RecognizerStandIn r = get(id);
        if (r == null || posInEnum < -1 || posInEnum >= RECOGNIZERS.length) return 1;
        r.pos = posInEnum == -1 ? 0 : posInEnum;
        return 0;
    }

    /**
     * Tells the engine it is ready, then hears the input on the calling thread until quit.
     * Non-zero: the loop ended on quit.
     */
    public static int listen(Object rec, int id) {
        RecognizerStandIn r = get(id);
        if (r == null) return 0;
        int gen = r.generation;
        r.listening = true;
        callback(rec, "recoInitialized", new Class[0], new Object[0]);
        long lastMicrophone = System.currentTimeMillis(), lastData = lastMicrophone;
        try {
            while (gen == r.generation) {
                Object item = r.take(20);
                long now = System.currentTimeMillis();
                if (item != null) {
                    r.hear(rec, item);
                    lastData = now;
                    lastMicrophone = now;
                } else if (r.paused) {
                    lastData = now; // the input waits for resume; a pause is no quiet stream
                } else if (r.mode == MICROPHONE) {
                    // the silent microphone, in real time
                    r.hear(rec, new Chunk(ToneVoice.silence(now - lastMicrophone, r.sampleRate),
                                          r.sampleRate));
                    lastMicrophone = now;
                } else if (r.inSound && now - lastData > r.timeoutMillis() + 500) {
                    // a stream that stalls in an utterance has gone quiet
                    r.hear(rec, new Chunk(ToneVoice.silence(r.timeoutMillis(), r.rate), r.rate));
                    lastData = now;
                }
            }
        } finally {
            r.listening = false;
        }
        return 1;
    }

    /** ends the listen loop */
    public static int quit(Object rec, int id) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        r.generation++;
        synchronized (r.queue) {
            r.queue.notifyAll();
        }
        return 0;
    }

    public static int enable(Object rec, int id) {
        return set(id, 0, true);
    }

    public static int disable(Object rec, int id) {
        return set(id, 0, false);
    }

    public static int pause(Object rec, int id) {
        return set(id, 1, true);
    }

    public static int resume(Object rec, int id) {
        return set(id, 1, false);
    }

    public static int enableDict(Object rec, int id) {
        return set(id, 2, true);
    }

    public static int disableDict(Object rec, int id) {
        return set(id, 2, false);
    }

    public static int enableSpelling(Object rec, int id) {
        return set(id, 3, true);
    }

    public static int disableSpelling(Object rec, int id) {
        return set(id, 3, false);
    }

    private static int set(int id, int what, boolean on) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        synchronized (r) {
            switch (what) {
            case 0:
                r.enabled = on;
                break;
            case 1:
                r.paused = on;
                break;
            case 2:
                // only a recognizer with dictation has the dictation and spelling grammars
                if (on && RECOGNIZERS[r.pos < 0 ? 0 : r.pos][1] == null) return 1;
                r.dictation = on;
                break;
            case 3:
                if (on && RECOGNIZERS[r.pos < 0 ? 0 : r.pos][1] == null) return 1;
                r.spelling = on;
                break;
            }
        }
        return 0;
    }

    /** ends the utterance in progress now; its words give a result even while disabled */
    public static int forceFinalize(Object rec, int id, int flush) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        if (!r.listening) return 0;
        Finalize f = new Finalize();
        r.put(f);
        synchronized (f) {
            long end = System.currentTimeMillis() + 5000;
            while (!f.done && r.listening && System.currentTimeMillis() < end) {
                try {
                    f.wait(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ grammars

    /** a new rule grammar id (never DICTATION), inactive until enableGrammar */
    public static int addGrammar(Object rec, int id) {
        RecognizerStandIn r = get(id);
        if (r == null) return -1;
        synchronized (r) {
            RuleGraph g = new RuleGraph(r.nextGrammar++);
            r.grammars.put(new Integer(g.id), g);
            r.grammarOrder.addElement(g);
            return g.id;
        }
    }

    private RuleGraph grammar(int gramID) {
        return (RuleGraph) grammars.get(new Integer(gramID));
    }

    /** the committed rules are what is heard next */
    public static int commitGrammar(Object rec, int id, int gramID) {
        return grammarOp(id, gramID, 0);
    }

    public static int clearGrammar(Object rec, int id, int gramID) {
        return grammarOp(id, gramID, 1);
    }

    public static int deleteRuleGrammar(Object rec, int id, int gramID) {
        return grammarOp(id, gramID, 2);
    }

    public static int enableGrammar(Object rec, int id, int gramID) {
        return grammarOp(id, gramID, 3);
    }

    public static int disableGrammar(Object rec, int id, int gramID) {
        return grammarOp(id, gramID, 4);
    }

    private static int grammarOp(int id, int gramID, int op) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g == null) return 1;
            switch (op) {
            case 0:
                g.commit();
                break;
            case 1:
                g.clear();
                break;
            case 2:
                r.grammars.remove(new Integer(gramID));
                r.grammarOrder.removeElement(g);
                break;
            case 3:
                g.active = true;
                break;
            case 4:
                g.active = false;
                break;
            }
        }
        return 0;
    }

    public static int clearGrammarRule(Object rec, int id, int gramID, long ruleID) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g == null) return 1;
            g.clearRule(ruleID);
        }
        return 0;
    }

    /** a top-level rule (parent -1), or the rule that follows parent in a sequence; -1 fails */
    public static long setNextRule(Object rec, int id, int gramID, long parent, boolean last) {
        return newRule(id, gramID, parent, false);
    }

    /** a new rule as an alternative of parent; -1 fails */
    public static long addChildRule(Object rec, int id, int gramID, long parent, boolean last) {
        return newRule(id, gramID, parent, true);
    }

    private static long newRule(int id, int gramID, long parent, boolean child) {
        RecognizerStandIn r = get(id);
        if (r == null) return -1;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g == null) return -1;
            long rule = r.nextRule++;
            boolean ok = child ? g.addChildRule(parent, rule) : g.setNextRule(parent, rule);
            return ok ? rule : -1;
        }
    }

    /** one or more words, in order, as an alternative of rule */
    public static void addWordToRule(Object rec, int id, int gramID, String words, long rule) {
        RecognizerStandIn r = get(id);
        if (r == null || words == null) return;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g != null) g.addWords(words, rule);
        }
    }

    public static void addNullRule(Object rec, int id, int gramID, long rule) {
        RecognizerStandIn r = get(id);
        if (r == null) return;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g != null) g.addNull(rule);
        }
    }

    /** an alternative of parent that matches what child's own alternatives match */
    public static void addRuleToRule(Object rec, int id, int gramID, long child, long parent) {
        RecognizerStandIn r = get(id);
        if (r == null) return;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g != null) g.addRuleToRule(child, parent);
        }
    }

    /** an alternative of one or more of any words */
    public static void addWildcardRule(Object rec, int id, int gramID, long rule) {
        RecognizerStandIn r = get(id);
        if (r == null) return;
        synchronized (r) {
            RuleGraph g = r.grammar(gramID);
            if (g != null) g.addAnyWords(rule);
        }
    }

    /** dictation within a rule: one or more of any words, as the wildcard */
    public static void addDictationRule(Object rec, int id, int gramID, long rule) {
        addWildcardRule(rec, id, gramID, rule);
    }

    /** SAPI 5 XML grammars are not read here: failure */
    public static int loadCFGGrammarFromFile(Object rec, int id, int gramID, String file) {
        return 1;
    }

    // ------------------------------------------------------------------ results

    /**
     * One altCallback per alternative of the words first..first+count-1 of a result (count 0: to
     * its end), at most total: the recognized words first, then the same tones heard as plain
     * words, as one run-together word, and spelled out letter by letter.
     */
    public static int getAltText(Object rec, int id, long eventID, long total, long count,
                                 long first) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        String[] alts;
        int confidence;
        synchronized (r) {
            Event e = (Event) r.events.get(new Long(eventID));
            if (e == null) return 1;
            alts = alternatives(e.text, (int) first, (int) count);
            confidence = e.confidence;
            long n = total;
            if (r.maxAlts > 0 && r.maxAlts < n) n = r.maxAlts;
            if (n < alts.length) {
                String[] a = new String[(int) Math.max(n, 1)];
                System.arraycopy(alts, 0, a, 0, a.length);
                alts = a;
            }
            e.alts = alts;
            e.altFirst = (int) first;
            e.altCount = (int) count;
        }
        for (int i = 0; i < alts.length; i++) {
            long conf = i == 0 ? confidence : Math.max(0, confidence - 25 * i);
            callback(rec, "altCallback",
                     new Class[] { String.class, long.class, long.class, long.class, long.class,
                                   long.class },
                     new Object[] { alts[i], new Long(i), new Long(first), new Long(alts.length),
                                    new Long(conf), new Long(conf) });
        }
        return 0;
    }

    private static String[] alternatives(String text, int first, int count) {
        String[] tokens = split(text);
        if (first < 0 || first > tokens.length) first = tokens.length;
        int end = count <= 0 ? tokens.length : Math.min(tokens.length, first + count);
        StringBuffer best = new StringBuffer(), plain = new StringBuffer(),
            run = new StringBuffer(), letters = new StringBuffer();
        for (int i = first; i < end; i++) {
            String s = ToneVoice.spoken(tokens[i]);
            best.append(i > first ? " " : "").append(tokens[i]);
            plain.append(i > first ? " " : "").append(s);
            run.append(s);
            for (int c = 0; c < s.length(); c++)
                letters.append(letters.length() > 0 ? " " : "").append(s.charAt(c));
        }
        Vector v = new Vector();
        String[] all = { best.toString(), plain.toString(), run.toString(), letters.toString() };
        for (int i = 0; i < all.length; i++) {
            if (i == 0 || (all[i].length() > 0 && !v.contains(all[i]))) v.addElement(all[i]);
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /** alternative alt of the last getAltText of a result replaces those words of it */
    public static int commitAltText(Object rec, int id, long eventID, long total, long alt,
                                    long first) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        synchronized (r) {
            Event e = (Event) r.events.get(new Long(eventID));
            if (e == null || e.alts == null || first != e.altFirst || alt < 0
                || alt >= e.alts.length) return 1;
            String[] tokens = split(e.text);
            int end = e.altCount <= 0 ? tokens.length : Math.min(tokens.length, e.altFirst + e.altCount);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tokens.length; i++) {
                String t = i == e.altFirst ? e.alts[(int) alt] : tokens[i];
                if (i > e.altFirst && i < end) continue;
                sb.append(sb.length() > 0 ? " " : "").append(t);
            }
            e.text = sb.toString();
            e.alts = null;
        }
        return 0;
    }

    /** with retain on, each result keeps the samples of its utterance */
    public static int retainAudio(Object rec, int id, int retain) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        r.retain = retain != 0;
        return 0;
    }

    /**
     * Plays the kept audio of words start..start+length-1 of a result (length 0: all of it) to
     * the default output: it takes the audio's time and prints one line.
     */
    public static int speakAudio(Object rec, int id, long eventID, int start, int length) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        Event e;
        synchronized (r) {
            e = (Event) r.events.get(new Long(eventID));
        }
        if (e == null || e.audio == null) return 1;
        int from = 0, to = e.audio.length;
        if (length > 0 && start >= 0 && start < e.spans.size()) {
            from = ((int[]) e.spans.elementAt(start))[0];
            to = ((int[]) e.spans.elementAt(Math.min(e.spans.size(), start + length) - 1))[1];
        }
        long ms = (long) ((to - from) * 1000.0 / e.rate);
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            return 1;
        }
        print("played " + ms + " ms of the audio of result " + eventID
              + " (no loudspeaker on this host)");
        return 0;
    }

    /** what 0 drops the result's audio, anything else the whole result */
    public static int releaseRecoEvent(Object rec, int id, long eventID, int what) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        synchronized (r) {
            Event e = (Event) r.events.get(new Long(eventID));
            if (e == null) return 1;
            if (what == 0) e.audio = null;
            else r.events.remove(new Long(eventID));
        }
        return 0;
    }

    // ------------------------------------------------------------------ input

    /** "NONE" goes back to the microphone; else reads a RIFF/WAVE PCM file as the input */
    public static long setInputFile(Object rec, int id, String name, int sampleRate,
                                    int numChan) {
        RecognizerStandIn r = get(id);
        if (r == null || name == null) return 1;
        if (name.equals("NONE")) {
            r.inputMode = MICROPHONE;
            r.put(END);
            r.put(TO_MICROPHONE);
            return 0;
        }
        Chunk c;
        try {
            c = readWave(name);
        } catch (IOException e) {
            return 2;
        }
        r.inputMode = FILE;
        r.put(END);
        r.put(TO_FILE);
        r.put(c);
        r.put(END);
        return 0;
    }

    /** 1: input from writeToStream; -1: back to the microphone */
    public static long setInputStream(Object rec, int id, int fromStream) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        synchronized (r) {
            r.leftover = new byte[0];
            r.inputMode = fromStream == 1 ? STREAM : MICROPHONE;
        }
        r.put(END);
        r.put(fromStream == 1 ? TO_STREAM : TO_MICROPHONE);
        return 0;
    }

    /** the end of the stream's data: ends the utterance in progress */
    public static long closeInputStream(Object rec, int id) {
        RecognizerStandIn r = get(id);
        if (r == null || r.inputMode != STREAM) return 1;
        synchronized (r) {
            r.leftover = new byte[0];
        }
        r.put(END);
        return 0;
    }

    /** PCM bytes in the stream format; the number of bytes taken */
    public static long writeToStream(Object rec, int id, byte[] data, int length) {
        RecognizerStandIn r = get(id);
        if (r == null || data == null || r.inputMode != STREAM) return -1;
        double[] s;
        float sr;
        synchronized (r) {
            int frame = r.bits / 8 * r.channels;
            int n = r.leftover.length + Math.min(length, data.length);
            byte[] b = new byte[n];
            System.arraycopy(r.leftover, 0, b, 0, r.leftover.length);
            System.arraycopy(data, 0, b, r.leftover.length, n - r.leftover.length);
            int whole = n - n % frame;
            r.leftover = new byte[n - whole];
            System.arraycopy(b, whole, r.leftover, 0, n - whole);
            s = ToneVoice.fromPCM(b, whole, r.bits, r.channels);
            sr = r.sampleRate;
        }
        if (s.length > 0) r.put(new Chunk(s, sr));
        return length;
    }

    public static long getAudioFormat(Object rec, int id) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        callback(rec, "recoAudioFormat", new Class[] { int.class, int.class, int.class },
                 new Object[] { new Integer(r.channels), new Integer(r.sampleRate),
                                new Integer(r.bits) });
        return 0;
    }

    /** the format of stream input (8 to 48 kHz, 8 or 16 bit, 1 or 2 channels) */
    public static long setAudioFormat(Object rec, int id, int sampleRate, int nBits,
                                      int numChan) {
        RecognizerStandIn r = get(id);
        if (r == null || sampleRate < 8000 || sampleRate > 48000 || (nBits != 8 && nBits != 16)
            || numChan < 1 || numChan > 2) return 1;
        synchronized (r) {
            r.sampleRate = sampleRate;
            r.bits = nBits;
            r.channels = numChan;
            r.leftover = new byte[0];
        }
        return 0;
    }

    /** samples of a RIFF/WAVE PCM file (8 or 16 bit, the first channel) */
    private static Chunk readWave(String name) throws IOException {
        RandomAccessFile f = new RandomAccessFile(name, "r");
        try {
            byte[] h = new byte[12];
            f.readFully(h);
            if (!new String(h, 0, 4, "ISO-8859-1").equals("RIFF")
                || !new String(h, 8, 4, "ISO-8859-1").equals("WAVE"))
                throw new IOException("not a RIFF/WAVE file: " + name);
            int format = 0, chans = 0, rate = 0, width = 0;
            while (true) {
                byte[] c = new byte[8];
                f.readFully(c);
                String chunk = new String(c, 0, 4, "ISO-8859-1");
                int size = littleEndian(c, 4, 4);
                if (chunk.equals("fmt ")) {
                    byte[] fmt = new byte[size];
                    f.readFully(fmt);
                    format = littleEndian(fmt, 0, 2);
                    chans = littleEndian(fmt, 2, 2);
                    rate = littleEndian(fmt, 4, 4);
                    width = littleEndian(fmt, 14, 2);
                } else if (chunk.equals("data")) {
                    if (format != 1 || (width != 8 && width != 16) || chans < 1)
                        throw new IOException("not 8 or 16 bit PCM: " + name);
                    long rest = f.length() - f.getFilePointer();
                    if (size < 0 || size > rest) size = (int) rest; // streamed: to the end
                    byte[] data = new byte[size];
                    f.readFully(data);
                    return new Chunk(ToneVoice.fromPCM(data, size, width, chans), rate);
                } else {
                    f.seek(f.getFilePointer() + size + (size & 1));
                }
            }
        } finally {
            f.close();
        }
    }

    private static int littleEndian(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--)
            v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    private void put(Object item) {
        synchronized (queue) {
            queue.addLast(item);
            queue.notifyAll();
        }
    }

    /** the next queued item; none while paused, when the input stays queued for resume */
    private Object take(long wait) {
        synchronized (queue) {
            if (queue.isEmpty() || paused) {
                try {
                    queue.wait(wait);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return queue.isEmpty() || paused ? null : queue.removeFirst();
        }
    }

    // ------------------------------------------------------------------ hearing

    private long timeoutMillis() {
        return getProperty(null, id, RESPONSE_SPEED) * 10;
    }

    private void hear(Object rec, Object item) {
        if (item == END) {
            pendingLength = 0;
            endUtterance(rec, false);
        } else if (item == TO_MICROPHONE) {
            mode = MICROPHONE;
        } else if (item == TO_FILE) {
            mode = FILE;
        } else if (item == TO_STREAM) {
            mode = STREAM;
        } else if (item instanceof Finalize) {
            endWords(rec, true);
            synchronized (item) {
                ((Finalize) item).done = true;
                item.notifyAll();
            }
        } else {
            Chunk c = (Chunk) item;
            if (c.rate != rate) {
                pendingLength = 0;
                endUtterance(rec, false);
            }
            rate = c.rate;
            timeout = timeoutMillis() * (long) rate / 1000;
            int frame = Math.max(1, (int) (rate / 1000));
            if (pending.length != frame) pending = new double[frame];
            // frames run on across chunks, so how the audio was cut into writes changes nothing
            for (int i = 0; i < c.samples.length; ) {
                if (paused) {
                    // paused at this frame: the rest of the chunk is heard first after resume
                    double[] rest = new double[c.samples.length - i];
                    System.arraycopy(c.samples, i, rest, 0, rest.length);
                    synchronized (queue) {
                        queue.addFirst(new Chunk(rest, c.rate));
                    }
                    return;
                }
                int n = Math.min(frame - pendingLength, c.samples.length - i);
                System.arraycopy(c.samples, i, pending, pendingLength, n);
                pendingLength += n;
                i += n;
                if (pendingLength == frame) {
                    frame(rec, pending, 0, frame);
                    pendingLength = 0;
                }
            }
        }
    }

    /** one frame of about 1 ms */
    private void frame(Object rec, double[] s, int from, int n) {
        double energy = 0, peak = 0;
        for (int i = from; i < from + n; i++) {
            energy += s[i] * s[i];
            peak = Math.max(peak, Math.abs(s[i]));
        }
        boolean loud = Math.sqrt(energy / n) > GATE;
        levelPeak = Math.max(levelPeak, peak);
        levelCount += n;
        if (levelCount >= rate / 20) {
            // a level every 50 ms while there is any sound
            int level = (int) Math.min(100, Math.round(levelPeak * 100 / 0.8));
            if (level > 0 || lastLevel > 0)
                callback(rec, "vuMeter", new Class[] { long.class }, new Object[] { new Long(level) });
            lastLevel = level;
            levelCount = 0;
            levelPeak = 0;
        }
        if (!loud && !inSound) return;
        if (loud && !inSound) {
            inSound = true;
            heardLength = 0;
            callback(rec, "soundStarted", new Class[0], new Object[0]);
        }
        keep(s, from, n);
        if (loud) {
            silent = 0;
            if (!inTone) {
                inTone = true;
                segmentLength = 0;
                if (!wordOpen) {
                    wordOpen = true;
                    noise = false;
                    word.setLength(0);
                    wordStart = heardLength - n;
                }
            }
            if (segmentLength + n > segment.length) {
                if (segment.length > rate * 4) {
                    noise = true; // far too long for a tone
                    return;
                }
                double[] b = new double[segment.length * 2];
                System.arraycopy(segment, 0, b, 0, segmentLength);
                segment = b;
            }
            System.arraycopy(s, from, segment, segmentLength, n);
            segmentLength += n;
            return;
        }
        if (inTone) endTone();
        silent += n;
        if (wordOpen && silent > lastTone) endWord(rec);
        if (silent >= timeout) endUtterance(rec, false);
    }

    private void keep(double[] s, int from, int n) {
        if (heardLength + n > rate * 60) return; // a minute of an utterance is kept at most
        if (heardLength + n > heard.length) {
            double[] b = new double[Math.max(heard.length * 2, heardLength + n + 4096)];
            System.arraycopy(heard, 0, b, 0, heardLength);
            heard = b;
        }
        System.arraycopy(s, from, heard, heardLength, n);
        heardLength += n;
    }

    private void endTone() {
        inTone = false;
        int symbol = ToneVoice.detect(segment, 0, segmentLength, rate);
        if (symbol < 0) noise = true;
        else word.append(ToneVoice.SYMBOLS.charAt(symbol));
        lastTone = segmentLength;
    }

    /** a word heard while enabled counts; hypoResult tells the text so far */
    private void endWord(Object rec) {
        wordOpen = false;
        if (noise || word.length() == 0 || !enabled) return;
        words.addElement(word.toString());
        spans.addElement(new int[] { Math.max(0, wordStart), heardLength - silent });
        Object[] r = recognize(true);
        if (r != null)
            callback(rec, "hypoResult", new Class[] { String.class, long.class, long.class },
                     new Object[] { r[0], r[1], r[2] });
    }

    private void endUtterance(Object rec, boolean forced) {
        endWords(rec, forced);
        if (inSound) {
            inSound = false;
            callback(rec, "soundEnded", new Class[0], new Object[0]);
        }
    }

    /** the result of the words heard so far, if any; forced gives it even while disabled */
    private void endWords(Object rec, boolean forced) {
        if (inTone) endTone();
        if (wordOpen) endWord(rec);
        if (words.size() > 0 && (forced || enabled)) {
            Object[] r = recognize(false);
            Event e = new Event();
            e.text = (String) r[0];
            e.confidence = ((Long) r[1]).longValue() == 0 ? 0 : 100;
            e.rate = rate;
            e.spans = spans;
            if (retain) {
                e.audio = new double[heardLength];
                System.arraycopy(heard, 0, e.audio, 0, heardLength);
            }
            long eventID;
            synchronized (this) {
                eventID = nextEvent++;
                events.put(new Long(eventID), e);
                events.remove(new Long(eventID - 100)); // old results go
            }
            callback(rec, "recoResult",
                     new Class[] { String.class, long.class, long.class, long.class,
                                   long.class, long.class },
                     new Object[] { r[0], r[1], r[2], new Long(eventID),
                                    new Long(e.confidence), new Long(e.confidence) });
        }
        words = new Vector();
        spans = new Vector();
    }

    /**
     * { text, grammar id, rule id + 1 } of the words heard: the first top-level rule of an active
     * grammar that matches them all (with prefix: that they can begin), else dictation or
     * spelling, else grammar id 0, which names no grammar.
     */
    private synchronized Object[] recognize(boolean prefix) {
        String[] w = new String[words.size()];
        words.copyInto(w);
        for (int i = 0; i < grammarOrder.size(); i++) {
            RuleGraph g = (RuleGraph) grammarOrder.elementAt(i);
            if (!g.active) continue;
            long rule = g.match(w, prefix);
            if (rule >= 0)
                return new Object[] { g.text(w), new Long(g.id), new Long(rule + 1) };
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < w.length; i++) {
            if (spelling) {
                for (int c = 0; c < w[i].length(); c++)
                    sb.append(sb.length() > 0 ? " " : "").append(w[i].charAt(c));
            } else {
                sb.append(i > 0 ? " " : "").append(w[i]);
            }
        }
        long gram = dictation || spelling ? DICTATION : 0;
        return new Object[] { sb.toString(), new Long(gram), new Long(0) };
    }

    private static String[] split(String text) {
        java.util.StringTokenizer st = new java.util.StringTokenizer(text);
        String[] t = new String[st.countTokens()];
        for (int i = 0; i < t.length; i++)
            t[i] = st.nextToken();
        return t;
    }

    // ------------------------------------------------------------------ properties, speakers

    public static synchronized int setProperty(Object rec, int id, long which, long value) {
        RecognizerStandIn r = get(id);
        if (r == null || !r.properties.containsKey(new Long(which))) return 1;
        r.properties.put(new Long(which), new Long(value));
        return 0;
    }

    public static synchronized long getProperty(Object rec, int id, long which) {
        RecognizerStandIn r = get(id);
        Long v = r == null ? null : (Long) r.properties.get(new Long(which));
        return v == null ? -1 : v.longValue();
    }

    public static int setMaxAlts(Object rec, int id, long alts) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        r.maxAlts = alts;
        return 0;
    }

    /** one addRecoProfile per speaker profile */
    public static int getRecoSpeakers(Object rec, int id) {
        for (int i = 0; i < PROFILES.length; i++)
            callback(rec, "addRecoProfile", new Class[] { String.class }, new Object[] { PROFILES[i] });
        return 0;
    }

    public static String getProfile(Object rec, int id) {
        RecognizerStandIn r = get(id);
        return r == null ? null : r.profile;
    }

    public static int setProfile(Object rec, int id, String profile) {
        RecognizerStandIn r = get(id);
        if (r == null) return 1;
        for (int i = 0; i < PROFILES.length; i++) {
            if (PROFILES[i].equals(profile)) {
                r.profile = PROFILES[i];
                return 0;
            }
        }
        return 1;
    }

    public static int allowGuessingOfSpeaker(Object rec, int id, int allow) {
        return 0;
    }

    /** the text around what is dictated; tones need no context */
    public static int setContext(Object rec, int id, String before, String after) {
        return 0;
    }

    public static int getLangID(Object rec, int id) {
        return LANG_ID;
    }

    // ------------------------------------------------------------------ lexicon and dialogs

    public static int addWordToLexicon(Object rec, int id, String word, String pron,
                                       int partOfSpeech) {
        RecognizerStandIn r = get(id);
        return r == null ? 1 : addWord(r.lexicon, word, pron, partOfSpeech);
    }

    public static int removeWordFromLexicon(Object rec, int id, String word, int partOfSpeech) {
        RecognizerStandIn r = get(id);
        return r == null ? 1 : removeWord(r.lexicon, word);
    }

    public static int getWordFromLexicon(Object rec, int id, String word, int partOfSpeech) {
        RecognizerStandIn r = get(id);
        return r == null ? 1 : getWord(rec, r.lexicon, word);
    }

    /** 1 for the dialog types a SAPI 5 recognizer offers: 0, 1, 3 and 4 */
    public static int uiAvailable(Object rec, int id, int type) {
        return hasDialog(DIALOGS, type);
    }

    public static int displayUI(Object rec, int id, int type) {
        RecognizerStandIn r = get(id);
        return showDialog(DIALOGS, type, RECOGNIZERS[r == null || r.pos < 0 ? 0 : r.pos][0]);
    }
}
