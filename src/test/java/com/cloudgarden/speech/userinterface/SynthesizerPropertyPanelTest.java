/*
 * Drives private controls of SynthesizerPropertyPanel, reached by reflection, and checks what the
 * synthesizer then holds. The speed test compares the engine's rate, and the label, with the value
 * the engine kept rather than the slider value. The word test adds a verb straight through the
 * VocabManager as a reference, adds a second word through the panel with VERB picked, and compares
 * the stored categories of the two.
 */
package com.cloudgarden.speech.userinterface;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.speech.Central;
import javax.speech.VocabManager;
import javax.speech.Word;
import javax.speech.synthesis.Synthesizer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;

public class SynthesizerPropertyPanelTest {
    /**
     * Same lookup as in the recognizer panel test: only fields declared on the panel's own class
     * are found.
     */
    private static Object control(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    @Test(timeout = 120000)
    public void speedSliderSetsTheEngineRateAndShowsWhatItKept() throws Exception {
        Synthesizer synth = Central.createSynthesizer(null);
        SynthesizerPropertyPanel panel = new SynthesizerPropertyPanel();
        panel.setSynthesizer(synth);
        try {
            // SAPI 5 has no pitch: the label says so instead of a number
            assertEquals("-- Hz", ((JLabel) control(panel, "pitchLabel")).getText());
            // 270 wpm is SAPI 5 rate 4, which the engine reports back as 260 wpm
            ((JSlider) control(panel, "speedSlider")).setValue(270);
            // A delta of 0 demands exactly the rate the engine reports, not the slider's 270.
            assertEquals(260f, synth.getSynthesizerProperties().getSpeakingRate(), 0f);
            assertEquals("260 wpm", ((JLabel) control(panel, "speedLabel")).getText());
        } finally {
            panel.cleanup();
        }
    }

    @Test(timeout = 120000)
    public void addedWordKeepsThePartOfSpeechPicked() throws Exception {
        Synthesizer synth = Central.createSynthesizer(null);
        SynthesizerPropertyPanel panel = new SynthesizerPropertyPanel();
        panel.setSynthesizer(synth);
        try {
            // The reference word is added only after the engine reports ALLOCATED.
            synth.waitEngineState(Synthesizer.ALLOCATED);
            VocabManager vm = synth.getVocabManager();
            // Added with Word.VERB directly, so its stored categories are the baseline the panel's
            // word must match.
            Word verb = new Word();
            verb.setWrittenForm("run");
            verb.setPronunciations(new String[] { "r ah n" });
            verb.setCategories(Word.VERB);
            vm.addWord(verb);
            ((JComboBox) control(panel, "partOfSpeechComboBox")).setSelectedItem("VERB");
            ((JTextField) control(panel, "spellingTextField")).setText("walk");
            ((JTextField) control(panel, "pronunTextField")).setText("w ao k");
            ((JButton) control(panel, "addWordButton")).doClick();
            // the panel's word is stored as the engine stores a verb
            assertEquals(vm.getWords("run")[0].getCategories(), vm.getWords("walk")[0].getCategories());
        } finally {
            // Unlike the recognizer tests, nothing here waits for deallocation after cleanup.
            panel.cleanup();
        }
    }
}
