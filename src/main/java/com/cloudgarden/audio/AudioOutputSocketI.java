package com.cloudgarden.audio;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of an AudioSocketSink: a client pulls audio bytes from the server.
 */
public interface AudioOutputSocketI extends Remote {
    public byte[] getBytes(int len) throws RemoteException;
    public int getChannels() throws RemoteException;
    public int getSampleRate() throws RemoteException;
    public int getSampleSizeInBits() throws RemoteException;
    public void setAudioFormat(int sps, int bits, int chans) throws RemoteException;
}
