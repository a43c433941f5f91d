/*
 * Tests the socket audio source and sink by exporting each under a name in an RMI registry on a
 * free localhost port, then driving it through the remote interface looked up there. Bytes a
 * client pushes go through AudioSocketSource into an AudioPipe. Bytes a stream source writes into
 * AudioSocketSink come back out of the client's getBytes calls. Each case compares what arrives
 * with the pattern it started from. Reading the pipe until -1 after stopSending is how a test
 * knows it has everything.
 */
package com.cloudgarden.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

/** The client side is the rmic stubs, found through a registry on a free localhost port. */
public class AudioSocketTest {

    /**
     * Binding port 0 lets the OS pick an unused port, and closing the socket frees it for the
     * registry. Another process could take the port in between.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test(timeout = 60000)
    public void clientPushesBytesToSourceSinkThenCloseUnbinds() throws Exception {
        int port = freePort();
        AudioPipe pipe = new AudioPipe();
        // This format is what the remote client reads back through getSampleRate, 11025.
        pipe.setAudioFormat(new AudioFormat(11025, 16, 1, true, false));
        pipe.startSending();
        // The source is given the loopback address. The third test gives it another address to see
        // a local client refused.
        AudioSocketSource src = new AudioSocketSource("src", InetAddress.getByName("127.0.0.1"), port);
        src.setSink(pipe);
        Registry registry = LocateRegistry.getRegistry(port);
        AudioInputSocketI client = (AudioInputSocketI) registry.lookup("src");
        assertEquals(11025, client.getSampleRate());
        byte[] data = AudioGraphTest.pattern(6000);
        // Four calls of 1500 bytes cover the 6000-byte pattern exactly, at offsets 0, 1500, 3000
        // and 4500.
        for (int off = 0; off < data.length; off += 1500)
            client.acceptBytes(Arrays.copyOfRange(data, off, off + 1500), 1500);
        // Stopping after the last push lets the read loop below end on -1 instead of waiting for
        // more.
        pipe.stopSending();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] b = new byte[1000];
        int n;
        while ((n = pipe.read(b, b.length)) != -1) got.write(b, 0, n);
        assertArrayEquals(data, got.toByteArray());

        // After close, the name must be gone from the registry and the remote object must answer a
        // call with a RemoteException.
        src.close();
        assertFalse(Arrays.asList(registry.list()).contains("src"));
        try {
            client.acceptBytes(b, 10);
            fail("a closed source took bytes");
        }
        catch (RemoteException expected) {
        }
    }

    @Test(timeout = 60000)
    public void clientPullsWhatTheSinksSourceWrote() throws Exception {
        int port = freePort();
        byte[] data = AudioGraphTest.pattern(30000);
        AudioStreamSource src = new AudioStreamSource(AudioGraphTest.stream(data));
        AudioSocketSink sink = new AudioSocketSink("snk", null, port);
        src.setSink(sink);
        // Sending starts before the lookup, so the sink may already hold bytes when the client
        // first pulls.
        src.startSending();
        AudioOutputSocketI client = (AudioOutputSocketI) LocateRegistry.getRegistry(port).lookup("snk");
        assertEquals(16, client.getSampleSizeInBits());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Each call asks for at most 4096 bytes, and a null return marks the end of the sink's
        // data.
        byte[] b;
        while ((b = client.getBytes(4096)) != null) got.write(b, 0, b.length);
        assertArrayEquals(data, got.toByteArray());
        sink.close();
    }

    @Test(timeout = 60000)
    public void clientAtAnotherAddressIsRefused() throws Exception {
        int port = freePort();
        AudioPipe pipe = new AudioPipe();
        pipe.startSending();
        AudioSocketSource src = new AudioSocketSource("src", InetAddress.getByName("10.9.8.7"), port);
        src.setSink(pipe);
        AudioInputSocketI client = (AudioInputSocketI) LocateRegistry.getRegistry(port).lookup("src");
        try {
            client.acceptBytes(new byte[10], 10);
            fail("a client at 127.0.0.1 was let in");
        }
        catch (RemoteException expected) {
        }
        // The refused bytes never reached the pipe, so after stopping, the very first read reports
        // the end with -1.
        pipe.stopSending();
        assertEquals(-1, pipe.read(new byte[10], 10));
        src.close();
    }
}
