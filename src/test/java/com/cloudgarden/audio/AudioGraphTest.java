/*
 * Pushes a known byte pattern through the audio classes and checks that every byte arrives
 * unchanged and in order, and that the end is signalled. One test sends an AudioStreamSource
 * through an AudioSplitter into two collecting sinks. The other writes uneven chunks into an
 * AudioPipe from a second thread while the test thread reads fixed-size blocks until -1.
 */
package com.cloudgarden.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Test;

public class AudioGraphTest {

    static final AudioFormat FORMAT = new AudioFormat(8000, 16, 1, true, false);

    /** count bytes of a made-up pattern */
    static byte[] pattern(int count) {
        byte[] b = new byte[count];
        // Bytes 256 apart always differ: 7 * 256 is a multiple of 256, and i / 251 rises by 1 or 2
        // over that span. For example, i = 251 gives 1758, stored as the low byte 222.
        for (int i = 0; i < count; i++) b[i] = (byte) (i * 7 + i / 251);
        return b;
    }

    static AudioInputStream stream(byte[] data) {
        // The frame count is bytes / 2 because the format is 16-bit mono: 2 bytes per frame.
        return new AudioInputStream(new ByteArrayInputStream(data), FORMAT, data.length / 2);
    }

    /** keeps what is written to it and whether the end (-1) came */
    static class Collector extends DefaultAudioSink {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        boolean ended = false;
        public synchronized int write(byte[] data, int len) {
            // A length of -1 is the end marker, not a byte count, so nothing is copied for it.
            if (len == -1) ended = true;
            else got.write(data, 0, len);
            return len;
        }
    }

    @Test(timeout = 30000)
    public void streamSourcePushedThroughSplitterReachesEverySink() throws Exception {
        byte[] data = pattern(23456);
        AudioStreamSource src = new AudioStreamSource(stream(data));
        AudioSplitter splitter = new AudioSplitter();
        Collector a = new Collector(), b = new Collector();
        src.setSink(splitter);
        splitter.addSink(a);
        splitter.addSink(b);
        // Checks the format set on the source reaches the sinks behind the splitter before any
        // sending starts.
        assertEquals(FORMAT, a.getAudioFormat());
        src.startSending();
        // The assertions below rely on drain returning only after sending has finished.
        src.drain();
        assertFalse(src.isSending());
        assertArrayEquals(data, a.got.toByteArray());
        assertArrayEquals(data, b.got.toByteArray());
        assertTrue(a.ended && b.ended);
    }

    @Test(timeout = 30000)
    public void pipePassesBytesInOrderThenEnds() throws Exception {
        final byte[] data = pattern(50001);
        final AudioPipe pipe = new AudioPipe();
        // The buffer is much smaller than the 50001 bytes written and than the largest chunk.
        pipe.setBufferSize(1000);
        pipe.startSending();
        Thread writer = new Thread() {
            public void run() {
                try {
                    int off = 0, n = 1;
                    while (off < data.length) {
                        // Chunk sizes run 4, 13, 40, 121, 364, 1093, 780, and so on, never above
                        // 2500; the last chunk is cut to the bytes left.
                        n = Math.min(n * 3 % 2500 + 1, data.length - off);
                        byte[] chunk = new byte[n];
                        System.arraycopy(data, off, chunk, 0, n);
                        pipe.write(chunk, n);
                        off += n;
                    }
                    // Without this call the reading loop would never see -1 and the test would
                    // time out.
                    pipe.stopSending();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        writer.start();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buff = new byte[777];
        int n;
        while ((n = pipe.read(buff, buff.length)) != -1) got.write(buff, 0, n);
        assertArrayEquals(data, got.toByteArray());
        // A read after the end still returns -1.
        assertEquals(-1, pipe.read(buff, buff.length));
    }
}
