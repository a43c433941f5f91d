package com.cloudgarden.audio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

import javax.sound.sampled.AudioFormat;

/** Receives audio bytes from a remote client over RMI and writes them to the sink.
 */
public class AudioSocketSource extends UnicastRemoteObject implements AudioInputSocketI,
        AudioSource {

    private boolean closed = true, running = false, getting = false;
    protected boolean waiting = true, paused = false;
    private AudioSink sink;
    private int port;
    private InetAddress clientAddress;
    private String remoteName;   
    /** not used - no buffering at this end or in the transport layer.
     */
    public void setBufferSize(int s) {
    }  
    private  AudioSocketSource() throws RemoteException {
    }    
    /** Use this constructor to allow only a specific host to send bytes from a client application
     *
     */
    public AudioSocketSource(String remoteName, InetAddress clientAddress, int port)
            throws RemoteException {
        if (remoteName == null)
            throw new IllegalArgumentException("remoteName can not be null");
        this.port = port;
        this.remoteName = remoteName;
        this.clientAddress = clientAddress;
        register();
    }    
    public void setSink(AudioSink sink) {
        this.sink = sink;
    }    
    public AudioSink getSink() {
        return sink;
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
    /** Refuses a remote call to server from any host but clientAddress (also used by AudioSocketSink).
     */
    static void checkClient(InetAddress clientAddress, Object server)
            throws RemoteException {
        String client = null;
        try {
            client = RemoteServer.getClientHost();
            String hostAdd = InetAddress.getByName(client).getHostAddress();
            if (!clientAddress.getHostAddress().equals(hostAdd)) {
                System.out.println("Illegal access attempt on " + server);
                System.out.println("The client " + hostAdd +
                        " tried unsuccessfully to access this server");
                System.out.println(
                        "If you wish to allow this client to access this server, you need to use");
                System.out.println("the address " + hostAdd + " in the constructor for this AudioOutputSocket");
                System.out.println("instead of " + clientAddress);
                throw new RemoteException(
                        "Attempt to access " + server + " failed - Invalid client IP address");
            }
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            throw new RemoteException(
                    "Attempt to access " + server + " failed - Unknown client host " + client);
        } catch (ServerNotActiveException sna) {
            sna.printStackTrace();
            throw new RemoteException("Server not active");
        }
    }    
    /** Accept bytes from a client, and write them to the sink.
     * @return number of bytes written to sink.
     */
    public int acceptBytes(byte b[], int len)
            throws RemoteException {
        blockWhilePaused();
		if (clientAddress != null) {
            checkClient(clientAddress, this);
        }
        if (closed) {
            throw new RemoteException("The channel has been closed on the server");
        }
        try {
            int nbytes = sink.write(b, len);
            waiting = false;
            return nbytes;
        } catch (IOException e) {
            throw new RemoteException("Error accepting bytes ", e);
        }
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
    /** Closes this source and unbinds it from the registry.
     */
    public void close() {
        closed = true;
        try {
            try {
                java.rmi.Naming.unbind(remoteName);
            } catch (java.rmi.ConnectException ce) {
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
        if (sink != null)
            sink.setAudioFormat(format);
    }    
    public boolean canSetAudioFormat() {
        if (sink != null)
            return sink.canSetAudioFormat();
        else
            return false;
    }    
    public AudioFormat getAudioFormat() {
        if (sink != null)
            return sink.getAudioFormat();
        else
            return null;
    }    
    public void stopSending() {
    }    
    public boolean isSending() {
        return true;
    }    
    public void drain() {
    }    
    public int read(byte[] data, int len)
            throws IOException {
        throw new IOException(
                "This method cannot be called - data will  be written to the sink when it is received from the remote client");
    }    
    public void startSending() {
    }    
    public boolean isWaiting() {
        return waiting;
    }
	public void setPaused(boolean p) {
		paused= p;
	}
	
	protected void blockWhilePaused() {
        while (paused) {
            try {
                Thread.currentThread().sleep(200);
            } catch (InterruptedException e) {}
        }
	}
}
