package mp3;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.format.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stand-in for JMF's MP3 decoder plug-in, which came as a separate plug-in and which no registry
 * serves: a JMF codec from MPEG audio layer III to 16 bit signed big-endian linear PCM at the
 * MP3's rate and channels. JLayer (javazoom) does the decoding. The build registers it in
 * target/classes/jmf.properties (see Register).
 */
public class MP3Decoder implements Codec {
    static final Format INPUT = new AudioFormat(AudioFormat.MPEGLAYER3);
    /** the longest layer III frame and the next frame's header, which JLayer looks at */
    static final int MARGIN = 1441 + 4;
    private Format inputFormat, outputFormat;
    /** input bytes not yet read by the bitstream, from pos on */
    private byte[] pending;
    private int pos;
    /** input bytes not yet decoded, in pending or read ahead by the bitstream */
    private int left;
    private Bitstream bitstream;
    private Decoder decoder;

    private final InputStream source = new InputStream() {
        public int read() {
            return pos < pending.length ? pending[pos++] & 0xff : -1;
        }
    };

    public Format[] getSupportedInputFormats() {
        return new Format[] {INPUT};
    }

    public Format[] getSupportedOutputFormats(Format in) {
        if (in == null) return new Format[] {new AudioFormat(AudioFormat.LINEAR)};
        if (!in.matches(INPUT)) return new Format[0];
        AudioFormat af = (AudioFormat) in;
        return new Format[] {new AudioFormat(AudioFormat.LINEAR, af.getSampleRate(), 16,
                af.getChannels(), AudioFormat.BIG_ENDIAN, AudioFormat.SIGNED,
                16 * af.getChannels(), af.getSampleRate(), Format.byteArray)};
    }

    public Format setInputFormat(Format f) {
        if (!f.matches(INPUT)) return null;
        return inputFormat = f;
    }

    public Format setOutputFormat(Format f) {
        return outputFormat = f;
    }

    /**
     * Decodes the whole frames that have come in; a frame's tail that has not come in waits for
     * the next buffer. At the end of media what is left is decoded, and the end of media is
     * passed on in a buffer of its own.
     */
    public int process(Buffer in, Buffer out) {
        int n = in.getLength();
        byte[] p = new byte[pending.length - pos + n];
        System.arraycopy(pending, pos, p, 0, pending.length - pos);
        System.arraycopy((byte[]) in.getData(), in.getOffset(), p, pending.length - pos, n);
        pending = p;
        pos = 0;
        left += n;
        in.setLength(0);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            while (left >= (in.isEOM() ? 1 : MARGIN)) {
                if (bitstream == null) bitstream = new Bitstream(source);
                Header h = bitstream.readFrame();
                if (h == null) break;
                SampleBuffer s = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                bitstream.closeFrame();
                left -= h.framesize + 4;
                short[] b = s.getBuffer();
                for (int i = 0; i < s.getBufferLength(); i++) {
                    pcm.write(b[i] >> 8);
                    pcm.write(b[i]);
                }
            }
        } catch (JavaLayerException e) {
            return BUFFER_PROCESSED_FAILED;
        }
        out.setData(pcm.toByteArray());
        out.setOffset(0);
        out.setLength(pcm.size());
        out.setFormat(outputFormat);
        if (!in.isEOM()) return pcm.size() > 0 ? BUFFER_PROCESSED_OK : OUTPUT_BUFFER_NOT_FILLED;
        if (pcm.size() > 0) return BUFFER_PROCESSED_OK | INPUT_BUFFER_NOT_CONSUMED;
        out.setEOM(true);
        return BUFFER_PROCESSED_OK;
    }

    public String getName() {
        return "MP3 decoder (stand-in, JLayer)";
    }

    public void open() {
        reset();
    }

    public void close() {
    }

    /** Forgets the input so far; the next buffer starts a new stream. */
    public void reset() {
        pending = new byte[0];
        pos = 0;
        left = 0;
        bitstream = null;
        decoder = new Decoder();
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }
}
