package com.cloudgarden.audio;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.sound.sampled.AudioFormat;

/** Holds the audio bytes its source writes until a remote client pulls them over RMI with
 *  getBytes. The mirror of AudioSocketSource.
 */
public class AudioSocketSink extends DefaultAudioSink implements AudioOutputSocketI {

    private boolean closed = true;
    private int port;
    private InetAddress clientAddress;
    private String remoteName;
    /** holds the written bytes until the client takes them */
    private AudioPipe pipe = new AudioPipe();

    /** Use this constructor to allow only a specific host to get bytes from a client application
     *  (a null clientAddress allows any host).
     */
    public AudioSocketSink(String remoteName, InetAddress clientAddress, int port)
            throws RemoteException {
        if (remoteName == null)
            throw new IllegalArgumentException("remoteName can not be null");
        this.port = port;
        this.remoteName = remoteName;
        this.clientAddress = clientAddress;
        pipe.startSending();
        UnicastRemoteObject.exportObject(this, 0);
        register();
    }
    /** The channels parameter of the source's AudioFormat
     *
     */
    public int getChannels()
            throws RemoteException {
        try {
            return getAudioFormat().getChannels();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException("Error", e);
        }
    }
    /** The sample rate of the source's AudioFormat
     *
     */
    public int getSampleRate()
            throws RemoteException {
        try {
            return (int) getAudioFormat().getSampleRate();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException("Error", e);
        }
    }
    /** The sample size in bits of the source's AudioFormat
     *
     */
    public int getSampleSizeInBits()
            throws RemoteException {
        try {
            return getAudioFormat().getSampleSizeInBits();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException("Error", e);
        }
    }
    /** Gives a client up to len of the bytes the source wrote, in order, waiting while there
     *  are none.
     * @return the bytes, or null once the source's data has ended and all has been taken.
     */
    public byte[] getBytes(int len)
            throws RemoteException {
        if (clientAddress != null) {
            AudioSocketSource.checkClient(clientAddress, this);
        }
        if (closed) {
            throw new RemoteException("The channel has been closed on the server");
        }
        try {
            byte[] b = new byte[len];
            int n = pipe.read(b, len);
            if (n == -1) return null;
            if (n == len) return b;
            byte[] got = new byte[n];
            System.arraycopy(b, 0, got, 0, n);
            return got;
        } catch (IOException e) {
            throw new RemoteException("Error getting bytes ", e);
        }
    }
    /** Keeps the bytes for the client, blocking while the client has too many waiting. A len of
     *  -1 ends the data: the client gets the rest, then null.
     */
    public int write(byte[] data, int len)
            throws IOException {
        if (closed) {
            throw new IOException("The channel has been closed on the server");
        }
        return pipe.write(data, len);
    }
    /** Waits until the source's data has all been written here and taken by the client.
     */
    public void drain() throws IOException {
        super.drain();
        pipe.drain();
    }
    /** Binds this object under remoteName, creating a registry on the port
     *  if binding through the default registry fails.
     */
    private  void register()
            throws RemoteException {
        if (port == -1)
            port = Registry.REGISTRY_PORT;
        try {
            Naming.rebind(remoteName, this);
        } catch (java.net.MalformedURLException muex) {
            muex.printStackTrace();
        } catch (RemoteException ex) {
            Registry r = LocateRegistry.createRegistry(port);
            r.rebind(remoteName, this);
        }
        closed = false;
    }
    /** Closes this sink and unbinds it from the registry it was bound in. A client waiting in
     *  getBytes gets what is left, then null.
     */
    public void close() {
        closed = true;
        running = false;
        pipe.stopSending();
        try {
            try {
                Naming.unbind(remoteName);
            } catch (ConnectException ce) {
                // No registry on the default port: register() bound it in the one made on port.
                LocateRegistry.getRegistry(port).unbind(remoteName);
            }
            System.out.println("unbinding " + remoteName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setAudioFormat(int sps, int bits, int chans)
            throws RemoteException {
        setAudioFormat(new javax.sound.sampled.AudioFormat(sps, bits, chans, true, false));
    }
    public void setAudioFormat(AudioFormat format) {
        if (source != null)
            source.setAudioFormat(format);
    }
    public boolean canSetAudioFormat() {
        if (source != null)
            return source.canSetAudioFormat();
        else
            return false;
    }
    public AudioFormat getAudioFormat() {
        if (source != null)
            return source.getAudioFormat();
        else
            return null;
    }
}
