/*
 * Server-side dispatcher for AudioSocketSource on the stream protocol. dispatch maps an incoming
 * call to one of five operations and reads that operation's arguments from the call's input
 * stream, then releases the stream. It then calls the matching method on the server object and
 * writes any int result to the result stream. A negative operation number means the caller named
 * the method by hash, which is mapped to an index; otherwise the interface hash must match.
 * Exceptions thrown by the server methods propagate out of dispatch.
 */
package com.cloudgarden.audio;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class AudioSocketSource_Skel
        implements Skeleton
{
    /**
     * Index order is the operation numbering that dispatch switches on: entry i is handled by case
     * i.
     */
    private static final Operation[] operations = {
        new Operation("int acceptBytes(byte[], int)"),
        new Operation("int getChannels()"),
        new Operation("int getSampleRate()"),
        new Operation("int getSampleSizeInBits()"),
        new Operation("void setAudioFormat(int, int, int)")
    };
    
    /**
     * Compared with the caller's hash when an operation number is given, so a call from a stub
     * built for another interface is refused.
     */
    private static final long interfaceHash = 5760252592378738860L;
    
    
    public void dispatch(Remote obj,
            RemoteCall call,
            int opnum,
            long hash)
            throws Exception
    
    {
        // With a negative opnum the hash names the method; for example hash 7573074725604237794L
        // becomes opnum 1, getChannels, and an unknown hash is refused.
        if (opnum < 0) {
            if (hash == -2802758775288644650L) {
                opnum = 0;
            } else if (hash == 7573074725604237794L) {
                opnum = 1;
            } else if (hash == -1031664553750831238L) {
                opnum = 2;
            } else if (hash == -1516732024595531846L) {
                opnum = 3;
            } else if (hash == -2369550007089068252L) {
                opnum = 4;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
            
        } else {
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
            
        }
        
        // The cast holds only for AudioSocketSource objects; any other type throws
        // ClassCastException before an argument is read.
        AudioSocketSource server = (AudioSocketSource) obj;
        switch (opnum) {
        case 0:
        {
            byte[] $param_arrayOfByte_1;
            int $param_int_2;
            try {
                ObjectInput in = call.getInputStream();
                // The byte array arrives as a serialized object and the length as a raw int, in
                // that order.
                $param_arrayOfByte_1 = (byte[]) in.readObject();
                $param_int_2 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // The input stream is released before the server method runs, whether
                // unmarshalling succeeded or failed.
                call.releaseInputStream();
            }
            // acceptBytes blocks while the source is paused, so this call does not complete until
            // the pause ends.
            int $result = server.acceptBytes($param_arrayOfByte_1, $param_int_2);
            try {
                // Passing true marks a normal return before the int result is written.
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        break;
        
        case 1:
        {
            // No arguments to read, so the input stream is released at once.
            call.releaseInputStream();
            int $result = server.getChannels();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        break;
        
        case 2:
        {
            call.releaseInputStream();
            int $result = server.getSampleRate();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        break;
        
        case 3:
        {
            call.releaseInputStream();
            int $result = server.getSampleSizeInBits();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        break;
        
        case 4:
        {
            int $param_int_1;
            int $param_int_2;
            int $param_int_3;
            try {
                // DataInput is enough here because only primitive ints are read.
                DataInput in = call.getInputStream();
                $param_int_1 = in.readInt();
                $param_int_2 = in.readInt();
                $param_int_3 = in.readInt();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.setAudioFormat($param_int_1, $param_int_2, $param_int_3);
            try {
                // Even with no value to return, the result stream is opened to report normal
                // completion to the caller.
                call.getResultStream(true);
            } catch (IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
        }
        break;
        
        default:
            // Reached when an operation number outside 0 to 4 is passed directly.
            throw new UnmarshalException("invalid method number");
        }
        
    }
    
    
    /**
     * Returns a copy of the array, so callers cannot reorder or replace the entries of the shared
     * table.
     */
    public Operation[] getOperations()
    {
        return (Operation[]) operations.clone();
        
    }
}
