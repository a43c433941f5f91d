/*
 * Client-side proxy for AudioInputSocketI: each of the five methods forwards its call through the
 * inherited RemoteRef to a remote object and returns the remote result. A static initializer picks
 * one of two calling styles once per class load. If RemoteRef offers the reflective invoke(Remote,
 * Method, Object[], long), calls pass a cached Method and boxed arguments. Otherwise each call
 * opens a RemoteCall by operation index, writes the arguments, invokes, reads the int result and
 * releases the call. Every method rethrows runtime and remote exceptions unchanged and wraps any
 * other checked exception in UnexpectedException.
 */
package com.cloudgarden.audio;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * from rmic
 *
 */
public final class AudioSocketSource_Stub extends RemoteStub implements AudioInputSocketI, Remote {
    /**
     * Operation signatures for the stream-based path; the index passed to newCall selects an entry
     * here, so the order must stay acceptBytes at 0 through setAudioFormat at 4, the same
     * numbering as the cached Method fields.
     */
    private static final Operation[] operations = {
       new Operation("int acceptBytes(byte[], int)"),
       new Operation("int getChannels()"),
       new Operation("int getSampleRate()"),
       new Operation("int getSampleSizeInBits()"),
       new Operation("void setAudioFormat(int, int, int)")
   };
    private static final long serialVersionUID = 2;
    public AudioSocketSource_Stub() {super();}
    /**
     * The RemoteRef passed here becomes the inherited ref field that every method below sends its
     * call through.
     */
    public AudioSocketSource_Stub(RemoteRef ref) {super(ref);}
    public int acceptBytes(byte[] $param_arrayOfByte_1, int $param_int_2)throws RemoteException {
        try {
            if (useNewInvoke) {
                // The int argument is boxed into an Integer because the reflective invoke takes an
                // Object array, and the Object it returns is cast to Integer and unboxed as the
                // result.
                return ((java.lang.Integer) ref.
               invoke(this, $method_acceptBytes_0, new java.lang.Object[] {
                       $param_arrayOfByte_1, new java.lang.Integer($param_int_2) }, -2802758775288644650L)).intValue();
            } else {
                // Operation index 0 selects acceptBytes from the operations table, and
                // interfaceHash is sent with it as on every stream-based call.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                // Arguments are written in declaration order, the array as an object and the count
                // as a raw int, so the order and kind of these writes define the bytes sent for
                // this operation.
                out.writeObject($param_arrayOfByte_1);
                out.writeInt($param_int_2);
                } catch (IOException e) {
                    // A failure while writing arguments becomes a MarshalException, which is a
                    // RemoteException and so passes unchanged through the outer catch.
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Sends the call and waits for the reply; only after this does the call's input
                // stream hold the result.
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // done runs whether reading the result succeeded or failed, so the call is
                    // released on both paths.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception from invoke is wrapped, because this method may throw
            // only RemoteException and unchecked exceptions.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    public int getChannels()throws RemoteException {
        try {
            if (useNewInvoke) {
                // The method takes no arguments, so null is passed in place of the argument array.
                return ((java.lang.Integer) ref.invoke(this, $method_getChannels_1, null, 7573074725604237794L)).intValue();
            } else {
                // Index 1 selects getChannels; with no arguments, nothing is written before
                // invoke.
                RemoteCall call = ref.newCall(this, operations, 1,interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public int getSampleRate()throws RemoteException {
        try {
            if (useNewInvoke) {
                return ((java.lang.Integer) ref.invoke(this, $method_getSampleRate_2, null, -1031664553750831238L)).intValue();
            } else {
                // Index 2 must stay in step with the third entry of the operations table.
                RemoteCall call = ref.newCall(this, operations, 2,interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public int getSampleSizeInBits()throws RemoteException {
    
        try {
            if (useNewInvoke) {
                return ((java.lang.Integer) ref.invoke(this, $method_getSampleSizeInBits_3, null, -1516732024595531846L)).intValue();
            } else {
                // Index 3 must stay in step with the fourth entry of the operations table.
                RemoteCall call = ref.newCall(this, operations, 3,interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
                    ref.done(call);
                }
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setAudioFormat(int $param_int_1, int $param_int_2,int $param_int_3)throws RemoteException {
        try {
            if (useNewInvoke) {
                // The method returns void, so the result of invoke is ignored; the three ints are
                // boxed in argument order.
                ref.invoke(this, $method_setAudioFormat_4, new java.lang.Object[] {
                   new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2), new java.lang.Integer($param_int_3)}, -2369550007089068252L);
            } else {
                // Index 4 selects setAudioFormat; the three ints are then written in the order of
                // the parameters.
                RemoteCall call = ref.newCall(this, operations, 4,interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt($param_int_1);
                    out.writeInt($param_int_2);
                    out.writeInt($param_int_3);
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // Nothing is read back for a void method; done releases the call once invoke has
                // returned.
                ref.done(call);
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * The static block below runs after this initializer and sets the value actually used,
     * according to whether the reflective invoke exists.
     */
    private static boolean useNewInvoke =true;
    /**
     * Sent with every stream-based call together with the operation index.
     */
    private static final long interfaceHash =  5760252592378738860L;
    /**
     * Method handles for the reflective path; they stay null if the probe fails and are read only
     * while useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_acceptBytes_0;
    private static java.lang.reflect.Method $method_getChannels_1;
    private static java.lang.reflect.Method $method_getSampleRate_2;
    private static java.lang.reflect.Method $method_getSampleSizeInBits_3;
    private static java.lang.reflect.Method $method_setAudioFormat_4;
    static {
        try {
            // Probe only, so the result is discarded; a NoSuchMethodException here, or from any
            // interface lookup below, switches every method to the stream-based path.
            java.rmi.server.RemoteRef.class.getMethod(
             "invoke", new java.lang.Class[] { java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class });
            useNewInvoke = true;
            $method_acceptBytes_0 = com.cloudgarden.audio.AudioInputSocketI.class.getMethod("acceptBytes", new java.lang.Class[] {byte[].class, Integer.TYPE });
            $method_getChannels_1 = com.cloudgarden.audio.AudioInputSocketI.class.getMethod("getChannels",new java.lang.Class[0]);
            $method_getSampleRate_2 = com.cloudgarden.audio.AudioInputSocketI.class.getMethod("getSampleRate", new java.lang.Class[0]);
            $method_getSampleSizeInBits_3 = com.cloudgarden.audio.AudioInputSocketI.class.getMethod( "getSampleSizeInBits", new java.lang.Class[0]);
            $method_setAudioFormat_4 = com.cloudgarden.audio.AudioInputSocketI.class.getMethod("setAudioFormat", new java.lang.Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE });
        } catch (java.lang.NoSuchMethodException e) {
            useNewInvoke = false;
        }
    }
}
