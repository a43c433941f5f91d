/*
 * Tests the JMF bridge in both directions: CGPullBufferDataSource presents an audio source as a
 * JMF data source, and CGDataSink feeds a JMF data source into an AudioPipe. throughDataSink is
 * the path the tests share. It sets the sink's source, opens it, starts the data source and then
 * the sink, and reads the pipe at real-time pace until -1, collecting every byte. The results are
 * checked against a byte pattern, against an 8-bit WAV converted to the pipe's 16-bit format, and
 * against a decoded MP3 tone by its length and cycle count.
 */
package com.cloudgarden.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

import javax.media.Buffer;
import javax.media.Manager;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullBufferStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JMF needs an X display: run under xvfb-run. */
public class CGDataSinkTest {

    /**
     * 8 kHz, 16-bit, mono, signed little-endian. Every pipe throughDataSink builds is set to this
     * format, so the data sink has to convert its input to it.
     */
    static final AudioFormat PCM16 = new AudioFormat(8000, 16, 1, true, false);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the data source through a CGDataSink into a PCM16 pipe and reads it to its end. */
    static byte[] throughDataSink(DataSource ds, DataSinkListener listener) throws Exception {
        AudioPipe pipe = new AudioPipe();
        pipe.setAudioFormat(PCM16);
        CGDataSink sink = new CGDataSink(pipe);
        if (listener != null) sink.addDataSinkListener(listener);
        // The source is set before open, and both the data source and the sink are started only
        // after the sink is open.
        sink.setSource(ds);
        sink.open();
        ds.start();
        sink.start();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // 1600 bytes is 800 samples, which is 100 ms at PCM16. That matches the 100 ms sleep, so
        // reading keeps pace with the audio.
        byte[] b = new byte[1600];
        int n;
        while ((n = pipe.read(b, b.length)) != -1) {
            got.write(b, 0, n);
            Thread.sleep(100); // read in real time, as a sound line does
        }
        return got.toByteArray();
    }

    @Test(timeout = 60000)
    public void streamSourceThroughPullDataSourceAndDataSinkComesBackUnchanged() throws Exception {
        byte[] data = AudioGraphTest.pattern(24000);
        AudioStreamSource src = new AudioStreamSource(AudioGraphTest.stream(data));
        // A one-element array lets the anonymous listener set a flag the test thread can see. The
        // same array is the lock the two threads share.
        final boolean[] ended = {false};
        DataSinkListener listener = new DataSinkListener() {
            public void dataSinkUpdate(DataSinkEvent e) {
                synchronized (ended) {
                    if (e instanceof EndOfStreamEvent) ended[0] = true;
                    // Every event wakes the waiter, not only the end of stream, so the waiting
                    // loop checks the flag again each time.
                    ended.notifyAll();
                }
            }
        };
        assertArrayEquals(data, throughDataSink(new CGPullBufferDataSource(src), listener));
        synchronized (ended) {
            // Waits up to 20 s in 500 ms steps, because the end-of-stream event can arrive after
            // the pipe's last byte has been read.
            long until = System.currentTimeMillis() + 20000;
            while (!ended[0] && System.currentTimeMillis() < until) ended.wait(500);
        }
        assertTrue("no end-of-stream event", ended[0]);
    }

    /** A live pipe pulled through the data source: at its end only once stopped, not after a restart. */
    @Test(timeout = 30000)
    public void pullStreamEndsOnlyAtTheSourcesEndAndTimesStereoBuffersByFrame() throws Exception {
        AudioPipe pipe = new AudioPipe();
        pipe.setAudioFormat(new AudioFormat(8000, 16, 2, true, false));
        CGPullBufferDataSource ds = new CGPullBufferDataSource(pipe);
        PullBufferStream stream = ds.getStreams()[0];
        Buffer b = new Buffer();
        // A 16-bit stereo frame is 4 bytes, so 4000 bytes is 1000 frames. At 8000 frames a second
        // that lasts 125 ms, which is the 125000000 ns duration checked below.
        byte[] data = AudioGraphTest.pattern(4000); // 1000 stereo frames: 125 ms
        ds.start();
        assertFalse(stream.endOfStream());
        pipe.write(data, data.length);
        stream.read(b);
        assertEquals(4000, b.getLength());
        assertEquals(125000000L, b.getDuration());
        // The pipe is still live, so having read all that was written does not put the stream at
        // its end.
        assertFalse(stream.endOfStream());
        // Stopping the data source makes the next read come back marked end of media, and the
        // stream reports its end.
        ds.stop();
        stream.read(b);
        assertTrue(b.isEOM() && stream.endOfStream());
        // After a restart, fresh bytes are read and neither the buffer nor the stream is at its
        // end any longer.
        ds.start();
        pipe.write(data, data.length);
        stream.read(b);
        assertFalse(b.isEOM() || stream.endOfStream());
    }

    @Test(timeout = 60000)
    public void wavFileComesOutAtThePipesFormat() throws Exception {
        byte[] u8 = new byte[48000]; // 6 s: the processor reaches its end of media before the reader
        byte[] want = new byte[2 * u8.length];
        for (int i = 0; i < u8.length; i++) {
            // Unsigned 8-bit stores v+128. The 16-bit little-endian form of v*256 is a zero low
            // byte with v as the high byte, which is what want holds. For example, v=50 gives u8
            // 178 and want bytes 0, 50.
            int v = (int) (Math.sin(i * 0.07) * 100);
            u8[i] = (byte) (v + 128);
            want[2 * i + 1] = (byte) v;
        }
        File wav = folder.newFile("u8.wav");
        AudioFormat fmt = new AudioFormat(8000, 8, 1, false, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(u8), fmt, u8.length),
                AudioFileFormat.Type.WAVE, wav);
        DataSource ds = Manager.createDataSource(new URL("file:" + wav.getPath()));
        assertArrayEquals(want, throughDataSink(ds, null));
    }

    /**
     * tone.mp3 was made with "lame -b 32 --resample 44.1" from one second of a 1 kHz sine
     * (amplitude 10000, mono, 44.1 kHz): 40 layer III frames of 1152 samples. It is decoded by
     * the stand-in decoder that the build registers with JMF (stubs/mp3).
     */
    @Test(timeout = 60000)
    public void mp3FileIsDecodedToItsEnd() throws Exception {
        DataSource ds = Manager.createDataSource(getClass().getResource("/tone.mp3"));
        byte[] got = throughDataSink(ds, null);
        // 40 frames of 1152 samples at 44.1 kHz come to 40*1152*8000/44100 = 8359 samples at 8 kHz
        // (integer division). One frame's worth, 208 samples, is allowed either way.
        assertEquals(40 * 1152 * 8000 / 44100, got.length / 2, 1152 * 8000 / 44100);
        int ups = 0;
        boolean high = false;
        for (int i = 0; i < got.length; i += 2) {
            // Rebuilds each signed 16-bit little-endian sample; the high byte keeps its sign
            // through the shift.
            int v = (short) ((got[i] & 0xff) | (got[i + 1] << 8));
            // Counts upward crossings with hysteresis. A cycle counts when a sample goes above
            // 2000 while the last strong sample was negative, so small values near zero cannot
            // count twice. One second at 1 kHz should give about 1000 cycles.
            if (v > 2000 && !high) ups++;
            if (v > 2000 || v < -2000) high = v > 0;
        }
        assertEquals(1000, ups, 5);
    }
}
