package com.cloudgarden.audio;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of an AudioSocketSource: a client pushes audio bytes to the server.
 */
public interface AudioInputSocketI extends Remote {
    public int acceptBytes(byte b[], int len) throws RemoteException;
    public int getChannels() throws RemoteException;
    public int getSampleRate() throws RemoteException;
    public int getSampleSizeInBits() throws RemoteException;
    public void setAudioFormat(int sps, int bits, int chans) throws RemoteException;
}
