package com.cloudgarden.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class AudioLineSinkTest {

    /** Runs on the stand-in sound card in stubs/sound, which takes the time the audio lasts. */
    @Test(timeout = 30000)
    public void pipeThroughLineSinkPlaysEveryByteBeforeDrainReturns() throws Exception {
        AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, fmt));
        line.open(fmt);
        line.start();
        AudioPipe pipe = new AudioPipe();
        AudioLineSink lineSink = new AudioLineSink(line);
        pipe.setSink(lineSink);
        assertEquals(fmt, pipe.getAudioFormat());
        pipe.startSending();
        lineSink.startGetting();
        long t0 = System.currentTimeMillis();
        // An odd pipe size splits frames between reads; the line takes whole frames only.
        pipe.setBufferSize(999);
        byte[] data = AudioGraphTest.pattern(16000);
        pipe.write(data, data.length);
        pipe.write(data, 6000);
        pipe.stopSending();
        lineSink.drain();
        long took = System.currentTimeMillis() - t0;
        assertEquals(11000, line.getLongFramePosition());
        assertTrue("drained after " + took + " ms", took >= 1300);
    }
}
