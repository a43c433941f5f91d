package sapi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Part of the stand-in for the native SAPI bridge (cgjsapi140): what its synthesizer side
 * (SynthesizerStandIn) and recognizer side (RecognizerStandIn), both subclasses, share: the host
 * facts, the engine's private callbacks (reflection), an engine's user lexicon, the SAPI 5
 * dialogs and the one line printed where a real host would show or play something.
 */
abstract class Bridge {
    static final String VENDOR = "Tone stand-in";
    static final String LANGUAGE = "409";
    /** enterMainEventLoop's answer when SAPI 4 is missing, as the engines expect */
    private static final int SAPI4_MISSING = 619;

    private static Hashtable methods = new Hashtable();

    /** no SAPI 4 message loop on this host: returns at once */
    public static int enterMainEventLoop(Object cls) {
        return SAPI4_MISSING;
    }

    public static int quitMainEventLoop(Object cls) {
        return 0;
    }

    /** prints one line of the stand-in */
    static void print(String line) {
        System.out.println("[cgjsapi140 stand-in] " + line);
    }

    // ------------------------------------------------------------------ lexicon and dialogs

    /** adds a String[] { spelling, pronunciation, part of speech } to lexicon, or updates it */
    static int addWord(Vector lexicon, String word, String pron, int partOfSpeech) {
        if (word == null || word.length() == 0 || pron == null) return 1;
        synchronized (lexicon) {
            for (int i = 0; i < lexicon.size(); i++) {
                String[] entry = (String[]) lexicon.elementAt(i);
                if (entry[0].equals(word) && entry[1].equals(pron)) {
                    entry[2] = "" + partOfSpeech;
                    return 0;
                }
            }
            lexicon.addElement(new String[] { word, pron, "" + partOfSpeech });
        }
        return 0;
    }

    /** removes every entry with that spelling */
    static int removeWord(Vector lexicon, String word) {
        if (word == null) return 1;
        boolean found = false;
        synchronized (lexicon) {
            for (int i = lexicon.size() - 1; i >= 0; i--) {
                if (((String[]) lexicon.elementAt(i))[0].equals(word)) {
                    lexicon.removeElementAt(i);
                    found = true;
                }
            }
        }
        return found ? 0 : 1;
    }

    /** one addWordPron per entry with that spelling ("" for all), on the calling thread */
    static int getWord(Object engine, Vector lexicon, String word) {
        Vector found = new Vector();
        synchronized (lexicon) {
            for (int i = 0; i < lexicon.size(); i++) {
                String[] entry = (String[]) lexicon.elementAt(i);
                if (word == null || word.length() == 0 || entry[0].equals(word)) {
                    found.addElement(entry);
                }
            }
        }
        for (int i = 0; i < found.size(); i++) {
            String[] entry = (String[]) found.elementAt(i);
            callback(engine, "addWordPron",
                     new Class[] { String.class, String.class, long.class, long.class },
                     new Object[] { entry[0], entry[1], new Long(entry[2]), new Long(0) });
        }
        return 0;
    }

    /** 1 for the dialog types named in dialogs */
    static int hasDialog(String[] dialogs, int type) {
        return type >= 0 && type < dialogs.length && dialogs[type] != null ? 1 : 0;
    }

    /** there is no SAPI control panel here: names the dialog of engine on one line */
    static int showDialog(String[] dialogs, int type, String engine) {
        if (hasDialog(dialogs, type) != 1) return -1;
        print("SAPI 5 dialog \"" + dialogs[type] + "\" of " + engine
              + " (no control panel on this host)");
        return 0;
    }

    // ------------------------------------------------------------------ callbacks

    /** calls the engine's private callback method, as the real library does through JNI */
    static Object callback(Object target, String name, Class[] types, Object[] args) {
        try {
            String key = target.getClass().getName() + "." + name;
            for (int i = 0; i < types.length; i++) key += "," + types[i].getName();
            Method m = (Method) methods.get(key);
            if (m == null) {
                for (Class c = target.getClass(); c != null && m == null; c = c.getSuperclass()) {
                    try {
                        m = c.getDeclaredMethod(name, types);
                    }
                    catch (NoSuchMethodException ex) {
                    }
                }
                if (m == null) throw new NoSuchMethodException(name);
                m.setAccessible(true);
                methods.put(key, m);
            }
            return m.invoke(target, args);
        }
        catch (InvocationTargetException ex) {
            ex.getCause().printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
