/*
 * Implements a JSAPI speech recognizer on top of native engine calls, each keyed by the integer
 * recID that nallocate returns. getEngineList lists the installed engines through a native call
 * that feeds addRecognizer, and createEngine hands back a cached MSRecognizer for a given SAPI
 * version and enumeration position. allocate initialises the native side and starts listening.
 * Rule grammars are built or loaded from JSGF text, kept in two maps, and pushed to the engine by
 * commitChanges, which suspends, commits on a background thread, reapplies activations and
 * resumes. Recognition events come in through private methods such as hypoResult and recoResult;
 * these update one shared currentResult and the engine state bits, then notify result, engine and
 * audio listeners. Static state (runningRecs, localRecs, engineList, mainRec and a main event loop
 * thread started at class load) is shared by every instance.
 */
package com.cloudgarden.speech;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.speech.AudioException;
import javax.speech.EngineException;
import javax.speech.EngineList;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerEvent;
import javax.speech.recognition.RecognizerListener;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.SpeakerProfile;

class MSRecognizer extends MSEngine implements Recognizer {

    public native int test();

    /* Result notification types */
    private static final int CREATED = 1;

    private static final int ACCEPTED = 2;

    private static final int REJECTED = 3;

    private static final int UPDATED = 4;

    /**
     * Set by addRecognizer to the descriptor it last built; addRecognizer then appends it to
     * engineList.
     */
    private static RecognizerModeDesc currentDesc;

    /**
     * Cache of recognizers keyed by sapiVersion * 1000 + posInEnum, so SAPI 5 engine number 2 uses
     * key 5002. addRecognizer and createEngine both read and write it, so a listed engine and a
     * created engine can be the same object.
     */
    private static java.util.Hashtable runningRecs = new java.util.Hashtable();

    /**
     * Engine position passed to nallocate and init; -1 when the mode descriptor does not name a
     * position.
     */
    private int posInEnum = -1;

    /**
     * Filled once by getEngineList, through addRecognizer; stays null until the first call.
     */
    private static EngineList engineList = null;

    /**
     * Grammar id that stands for the dictation and spelling grammars; getGrammar and
     * setCurrentResult test against it rather than looking in the rule grammar maps.
     */
    private static final int GID_DICTATION = 100001;

    /**
     * Runs the listen loop; startListening assigns it, and for SAPI 4 a non-null value makes later
     * allocations take the short path.
     */
    java.lang.Thread listenThread = null;

    /**
     * Recognizer-wide result listeners, created lazily by addResultListener; these are notified
     * before the result's own and the grammar's listeners.
     */
    private java.util.Vector listeners;

    private MSDictationGrammar dictGram = null;

    private MSDictationGrammar spellGram = null;

    /**
     * Rule grammars keyed by the id that addGrammar returned; addRuleGrammar and removeRuleGrammar
     * always update this map and ruleGramNameMap together.
     */
    private java.util.Hashtable ruleGramPosMap = new java.util.Hashtable();

    /**
     * Same rule grammars keyed by name; newRuleGrammar relies on it to reject duplicate names, and
     * commitChanges and setGrammarActivations iterate over it.
     */
    java.util.Hashtable ruleGramNameMap = new java.util.Hashtable();

    private native int nallocate(int posInEnum, int sapiVersion);

    private native int init(int id, int posInEnum);

    /**
     * Handle passed to every native call; the constructors throw if nallocate returns -1.
     */
    int recID;

    /**
     * One more than the highest recID that has finished init; allocate raises it and never lowers
     * it.
     */
    private static int nRecs = 0;

    /**
     * Every constructed recognizer; requestFocus scans it to see whether another one already holds
     * focus.
     */
    static java.util.Vector localRecs = new java.util.Vector();

    /**
     * The result shared by successive hypotheses and the final result of one utterance;
     * setCurrentResult replaces it only once it leaves the UNFINALIZED state.
     */
    CGResult currentResult;

    private CGResult altResult;

    /**
     * Last hypothesis text and grammar id, so hypoResult sends UPDATED only when one of them
     * changes.
     */
    private String currentText = null;

    private long currentGramID = -1;

    private RecognizerProperties recProps;

    private String inputFile;

    private SpeakerProfile[] speakerProfiles;

    private java.util.Vector vprofiles;

    /**
     * Recognizer created by getEngineList to enumerate engines; finalize and shutdown end the main
     * event loop only through it.
     */
    private static MSRecognizer mainRec = null;

    private native int quit(int id);

    final native int listen(int id);

    final native int enable(int id);

    final native int disable(int id);

    private native int resume(int id);

    private native int pause(int id);

    private native int forceFinalize(int id, int val);

    private native int commitGrammar(int id, int gramID);

    private native int clearGrammar(int id, int gramID);

    private native int enableDict(int id);

    private native int disableDict(int id);

    private native int enableSpelling(int id);

    private native int disableSpelling(int id);

    private native int addGrammar(int id);

    private native int deleteRuleGrammar(int id, int gramID);

    private native int enableGrammar(int id, int gramID);

    private native int clearGrammarRule(int id, int gramID, long ruleID);

    private native int disableGrammar(int id, int gramID);

    private native int enableGrammarRule(int id, int gramID, long ruleID);

    private native int disableGrammarRule(int id, int gramID, long ruleID);

    private native long setNextRule(int id, int gramID, long parentRuleID,
            boolean repeat);

    private native long addChildRule(int id, int gramID, long parentRuleID,
            boolean repeat);

    private native void addWordToRule(int id, int gramID, String word,
            long ruleID);

    private native void addNullRule(int id, int gramID, long ruleID);

    private native void addRuleToRule(int id, int gramID, long childRuleID,
            long parentRuleID);

    private native void addImportedRuleToRule(int id, int gramID,
            int gramID2, long importedRuleID, long parentRuleID);

    private native void addWildcardRule(int id, int gramID, long parentRuleID);

    private native void addDictationRule(int id, int gramID, long parentRuleID);

    private native int loadGrammarFromString(int id, int gramID,
            String gramStr, long length);

    private native int loadCFGGrammarFromFile(int id, int gramID,
            String gramFile);

    private native int getAltText(int id, long resultID, long alt,
            long totalAlt, long baseText);

    private native int commitAltText(int id, long resultID, long alt,
            long totalAlt, long baseText);

    private native int getLangID(int id);

    private native int displayUI(int id, int type);

    private native int uiAvailable(int id, int type);

    private native String getProfile(int id);

    private native int setProfile(int id, String profile);

    private native int newProfile(int id, String profile);

    private native int deleteProfile(int id, String profile);

    private native int revertProfile(int id, String profile);

    private native int saveProfile(int id, String profile);

    private native int allowGuessingOfSpeaker(int id, int allow);

    private native int setContext(int id, String text1, String text2);

    private native int addWordToLexicon(int id, String word, String pron,
            int partOfSpeech);

    private native int removeWordFromLexicon(int id, String word, int partOfSpeech);

    private native int getWordFromLexicon(int id, String pron, int partOfSpeech);

    private native int releaseRecoEvent(int id, long resultID, int what);

    private native int speakAudio(int id, long resultID, int start, int length);

    private native int retainAudio(int id, int retain);

    private native long setInputFile(int id, String filename, int sampleRate,
            int numChan);

    private native long setInputStream(int id, int fromStream);

    private native long closeInputStream(int id);

    private native long writeToStream(int id, byte[] data, int length);

    private native long getAudioFormat(int id);

    private native long setAudioFormat(int id, int sampleRate, int nBits,
            int numChan);

    public synchronized native int setProperty(int recID, long which, long val);

    public synchronized native long getProperty(int recID, long which);

    public native int setMaxAlts(int recID, long alts);

