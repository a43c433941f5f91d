/*
 * Reaches private Swing controls of RecognizerPropertyPanel by reflection, drives them as a user
 * would, and then reads the result back from the recognizer. One test uses a real engine from
 * Central. The other uses a dynamic proxy around that engine so that the panel sees a mode with no
 * speaker profiles. Each test calls cleanup and then waits for the engine to reach DEALLOCATED.
 */
package com.cloudgarden.speech.userinterface;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.speech.Central;
import javax.speech.Engine;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerModeDesc;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;

public class RecognizerPropertyPanelTest {
    /**
     * getDeclaredField looks only in the panel's own class, so the name must be a field declared
     * there, not one it inherits.
     */
    private static Object control(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    @Test(timeout = 120000)
    public void completeTimeoutSliderSetsTheEngineProperty() throws Exception {
        Recognizer reco = Central.createRecognizer(null);
        RecognizerPropertyPanel panel = new RecognizerPropertyPanel();
        panel.setRecognizer(reco);
        try {
            // hundredths of a second on the slider, seconds in the engine and on the label
            ((JSlider) control(panel, "compTOSlider")).setValue(150);
            // 150 hundredths gives 1.5 s, compared within 0.001 because of float rounding.
            assertEquals(1.5f, reco.getRecognizerProperties().getCompleteTimeout(), 0.001f);
            assertEquals("1.5 s", ((JLabel) control(panel, "compTOLabel")).getText());
        } finally {
            // The wait below only ends if cleanup leads the engine to deallocate; otherwise the
            // test timeout ends it.
            panel.cleanup();
            reco.waitEngineState(Engine.DEALLOCATED);
        }
    }

    @Test(timeout = 120000)
    public void wordsAreAddedAndRemovedWhenTheModeListsNoSpeakers() throws Exception {
        final Recognizer engine = Central.createRecognizer(null);
        final RecognizerModeDesc d = (RecognizerModeDesc) engine.getEngineModeDesc();
        // the same engine, seen through a mode that lists no speaker profiles
        Recognizer reco = (Recognizer) Proxy.newProxyInstance(Recognizer.class.getClassLoader(),
            new Class[] { Recognizer.class }, (proxy, method, args) ->
                method.getName().equals("getEngineModeDesc")
                    ? new RecognizerModeDesc(d.getEngineName(), d.getModeName(), d.getLocale(),
                                             d.getRunning(), d.isDictationGrammarSupported(), null)
                    : method.invoke(engine, args));
        RecognizerPropertyPanel panel = new RecognizerPropertyPanel();
        panel.setRecognizer(reco);
        try {
            ((JTextField) control(panel, "spellingTextField")).setText("tomato");
            ((JTextField) control(panel, "pronunTextField")).setText("t ax m aa t ow");
            ((JButton) control(panel, "addWordButton")).doClick();
            // Exactly one word under that spelling after a single click.
            assertEquals(1, reco.getVocabManager().getWords("tomato").length);
            ((JComboBox) control(panel, "wordListComboBox")).setSelectedItem("tomato");
            ((JButton) control(panel, "removeWordButton")).doClick();
            // Removing the word chosen in the combo box leaves no entry for that spelling.
            assertEquals(0, reco.getVocabManager().getWords("tomato").length);
        } finally {
            panel.cleanup();
            reco.waitEngineState(Engine.DEALLOCATED);
        }
    }
}
