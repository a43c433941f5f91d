/*
 * Runs the speech recognizer end to end by feeding audio into its CGAudioManager and comparing the
 * final result of each utterance as one string. The audio is either built from ToneVoice tones or
 * spoken by the synthesizer. One recognizer is allocated for the whole class and shared by every
 * test, with a single Recorder listener turning result and audio events into lines. Each test
 * enables its grammars, commits, and deletes or disables them again in a finally block, so the
 * next test finds the same state. Other cases cover properties and vetoes, pause and resume during
 * allocation, speaker profiles and the SAPI 4 grammar build.
 */
package com.cloudgarden.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.speech.Central;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.FinalDictationResult;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.SpeakerManager;
import javax.speech.recognition.SpeakerProfile;
import javax.speech.synthesis.Synthesizer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cloudgarden.audio.AudioStreamSource;

import sapi.ToneVoice;

/**
 * Runs the recognizer over the stand-in engine library (stubs/cgjsapi140, stubs/sapi), which
 * hears the tones of the stand-in synthesizer's voice.
 */
public class MSRecognizerTest {
    /**
     * Shared by every test; it is allocated in allocate and released in deallocate.
     */
    private static Recognizer rec;
    /**
     * Kept for the whole class. Its event list grows across tests, and nextFinal removes only the
     * final events it hands back.
     */
    private static Recorder results = new Recorder();

    @BeforeClass
    public static void allocate() throws Exception {
        rec = Central.createRecognizer(null);
        waitState(Recognizer.DEALLOCATED); // another test class may still be deallocating it
        rec.allocate();
        waitState(Recognizer.ALLOCATED);
        rec.addResultListener(results);
        RuleGrammar[] others = rec.listRuleGrammars(); // left by other test classes
        // Disabling leftover grammars means only the grammars this class loads can match an
        // utterance.
        for (int i = 0; i < others.length; i++) others[i].setEnabled(false);
    }

    @AfterClass
    public static void deallocate() throws Exception {
        rec.removeResultListener(results);
        rec.deallocate();
        waitState(Recognizer.DEALLOCATED);
    }

