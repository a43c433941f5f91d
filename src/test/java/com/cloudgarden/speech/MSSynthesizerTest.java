/*
 * Exercises the speech synthesizer through the javax.speech API on one engine that the whole class
 * shares. The cases cover queuing JSML, plain text and a JSML URL, cancelling and pausing, reading
 * back properties, capturing audio through the audio manager, vocabulary, and converting JSML to
 * SAPI 5 markup with XMLTag. A Recorder listener turns each speakable event into a line, and can
 * wait for a line, count lines, or rebuild the spoken words from the reported character ranges.
 * The engine is allocated in BeforeClass and deallocated in AfterClass, and tests that change
 * properties or deallocate it reset them before ending.
 */
package com.cloudgarden.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.speech.Central;
import javax.speech.VocabManager;
import javax.speech.Word;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.SynthesizerQueueItem;
import javax.speech.synthesis.Voice;

import javax.sound.sampled.AudioFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cloudgarden.audio.AudioSink;
import com.cloudgarden.audio.AudioSource;

/** Runs the synthesizer over the stand-in engine library (stubs/cgjsapi140, stubs/sapi). */
public class MSSynthesizerTest {
    private static Synthesizer syn;

    /** Central gives its last synthesizer again, so every test uses this one */
    @BeforeClass
    public static void allocate() throws Exception {
        syn = Central.createSynthesizer(null);
        // Waits only when the engine was caught halfway through deallocation; otherwise it is
        // allocated straight away.
        if (syn.testEngineState(Synthesizer.DEALLOCATING_RESOURCES)) { // left so by another test
            waitState(Synthesizer.DEALLOCATED);
        }
        syn.allocate();
        waitState(Synthesizer.ALLOCATED);
    }

    @AfterClass
    public static void deallocate() throws Exception {
        syn.deallocate();
        waitState(Synthesizer.DEALLOCATED);
    }

