/*
 * Client-side proxy for AudioOutputSocketI. Each interface call is forwarded through the RemoteRef
 * held by RemoteStub to the remote object, and its result is returned to the caller. The static
 * initializer decides once, when the class loads, which of two call paths every method uses. One
 * path is a reflective invoke with a Method and a per-method hash. The other is a stream protocol
 * that opens a RemoteCall by operation index, writes primitive arguments, invokes, reads the reply
 * and calls done. Every method rethrows RuntimeException and RemoteException unchanged and wraps
 * any other checked exception in UnexpectedException.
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

public final class AudioSocketSink_Stub
        extends RemoteStub
        implements AudioOutputSocketI, Remote
{
    /**
     * Fixed serialization version for this stub; a peer whose value differs cannot deserialize a
     * stub sent to it.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Operation signatures in index order: the index passed to newCall (0 to 4) selects the entry
     * here and must match the numbering the remote side dispatches on, so entries must not be
     * reordered.
     */
    private static final Operation[] operations = {
        new Operation("byte getBytes(int)[]"),
        new Operation("int getChannels()"),
        new Operation("int getSampleRate()"),
        new Operation("int getSampleSizeInBits()"),
        new Operation("void setAudioFormat(int, int, int)")
    };
    
    /**
     * Interface hash sent with each newCall on the stream path; the receiving side compares it
     * with its own and rejects a call that does not match.
     */
    private static final long interfaceHash = -7837969528708122839L;
    
    /**
     * True only when RemoteRef has the reflective invoke and every interface Method below was
     * found; written by the static initializer and read by every remote method.
     */
    private static boolean useNewInvoke;
    /**
     * Method objects looked up on AudioOutputSocketI; they are passed to the reflective invoke and
     * read only when useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_getBytes_0;
    private static java.lang.reflect.Method $method_getChannels_1;
    private static java.lang.reflect.Method $method_getSampleRate_2;
    private static java.lang.reflect.Method $method_getSampleSizeInBits_3;
    private static java.lang.reflect.Method $method_setAudioFormat_4;
    
    /**
     * Class objects cached on first lookup by class$, so each name is resolved at most once.
     */
    static java.lang.Class remoteRefClass;
    static java.lang.Class remoteClass;
    static java.lang.Class methodClass;
    static java.lang.Class objectArrayClass;
    static java.lang.Class audioOutputSocketIClass;
    
    static {
        // Probes RemoteRef for invoke(Remote, Method, Object[], long); if it is absent, getMethod
        // throws NoSuchMethodException, which skips every lookup below and selects the stream
        // path.
        try {
            Class cl = (remoteRefClass != null) ?
            remoteRefClass :
            (remoteRefClass = class$("java.rmi.server.RemoteRef"));
            
            cl.getMethod("invoke", new Class[] {
                (remoteClass != null) ?
                remoteClass :
                (remoteClass = class$("java.rmi.Remote")),
                (methodClass != null) ?
                methodClass :
                (methodClass = class$("java.lang.reflect.Method")),
                (objectArrayClass != null) ?
                objectArrayClass :
                (objectArrayClass = class$("[Ljava.lang.Object;")),
                Long.TYPE
            });
            // Set before the interface lookups, so a NoSuchMethodException from any of them still
            // resets it to false in the catch.
            useNewInvoke = true;
            // After the first lookup the null check finds the cached Class, so each repeat of this
            // expression only reads the field.
            cl = (audioOutputSocketIClass != null) ?
            audioOutputSocketIClass :
            (audioOutputSocketIClass = class$("com.cloudgarden.audio.AudioOutputSocketI"));
            
            $method_getBytes_0 = cl.getMethod("getBytes", new Class[] {
                Integer.TYPE
            });
            
            cl = (audioOutputSocketIClass != null) ?
            audioOutputSocketIClass :
            (audioOutputSocketIClass = class$("com.cloudgarden.audio.AudioOutputSocketI"));
            
            $method_getChannels_1 = cl.getMethod("getChannels", new Class[] {});
            
            cl = (audioOutputSocketIClass != null) ?
            audioOutputSocketIClass :
            (audioOutputSocketIClass = class$("com.cloudgarden.audio.AudioOutputSocketI"));
            
            $method_getSampleRate_2 = cl.getMethod("getSampleRate", new Class[] {});
            
            cl = (audioOutputSocketIClass != null) ?
            audioOutputSocketIClass :
            (audioOutputSocketIClass = class$("com.cloudgarden.audio.AudioOutputSocketI"));
            
            $method_getSampleSizeInBits_3 = cl.getMethod("getSampleSizeInBits", new Class[] {});
            
            cl = (audioOutputSocketIClass != null) ?
            audioOutputSocketIClass :
            (audioOutputSocketIClass = class$("com.cloudgarden.audio.AudioOutputSocketI"));
            
            // The parameter types must match the interface exactly, here three int primitives;
            // otherwise getMethod fails and the stub falls back to the stream path.
            $method_setAudioFormat_4 = cl.getMethod("setAudioFormat", new Class[] {
                Integer.TYPE,
                Integer.TYPE,
                Integer.TYPE
            });
        } catch (NoSuchMethodException e) {
            useNewInvoke = false;
        }
    }
    
    public AudioSocketSink_Stub() {}
    
    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so a
     * missing class makes static initialization of the stub fail instead of needing a checked
     * handler.
     */
    static java.lang.Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Stores the reference that every remote method below sends its calls through.
     */
    public AudioSocketSink_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Fetches a byte array from the remote object for one int argument. On the reflective path the
     * int is boxed into an Object array and the result is cast back to byte[]. On the stream path
     * the int is written raw with writeInt and the array is read back as a serialized object.
     */
    public byte[] getBytes(int $param_int_1)
            throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The long is the method hash that identifies getBytes(int) to the receiving side
                // in place of an operation index.
                Object $result = ref.invoke(this, $method_getBytes_0, new Object[] {
                    new Integer($param_int_1)
                }, 8960337841029353676L);
                
                return ((byte[]) $result);
                
            } else {
                // Index 0 selects "byte getBytes(int)[]" in operations.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt($param_int_1);
                } catch (IOException e) {
                    // Write failures become MarshalException, which is a RemoteException, so the
                    // outer handler passes them on unchanged.
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Sends the call and waits for the reply; the input stream can be read only after
                // this returns.
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Releases the call whether reading the result succeeded or threw.
                    ref.done(call);
                }
                return ((byte[]) $result);
                
            }
        } catch (RuntimeException e) {
            // Remote failures keep their own type; only checked exceptions that the signature
            // cannot declare reach the next handler and are wrapped.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the remote channel count without sending any arguments: a null argument array on the
     * reflective path, and no output stream written on the stream path. The reply is an Integer to
     * unbox on one path and a raw int read on the other.
     */
    public int getChannels()
            throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getChannels_1, null, 7573074725604237794L);
                
                return ((Integer) $result).intValue();
            } else {
                // Index 1 selects getChannels; nothing is written before invoke because the method
                // takes no arguments.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                
                ref.invoke(call);
                
                try {
                    ObjectInput in = call.getInputStream();
                    int $result_int = in.readInt();
                    
                    return $result_int;
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Runs even when the try block returns, so the call is released before the
                    // value reaches the caller.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same pattern as getChannels, with operation index 2 and its own method hash.
     */
    public int getSampleRate()
            throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getSampleRate_2, null, -1031664553750831238L);
                
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                
                ref.invoke(call);
                
                try {
                    ObjectInput in = call.getInputStream();
                    int $result_int = in.readInt();
                    
                    return $result_int;
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation index 3; the reply is a single int read after invoke.
     */
    public int getSampleSizeInBits()
            throws RemoteException
    {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_getSampleSizeInBits_3, null, -1516732024595531846L);
                
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                
                ref.invoke(call);
                
                try {
                    ObjectInput in = call.getInputStream();
                    int $result_int = in.readInt();
                    
                    return $result_int;
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends three ints and reads no reply on either path; the receiver must read them in the order
     * they are written.
     */
    public void setAudioFormat(int $param_int_1, int $param_int_2, int $param_int_3)
            throws RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setAudioFormat_4, new Object[] {
                    new Integer($param_int_1),
                    new Integer($param_int_2),
                    new Integer($param_int_3)
                }, -2369550007089068252L);
                
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The write order fixes the wire order: first, second, third argument,
                    // matching the reads on the receiving side.
                    out.writeInt($param_int_1);
                    out.writeInt($param_int_2);
                    out.writeInt($param_int_3);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // No return value is read, so done follows invoke directly.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