    private native int getRecognizers(int id);

    static native int enterMainEventLoop();

    private static native int quitMainEventLoop();

    private native int getRecoSpeakers(int id);

    /**
     * getAudioFormat reads the field right after its native call, so the format stored here during
     * that call is what it returns; the values are taken as signed and little-endian.
     */
    private void recoAudioFormat(int nChans, int samplesPerSecond,
            int bitsPerSample) {
        audioFormat = new AudioFormat(samplesPerSecond, bitsPerSample, nChans,
                true, false);
    }

    /**
     * Set by finalize so that the event methods below return at once during teardown.
     */
    private boolean finalizing = false;

    /**
     * Stops the listen thread, releases the native recognizer, and also ends the shared main event
     * loop when this instance is mainRec; exceptions are printed, not rethrown.
     */
    public void finalize() {
        finalizing = true;
        try {
            if (listenThread != null)
                listenThread.stop();
            listenThread = null;
            quit(recID);
            if (this.equals(mainRec))
                quitMainEventLoop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the shutdown hook registered in the static block; it does nothing when no engine
     * list was ever built.
     */
    public static void shutdown() {
        if (mainRec != null)
            quitMainEventLoop();
    }

    private AudioFormat audioFormat = null;

    public void setAudioFormat(AudioFormat format) {
        setAudioFormat(recID, (int) format.getSampleRate(), format
                .getSampleSizeInBits(), format.getChannels());
    }

    /**
     * The cached format wins; otherwise the native call is expected to fill audioFormat through
     * recoAudioFormat, and null is returned if it does not.
     */
    public AudioFormat getAudioFormat() {
        if (audioFormat != null)
            return audioFormat;
        getAudioFormat(recID);
        return audioFormat;
    }

    /**
     * Sends the text before and after the insertion point to the engine; null is treated as empty,
     * and true means the last native call returned 0.
     */
    public boolean setContext(String before, String after) {
        int MAXLEN = 1000;

        if (before == null)
            before = "";
        if (after == null)
            after = "";

        int ret = 0;
        // Long context is sent in pieces. Each piece ends at the first space at or after index
        // 990, so a 1500-char string with a space at 995 goes as 995 chars and then the remaining
        // 504. A string with no such space goes whole, even if longer than MAXLEN.
        if (before.length() >= MAXLEN || after.length() >= MAXLEN) {
            do {
                // Stops once both sides are used up; the loop also stops on the first nonzero
                // native return, and the method then reports false.
                if (before.length() <= 0 && after.length() <= 0)
                    break;
                String bef1;
                String aft1;
                int i = before.indexOf(" ", MAXLEN - 10);
                if (i < 0) {
                    bef1 = before;
                    before = "";
                } else {
                    bef1 = before.substring(0, i);
                    before = before.substring(i + 1);
                }
                // The after text is split the same way as the before text; a side already used up
                // is sent as an empty string while the other side still has pieces.
                i = after.indexOf(" ", MAXLEN - 10);
                if (i < 0) {
                    aft1 = after;
                    after = "";
                } else {
                    aft1 = after.substring(0, i);
                    after = after.substring(i + 1);
                }

                ret = setContext(recID, bef1, aft1);

            } while (ret == 0);
        } else {
            ret = setContext(recID, before, after);
        }
        return (ret == 0);
    }

    /**
     * Only SAPI 5 engines report that the audio format can be changed.
     */
    public boolean canSetAudioFormat() {
        if (sapi5())
            return true;
        return false;
    }

    /**
     * altResult must be set before the native call because altCallback writes the alternatives
     * into it while that call runs; synchronized keeps two callers from swapping altResult during
     * the call.
     */
    public synchronized int getAltText(long eventID, long total, long words,
            long base, CGResult res) {
        altResult = res;
        return getAltText(recID, eventID, total, words, base);
    }

    public synchronized int commitAltText(long eventID, long total, long alt,
            long base) {
        return commitAltText(recID, eventID, total, alt, base);
    }

    public int getLangID() {
        return getLangID(recID);
    }

    public void retainAudio(boolean on) {
        if (on) {
            retainAudio(recID, 1);
        } else {
            retainAudio(recID, 0);
        }
    }

    public synchronized void speakAudio(long eventID, int start, int length) {
        speakAudio(recID, eventID, start, length);
    }

    /**
     * Requires an allocated engine. A null file resets input with the name NONE; any other file
     * must end in .wav or .wave (case-insensitive) or an AudioException is thrown before the
     * native call.
     */
    public void setInput(File input) throws AudioException, EngineStateError,
            java.io.IOException {
        checkOnAllocatedState();
        if (input == null) {
            String name = "NONE";
            inputFile = name;
            if (setInputFile(recID, "NONE", -1, -1) == 0)
                return;
            throw new java.io.IOException(
                    "Unable to set recognizer input to file " + name);
        }
        String name = input.getAbsolutePath();
        if (!(name.toLowerCase().endsWith(".wav") || name.toLowerCase()
                .endsWith(".wave")))
            throw new AudioException("The file name must end in .wav or .wave");
        inputFile = name;
        long ret;
        ret = setInputFile(recID, name, -1, 8);
        if (ret == 0)
            return;
        throw new java.io.IOException("Unable to set recognizer input to file "
                + name + " ErrID=" + ret);
    }

    /**
     * false restores the default input; true switches to a stream that is then fed by
     * writeToStream and ended with closeInputStream. Any nonzero native return becomes an
     * IOException.
     */
    public void setInputFromStream(boolean fromStream) throws AudioException,
            EngineStateError, java.io.IOException {
        checkOnAllocatedState();
        if (!fromStream) {
            if (setInputStream(recID, -1) == 0)
                return;
            throw new java.io.IOException(
                    "Unable to set recognizer input to default stream");
        }
        long ret;
        ret = setInputStream(recID, 1);
        if (ret != 0)
            throw new java.io.IOException(
                    "Unable to set recognizer input to stream ErrID=" + ret);
    }

    public long writeToStream(byte[] data, int length) {
        return writeToStream(recID, data, length);
    }

    public long closeInputStream() {
        return closeInputStream(recID);
    }

    public synchronized void releaseRecoEvent(long eventID, int all) {

        releaseRecoEvent(recID, eventID, all);

    }

    /**
     * Buffer that addWordPron fills during getWordFromLexicon; getWords replaces it on every call.
     */
    private Vector words;

    private String wordToGet;

    /**
     * Resets words, asks the native lexicon for the pronunciation, then copies whatever
     * addWordPron appended during that call; the result is an empty array if nothing was appended.
     * synchronized keeps concurrent callers from sharing the buffer.
     */
    public synchronized javax.speech.Word[] getWords(String pron) {
        if (pron == null)
            pron = "";
        words = new Vector();
        wordToGet = pron;
        getWordFromLexicon(recID, pron, 0);
        javax.speech.Word[] awords = new javax.speech.Word[words.size()];
        words.copyInto(awords);
        return awords;
    }

    /**
     * Appends one lexicon entry to the buffer getWords is collecting, with the same text as both
     * spelling and written form and a single pronunciation; cnt is not used.
     */
    private void addWordPron(String text, String pron, long partOfSpeech,
            long cnt) {
        words.add(Utils.newWord(text, text, new String[] { pron },
                partOfSpeech));
    }

    public int addWordToLexicon(String spelling, String pronunciation,
            int partOfSpeech) {

        return addWordToLexicon(recID, spelling, pronunciation,
                partOfSpeech);
    }

    public int removeWordFromLexicon(String spelling, int partOfSpeech) {
        return removeWordFromLexicon(recID, spelling, partOfSpeech);
    }

    /**
     * Throws unless allocated. Both buffers are cleared, so the return value is only what
     * addRecoProfile added during getRecoSpeakers, or null if it added nothing.
     */
    public SpeakerProfile[] getRecoSpeakers() {
        speakerProfiles = null;
        if (!testEngineState(ALLOCATED))
            throw new RuntimeException(
                    "SpeakerProfiles can only be accessed after the engine is allocated");

        vprofiles = null;
        getRecoSpeakers(recID);
        return speakerProfiles;
    }

    /**
     * The one profile name from the engine is used for all three SpeakerProfile constructor
     * arguments.
     */
    public synchronized SpeakerProfile getSpeakerProfile() {
        String profName = getProfile(recID);
        return new SpeakerProfile(profName, profName, profName);
    }

    /**
     * The profile methods below pass only the profile name to the engine and return its status
     * code unchanged.
     */
    public synchronized int setSpeakerProfile(SpeakerProfile profile) {
        return setProfile(recID, profile.getName());
    }

    public synchronized int saveSpeakerProfile(SpeakerProfile prof) {
        return saveProfile(recID, prof.getName());
    }

    public synchronized int newSpeakerProfile(SpeakerProfile prof) {
        return newProfile(recID, prof.getName());
    }

    public synchronized int revertSpeakerProfile(SpeakerProfile prof) {
        return revertProfile(recID, prof.getName());
    }

    public synchronized int deleteSpeakerProfile(SpeakerProfile prof) {
        return deleteProfile(recID, prof.getName());
    }

    public void allowGuessingOfSpeaker(boolean allow) {
        int iallow = 1;
        if (!allow)
            iallow = 0;
        allowGuessingOfSpeaker(recID, iallow);
    }

    public int displayUI(int type) {
        return displayUI(recID, type);
    }

    /**
     * True only when the native call returns exactly 1.
     */
    public boolean uiAvailable(int type) {
        if (uiAvailable(recID, type) == 1)
            return true;
        return false;
    }

    /**
     * Passes the spoken text through an XMLTag's contents and returns them.
     */
    public String getToken(String spokenText) {
        XMLTag t = new XMLTag();
        t.setContents(spokenText);
        return t.getContents();
    }

    /**
     * A null mode becomes a plain RecognizerModeDesc with no position. An MSRecognizerModeDesc
     * supplies the position and SAPI version and is linked back to this recognizer. Other
     * descriptor types get position -1.
     */
    public MSRecognizer(EngineModeDesc mode) {
        if (mode == null) {
            mode = new RecognizerModeDesc();
            posInEnum = -1;
        } else if (mode instanceof MSRecognizerModeDesc) {
            posInEnum = (int) ((MSRecognizerModeDesc) mode).getPosInEnum();
            sapiVersion = ((MSRecognizerModeDesc) mode).getSapiVersion();
            ((MSRecognizerModeDesc) mode).setRecognizer(this);
        } else {
            posInEnum = -1;
        }
        desc = mode;
        recID = -1;
        // Fails with a RuntimeException if the native allocation returns -1; on success the
        // recognizer joins localRecs, so focus checks see it even before allocate.
        recID = nallocate(posInEnum, sapiVersion);
        if (recID == -1)
            throw new RuntimeException("Initialisation failed");
        addLocalRecognizer(this);
    }

    /**
     * Used for engine enumeration, where only the SAPI version and position are known.
     */
    public MSRecognizer(int sapiVersion, int posInEnum) {
        this.sapiVersion = sapiVersion;
        this.posInEnum = posInEnum;
        recID = nallocate(posInEnum, sapiVersion);
        if (recID == -1)
            throw new RuntimeException("Initialisation failed");
        addLocalRecognizer(this);
    }

    /**
     * Builds the list once, under the class lock. A mainRec made with SAPI version 4 and position
     * 0 drives getRecognizers, which reports each engine to addRecognizer. The return value is a
     * shallow clone, so callers may change the list without touching the cache, but the
     * descriptors are shared.
     */
    public static synchronized EngineList getEngineList() {

        if (engineList == null) {
            engineList = new EngineList();

            int sapiVersion = 4;
            if (mainRec == null)
                mainRec = new MSRecognizer(sapiVersion, 0);
            mainRec.getRecognizers(mainRec.getID());

        }

        return (EngineList) engineList.clone();
    }

    protected void clearGrammarRule(int gramID, long ruleID) {
        clearGrammarRule(recID, gramID, ruleID);
    }

    /**
     * A load failure is printed and not thrown, so callers cannot tell it happened.
     */
    public void loadCFGGrammarFromFile(int gramID, String fileName) {
        int ret = loadCFGGrammarFromFile(recID, gramID, fileName);
        if (ret != 0) {
            System.out.println("Failed to load CFG grammar from XML file");
        }
    }

    public int loadGrammarFromString(int gramID, String gramText) {
        return loadGrammarFromString(recID, gramID, gramText, gramText
                .length());
    }

    public long setNextRule(int gramID, long ruleID, boolean optional) {
        return setNextRule(recID, gramID, ruleID, optional);
    }

    public long addChildRule(int gramID, long ruleID, boolean optional) {
        return addChildRule(recID, gramID, ruleID, optional);
    }

    public void addRuleToRule(int gramID, long childID, long ruleID) {
        addRuleToRule(recID, gramID, childID, ruleID);
    }

    public void addNullRule(int gramID, long ruleID) {
        addNullRule(recID, gramID, ruleID);
    }

    /**
     * The markers <WILDCARD> and <DICTATION> become wildcard and dictation rules; any other word
     * is added as a literal word.
     */
    public void addWordToRule(int gramID, String word, long ruleID) {
        if (word.equals("<WILDCARD>"))
            addWildcardRule(gramID, ruleID);
        else if (word.equals("<DICTATION>"))
            addDictationRule(gramID, ruleID);
        else
            addWordToRule(recID, gramID, word, ruleID);
    }

    public void addWildcardRule(int gramID, long ruleID) {
        addWildcardRule(recID, gramID, ruleID);
    }

    public void addDictationRule(int gramID, long ruleID) {
        addDictationRule(recID, gramID, ruleID);
    }

    public int getID() {
        return recID;
    }

    /**
     * Key example: SAPI 5 and position 3 give 5003. A cached recognizer is reused for SAPI 4, or
     * when the descriptor's running flag is TRUE (null is first replaced by TRUE); otherwise a new
     * one is built and cached. The descriptor is then marked running and bound to the result.
     */
    public Recognizer createEngine(MSRecognizerModeDesc mode) {
        posInEnum = (int) mode.getPosInEnum();
        Long lid = new Long(sapiVersion * 1000 + posInEnum);
        Boolean running = mode.getRunning();
        if (running == null)
            running = Boolean.TRUE;
        MSRecognizer rec;
        if ((sapi4() || running == Boolean.TRUE)
                && runningRecs.containsKey(lid))
            rec = (MSRecognizer) runningRecs.get(lid);
        else {
            rec = new MSRecognizer(mode);
            runningRecs.put(lid, rec);
        }

        mode.setRunning(Boolean.TRUE);
        mode.setRecognizer(rec);
        return rec;
    }

    protected void setMSRecognizerModeDesc(MSRecognizerModeDesc desc) {
        this.desc = desc;
    }

    /**
     * Receives one engine's details during getRecognizers. Any non-null hasDict counts as
     * dictation support, and a missing vendor or name becomes Unknown. Each engine gets its own
     * recognizer, cached under the same key createEngine uses. The display name reads like name,
     * SAPI5, vendor.
     */
    private void addRecognizer(long posInEnum, String dispName, String langid,
            String vendor, String hasDict, long sapiVersion) {
        try {
            Locale locale = null;
            locale = LangToLocale.getLocaleFromId(langid);
            Boolean running = null;
            Boolean dictSup = Boolean.FALSE;
            if (hasDict != null)
                dictSup = Boolean.TRUE;
            if (vendor == null)
                vendor = "Unknown";
            if (dispName == null)
                dispName = "Unknown";

            MSRecognizer rec = new MSRecognizer((int) sapiVersion,
                    (int) posInEnum);

            currentDesc = new MSRecognizerModeDesc(posInEnum, rec, dispName
                    + ", SAPI" + sapiVersion + ", " + vendor, dispName, locale,
                    running, dictSup, null, (int) sapiVersion);
            runningRecs.put(new Long(sapiVersion * 1000 + posInEnum), rec);

            engineList.addElement(currentDesc);

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    private void addRecoProfile(String profile) {
        try {
            addSpeakerProfile(new SpeakerProfile(profile, profile, profile));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Rebuilds the speakerProfiles array after each addition, so it always matches vprofiles.
     */
    private void addSpeakerProfile(SpeakerProfile profile) {
        if (vprofiles == null)
            vprofiles = new Vector();
        vprofiles.addElement(profile);
        speakerProfiles = new SpeakerProfile[vprofiles.size()];
        vprofiles.copyInto(speakerProfiles);
    }

    /**
     * Handles an interim hypothesis. A waiting rejection thread is woken without clearing failed,
     * so it goes on to reject the pending result. The first hypothesis moves the state from
     * LISTENING to PROCESSING. Repeats of the same text and grammar send nothing.
     */
    private void hypoResult(String text, long gramID, long ruleID) {
        if (finalizing)
            return;
        if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
            return;
        try {
            if (pending) {
                synchronized (passObj) {
                    passObj.notifyAll();
                }
                pending = false;
            }

            // listening -> processing
            if (testEngineState(LISTENING)) {
                state &= ~LISTENING;
                state |= PROCESSING;
                notifyEngineListeners(RecognizerEvent.RECOGNIZER_PROCESSING);
            }

            if (!text.equals(currentText) || gramID != currentGramID) {
                currentText = text;
                currentGramID = gramID;
                // parseNow is false, so the hypothesis is only tokenised, not parsed against the
                // grammar.
                setCurrentResult(text, gramID, ruleID, false);
                currentResult.setResultState(Result.UNFINALIZED);
                notifyResultListeners(UPDATED, currentResult);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * Handles a final result. Clearing failed before notifying makes a waiting rejection thread
     * return without rejecting. If the text cannot be parsed against its grammar, delayed
     * rejection starts. Otherwise confidences and the event id are stored, the state goes back to
     * LISTENING and ACCEPTED is sent, followed by the 1300 listening event.
     */
    private void recoResult(String recText, long gramID, long ruleID,
            long eventID, long firstConf, long allConf) {
        if (finalizing)
            return;
        if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
            return;
        try {
            if (pending) {
                synchronized (passObj) {
                    failed = false;
                    passObj.notifyAll();
                }
                pending = false;
            }
            currentGramID = gramID;
            currentText = recText;
            setCurrentResult(recText, gramID, ruleID, true);
            // Invalid means the grammar was not found or the parser threw a GrammarException.
            if (!currentResValid) {
                failedRecoResult(gramID);
                return;
            }

            currentResult.setConfidences((int) firstConf, (int) allConf, 0);
            currentResult.setEventID(eventID);

            // processing -> listening
            state &= ~PROCESSING;
            state |= LISTENING;
            currentResult.setResultState(Result.ACCEPTED);
            notifyResultListeners(ACCEPTED, currentResult);
            notifyEngineListeners(1300);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * Reuses currentResult while it is UNFINALIZED, so hypotheses and the final text share one
     * object; otherwise a new CGResult is made and CREATED is sent after it is filled. Properties
     * are copied in from getRecognizerProperties each time. Returns false and leaves
     * currentResValid false when parsing fails.
     */
    private boolean setCurrentResult(String recText, long gramID, long ruleID,
            boolean parseNow) {
        try {
            currentResValid = false;
            boolean created = false;
            if (currentResult == null
                    || currentResult.getResultState() != Result.UNFINALIZED) {
                currentResult = new CGResult(this);
                created = true;
            }
            getRecognizerProperties();
            currentResult.setAudioAvailable(recProps.isResultAudioProvided());
            currentResult.setTrainingInfoAvailable(recProps
                    .isTrainingProvided());
            currentResult.setMaxAlts(recProps.getNumResultAlternatives());
            Grammar gram = getGrammar(gramID);
            currentResult.setGrammar(gram);
            // Dictation and spelling results are always valid, since they are tokenised and never
            // parsed.
            if (gramID == GID_DICTATION)
                currentResValid = true;
            // Returning here skips the CREATED notification, even for a result that was just
            // created.
            if (gram == null && parseNow)
                return false;
            // Rule grammar results are parsed only when final; the parser gets ruleID minus one
            // and supplies tokens, tags and the matched rule name.
            if (gramID != GID_DICTATION && parseNow) {
                RuleParser rp = new RuleParser(gram, currentResult);
                try {
                    rp.process(recText, ruleID - 1);

                } catch (GrammarException ge) {
                    return false;
                }
                currentResult.setTokens(rp.getTokens());
                currentResult.setTags(rp.getTags());
                currentResult.setRuleName(rp.getRuleName());
                currentResValid = true;
            } else {
                // Both callers set currentText to the incoming text first, so this tokenises the
                // text that just arrived.
                currentResult.setTokens(RuleParser.tokenize(currentText,
                        currentResult));
                currentResult.setTags(null);
                currentResult.setRuleName(null);
            }
            if (created)
                notifyResultListeners(CREATED, currentResult);
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        }
    }

    /**
     * Writes one alternative into the result that getAltText registered. Alternative 0 starts a
     * new array of numAlts slots, so with three alternatives the calls 0, 1 and 2 fill slots 0 to
     * 2. Later numbers fill the array already on the result. Confidences are stored per
     * alternative index.
     */
    private void altCallback(String text, long altNo, long base, long numAlts,
            long firstConf, long allConf) {
        if (finalizing)
            return;
        if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
            return;
        try {
            String[] alts = altResult.getAlts();
            if (altNo == 0)
                alts = new String[(int) numAlts];
            alts[(int) altNo] = text;
            altResult.setConfidences((int) firstConf, (int) allConf,
                    (int) altNo);
            altResult.setAlts(alts);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * Removes the grammar from the engine and from both maps; a missing map entry is printed, not
     * thrown.
     */
    private void removeRuleGrammar(MSRuleGrammar gram) {
        deleteRuleGrammar(recID, gram.getID());
        if (ruleGramNameMap.remove(gram.getName()) == null)
            System.out.println("failed to remove grammar " + gram.getName());
        if (ruleGramPosMap.remove(new Integer(gram.getID())) == null)
            System.out.println("failed to remove grammar " + gram.getID());
    }

    private void addRuleGrammar(int pos, MSRuleGrammar gram) {
        ruleGramPosMap.put(new Integer(pos), gram);
        ruleGramNameMap.put(gram.getName(), gram);
    }

    private MSRuleGrammar getRuleGrammar(int pos) {
        return (MSRuleGrammar) ruleGramPosMap.get(new Integer(pos));
    }

    public RuleGrammar getRuleGrammar(String name) throws EngineStateError {
        checkOnAllocatedState();
        if (name == null)
            return null;
        return (RuleGrammar) ruleGramNameMap.get(name);
    }

    private static void addLocalRecognizer(MSRecognizer rec) {
        localRecs.addElement(rec);
    }

    static MSRecognizer getLocalRecognizer(int pos) {
        return (MSRecognizer) localRecs.elementAt(pos);
    }

    private static void removeLocalRecognizer(MSRecognizer rec) {
        localRecs.removeElement(rec);
    }

    /**
     * Both dictation and spelling use GID_DICTATION; the spelling grammar wins while it exists and
     * is enabled. Other ids are looked up by position, so an unknown id gives null.
     */
    final Grammar getGrammar(long gramID) {
        Grammar gram;
        if (gramID == GID_DICTATION) {
            if (spellGram != null && spellGram.isEnabled())
                gram = spellGram;
            else
                gram = dictGram;
        } else
            gram = getRuleGrammar((int) gramID);
        return gram;
    }

    private void streamStarted() {
    }

    private void streamEnded() {
    }

    private void soundStarted() {
        if (finalizing)
            return;
        try {
            audioManager.notifyAudioListeners(RecognizerAudioEvent.SPEECH_STARTED, 0.0f);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    private void soundEnded() {
        if (finalizing)
            return;
        try {
            audioManager.notifyAudioListeners(RecognizerAudioEvent.SPEECH_STOPPED, 0.0f);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Scales the engine level by 0.01 before notifying audio listeners, so 50 becomes 0.5.
     */
    private void vuMeter(long level) {
        if (finalizing)
            return;
        try {
            audioManager.notifyAudioListeners(RecognizerAudioEvent.AUDIO_LEVEL, 0.01f * level);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /* Delayed rejection of results that could not be parsed */
    private java.lang.Thread failThread = null;

    /**
     * True while a rejection thread is waiting; it blocks a second thread from starting until
     * hypoResult or recoResult clears it.
     */
    private boolean pending = false;

    /**
     * Read by the rejection thread after its wait; only recoResult clears it, which cancels the
     * rejection.
     */
    boolean failed = false;

    /**
     * Monitor the rejection thread waits on and the event methods notify.
     */
    Object passObj = new Object();

    private boolean currentResValid = false;
    
    static {
    	// Quits the main event loop at JVM exit.
    	Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { shutdown(); } });
    	// Runs when the class loads, so the first use of the class waits up to four seconds for
    	// the main loop thread to start.
    	startSapi4MainLoop();
    }

    /**
     * Delays rejection of an unparseable result by up to 400 ms, so a following final result can
     * replace it. Nothing happens during teardown, without an UNFINALIZED result, or while a
     * rejection is already pending.
     */
    private void failedRecoResult(final long gramID) {
        if (finalizing)
            return;
        try {
            if (currentResult == null
                    || currentResult.getResultState() != Result.UNFINALIZED
                    || pending)
                return;

            pending = true;
            failed = true;
            failThread = new java.lang.Thread() {
                public void run() {
                    synchronized (passObj) {
                        try {
                            passObj.wait(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A recoResult during the wait set failed to false, so the result was taken
                    // and nothing is rejected.
                    if (!failed)
                        return;
                    // Otherwise the result is rejected against its grammar, and the state goes
                    // from PROCESSING to LISTENING as it does after an accepted result.
                    currentResult.setResultState(Result.REJECTED);
                    currentResult.setGrammar(getGrammar(gramID));
                    notifyResultListeners(REJECTED, currentResult);
                    state &= ~PROCESSING;
                    state |= LISTENING;
                    notifyEngineListeners(1300);
                }
            };
            failThread.start();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * The base class handles the generic events first. Recognizer listeners then also get the
     * recognizer-specific callback for their type, and type 1300 is ignored.
     */
    protected void notifyEngineListener(EngineListener listener, int type) {
        if (listener == null)
            return;
        super.notifyEngineListener(listener, type);

        if (!(listener instanceof RecognizerListener))
            return;

        RecognizerListener l = (RecognizerListener) listener;
        switch (type) {
        case RecognizerEvent.RECOGNIZER_SUSPENDED:

            l.recognizerSuspended(new RecognizerEvent(this, type, 0L, 0L, null));
            break;
        case 1300:
            // JSAPI 1.0 has no listening event
            break;
        case RecognizerEvent.CHANGES_COMMITTED:
            l.changesCommitted(new RecognizerEvent(this, type, 0L, 0L, null));
            break;
        case RecognizerEvent.FOCUS_GAINED:
            l.focusGained(new RecognizerEvent(this, type, 0L, 0L, null));
            break;
        case RecognizerEvent.FOCUS_LOST:
            l.focusLost(new RecognizerEvent(this, type, 0L, 0L, null));
            break;
        case RecognizerEvent.RECOGNIZER_PROCESSING:
            l.recognizerProcessing(new RecognizerEvent(this, type, 0L, 0L, null));
            break;
        }

    }

    /**
     * Holds the event queue lock while dispatching. With eventsInNewThread, each event gets its
     * own thread. Those threads serialize on notifyResultListenersNow, but starting them in order
     * does not fix the order in which they deliver.
     */
    final void notifyResultListeners(int type, final CGResult res) {
        Object q = getEventQueue();
        synchronized (q) {
            if (eventsInNewThread) {
                SpeechEventThread eventThread = new SpeechEventThread() {
                    public void run() {
                        notifyResultListenersNow(type, res);
                    }
                };
                // The eventsInNewThread test and the start both happen while q is held.
                eventThread.start();
            } else

                notifyResultListenersNow(type, res);
        }
    }

    /**
     * Notifies the recognizer listeners, then the result's listeners, then its grammar's
     * listeners. A listener on more than one list hears the event once per list. Any exception,
     * including a grammar that is not an MSGrammar, is printed and ends the delivery.
     */
    final synchronized void notifyResultListenersNow(int type, final CGResult res) {
        try {
        	
            Vector grls = null;
            Vector rls = null;
            if (res != null) {
                rls = res.getResultListeners();

                MSGrammar gram = (MSGrammar) res.getGrammar();
                if (gram != null)
                    grls = gram.getResultListeners();
            }

            if (listeners != null || rls != null || grls != null) {
                if (listeners != null) {

                    for (int i = 0; i < listeners.size(); i++) {

                        notifyResultListener(
                                (ResultListener) listeners.elementAt(i), type,
                                res);

                    }
                }

                if (rls != null) {

                    for (int i = 0; i < rls.size(); i++) {

                        notifyResultListener((ResultListener) rls.elementAt(i),
                                type, res);

                    }
                }
                if (grls != null) {
                    for (int i = 0; i < grls.size(); i++) {

                        notifyResultListener(
                                (ResultListener) grls.elementAt(i), type, res);

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * ACCEPTED and REJECTED each also send resultUpdated before the final event, so listeners see
     * the last state of the result first.
     */
    public void notifyResultListener(ResultListener l, int type,
            final CGResult res) {
        if (l == null)
            return;
        switch (type) {
        case CREATED:
            l.resultCreated(new ResultEvent(res,
                    ResultEvent.RESULT_CREATED));
            break;
        case REJECTED:
            l.resultUpdated(new ResultEvent(res,
                    ResultEvent.RESULT_UPDATED));
            l.resultRejected(new ResultEvent(res,
                    ResultEvent.RESULT_REJECTED));
            break;
        case ACCEPTED:
            l.resultUpdated(new ResultEvent(res,
                    ResultEvent.RESULT_UPDATED));
            l.resultAccepted(new ResultEvent(res,
                    ResultEvent.RESULT_ACCEPTED));
            break;
        case UPDATED:
            l.resultUpdated(new ResultEvent(res,
                    ResultEvent.RESULT_UPDATED));
            break;
        }
    }

    /**
     * For SAPI 4 with a listen thread already set, allocation is just marked finished. Otherwise a
     * thread is built that runs the native listen loop; when listen returns, 0 leads to
     * allocated() and any other value to deallocated(), and listenThread is cleared.
     */
    private void startListening() {

    	if (sapi4() && listenThread != null) {
            allocated();
            return;
        }
        listenThread = new java.lang.Thread() {
            public void run() {
                int ret = listen(recID);
                if (ret == 0) {

                    System.out.println("Error from listen loop");

                    allocated();
                } 
                else {
                	deallocated();
                }
                listenThread = null;
            }
        };
        // For SAPI 4 the thread is only assigned, never started; it is this non-null field that
        // sends a later SAPI 4 allocation down the short path above.
        if (!sapi4()) {
            listenThread.start();
        }
    }

	/**
	 * Starts the thread that runs the native main event loop; the caller waits at most 4000 ms.
	 * The thread notifies before it sets sapi4Listening and enters the loop, so the wait only
	 * confirms the thread has started.
	 */
	private static void startSapi4MainLoop() {
		final Object syncObj = new Object();
        java.lang.Thread listenThread = new java.lang.Thread() {
            public void run() {
            	synchronized(syncObj)
            	{
            		syncObj.notifyAll();
            	}
                sapi4Listening=true;
                enterMainEventLoop();
                sapi4Listening=false;
            }
        };
        
        synchronized(syncObj)
		{
			// Started while syncObj is held, so its notifyAll cannot come before this wait.
			listenThread.start();
			try {
				syncObj.wait(4000);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	/**
	 * True while enterMainEventLoop is running on the main loop thread.
	 */
	static boolean sapi4Listening=false;
	/**
	 * Calls already allocated or allocating are ignored. SAPI 5 initialises before listening
	 * starts and SAPI 4 after it. A nonzero init return resets the state to DEALLOCATED and throws
	 * EngineException.
	 */
	public void allocate() throws EngineException, EngineStateError {
		if (testEngineState(ALLOCATED) || testEngineState(ALLOCATING_RESOURCES))
			return;
		super.allocate();
		if (sapi5()) {

			if (init(recID, posInEnum) != 0) {
				state &= ~ALLOCATING_RESOURCES;
				state = DEALLOCATED;
				throw new EngineException(
						"Failed to initialize Recognizer");
			}

			// Tracks one more than the highest recID that has finished init.
			if (recID + 1 > nRecs)
				nRecs = recID + 1;
		}

		startListening();
		if (sapi4()) {

			if (init(recID, posInEnum) != 0) {
				state &= ~ALLOCATING_RESOURCES;
				state = DEALLOCATED;
				throw new EngineException(
						"Failed to initialize Recognizer");
			}

			if (recID + 1 > nRecs)
				nRecs = recID + 1;
		}
		
	}

    private void recoListening() {
    }

    private void recoInitialized() {
		super.allocated();
    }

    /**
     * Already deallocated or deallocating calls are ignored. Focus is released first, so grammars
     * are deactivated and input disabled before the base teardown. Still PROCESSING afterwards
     * leads to an EngineStateError.
     */
    public void deallocate() throws EngineException, EngineStateError {
        if (testEngineState(DEALLOCATED) ||testEngineState(DEALLOCATING_RESOURCES))
            return;
        try {
            releaseFocus();
            super.deallocate();
            if (testEngineState(PROCESSING))
                throw
                    new EngineStateError(
                            "Recognizer is still processing - call forceFinalize");
        } 
        catch (EngineException e) {
        	throw (e);}
        catch (EngineStateError ese) {
        	throw (ese);
        } 
        finally {
            // The finally block runs even when an exception above is thrown, so the native
            // recognizer is always quit; for non-SAPI 5 engines deallocated() is also called here.
            if (sapi5()) {
                quit(recID);
            }
            else {
                quit(recID);
                deallocated();
            }
        }
    }

    /**
     * Input is disabled before the base class records the pause.
     */
    public void pause() throws EngineStateError {
        disable(recID);
        super.pause();
    }

    /**
     * Throws when deallocated; otherwise resumes and re-enables the native recognizer, then moves
     * the state from SUSPENDED to LISTENING and sends the 1300 listening event.
     */
    public void resume() throws AudioException, EngineStateError {
        if (testEngineState(DEALLOCATED))
            throw
                new EngineStateError(
                        "Attempt to resume when deallocated");
        resume(recID);
        enable(recID);
        super.resume();
        // suspended -> listening
        state &= ~SUSPENDED;
        state |= LISTENING;
        notifyEngineListeners(1300);
    }

    public boolean legalState(long state) {
        if (!super.legalState(state))
            return false;
        if ((state & LISTENING & PROCESSING) != 0
                || (state & LISTENING & SUSPENDED) != 0
                || (state & PROCESSING & SUSPENDED) != 0
                || (state & FOCUS_ON & FOCUS_OFF) != 0)
            return false;
        return true;
    }

    public void addResultListener(ResultListener listener) {
        if (listeners == null)
            listeners = new java.util.Vector();
        listeners.addElement(listener);
    }

    /**
     * Two passes over the grammars. The first sets modalActive if any enabled grammar, rule,
     * dictation or spelling, is RECOGNIZER_MODAL. The second activates enabled grammars that are
     * GLOBAL, or RECOGNIZER_MODAL when evenDynamic is true, or RECOGNIZER_FOCUS when evenDynamic
     * is true and no modal grammar is enabled. Example: with evenDynamic true, an enabled modal
     * grammar A and a focus grammar B, only A is activated.
     */
    final synchronized void setGrammarActivations(boolean evenDynamic) {
        boolean modalActive = false;
        for (java.util.Enumeration keys = ruleGramNameMap.keys(); keys
                .hasMoreElements();) {
            MSRuleGrammar g = (MSRuleGrammar) ruleGramNameMap.get(keys
                    .nextElement());
            if (g != null && g.getActivationMode() == Grammar.RECOGNIZER_MODAL
                    && g.isEnabled())
                modalActive = true;
        }
        if (dictGram != null && dictGram.getActivationMode() == Grammar.RECOGNIZER_MODAL
                && dictGram.isEnabled())
            modalActive = true;
        if (spellGram != null && spellGram.getActivationMode() == Grammar.RECOGNIZER_MODAL
                && spellGram.isEnabled())
            modalActive = true;

        for (java.util.Enumeration keys = ruleGramNameMap.keys(); keys
                .hasMoreElements();) {
            MSRuleGrammar g = (MSRuleGrammar) ruleGramNameMap.get(keys
                    .nextElement());
            if (g == null)
                continue;
            if (g.isEnabled()) {
                if ((g.getActivationMode() == Grammar.GLOBAL)
                        || (g.getActivationMode() == Grammar.RECOGNIZER_MODAL && evenDynamic)
                        || (g.getActivationMode() == Grammar.RECOGNIZER_FOCUS
                                && evenDynamic && !modalActive)) {
                    g.setActive(true);
                    enableGrammar(recID, g.getID());
                }
            } else {
                // A disabled rule grammar is always deactivated, both in Java and in the engine.
                g.setActive(false);
                disableGrammar(recID, g.getID());
            }
        }
        // Dictation and spelling use the same test, but any failure to pass it disables them in
        // the engine.
        if (dictGram != null) {
            if (dictGram.isEnabled()
                    && ((dictGram.getActivationMode() == Grammar.GLOBAL)
                        || (dictGram.getActivationMode() == Grammar.RECOGNIZER_MODAL && evenDynamic)
                        || (dictGram.getActivationMode() == Grammar.RECOGNIZER_FOCUS
                                && evenDynamic && !modalActive))) {

                dictGram.setActive(true);
                enableDict(recID);
            } else {
                dictGram.setActive(false);
                disableDict(recID);
            }
        }
        if (spellGram != null) {
            if (spellGram.isEnabled()
                    && ((spellGram.getActivationMode() == Grammar.GLOBAL)
                        || (spellGram.getActivationMode() == Grammar.RECOGNIZER_MODAL && evenDynamic)
                        || (spellGram.getActivationMode() == Grammar.RECOGNIZER_FOCUS
                                && evenDynamic && !modalActive))) {

                spellGram.setActive(true);
                enableSpelling(recID);
            } else {
                spellGram.setActive(false);
                disableSpelling(recID);
            }
        }
    }

    /**
     * SAPI 4 reloads the grammar's whole SAPI 4 text; SAPI 5 commits the rules already added in
     * the engine. 0 means success.
     */
    final synchronized int commitGrammar(MSRuleGrammar gram) {
        if (sapi4())
            return loadGrammarFromString(gram.getID(), gram
                    .getSAPI4GramString());
        else
            return commitGrammar(recID, gram.getID());
    }

    /**
     * Clears each changed grammar in Java and in the engine, drops grammars marked for deletion,
     * and rebuilds the rest through applyRules. It then suspends unless already suspended, and
     * commits on a background thread. That thread then reapplies activations (dynamic ones only
     * when focus is held), sends CHANGES_COMMITTED and resumes.
     */
    public void commitChanges() throws GrammarException, EngineStateError {
        checkOnAllocatedState();
        java.util.Enumeration keys = ruleGramNameMap.keys();

        while (keys.hasMoreElements()) {
            MSRuleGrammar gram = (MSRuleGrammar) ruleGramNameMap.get(keys
                    .nextElement());
            if (gram.hasChanged()) {
                gram.clearAllRules();
                clearGrammar(recID, gram.getID());
                if (gram.markedForDeletion()) {
                    removeRuleGrammar(gram);
                    continue;
                }
                gram.applyRules();
            }
        }

        // A commit failure is printed and stops the loop, so later grammars stay uncommitted, yet
        // the finally block still reactivates and resumes. The thread gives up if deallocation
        // starts at any of its checks.
        java.lang.Thread comTh = new java.lang.Thread() {
            public void run() {

                try {
                    if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
                        return;
                    for (java.util.Enumeration keys = ruleGramNameMap.keys(); keys
                            .hasMoreElements();) {
                        MSRuleGrammar gram = (MSRuleGrammar) ruleGramNameMap
                                .get(keys.nextElement());
                        if (gram.hasChanged()) {
                            if (gram.markedForDeletion())
                                continue;
                            int ret = commitGrammar(gram);
                            if (ret != 0)
                                throw new RuntimeException(
                                        "Failed to commit grammar "
                                                + gram.getName());
                            gram.grammarCommitted();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
                        return;
                    setGrammarActivations(testEngineState(FOCUS_ON));
                    notifyEngineListeners(RecognizerEvent.CHANGES_COMMITTED);
                    if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
                        return;
                    try {
                        MSRecognizer.this.resume(); // not Thread.resume()
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        // Also checked after the grammar rebuild above, so deallocation during it skips the
        // suspend and commit.
        if (testEngineState(DEALLOCATED) || testEngineState(DEALLOCATING_RESOURCES))
            return;

        if (!testEngineState(SUSPENDED)) {
            // suspend here to allow time for changes to be committed
            suspend();
        }

        comTh.start();
    }

    /**
     * Only marks the grammar; commitChanges removes it from the engine and both maps.
     */
    public void deleteRuleGrammar(RuleGrammar grammar) throws IllegalArgumentException,
            EngineStateError {
        checkOnAllocatedState();
        ((MSRuleGrammar) grammar).markForDeletion(true);
    }

    /**
     * Input is disabled before the native finalize and is not re-enabled here. A result still
     * UNFINALIZED afterwards is accepted as it stands, and the state goes back to LISTENING.
     */
    public void forceFinalize(boolean flush) throws EngineStateError {
        checkOnAllocatedState();
        int iflush = 0;
        if (flush)
            iflush = 1;
        disable(recID);
        forceFinalize(recID, iflush);
        if (currentResult != null
                && currentResult.getResultState() == Result.UNFINALIZED) {
            currentResult.setResultState(Result.ACCEPTED);
            notifyResultListeners(ACCEPTED, currentResult);
            state &= ~PROCESSING;
            state |= LISTENING;
            notifyEngineListeners(1300);
        }
    }

    /**
     * Returns null if the descriptor says dictation is unsupported, or for any name other than
     * null, dictation or spelling. Each of the two grammars is created on first request and then
     * reused.
     */
    public DictationGrammar getDictationGrammar(String name) throws
            EngineStateError {
        checkOnAllocatedState();
        if (!((RecognizerModeDesc) desc).isDictationGrammarSupported())
            return null;
        if (name == null || name.equals("dictation")) {
            if (dictGram == null)
                dictGram = new MSDictationGrammar("dictation", this);
            return dictGram;
        } else if (name.equals("spelling")) {
            if (spellGram == null)
                spellGram = new MSDictationGrammar("spelling", this);
            return spellGram;
        } else
            return null;
    }

    public RecognizerProperties getRecognizerProperties() {
        if (recProps == null)
            recProps = new MSRecognizerProperties(this);
        return recProps;
    }

    /**
     * A new manager object on every call.
     */
    public javax.speech.recognition.SpeakerManager getSpeakerManager() {
        return new MSSpeakerManager(this);
    }

    /**
     * Grammars come out in hash table order, not in order of creation.
     */
    public javax.speech.recognition.RuleGrammar[] listRuleGrammars()
            throws EngineStateError {
        checkOnAllocatedState();
        javax.speech.recognition.RuleGrammar[] grams = new javax.speech.recognition.RuleGrammar[ruleGramPosMap
                .size()];
        java.util.Enumeration keys = ruleGramPosMap.keys();
        int pos = 0;
        while (keys.hasMoreElements())
            grams[pos++] = (MSRuleGrammar) ruleGramPosMap.get(keys
                    .nextElement());
        return grams;
    }

    /**
     * A trailing newline is added so a // comment on the last line is still removed. CR becomes
     * LF, so CRLF ends up as two newlines. Line comments are stripped before block comments, then
     * whitespace is tidied.
     */
    private String cleanUpGrammar(String text) {
        if (!text.endsWith("\n"))
            text += "\n";
        text = Utils.replace(text, "\r", "\n");
        text = Utils.replaceStringBetween(text, "//", "\n", "");
        text = Utils.replaceStringBetween(text, "/*", "*/", "");
        text = Utils.cleanUpWhiteSpace(text);
        return text;
    }

    /**
     * Up to the first 40 characters, shown in GrammarException messages.
     */
    private String context(String s) {
        return s.substring(0, Math.min(s.length(), 40));
    }

    private void error(String s, String gram) throws GrammarException {
        throw
            new GrammarException(s + " near " + context(gram));
    }

    public RuleGrammar loadJSGF(java.io.Reader reader)
            throws GrammarException, java.io.IOException, EngineStateError {
        return loadJSGF(reader, null, false, false, null);
    }

    public RuleGrammar loadJSGF(URL context, String gramName)
            throws GrammarException, java.net.MalformedURLException,
            java.io.IOException, EngineStateError {

        return loadJSGF(context, gramName, true, false, null);
    }

    /**
     * Statements are split on semicolons. The first must start with #JSGF and the second must be
     * grammar followed by the name, which is everything after the first seven characters. An
     * existing grammar of that name is emptied and reused, otherwise a new one is made. The rest
     * are imports or rule definitions.
     */
    public RuleGrammar loadJSGF(java.io.Reader r, URL context,
            boolean loadIncludes, boolean reloadIncludes, Vector loadedGrammars)
            throws GrammarException, java.io.IOException, EngineStateError {

        checkOnAllocatedState();
        int read;
        char buf[] = new char[1000];
        StringBuffer grammarBuf = new StringBuffer();

        // Reads the whole reader into memory in chunks of up to 1000 characters before parsing.
        while ((read = r.read(buf, 0, 1000)) > 0) {
            grammarBuf.append(buf, 0, read);
        }
        String grammar = grammarBuf.toString();
        grammar = cleanUpGrammar(grammar);
        String[] statements = Utils.split(";", grammar);
        String line = Utils.trim(statements[0]);
        if (!line.startsWith("#JSGF"))
            error("File must start with line #JSGF...", grammar);
        line = Utils.trim(statements[1]);
        if (!line.startsWith("grammar"))
            error("Grammar name not defined", grammar);
        String name = Utils.trim(line.substring(7));

        RuleGrammar gram = getRuleGrammar(name);
        if (gram != null) {
            ((MSRuleGrammar) gram).deleteAllRules();
        } else
            gram = newRuleGrammar(name);
        java.util.Vector nulls = new java.util.Vector();
        java.util.Vector voids = new java.util.Vector();
        JSGFParser p = new JSGFParser(gram);
        for (int i = 2; i < statements.length; i++) {
            line = Utils.trim(statements[i]);
            if (line == null || line.equals("") || line.equals(" "))
                continue;
            if (line.startsWith("import")) {
                // Everything after the word import is taken as the imported rule name. With
                // loadIncludes, its grammar is loaded recursively from the same context if not
                // present, or always with reloadIncludes, and linked to this grammar.
                RuleName rn = new RuleName(Utils.trim(line.substring(6)));
                gram.addImport(rn);
                if (loadIncludes) {
                    String n = rn.getFullGrammarName();
                    if (getRuleGrammar(n) == null || reloadIncludes) {
                        RuleGrammar irg = loadJSGF(context, n, loadIncludes,
                                reloadIncludes, loadedGrammars);
                        if (loadedGrammars != null)
                            loadedGrammars.addElement(irg);
                        ((MSRuleGrammar) gram).addImportedGrammar(irg);
                    }
                }
            } else {
                p.parseTopRule(line, nulls, voids);
                Rule top = p.getTopRule();
                String topName = p.getName();

                // A rule name whose body is NULL or VOID is kept in exactly one of the two lists,
                // and a later redefinition moves it across; the parser receives both lists for
                // each rule.
                if (RuleName.NULL.equals(top)) {
                    if (!nulls.contains(topName))
                        nulls.add(topName);
                    voids.remove(topName);
                } else if (RuleName.VOID.equals(top)) {
                    if (!voids.contains(topName))
                        voids.add(topName);
                    nulls.remove(topName);
                }
                gram.setRule(topName, top, p.isPublic());
            }
        }

        return gram;
    }

    /**
     * The grammar name maps to a path, so a.b.digits becomes a/b/digits.gram, resolved against
     * context. A malformed URL falls back to a system resource by grammar name, and an open
     * failure to a system resource by path. If none is found an IOException is thrown. The reader
     * is closed even when parsing fails.
     */
    public RuleGrammar loadJSGF(URL context, String gramName,
            boolean loadIncludes, boolean reloadIncludes, Vector loadedGrammars)
            throws EngineStateError, GrammarException,
            java.net.MalformedURLException, java.io.IOException {
        checkOnAllocatedState();
        java.net.URL url;
        java.io.InputStreamReader isr;
        String path = Utils.replace(gramName, ".", "/") + ".gram";

        try {
            url = new java.net.URL(context, path);
        } catch (java.net.MalformedURLException mue) {
            mue.printStackTrace(System.err);
            url = ClassLoader.getSystemResource(gramName);
        }
        try {
            isr = new java.io.InputStreamReader(url.openStream());
        } catch (java.io.IOException ie) {
            url = ClassLoader.getSystemResource(path);
            if (url == null)
                throw
                    new java.io.IOException(
                            "Can't locate the grammar "
                                    + gramName
                                    + " via the url "
                                    + context
                                    + " or the system class path."
                                    + " The grammar must be in a file with suffix \".gram\" in a directory structure mapping it's full name.");
            isr = new java.io.InputStreamReader(url.openStream());
        }
        RuleGrammar rg;
        try {
            rg = loadJSGF(isr, context, loadIncludes, reloadIncludes,
                    loadedGrammars);
        } finally {
            isr.close();
        }
        return rg;
    }

    public EngineProperties getEngineProperties() {
        return getRecognizerProperties();
    }

    /**
     * Names must be unique; the native grammar id becomes the key in the position map.
     */
    public RuleGrammar newRuleGrammar(String name) throws
            IllegalArgumentException, EngineStateError {
        checkOnAllocatedState();
        if (getRuleGrammar(name) != null)
            throw
                new IllegalArgumentException("A grammar named "
                        + name + " already exists");
        int gramID = addGrammar(recID);
        MSRuleGrammar rg = new MSRuleGrammar(name, gramID, this);

        addRuleGrammar(gramID, rg);
        return rg;
    }

    public void removeResultListener(ResultListener listener) {
        if (listeners == null)
            return;
        listeners.removeElement(listener);
    }

    public int getPosInEnum() {
        return posInEnum;
    }

    /**
     * Returns before the allocation check when focus is already off. run() is called directly, so
     * the work happens on the caller's thread: only GLOBAL grammars stay eligible, focus goes off,
     * input is disabled and FOCUS_LOST is sent.
     */
    public void releaseFocus() throws EngineStateError {
        if ((state & FOCUS_OFF) != 0)
            return;//do nothing if focus is already released
        checkOnAllocatedState();
        java.lang.Thread tmpTh = new java.lang.Thread() {
            public void run() {
                setGrammarActivations(false);
                state &= ~FOCUS_ON;
                state |= FOCUS_OFF;
                disable(recID);
                notifyEngineListeners(RecognizerEvent.FOCUS_LOST);
            }
        };
        tmpTh.run();
    }

    /**
     * Runs on the caller's thread through run(). If another local recognizer holds FOCUS_ON it
     * returns quietly with no event; otherwise dynamic grammars are activated, focus goes on,
     * input is enabled and FOCUS_GAINED is sent.
     */
    public void requestFocus() throws EngineStateError {
        checkOnAllocatedState();
        java.lang.Thread tmpTh = new java.lang.Thread() {
            public void run() {
                boolean recAvailable = true;
                MSRecognizer rec;
                // focus is only taken if no other local recognizer holds it
                for (int i = 0; i < localRecs.size(); i++) {
                    rec = getLocalRecognizer(i);
                    if (!MSRecognizer.this.equals(rec))
                        if (rec.testEngineState(FOCUS_ON))
                            recAvailable = false;
                }

                if (!recAvailable) return;
                setGrammarActivations(true);
                state &= ~FOCUS_OFF;
                state |= FOCUS_ON;
                enable(recID);
                notifyEngineListeners(RecognizerEvent.FOCUS_GAINED);
            }
        };
        tmpTh.run();
    }

    /**
     * Clears LISTENING and PROCESSING, sets SUSPENDED and notifies listeners before the native
     * pause is called.
     */
    public void suspend() throws EngineStateError {
        checkOnAllocatedState();
        state &= ~LISTENING;
        state &= ~PROCESSING;
        state |= SUSPENDED;
        notifyEngineListeners(RecognizerEvent.RECOGNIZER_SUSPENDED);
        pause(recID);
    }

    public Grammar readVendorGrammar(java.io.InputStream input) {
        return null;
    }

    public Result readVendorResult(java.io.InputStream output) {
        return null;
    }

    public void writeVendorGrammar(java.io.OutputStream output,
            Grammar grammar) {

    }

    public void writeVendorResult(java.io.OutputStream output, Result result) {

    }
}
