package com.cloudgarden.audio;

import java.io.IOException;
import java.util.Vector;

/**
 * reads from a source and writes to 1 or more sinks
 *
 */
public class AudioSplitter extends DefaultAudioSink  implements AudioSource {
    private Vector sinks =new Vector();
    boolean sending =false;
    /**
     * Holds one chunk per source read. setBufferSize replaces it, and the thread reads the field
     * each pass, so the next read uses the new size.
     */
    byte[] buff =new byte [5000];
    /**
     * Starts a thread that reads from the source and writes to all sinks.
     */
    public void startGetting() {
        // The flags are set before the thread starts, so isSending reports true at once and a
        // stopSending made at once is not undone by the thread.
        getting =true;
        sending =true;
        running=true;
        getThread= new Thread() {
            public void run() {
                int nRead =-2;
                // Ends on stopSending, on -1 from the source, or on any exception.
                while (running && nRead != -1) {
                    try {
                        byte[] b =buff;
                        nRead =source.read(b,b.length);
                        waiting=false;
                        write(b,nRead);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        running =false;
                        break;
                    }
                }
                // Cleared on exit, so isSending turns false once the thread stops.
                getting = false;
                sending =false;
                running =false;
            }
        };
        getThread.start();
    }
    
    public void addSink(AudioSink sink) {
        sinks.addElement(sink);
        // The sink is pointed back at this splitter as its source.
        sink.setSource(this);
    }
    
    public int getSinkCount() {
        return sinks.size();
    }
    
    public boolean removeSink(AudioSink sink) {
        return sinks.removeElement(sink);
    }
    
    public int write(byte[] data,int len) throws IOException {
        // Blocks while paused, before any sink is written.
        this.blockWhilePaused();
        int wrote=0;
        
        for (int i=0; i<sinks.size(); i++) {
            AudioSink sink =(AudioSink) sinks.elementAt(i);
            int nw=sink.write(data,len);
            // Negative sink results are not counted. The total sums bytes over all sinks: two
            // sinks taking 100 each give 200.
            if (nw > 0) wrote += nw;
        }
        waiting =false;
        return wrote;
    }
    //implements AudioSource
    public void startSending() { startGetting();}
    /**
     * Always returns 0. Data reaches sinks only through write.
     */
    public int read(byte[] buff, int bytes) throws IOException  { return 0; }
    public boolean isSending()  { return this.getting;}
    public void stopSending()   { super.running =false;}
    public void setSink(AudioSink sink)    {}
    public AudioSink getSink()   {return null;}
    
    public void setBufferSize(int size)  { buff = new byte[size];}
}
