/*
 * Wraps an AudioSource as a JMF pull data source with a single CGPullBufferStream. start and stop
 * map straight to the source's startSending and stopSending, and connect and disconnect do
 * nothing. The duration is reported as unknown, since nothing here gives the source a fixed
 * length.
 */
package com.cloudgarden.audio;

import java.io.IOException;

import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

public  class CGPullBufferDataSource extends PullBufferDataSource {
    PullBufferStream[] streams= new PullBufferStream[1];
    AudioSource src;
    Object[] ctrls = new Object[0];

    private static final boolean DEBUG=false;

    public CGPullBufferDataSource(AudioSource src){
        this.src = src;
        // The stream reads from the same AudioSource, so it sees the data that start sets the
        // source sending.
        streams[0]=new CGPullBufferStream(src);
    }
    public Object[] getControls() { return ctrls;}

    public void disconnect(){}

    public void  start()  throws IOException {
        src.startSending();

    }

    public Time getDuration()  {
        return Time.TIME_UNKNOWN;
    }

    public void stop()         throws IOException {
        src.stopSending();
    }

    public Object getControl(String str)  { return null;}

    public String getContentType()  {
        return ContentDescriptor.RAW;

    }

    public void connect() throws IOException {}


    public PullBufferStream[] getStreams() {
        return streams;
    }

    public MediaLocator getLocator() {
        return super.getLocator();
    }

    public void setLocator(MediaLocator ml) {
        super.setLocator(ml);
    }
   }
