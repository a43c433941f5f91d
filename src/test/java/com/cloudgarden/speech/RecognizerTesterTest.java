/*
 * Runs RecognizerTester.testProfile against a recognizer from Central and reads the progress lines
 * it writes into a JTextArea. Each test waits for the engine to be deallocated, starts the tester,
 * and then polls the log text until a marker appears or a deadline passes. It ends by checking
 * that the engine is deallocated again. The first case gives a speaker profile and expects the run
 * to finish; the second gives none and expects a failure.
 */
package com.cloudgarden.speech;

import static org.junit.Assert.assertTrue;

import javax.speech.Central;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.SpeakerProfile;
import javax.swing.JTextArea;

import org.junit.Test;

/** RecognizerTester's rule grammar test over the stand-in engine library, with nothing said. */
public class RecognizerTesterTest {
    /**
     * The 120 s timeout is longer than the 30 s and 60 s waits together, so a slow engine fails an
     * assertion that prints the log rather than hitting the JUnit timeout.
     */
    @Test(timeout = 120000)
    public void tenSecondTestRunsToTheEnd() throws Exception {
        Recognizer rec = Central.createRecognizer(null);
        long end = System.currentTimeMillis() + 30000;
        // Gives up after 30 s without failing and starts the tester anyway.
        while (!rec.testEngineState(Recognizer.DEALLOCATED) && System.currentTimeMillis() < end)
            Thread.sleep(20); // another test class may still be deallocating it
        JTextArea log = new JTextArea();
        new RecognizerTester().testProfile(rec, new SpeakerProfile("Second Speaker",
            "Second Speaker", null), false, log);
        end = System.currentTimeMillis() + 60000;
        // Polls every 100 ms; each assertion below passes the whole log as its message, so a
        // missing marker shows what was written instead.
        while (log.getText().indexOf("Test Finished") < 0 && System.currentTimeMillis() < end)
            Thread.sleep(100);
        String text = log.getText();
        assertTrue(text, text.indexOf("Using SpeakerProfile Second Speaker") >= 0);
        assertTrue(text, text.indexOf("Recognizer listening") >= 0);
        assertTrue(text, text.indexOf("Test Finished") >= 0);
        assertTrue(rec.testEngineState(Recognizer.DEALLOCATED));
    }

    /** With no speaker profile the test fails after allocating: it says so and releases the engine. */
    @Test(timeout = 120000)
    public void failureIsShownAndTheRecognizerReleased() throws Exception {
        Recognizer rec = Central.createRecognizer(null);
        long end = System.currentTimeMillis() + 30000;
        while (!rec.testEngineState(Recognizer.DEALLOCATED) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        JTextArea log = new JTextArea();
        new RecognizerTester().testProfile(rec, null, false, log);
        end = System.currentTimeMillis() + 20000;
        // Waits for both the failure text and deallocation, because the release may come after the
        // message is written.
        while ((log.getText().indexOf("TEST FAILED") < 0 || !rec.testEngineState(Recognizer.DEALLOCATED))
               && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(log.getText(), log.getText().indexOf("TEST FAILED") >= 0);
        assertTrue(rec.testEngineState(Recognizer.DEALLOCATED));
    }
}