    private static void waitState(long state) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!syn.testEngineState(state) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(syn.testEngineState(state));
    }

    /** Records "started:", "word:", "marker:" and "ended:" lines, events arriving on any thread. */
    static class Recorder implements SpeakableListener {
        /**
         * The tests also read this Vector directly, for example by size, while events are added on
         * other threads.
         */
        Vector events = new Vector();
        synchronized void add(String s) {
            events.addElement(s);
            notifyAll();
        }
        synchronized void waitFor(String s) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (!events.contains(s) && System.currentTimeMillis() < end) wait(100);
            assertTrue(s, events.contains(s));
        }
        synchronized int count(String s) {
            int n = 0;
            for (int i = 0; i < events.size(); i++) if (events.elementAt(i).equals(s)) n++;
            return n;
        }
        /** the words reported for source, in text order */
        synchronized String words(Object source) {
            // Word texts are stored by their start offset, so reading the array in order gives
            // text order even when events arrive out of order. The text must be shorter than 1000
            // characters. For example, "word:plain text, too:6-10" stores "text" at 6; the comma
            // lies outside every range, which gives "plain text too".
            String[] at = new String[1000];
            for (int i = 0; i < events.size(); i++) {
                String e = (String) events.elementAt(i);
                if (e.startsWith("word:" + source + ":")) {
                    // The range comes after the last colon, because the source text in front of it
                    // can itself contain colons.
                    String[] p = e.substring(e.lastIndexOf(':') + 1).split("-");
                    at[Integer.parseInt(p[0])] = source.toString().substring(
                        Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                }
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < at.length; i++) if (at[i] != null) sb.append(at[i]).append(' ');
            return sb.toString().trim();
        }
        public void speakableStarted(SpeakableEvent e) { add("started:" + e.getSource()); }
        public void speakableEnded(SpeakableEvent e) { add("ended:" + e.getSource()); }
        public void markerReached(SpeakableEvent e) { add("marker:" + e.getText()); }
        public void wordStarted(SpeakableEvent e) {
            // Lines look like word:text:start-end. In the cancel test, "two" in a is reported as
            // 4-7.
            add("word:" + e.getText() + ":" + e.getWordStart() + "-" + e.getWordEnd());
        }
        public void speakableCancelled(SpeakableEvent e) { }
        public void speakablePaused(SpeakableEvent e) { }
        public void speakableResumed(SpeakableEvent e) { }
        public void topOfQueue(SpeakableEvent e) { }
    }

    @Test(timeout = 90000)
    public void speaksJsmlPlainTextAndUrl() throws Exception {
        Synthesizer s = syn;
        Recorder r = new Recorder(), p = new Recorder(); // each item's events reach its own listener
        s.speak("Hello <MARKER MARK=\"here\"/> tone world", r);
        s.speakPlainText("plain text, too", p);
        File f = File.createTempFile("speak", ".jsml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<jsml>from a <EMP>file</EMP></jsml>");
        w.close();
        s.speak(f.toURI().toURL(), r);
        s.waitEngineState(Synthesizer.QUEUE_EMPTY);
        // The JSML is converted to this SAPI form before speaking, and its events carry the
        // converted text as their source, so its lines are looked up by that text.
        String jsml = "<SAPI> Hello  <BOOKMARK MARK=\"here\"/>  tone world </SAPI>";
        // The URL item is queued last, so its end event means the items before it have ended too.
        r.waitFor("ended:" + f.toURI().toURL());
        assertEquals(1, r.count("started:" + jsml));
        // The words are rebuilt from ranges in the converted text, so the bookmark and the SAPI
        // tags drop out.
        assertEquals("Hello tone world", r.words(jsml));
        assertEquals(1, r.count("marker:here"));
        assertEquals(1, r.count("ended:" + jsml));
        assertEquals("plain text too", p.words("plain text, too"));
        assertEquals(1, p.count("ended:plain text, too"));
        // No item's events reach the other item's listener.
        assertEquals(0, r.count("ended:plain text, too") + p.count("ended:" + jsml));
        assertEquals(1, r.count("started:" + f.toURI().toURL()));
        assertFalse(s.enumerateQueue().hasMoreElements());
    }

    /** Central hands out the same engine again, so a deallocated one must allocate again */
    @Test(timeout = 90000)
    public void allocatesAgainAfterDeallocation() throws Exception {
        syn.deallocate();
        waitState(Synthesizer.DEALLOCATED);
        // Central hands back the very same instance, which has to allocate again.
        assertTrue(syn == Central.createSynthesizer(null));
        syn.allocate();
        waitState(Synthesizer.ALLOCATED);
    }

    /** an engine made for a mode marked running is not handed out again once deallocated */
    @Test(timeout = 90000)
    public void runningModeGetsANewEngineAfterDeallocation() throws Exception {
        MSSynthesizerModeDesc d =
            (MSSynthesizerModeDesc) Central.availableSynthesizers(null).elementAt(0);
        // With running marked, createEngine returns the same engine until it is deallocated. It
        // then waits up to 5 s for a new engine to be handed out.
        d.setRunning(Boolean.TRUE);
        Synthesizer a = (Synthesizer) d.createEngine();
        assertTrue(a == d.createEngine());
        a.allocate();
        a.waitEngineState(Synthesizer.ALLOCATED);
        a.deallocate();
        a.waitEngineState(Synthesizer.DEALLOCATED);
        long end = System.currentTimeMillis() + 5000;
        while (d.createEngine() == a && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(d.createEngine() != a);
    }

    /**
     * Finds a queued item by its source text; gives null once the item has left the queue.
     */
    private SynthesizerQueueItem item(String text) {
        java.util.Enumeration e = syn.enumerateQueue();
        while (e.hasMoreElements()) {
            SynthesizerQueueItem i = (SynthesizerQueueItem) e.nextElement();
            if (i.getSource().equals(text)) return i;
        }
        return null;
    }

    /** cancel of a queued item, cancel of the head (ignoreNext), cancelAll, pause and resume */
    @Test(timeout = 90000)
    public void cancelsAndPausesWithoutSpeakingTwice() throws Exception {
        // In a, "two" spans 4-7 and "three" spans 8-13. In b, "bravo" spans 6-11.
        String a = "one two three four five six seven eight nine ten eleven twelve";
        String b = "alpha bravo charlie delta echo foxtrot golf hotel india juliet kilo";
        Recorder r = new Recorder();
        syn.speakPlainText(a, r);
        syn.speakPlainText(b, r);
        syn.speakPlainText("never", r);
        // "never" is cancelled while still queued, so it must never report started.
        syn.cancel(item("never"));
        r.waitFor("word:" + a + ":4-7");
        syn.pause();
        // After 400 ms for the pause to take hold, no new events may arrive during the next 600
        // ms.
        Thread.sleep(400);
        int words = r.events.size();
        Thread.sleep(600);
        assertEquals(words, r.events.size());
        syn.resume();
        r.waitFor("word:" + a + ":8-13");
        // Cancelling the item at the top stops a partway through; waiting for "bravo" shows b then
        // starts.
        syn.cancel();
        r.waitFor("word:" + b + ":6-11");
        // cancelAll empties the queue at once, which the next two lines check without waiting.
        syn.cancelAll();
        assertTrue(syn.testEngineState(Synthesizer.QUEUE_EMPTY));
        assertFalse(syn.enumerateQueue().hasMoreElements());
        // Gives any late events time to arrive before counting them.
        Thread.sleep(300);
        assertEquals(1, r.count("started:" + a));
        assertEquals(1, r.count("started:" + b));
        assertEquals(0, r.count("started:never"));
        // a must have started, been cut off before "twelve", and not have been spoken again after
        // the resume.
        assertTrue(r.words(a).startsWith("one two three") && !r.words(a).endsWith("twelve"));
        assertFalse(r.words(b).endsWith("kilo"));
    }

    @Test
    public void propertiesReadBack() throws Exception {
        Voice[] voices = ((SynthesizerModeDesc) syn.getEngineModeDesc()).getVoices();
        assertTrue(voices.length >= 2);
        // A voice that gives only a gender selects any female voice.
        Voice female = new Voice(null, Voice.GENDER_FEMALE, Voice.AGE_DONT_CARE, null);
        SynthesizerProperties p = syn.getSynthesizerProperties();
        p.setVoice(female);
        assertEquals(Voice.GENDER_FEMALE, p.getVoice().getGender());
        p.setSpeakingRate(260);
        assertEquals(260f, p.getSpeakingRate(), 0);
        p.setVolume(0.5f);
        assertEquals(0.5f, p.getVolume(), 0.001);
        p.setPitch(150);
        assertEquals(-1f, p.getPitch(), 0);
        // Resets rate and volume for the tests that follow on the shared engine.
        p.setSpeakingRate(200);
        p.setVolume(1f);
    }

    /** a sink that keeps the loudest sample and counts the bytes of 16 bit audio */
    static class LevelSink implements AudioSink {
        /**
         * bytes counts every byte written; peak holds the largest absolute 16-bit sample seen.
         */
        int bytes, peak;
        public synchronized int write(byte[] data, int len) {
            // i + 1 < len keeps an odd last byte from being read: a write of 4097 bytes reads 2048
            // samples.
            for (int i = 0; i + 1 < len; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
            // A negative length adds nothing to the count.
            bytes += Math.max(0, len);
            return len;
        }
        public void setSource(AudioSource source) { }
        public AudioFormat getAudioFormat() { return null; }
        public void setAudioFormat(AudioFormat format) { }
        public boolean canSetAudioFormat() { return false; }
        public void startGetting() { }
        public void drain() { }
    }

    /**
     * Routes the manager into a fresh LevelSink, sets the volume, speaks, drains, and returns the
     * byte count and peak.
     */
    private int[] speakTo(CGAudioManager am, String text, float volume) throws Exception {
        LevelSink sink = new LevelSink();
        am.setSink(sink);
        am.startSending();
        syn.getSynthesizerProperties().setVolume(volume);
        syn.speakPlainText(text, null);
        am.drain();
        int last = -1;
        // Polls every 400 ms and stops at the first period in which no bytes arrive.
        while (last != sink.bytes) { // until no more bytes come
            last = sink.bytes;
            Thread.sleep(400);
        }
        return new int[] { sink.bytes, sink.peak };
    }

    @Test(timeout = 90000)
    public void sinkOnAudioManagerGetsTheAudio() throws Exception {
        CGAudioManager am = (CGAudioManager) syn.getAudioManager();
        assertEquals(new AudioFormat(22050, 16, 1, true, false).toString(),
                     am.getAudioFormat().toString());
        try {
            int[] shortLoud = speakTo(am, "abc", 1f);
            int[] longLoud = speakTo(am, "abc defg hijkl mnop", 1f);
            int[] shortSoft = speakTo(am, "abc", 0.25f);
            // 2205 bytes is about 1102 samples, roughly 50 ms of 16-bit mono audio at 22050 Hz.
            assertTrue(shortLoud[0] > 22050 / 10);
            assertTrue(longLoud[0] > 4 * shortLoud[0]);
            // Volume must not change the length of the audio, only scale the peak to about a
            // quarter, within 0.02.
            assertEquals(shortLoud[0], shortSoft[0]);
            assertEquals(0.25, shortSoft[1] / (double) shortLoud[1], 0.02);
        }
        finally {
            // Stops sending and restores full volume even if an assertion fails.
            am.stopSending();
            syn.getSynthesizerProperties().setVolume(1f);
        }
    }

    @Test
    public void vocabularyRoundTrip() throws Exception {
        VocabManager vm = syn.getVocabManager();
        Word w = new Word();
        w.setWrittenForm("tomato");
        w.setPronunciations(new String[] { "t ax m aa t ow" });
        w.setCategories(Word.NOUN);
        vm.addWord(w);
        Word[] got = vm.getWords("tomato");
        assertEquals(1, got.length);
        assertEquals("tomato", got[0].getWrittenForm());
        assertEquals("t ax m aa t ow", got[0].getPronunciations()[0]);
        assertEquals(1, vm.getWords("").length);
        vm.removeWord(w);
        assertEquals(0, vm.getWords("tomato").length);
    }

    @Test
    public void convertsMarkBreakAndSayasToSapi5() throws Exception {
        XMLTag t = new XMLTag();
        // MARKER becomes BOOKMARK, a small BREAK becomes 300 ms of SILENCE, SAYAS literal becomes
        // SPELL, and SAYAS SUB replaces its text with the substitute.
        t.fillTree("Hi <MARKER MARK=\"m1\"/> <BREAK SIZE=\"small\"/>"
                   + " <SAYAS CLASS=\"literal\">abc</SAYAS> <SAYAS SUB=\"World Wide Web\">WWW</SAYAS>");
        String sapi = t.toMicrosoftSAPI(5);
        assertEquals("<SAPI> Hi  <BOOKMARK MARK=\"m1\"/> <SILENCE MSEC=\"300\"/> <SPELL> abc"
                     + " </SPELL> World Wide Web </SAPI>", sapi);
    }

    @Test
    public void tokenIsItsTextOnce() {
        assertEquals("hello world", ((MSSynthesizer) syn).getToken("hello world"));
    }

    /** a volume change is a fraction of the full volume; an empty EMP with no word after it */
    @Test
    public void convertsVolumeAndEmptyEmphasisToSapi5() throws Exception {
        XMLTag t = new XMLTag();
        // A change of -50% from full volume gives LEVEL 50, and the empty EMP becomes an empty
        // EMPH.
        t.fillTree("<PROS VOL=\"-50%\">soft</PROS> loud <EMP/>");
        assertEquals("<SAPI> <VOLUME LEVEL=\"50\"> soft </VOLUME>  loud  <EMPH/> </SAPI>",
                     t.toMicrosoftSAPI(5));
    }
}
