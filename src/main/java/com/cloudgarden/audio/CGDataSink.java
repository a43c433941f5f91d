/*
 * Acts as a JMF DataSink that turns a media DataSource into raw linear PCM and pushes it into an
 * AudioPipe. open builds a realized Processor whose output copies the pipe's rate, sample size,
 * channels and byte order, then takes the processor's first push stream. start then starts the
 * pipe, the processor and a send thread that reads Buffers from that stream and writes their bytes
 * into the pipe. The thread stops at end of media, on an empty read, on an error or on stop. On
 * end of media the controller listener waits for the send thread, closes the processor and tells
 * listeners the stream has ended.
 */
package com.cloudgarden.audio;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class CGDataSink implements DataSink, ControllerListener, BufferTransferHandler {
    private  final static boolean DEBUG=false;
    Object[] ctrls= new Object[0];
    AudioPipe pipe;
    MediaLocator mediaLocator = null;
    DataSource dataSource = null;
    DataSource idataSrc =null;
    PushBufferStream[] streams;
    PushBufferStream stream;
    Buffer buffer =new Buffer();
    Thread sendThread=null;
    /**
     * running is cleared to stop the send thread, while sending stays true for as long as a thread
     * exists, which keeps a second one from being started.
     */
    protected boolean running = false;
    protected boolean sending = false;
    protected boolean waiting =true;
    protected boolean paused = false;
    protected AudioFormat format;
    byte[] buff = new byte[6000];
    Exception exception;
    Processor processor=null;

    private Vector listeners = new Vector();

    public CGDataSink(AudioPipe pipe) {
        this.pipe=pipe;
    }
    public Object[] getControls() {
        return ctrls;
    }

    public void addDataSinkListener(DataSinkListener listener) {
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeDataSinkListener(DataSinkListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * The Processor is created in open, so setSource and open must both come before this call.
     */
    public void start() throws IOException {
        pipe.startSending();
        processor.start();
        startSending();
    }

    public void stop() throws IOException {
        processor.stop();
        pipe.stopSending();
        stopSending();
    }

    public void open() throws IOException, SecurityException {
        ContentDescriptor cd= new ContentDescriptor(ContentDescriptor.RAW);
        int endian = javax.media.format.AudioFormat.LITTLE_ENDIAN;
        AudioFormat fmtp =pipe.getAudioFormat();
        if (fmtp.isBigEndian()) endian =javax.media.format.AudioFormat.BIG_ENDIAN;
        // Asks for signed linear PCM in the pipe's own layout, so a pipe at 22050 Hz, 16 bits,
        // mono and big-endian receives samples in exactly that form.
        Format fmt = new javax.media.format.AudioFormat(javax.media.format.AudioFormat.LINEAR, fmtp.getSampleRate(), fmtp.getSampleSizeInBits(), fmtp.getChannels(), endian,javax.media.format.AudioFormat.SIGNED);
        // The model names the source, the single wanted track format and RAW output, so the
        // processor delivers decoded samples rather than a container format.
        ProcessorModel pm =new ProcessorModel(dataSource, new Format[]{fmt}, cd);
        try {
            // A failure to build or realize the processor is passed on as an IOException that
            // carries only the message.
            processor = Manager.createRealizedProcessor(pm);
       }
       catch (Exception ex) {
           throw new IOException(ex.getMessage());
       }

        // Registering here is what lets controllerUpdate see the end-of-media event.
        processor.addControllerListener(this);
        idataSrc=processor.getDataOutput();
       if (idataSrc instanceof PullBufferDataSource) {
           //unsupported
       }
        if (idataSrc instanceof PushBufferDataSource) {
            streams= ((PushBufferDataSource)idataSrc).getStreams();
            // Only the first stream is used, which is the one track the model asked for.
            stream = streams[0];
            // The send thread pulls from the stream with read, so transferData has nothing to do.
            stream.setTransferHandler(this);
        }

    }

    public MediaLocator getOutputLocator() {
        return mediaLocator;
    }

    public Object getControl(String cname) {
        return null;
    }

    public void setOutputLocator(MediaLocator ml) {
        this.mediaLocator=ml;
    }

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    public void close() {
        processor.close();
    }

    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
        this.dataSource=source;
    }

        /**
     *
     * set sign bit and swap endian
     */
    private void convertSignEndian(byte[] data,int offset, int signChange, int oldEndian,int newEndian) {
        int MSB = signChange+ data[offset+oldEndian];
        byte tmp = data[offset + (1 - oldEndian)];
        data[offset + newEndian] = (byte) MSB;
        data[offset + (1 - newEndian)] = tmp;
    }

  private void stopSending() {
    running = false;
  }


    private void startSending() throws IOException {
        // Stops a second thread from starting, and does nothing for a sink built without a pipe.
        if (sending || pipe == null) return;
        sending = true;
        running = true;
        sendThread = new Thread() {
            public void run() {
                int nRead=-2;
                // The loop ends on stop, on a zero-length buffer or on -1; nRead starts at -2 so
                // the first pass always runs.
                while (running && nRead!= 0 && nRead != -1) {
                    try {
                        stream.read(buffer);
                        byte[] data =(byte[])buffer.getData();
                        int len = buffer.getLength();
                        nRead = len;
                        // The pipe takes bytes from the start of an array, so a chunk that starts
                        // further in is copied out first.
                        if (data != null && buffer.getOffset() != 0)
                            data = Arrays.copyOfRange(data, buffer.getOffset(), buffer.getOffset() + len);


                        // The pipe's buffer is grown before a chunk larger than it is written,
                        // with two bytes to spare: a 6000-byte chunk into a 4096-byte pipe buffer
                        // first resizes it to 6002.
                        if (len > pipe.getBufferSize()) pipe.setBufferSize(len+2);

                        if (data !=null) pipe.write(data,len );
                    }
                    catch (Exception e) {
                        // A failed read or write reports an error event to listeners and ends the
                        // loop.
                        notifyDataSinkListeners(new DataSinkErrorEvent(CGDataSink.this));
                        break;
                    }
                }
                // At the end of media the pipe's readers get what is left, then -1.
                if (buffer.isEOM()) pipe.stopSending();
                // Cleared last, so that a later start can create a fresh thread.
                running = false;
                sending = false;
            }
        };
        sendThread.start();
    }

       public void transferData(PushBufferStream bstream) {
    }

   public void controllerUpdate(ControllerEvent evt) {
       if(evt instanceof EndOfMediaEvent) {
           // Closes the processor at end of media, once the send thread has read what it still
           // holds, before telling listeners the stream has ended.
           try {
               // join lets the send thread finish writing the last buffers before the processor
               // closes; an interrupt skips the wait.
               if (sendThread != null) sendThread.join();
           } catch (InterruptedException e) {}
           evt.getSourceController().close();

           notifyDataSinkListeners(new EndOfStreamEvent(this));
        }
    }

     /**
      * Listeners are called in the order they were added, on the calling thread, which can be the
      * send thread or the controller's event thread.
      */
     protected void notifyDataSinkListeners(DataSinkEvent evt) {
        for(int i = 0; i < listeners.size(); i++ ) {
            DataSinkListener l = (DataSinkListener)listeners.elementAt(i);
            l.dataSinkUpdate(evt);
        }
    }
     //test main
    public static final void main(String[] args) {
        try {

            // Test: decodes an MP3 file and plays it on an output line at 22050 Hz, 16-bit, mono,
            // signed and big-endian, fed by the pipe through an AudioLineSink.
            AudioFormat fmt = new AudioFormat(22050, 16, 1, true, true);
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);
            SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            line.open();
            line.start();
            AudioPipe pipe = new AudioPipe();

             AudioLineSink lineSink = new AudioLineSink(line);

            pipe.setSink(lineSink);
            // The line sink's reader is started before any data flows into the pipe.
            lineSink.startGetting();
            CGDataSink sink=new CGDataSink(pipe);
            DataSource ds = Manager.createDataSource(new URL("file:hello_world.mp3"));
            // setSource, open and start are called in the order the sink needs.
            sink.setSource(ds);
            sink.open();

            ds.start();
            sink.start();


            lineSink.drain();
            System.out.println("done");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }
   

 }
