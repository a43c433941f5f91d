package com.cloudgarden.speech.userinterface;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.speech.Central;
import javax.speech.Engine;
import javax.speech.recognition.Recognizer;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.Test;

public class RecognizerPropertyPanelTest {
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
            assertEquals(1.5f, reco.getRecognizerProperties().getCompleteTimeout(), 0.001f);
            assertEquals("1.5 s", ((JLabel) control(panel, "compTOLabel")).getText());
        } finally {
            panel.cleanup();
            reco.waitEngineState(Engine.DEALLOCATED);
        }
    }
}