    /**
     * Polls every 20 ms for up to 30 s and then asserts the state, so a stuck engine fails the
     * test instead of hanging it.
     */
    private static void waitState(long state) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!rec.testEngineState(state) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(rec.testEngineState(state));
    }

    /** Result and audio events as lines: "created", "updated", "accepted:tokens:rule:tags"... */
    static class Recorder implements ResultListener, RecognizerAudioListener {
        /**
         * A Vector is synchronized per call, which matters because tests read it directly while
         * listener threads add to it.
         */
        Vector events = new Vector();
        synchronized void add(String s) {
            events.addElement(s);
            // Wakes nextFinal, which waits on this same monitor.
            notifyAll();
        }
        /** the next final event after those already seen */
        synchronized String nextFinal() throws InterruptedException {
            // Scans from the oldest event and returns the first accepted or rejected line. If
            // there is none, it waits 100 ms and scans again, for up to 30 s. Other lines stay in
            // the list.
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < events.size(); i++) {
                    String e = (String) events.elementAt(i);
                    if (e.startsWith("accepted") || e.startsWith("rejected")) {
                        // Removing the line means each result is returned only once, so a later
                        // say gets its own result and not an earlier one.
                        events.removeElementAt(i);
                        return e;
                    }
                }
                wait(100);
            }
            throw new AssertionError("no result");
        }
        public void resultCreated(ResultEvent e) {
            add("created");
        }
        public void resultUpdated(ResultEvent e) {
            add("updated");
        }
        public void resultAccepted(ResultEvent e) {
            Result r = (Result) e.getSource();
            // The line has the form accepted:tokens:rule:tags, for example "accepted:open
            // door:cmd:O D". The rule name is that of the first token, the tags are joined with
            // spaces, and the tags part is empty when there are none.
            String s = "accepted:" + tokens(r.getBestTokens()) + ":";
            if (r.getGrammar() instanceof RuleGrammar) {
                FinalRuleResult f = (FinalRuleResult) r;
                s += f.getRuleName(0) + ":" + (f.getTags() == null ? "" : String.join(" ", f.getTags()));
            } else {
                s += "dictation";
            }
            // Keeps the accepted result so the dictation test can ask it for alternative tokens.
            last = r;
            add(s);
        }
        public void resultRejected(ResultEvent e) {
            add("rejected:" + tokens(((Result) e.getSource()).getBestTokens()));
        }
        public void audioReleased(ResultEvent e) {
        }
        public void grammarFinalized(ResultEvent e) {
        }
        public void trainingInfoReleased(ResultEvent e) {
        }
        public void speechStarted(RecognizerAudioEvent e) {
            add("speech started");
        }
        public void speechStopped(RecognizerAudioEvent e) {
            add("speech stopped");
        }
        public void audioLevel(RecognizerAudioEvent e) {
            // Only levels above 0.5 are recorded, so a "level" line means loud audio was heard.
            if (e.getAudioLevel() > 0.5f) add("level");
        }
        public void audioEvent(javax.speech.AudioEvent e) {
        }
        Result last;
    }

    /**
     * Joins the spoken text of the tokens with single spaces; an empty array gives an empty
     * string.
     */
    static String tokens(ResultToken[] t) {
        String s = "";
        for (int i = 0; i < t.length; i++) s += (i == 0 ? "" : " ") + t[i].getSpokenText();
        return s;
    }

    /** Commits the changes and gives the recognizer focus. */
    static void commit() throws Exception {
        // Every test calls this after changing grammars and again in its cleanup, so changes are
        // in force before audio arrives.
        rec.commitChanges();
        rec.requestFocus();
    }

    /** Says the words in the tone voice into the recognizer's audio manager, as one utterance. */
    static String say(String text) throws Exception {
        // The tones are made at 22050 Hz. The same rate goes into the AudioFormat below, and since
        // the audio is mono the sample count is also the frame count.
        float rate = 22050;
        Vector parts = new Vector();
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            // A word gap comes before each word, and 200 ms of silence after the last word closes
            // the utterance.
            parts.addElement(ToneVoice.silence(ToneVoice.wordGapMillis(0), rate));
            parts.addElement(ToneVoice.word(words[i], 0, 80, rate));
        }
        parts.addElement(ToneVoice.silence(200, rate));
        // Two passes: the first sums the part lengths to size the array, the second copies the
        // parts end to end.
        int n = 0;
        for (int i = 0; i < parts.size(); i++) n += ((double[]) parts.elementAt(i)).length;
        double[] s = new double[n];
        n = 0;
        for (int i = 0; i < parts.size(); i++) {
            double[] p = (double[]) parts.elementAt(i);
            System.arraycopy(p, 0, s, n, p.length);
            n += p.length;
        }
        byte[] b = ToneVoice.toPCM(s, 16, 1);
        CGAudioManager am = (CGAudioManager) rec.getAudioManager();
        am.setSource(new AudioStreamSource(new AudioInputStream(new ByteArrayInputStream(b),
            new AudioFormat(rate, 16, 1, true, false), s.length)));
        am.startGetting(); // the end of the source closes the input, which ends the utterance
        // Waits until the manager has passed the audio on before waiting for the result it
        // produces.
        am.drain();
        return results.nextFinal();
    }

    @Test(timeout = 120000)
    public void synthesizerSpeechIsRecognizedThroughARuleGrammar() throws Exception {
        RuleGrammar g = rec.newRuleGrammar("greeting");
        g.setRule("hi", new javax.speech.recognition.RuleToken("hello world"), true);
        g.setRule("time", new javax.speech.recognition.RuleToken("how are you"), true);
        commit();
        // The audio listener is added only for this test and removed in its cleanup.
        rec.getAudioManager().addAudioListener(results);
        Synthesizer syn = Central.createSynthesizer(null);
        syn.allocate();
        syn.waitEngineState(Synthesizer.ALLOCATED);
        CGAudioManager out = (CGAudioManager) syn.getAudioManager();
        CGAudioManager in = (CGAudioManager) rec.getAudioManager();
        try {
            // The synthesizer's manager writes straight into the recognizer's, so the speech
            // reaches the recognizer without a sound device.
            out.setSink(in);
            // 4097 is odd, so the writes split 16-bit samples between calls.
            out.setBufferSize(4097); // writes of an odd size
            out.startSending();
            syn.speakPlainText("hello world", null);
            // The tags part is empty because these rules carry no tags.
            assertEquals("accepted:hello world:hi:", results.nextFinal());
            Vector e = results.events;
            assertTrue(e.toString(), e.indexOf("created") >= 0 && e.indexOf("updated") >= 0);
            assertTrue(e.toString(), e.contains("speech started") && e.contains("level"));
            // "speech stopped" can come after the final result, so this waits up to 10 s for it.
            long end = System.currentTimeMillis() + 10000;
            while (!e.contains("speech stopped") && System.currentTimeMillis() < end) Thread.sleep(20);
            assertTrue(e.toString(), e.contains("speech stopped"));
        } finally {
            // The cleanup runs even when an assertion fails, leaving the shared recognizer without
            // this test's grammar, listener or audio link.
            out.stopSending();
            out.setBufferSize(5000);
            in.write(new byte[0], -1);
            syn.deallocate();
            rec.getAudioManager().removeAudioListener(results);
            rec.deleteRuleGrammar(g);
            commit();
        }
    }

    /** The optional, * and + shapes, alternatives, an import, a reference and tags, by ear. */
    @Test(timeout = 120000)
    public void jsgfShapesAreHeardAndOtherPhrasesRejected() throws Exception {
        // The shapes grammar below imports <place> from this grammar.
        RuleGrammar places = rec.loadJSGF(new StringReader(
            "#JSGF V1.0; grammar places; public <place> = door {D} | window {W};"));
        RuleGrammar g = rec.loadJSGF(new StringReader("#JSGF V1.0; grammar shapes;"
            + " import <places.place>; public <cmd> = [please] (open {O} | close {C}) <place>+;"
            + " public <count> = one (two)* three;"));
        commit();
        try {
            // The tags appear in spoken order: O from "open", then D from "door".
            assertEquals("accepted:open door:cmd:O D", say("open door"));
            // [please] is optional and <place>+ repeats, so "window door" gives the tags W then D
            // after C.
            assertEquals("accepted:please close window door:cmd:C W D",
                say("please close window door"));
            // (two)* also matches no "two" at all.
            assertEquals("accepted:one three:count:", say("one three"));
            assertEquals("accepted:one two two three:count:", say("one two two three"));
            // "please open" lacks the place that <place>+ requires, so it is rejected, still
            // reporting its spoken tokens.
            assertEquals("rejected:please open", say("please open"));
            // "one two" lacks the closing "three" that <count> requires.
            assertEquals("rejected:one two", say("one two"));
            // "hello" matches none of the grammars enabled now; the greeting grammar was deleted
            // in the first test's cleanup.
            assertEquals("rejected:hello", say("hello"));
        } finally {
            rec.deleteRuleGrammar(g);
            rec.deleteRuleGrammar(places);
            commit();
        }
    }

    /** The SAPI 4 form of a grammar, built by applyRules on an engine with SAPI 4. */
    @Test
    public void sapi4FormOfAnUnresolvableReferenceIsAGrammarError() throws Exception {
        MSRuleGrammar g = (MSRuleGrammar) rec.loadJSGF(new StringReader(
            "#JSGF V1.0; grammar lost; public <go> = go <nowhere>;"));
        try {
            // <nowhere> is neither defined in this grammar nor imported, so building it must throw
            // GrammarException.
            g.applyRulesSAPI4();
            fail("built");
        } catch (GrammarException e) {
        } finally {
            rec.deleteRuleGrammar(g);
        }
    }

    @Test(timeout = 120000)
    public void dictationAcceptsAnyPhraseWithAlternatives() throws Exception {
        // Three alternatives are asked for so that getAlternativeTokens below can return three.
        rec.getRecognizerProperties().setNumResultAlternatives(3);
        DictationGrammar d = rec.getDictationGrammar(null);
        d.setEnabled(true);
        commit();
        try {
            assertEquals("accepted:good morning sun:dictation", say("good morning sun"));
            FinalDictationResult r = (FinalDictationResult) results.last;
            // Asks for at most three alternatives for the span from the second best token,
            // "morning", to the end of the result.
            ResultToken[][] alts = r.getAlternativeTokens(r.getBestToken(1), null, 3);
            assertEquals(3, alts.length);
            assertEquals("morning sun", tokens(alts[0]));
            assertEquals("morningsun", tokens(alts[1]));
            assertEquals("m o r n i n g s u n", tokens(alts[2]));
        } finally {
            d.setEnabled(false);
            commit();
        }
    }

    @Test(timeout = 60000)
    public void propertiesReadBackAndOutOfRangeIsVetoed() throws Exception {
        RecognizerProperties p = rec.getRecognizerProperties();
        p.setCompleteTimeout(0.8f);
        p.setIncompleteTimeout(1.5f);
        p.setConfidenceLevel(0.25f);
        p.setSpeedVsAccuracy(0.7f);
        p.setNumResultAlternatives(4);
        // The tolerance of 0.011 lets the engine round the stored values slightly.
        assertEquals(0.8f, p.getCompleteTimeout(), 0.011f);
        assertEquals(1.5f, p.getIncompleteTimeout(), 0.011f);
        assertEquals(0.25f, p.getConfidenceLevel(), 0.011f);
        assertEquals(0.7f, p.getSpeedVsAccuracy(), 0.011f);
        assertEquals(4, p.getNumResultAlternatives());
        // 0.05 and 2.5 lie outside the accepted range, so each setCompleteTimeout must be vetoed.
        float[] bad = { 0.05f, 2.5f };
        for (int i = 0; i < bad.length; i++) {
            try {
                p.setCompleteTimeout(bad[i]);
                fail("complete timeout " + bad[i]);
            } catch (PropertyVetoException e) {
            }
        }
        try {
            p.setNumResultAlternatives(16);
            fail("16 alternatives");
        } catch (PropertyVetoException e) {
        }
        // A vetoed set leaves the earlier value of 0.8 in place.
        assertEquals(0.8f, p.getCompleteTimeout(), 0.011f);
        // Properties stay with the shared recognizer, so the test leaves the complete timeout at
        // 0.5 for later tests.
        p.setCompleteTimeout(0.5f);
    }

    @Test
    public void tokenIsItsTextOnce() {
        // getToken returns the text unchanged.
        assertEquals("hello world", ((MSRecognizer) rec).getToken("hello world"));
    }

    /** resume and pause called before the allocation has finished wait for it */
    @Test(timeout = 60000)
    public void pausesAndResumesWhileAllocating() throws Exception {
        // allocate is not waited for before resume and pause, so those calls have to wait for
        // allocation themselves. The state is tested right after each one.
        rec.deallocate();
        waitState(Recognizer.DEALLOCATED);
        rec.allocate();
        rec.resume();
        assertTrue(rec.testEngineState(Recognizer.ALLOCATED | Recognizer.RESUMED));
        rec.deallocate();
        waitState(Recognizer.DEALLOCATED);
        rec.allocate();
        rec.pause();
        assertTrue(rec.testEngineState(Recognizer.ALLOCATED | Recognizer.PAUSED));
        // Resuming at the end leaves the shared recognizer resumed for later tests.
        rec.resume();
    }

    @Test(timeout = 60000)
    public void speakerManagerListsAndSwitchesProfiles() throws Exception {
        SpeakerManager m = rec.getSpeakerManager();
        SpeakerProfile[] known = m.listKnownSpeakers();
        assertTrue(known.length >= 2);
        String[] names = new String[known.length];
        for (int i = 0; i < known.length; i++) names[i] = known[i].getName();
        // Both profiles are checked by name and in their listed order.
        assertArrayEquals(new String[] { "Default Speaker", "Second Speaker" }, names);
        m.setCurrentSpeaker(known[1]);
        assertEquals(known[1].getName(), m.getCurrentSpeaker().getName());
        // Switches back to the first profile so later tests run with it.
        m.setCurrentSpeaker(known[0]);
        assertEquals(known[0].getName(), m.getCurrentSpeaker().getName());
    }
}
