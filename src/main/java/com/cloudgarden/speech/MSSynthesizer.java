/*
 * Implements the Java Speech synthesizer interface on native SAPI 4 and SAPI 5 calls, picking the
 * native routine by this engine's sapiVersion on each call. Spoken items go into a queue whose
 * head is sent to the native layer. Native callbacks for stream start and end, words, bookmarks,
 * visemes and mouth shapes become speakable events for the engine-wide listeners and the item's
 * own listener, and stream end moves the queue on. Allocation calls the native allocate, then
 * synthInitialized starts a thread for the native listening loop, and listenCallback picks a voice
 * and marks the engine allocated. A static initializer starts the SAPI4 main event loop on its own
 * thread and registers a shutdown hook to quit it, while voice enumeration fills a shared static
 * engine list through addSynthVoice callbacks.
 */
package com.cloudgarden.speech;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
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
import javax.speech.Word;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerEvent;
import javax.speech.synthesis.SynthesizerListener;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.SynthesizerQueueItem;
import javax.speech.synthesis.Voice;

/**
 * A JavaSpeech implementation of the Microsoft Speech synthesis SDK,
 * giving access to SAPI version 4 and SAPI version 5 voices.
 * @see #setVoice
 * @see MSSynthesizerProperties
 */
class MSSynthesizer
	extends MSEngine implements Synthesizer
{
	/**
	 * When false, getSynthesizers skips SAPI4 enumeration and lists only SAPI5 voices.
	 */
	private static boolean includeSAPI4 = true;
	
	//these represent end of utterance bookmarks
	private long EOL_MARKER = 1;
	private long EOL_MARKER2 = 3;
	/**
	 * Numbered bookmark placed in SAPI4 cancel items; markerReached treats reaching it as the end
	 * of the current item.
	 */
	private long CANCEL_MARKER = 2;
	
	/**
	 * SAPI version being enumerated, set by getSynthesizers before each native enumeration and
	 * read by addSynthVoice to tag mode names and voices.
	 */
	private static int currentSapiVer;
	/**
	 * Cleared by the main-loop thread when it decides SAPI4 is missing; getSynthesizers then
	 * creates no mainSyn and skips SAPI4.
	 */
	static boolean sapi4Installed = true; 
	
	/**
	 * Head element is the item being spoken; most reads and changes hold the queue's own lock, and
	 * streamEnded removes the head only after the native layer reports the stream finished.
	 */
	private Vector queue = new Vector();
	private Vector voices = new Vector();
	
	/**
	 * Runs startListening; synthInitialized creates it only when null, so it must be reset to null
	 * for a new allocation session to get a new thread.
	 */
	private Thread ttsThread;
	/**
	 * Native instance index returned by create(); every native wrapper passes it so the DLL can
	 * address this synthesizer.
	 */
	int synID = -1;
	/**
	 * Item whose text and source the event callbacks use; when null every callback drops its
	 * event, and speakNextItem clears it once the queue is empty.
	 */
	private  SynthesizerQueueItem currentItem;
		
	//for speakable event stuff
	private Vector listeners;
	/**
	 * Number of upcoming stream-end callbacks to swallow without advancing the queue. A cancel
	 * that replaces a speaking head adds one, so the interrupted stream's end does not also remove
	 * the cancel item.
	 */
	private int ignoreNext;
	
	private int posInEnum = -1;
	/**
	 * Static and shared by all instances; getSynthesizers resets it and addSynthVoice appends a
	 * mode descriptor for each new vendor and SAPI version pair.
	 */
	private static EngineList engineList = null;
	/**
	 * Maps a mode descriptor marked running to its synthesizer so createEngine can reuse it; the
	 * deallocation thread removes the entry.
	 */
	private static Hashtable runningSyns = new Hashtable();
	private static Hashtable synths = new Hashtable();
	private SynthesizerModeDesc desc;
	//name of the file wav output is written to
	private String outputFile = "NONE";
	private boolean allocated = false;
	
////////////////////////////////////////////////////////////////////
//dll routines to access sapi
////////////////////////////////////////////////////////////////////

//static helper functions
        public static native long getRegDate();
        
        public static native String getVersionNumber();
	
/**
 * Natives ending in 4 drive SAPI4 and those ending in 5 drive SAPI5; the wrappers further down
 * choose between them with sapi4().
 */
private native long msSpeak4(int synID, String text,
	boolean isText, boolean purge, boolean speakPunc, int length);
private native int create4();
private native int nallocate4(int synID, long wnd);
private native void ndeallocate4(int synID);
private native void npause4(int synID);
private native void nresume4(int synID);
private native void listen4(int synID);
private native void quit4(int synID);
private native void getVoices4(int synID);
private native void setVoice4(int synID, String name, String age, String gender, String vendor);
private native void setVoiceByID4(int synID, long voiceID);
private native int setRate4(int synID, int rate);
private native int setPitch4(int synID, int pitch);
private native void setVolume4(int synID, int volume);
private native int getRate4(int synID);
private native int getPitch4(int synID);
private native int getVolume4(int synID);
private native long setOutputFile4(int synID, String name, int freq, int bits);
private native long closeOutputFile4(int synID);
private native long setOutputStream4(int synID, int set);
private native long readFromStream4(int synID, byte b[], int len);
private native long getAudioFormat4(int synID);
private native long setAudioFormat4(int synID, int sampleRate, int bits, int chans);
private native int displayUI4(int synID, int wndLong);
private native int uiAvailable4(int synID, int wndLong);
private native int addWordToLexicon4(int synID, String word, String pron, int partOfSpeech);
private native int addIPAWordToLexicon4(int synID, String word, String pron, int partOfSpeech);
private native int removeWordFromLexicon4(int synID, String word, int partOfSpeech);
private native int getWordFromLexicon4(int synID, String word, int partOfSpeech);
public native int getSynthesizers4(int synID);
private native long msSpeak5(int synID, String text,
	boolean isText, boolean purge, boolean speakPunc, int length);
private native int create5();
private native int nallocate5(int synID, long wnd);
private native void ndeallocate5(int synID);
private native void npause5(int synID);
private native void nresume5(int synID);
private native void listen5(int synID);
private native void quit5(int synID);
private native void getVoices5(int synID);
private native void setVoice5(int synID, String name, String age, String gender, String vendor);
private native void setVoiceByID5(int synID, long voiceID);
private native void setRate5(int synID, int rate);
private native void setVolume5(int synID, int volume);
private native int getRate5(int synID);
private native int getVolume5(int synID);
private native long setOutputFile5(int synID, String name, int freq, int bits);
private native long closeOutputFile5(int synID);
private native long setOutputStream5(int synID, int set);
private native long readFromStream5(int synID, byte b[], int len);
private native long getAudioFormat5(int synID);
private native long setAudioFormat5(int synID, int sampleRate, int bits, int chans);
private native int displayUI5(int synID, int wndLong);
private native int uiAvailable5(int synID, int wndLong);
private native int addWordToLexicon5(int synID, String word, String pron, int partOfSpeech);
private native int getWordFromLexicon5(int synID, String word, int partOfSpeech);
private native int removeWordFromLexicon5(int synID, String word, int partOfSpeech);
public native int getSynthesizers5();

/**
 * Called on its own thread by startSapi4MainLoop, which treats a result of 619 as SAPI4 being
 * absent.
 */
static native int enterMainEventLoop();

private static native int quitMainEventLoop();




//////////////////////////////////////////////////////////////////
//functions to access sapi 4 and 5 functions from dll metafunctions
/////////////////////////////////////////////////////////////////


public MSSynthesizer(EngineModeDesc desc) {
	// Defaults to SAPI4 unless an MSSynthesizerModeDesc names another version; this must be set
	// before create() because create() dispatches on it.
	sapiVersion = 4;
	props = new MSSynthesizerProperties(this);
	state = DEALLOCATED | QUEUE_EMPTY;
	if(desc == null)
		desc = new SynthesizerModeDesc();
	this.desc = (SynthesizerModeDesc)desc;
	if(desc instanceof MSSynthesizerModeDesc) {
		MSSynthesizerModeDesc mdesc =
			(MSSynthesizerModeDesc)desc;
		sapiVersion = mdesc.getSapiVersion();
	}
	synID = create();
	// nSyns tracks the highest id handed out plus one; the SAPI4 main-loop thread enters the loop
	// only when it is above zero.
	if(synID+1 > nSyns)
		nSyns = synID+1;
}

////////////////////////////////////////////////////////////
//keeps a count of synthesizers and controls the main event loop
/////////////////////////////////////////////////////////////

static {
	//quit the main event loop before the program exits
	Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { shutdown(); } });
	
	//start the main sapi4 event loop
	//must be done in secondary thread
	MSSynthesizer.startSapi4MainLoop();
}
/**
 * Count read by the main-loop thread; zero there makes it mark SAPI4 as not installed.
 */
private static int nSyns = 0;

/**
 * stop the main event loop if this is the main synthesizer
 */
public void finalize() {
        try {
		// Only the shared enumeration synthesizer owns the main event loop, so only its
		// finalization quits it.
		if(equals(mainSyn)) {
		  quitMainEventLoop();
		}
	}
	catch(Exception e) {
		e.printStackTrace();
	}
}

/**
 * shut down the main event loop if a main synthesizer exists
 */
public static void shutdown() {
	// Run from the shutdown hook; the loop is quit only when getSynthesizers created mainSyn.
	if(mainSyn != null)
		quitMainEventLoop();
}

/**
 * Created lazily by getSynthesizers to run SAPI4 enumeration; its presence tells shutdown and
 * finalize that the main loop should be quit.
 */
private static MSSynthesizer mainSyn = null;
/**
 * Starts the loop thread and waits at most 4000 ms on syncObj. The thread notifies only when it
 * finds SAPI4 missing, so on a working install the caller waits out the full timeout while the
 * loop keeps running.
 */
private static void startSapi4MainLoop() {
	final Object syncObj = new Object();
	final Thread listenThread = new Thread() {
		public void run() {
			try {			
				if(nSyns > 0) {
					int res = enterMainEventLoop();
					// Both failure paths notify the waiting initializer before clearing
					// sapi4Installed and ending the thread.
					if(res == 619) {
						//SAPI4 is missing!
						synchronized(syncObj) {
							syncObj.notify();
						}
						sapi4Installed = false;
						return;
					}
				}
				else {
					//SAPI4 is missing!
					synchronized(syncObj) {
						syncObj.notify();
					}
					sapi4Installed = false;
					return;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				// Any exception escaping the native loop ends the whole JVM.
				System.exit(0);
			}
		}
	};
	listenThread.start();
	synchronized(syncObj) {
		try {
			syncObj.wait(4000);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}



/////////////////////////////////////////////////////////////
//Routines to call native functions
/////////////////////////////////////////////////////////////
private long msSpeak(int id, String text,
	boolean isText, boolean purge, boolean speakPunc, int length) {
	// Each wrapper from here on forwards to the SAPI4 or SAPI5 native according to sapi4(), so
	// sapiVersion has to be final before they are used.
	if(sapi4())
		return msSpeak4(id,text,isText,purge,speakPunc,length);
	else
		return msSpeak5(id,text,isText,purge,speakPunc,length);
}
private int create() {
	if(sapi4())
		return create4();
	else
		return create5();
}
private int nallocate(long wnd) {
	if(sapi4())
		return nallocate4(synID, wnd);
	else
		return nallocate5(synID, wnd);
}
private void ndeallocate(int synID) {
	if(sapi4())
		ndeallocate4(synID);
	else
		ndeallocate5(synID);
}
private void npause(int synID) {
	if(sapi4())
		npause4(synID);
	else
		npause5(synID);
}
private void nresume(int synID) {
	if(sapi4())
		nresume4(synID);
	else
		nresume5(synID);
}
private void listen(int synID) {
	if(sapi4())
		listen4(synID);
	else
		listen5(synID);
}
final void quit(int synID) {
	if(sapi4())
		quit4(synID);
	else
		quit5(synID);
}
private void getVoices(int synID) {
	if(sapi4())
		getVoices4(synID);
	else
		getVoices5(synID);
}
private void setVoiceByID(int synID, long voiceID) {
	if(sapi4())
		setVoiceByID4(synID, voiceID);
	else
		setVoiceByID5(synID, voiceID);
}
public boolean setRate(float rate) {
	if(sapi4())
		return 0 == setRate4(synID, (int)rate);
	else {
		// SAPI5 takes -10..10, so the rate is offset by 200, divided by 15 and clamped. Example:
		// 350 gives 10, 170 gives -2, 50 gives -10 after clamping; int truncation makes 210 give
		// 0.
		int crate = (int)((rate-200f)/15f);
		if(crate < -10)
			crate = -10;
		if(crate > 10)
			crate = 10;
		setRate5(synID, crate);
		return true;
	}
}
public float getRate() {
	if(sapi4())
		return getRate4(synID);
	else {
		int rate = getRate5(synID);
		// Inverse of setRate's SAPI5 mapping: native 10 reads back as 350 and 0 as 200, so a rate
		// of 210 set earlier reads back as 200.
		rate = rate*15 + 200;
		return rate;
	}
}
public boolean setPitch(float pitch) {
	if(sapi4())
		return 0 == setPitch4(synID, (int)pitch);
	else {
	    // SAPI5 pitch is not changed here; the call reports failure and getPitch returns -1.
	    return false;
	}
}
public float getPitch() {
	if(sapi4())
		return getPitch4(synID);
	else
		return -1f;
}
public void setVolume(float volume) {
	// Scales 0..1 to a truncated 0..100 native level, e.g. 0.755 becomes 75, which getVolume reads
	// back as 0.75.
	int cvol = (int)(volume*100);
	if(sapi4())
		setVolume4(synID, cvol);
	else
		setVolume5(synID, cvol);
}
public float getVolume() {
	int vol;
	if(sapi4())
		vol = getVolume4(synID);
	else
		vol = getVolume5(synID);
	return vol*.01f;
}
private long setOutputFile(int synID, String name, int freq, int bits) {
	if(sapi4())
		return setOutputFile4(synID, name, freq, bits);
	else
		return setOutputFile5(synID, name, freq, bits);
}

private long closeOutput(int synID) {
	if(sapi4())
		return closeOutputFile4(synID);
	else
		return closeOutputFile5(synID);
}

private long setOutputStream(int synID, int set) {
	if(sapi4())
		return setOutputStream4(synID, set);
	else
		return setOutputStream5(synID, set);
}

private long readFromStream(int synID, byte b[], int len) {
	if(sapi4())
		return readFromStream4(synID, b, len);
	else
		return readFromStream5(synID, b, len);
}

private int displayUI(int synID, int wndLong) {
	if(sapi4())
		return displayUI4(synID, wndLong);
	else
		return displayUI5(synID, wndLong);
}
private int uiAvailable(int synID, int wndLong) {
	if(sapi4())
		return uiAvailable4(synID, wndLong);
	else
		return uiAvailable5(synID, wndLong);
}

private Vector words;
private String wordToGet;
/** 
 * get all words in the lexicon with a given spelling
 * @param word - word to find
 * @return the matching words, or <code>null</code> if the synthesizer is not allocated
 */
public synchronized Word[] getWords(String word) {
	// Returns null rather than throwing when not allocated.
	if(!testEngineState(ALLOCATED))
		return null;
	// words and wordToGet are set before the native lookup because the native side reports each
	// match through addWordPron, which appends to words; the array is built only after the call
	// returns.
	words = new Vector();
	wordToGet = word;
	if(word == null) word = "";
	if(sapi4())
		getWordFromLexicon4(synID, word,0);
	else
		getWordFromLexicon5(synID, word,0);
	Word awords[] = new Word[words.size()];
	words.copyInto(awords);
	return awords;
}


private void addWordPron(String spelling, String pron, long flags, long structPtr) {
	// The spelling serves as both written and spoken form, with the single reported pronunciation.
	words.add(Utils.newWord(spelling, spelling, new String[] { pron }, flags));
}

private int addWordToLexicon(int synID, String word, String pronunciation, int partOfSpeech) {
	if(sapi4()) {
		// SAPI4 first tries the pronunciation as IPA and, if that returns nonzero, retries it as a
		// plain pronunciation, returning the second result.
		int res = addIPAWordToLexicon4(synID, word, pronunciation, partOfSpeech);
		if(res  == 0)
			return 0;
		return addWordToLexicon4(synID, word, pronunciation, partOfSpeech);
	} else {
		return addWordToLexicon5(synID, word, pronunciation, partOfSpeech);
	}
}

private int removeWordFromLexicon(int synID, String word, int partOfSpeech) {
	if(sapi4()) {
		return removeWordFromLexicon4(synID, word, partOfSpeech);
	} else {
		return removeWordFromLexicon5(synID, word, partOfSpeech);
	}
}

public int getID() {
	return synID;
}

public synchronized int getSynthesizers() {
    // Reset so the list reflects only this enumeration; addSynthVoice rebuilds it from the native
    // callbacks.
    engineList = null;
	if(sapi4Installed) {
		if(mainSyn == null)
			mainSyn = new MSSynthesizer(null);
		if(includeSAPI4) {
			// currentSapiVer must match the enumeration in progress, because addSynthVoice reads
			// it to label each voice and mode.
			currentSapiVer = 4;
			mainSyn.setEngineList(null);
			mainSyn.getSynthesizers4(mainSyn.getID());
			engineList = mainSyn.getEngineList();
		}
	}
	// SAPI5 voices are enumerated on this instance, so their descriptors reference this
	// synthesizer, while SAPI4 ones reference mainSyn.
	currentSapiVer = 5;
	getSynthesizers5();
	return 0;
}


/**
 * set this synthesizer's output to be streamed back from a native stream
 * @param set
 */
public void setOutputToStream(boolean set)
	throws AudioException, EngineStateError, IOException {
	checkOnAllocatedState();
	if(!set) {
		// Passing -1 returns output to the default device; any nonzero native result means the
		// switch failed.
		if(setOutputStream(synID, -1)==0)
			return;
		throw new IOException("Unable to set synthesizer output to default stream");
	}
	// After this succeeds, audio is pulled with readFromStream instead of being played.
	long ret = setOutputStream(synID, 1);
	if(ret ==0)
		return;
	throw new IOException("Unable to set synthesizer output to stream ErrID="+ret);
}

private AudioFormat audioFormat=null;
private void synAudioFormat(long nChans, long samplesPerSecond, long bitsPerSample) {
	try {
	// Signed, little-endian PCM built from the native channel, rate and bit values; a failure ends
	// the JVM.
	audioFormat = new AudioFormat((int)samplesPerSecond, (int)bitsPerSample, (int)nChans,
	true, false); //most likely big endian = false - little endian - Intel
	}
	catch(Exception e) {
		e.printStackTrace();
		System.exit(0);
	}
}

public AudioFormat getAudioFormat() {
	// Cached after the first lookup; otherwise the native query runs and whatever audioFormat then
	// holds is returned, and synAudioFormat is the only Java code that sets it.
	if(audioFormat != null)
		return audioFormat;
	if(sapi5())
		getAudioFormat5(synID);
	else //sapi4
		getAudioFormat4(synID);
	return audioFormat;
}

public void setAudioFormat(AudioFormat format) {
	if(sapi5())
		setAudioFormat5(synID, (int)format.getSampleRate(), (int)format.getSampleSizeInBits(),format.getChannels());
	else //sapi4
		setAudioFormat4(synID,(int)format.getSampleRate(), (int)format.getSampleSizeInBits(),format.getChannels());
}

public boolean canSetAudioFormat() {
	// Only SAPI5 engines report that the format can be set.
	if(sapi4())
		return false;
	else
		return true;
}

public long readFromStream(byte[] data, int len) {
	return readFromStream(synID, data, len);
}

/** add a word with the given pronunciation to the lexicon */
public int addWordToLexicon(String word, String pronunciation, int partOfSpeech) {
	return addWordToLexicon(synID, word, pronunciation, partOfSpeech);
}
/** remove the words from the lexicon with a given spelling */
public int removeWordFromLexicon(String word, int partOfSpeech) {
	return removeWordFromLexicon(synID, word, partOfSpeech);
}
/** display a sapi UI */
public int displayUI(int type) {
	return displayUI(synID, type);
}

/** determine if a sapi UI is available */
public boolean uiAvailable(int type) {
	// Native result 1 means available; any other value is false.
	if(uiAvailable(synID, type) == 1)
		return true;
	else
		return false;
}

/** return the contents of the given token without any tags */
public String getToken(String text) {
	// Round-trips the text through XMLTag so its tags are stripped.
	XMLTag t = new XMLTag();
	t.setContents(text);
	return t.getContents();
}
/** close an output file after calling <code>setOutputFile</code> */
public void closeOutput()
	throws EngineStateError, IOException {
	checkOnAllocatedState();
	if(closeOutput(synID)==0)
		return;
	throw new IOException("Unable to close synthesizer output for file "+outputFile);
}
/** send wav output to a file; this requires that the file name has the suffix
  .wav or .wave (not case sensitive) 
  @param name - the file name or <code>null</code> to stop
  outputting to file and instead speak the result
  @param bits - number of bits to encode; must be 8 or 16
  @param freq - frequency - must be 8, 11, 16, 22 or 44
 */
public void setOutputFile(String name, int freq, int bits)  
	throws AudioException, EngineStateError, IOException {
	checkOnAllocatedState();
	// A null name stops file output: the native call gets "NONE" and bits -1, and speech goes back
	// to audio output.
	if(name == null) {
		name = "NONE";
		bits = -1;
		outputFile = name;
		if(setOutputFile(synID, name, freq, -1)==0)
			return;
		throw new IOException("Unable to send synthesizer output to file "+name);
	}
	// The suffix check ignores case; bits must be 8 or 16 and freq one of 8, 11, 16, 22 or 44,
	// otherwise nothing is sent to the native layer.
	if((!(name.toLowerCase().endsWith(".wav") || name.toLowerCase().endsWith(".wave")))||
		(bits !=8 && bits!=16)||
		(freq != 8 && freq!=11 && freq!=22 && freq != 16 && freq != 44)) {
		throw new AudioException("The file name must end in "+
		".wav or .wave, bits must equal 8 or 16 and frequency must equal 8, 11, 16, 22 or 44");
	}
	// Recorded before the native call so closeOutput's error message can name the file.
	outputFile = name;
	if(setOutputFile(synID, name, freq, bits) ==0)
		return;
	throw new IOException("Unable to send synthesizer output to file "+name);
}

/** set the voice used by the synthesizer to one that matches a voice byname
	the voice must have already been produced by getSynthesizer for this
	synthesizer.
	Sets the SAPI layer if the voice sapi version does not match this
	synthesizer's SAPI version 
	@see MSSynthesizerProperties
*/
public void setVoice(Voice voice) {
	if(sapi4()) {
		try {
			// SAPI4 switches voices only after the queue drains; an interrupted wait is printed
			// and the switch goes on.
			waitEngineState(Synthesizer.QUEUE_EMPTY);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	if(voice == null) return;
	MSVoice msv = null;
	// An MSVoice is used as given; any other Voice is matched against this descriptor's list, and
	// because the loop does not stop at the first hit the last match wins.
	Voice voices[] = desc.getVoices();
        if(voice instanceof MSVoice) {
	    msv = (MSVoice)voice;
	}
	else
	{
	    for(int i=0; i<voices.length; i++)
	    {
	        if(voices[i].match(voice)) {
		    msv = (MSVoice) voices[i];
		}
	    }
	}
	if(msv == null) {
	    // With no match the first listed voice is used and a warning goes to standard error.
	    msv = (MSVoice)voices[0];
	    System.err.println("Unable to find voice "+voice+" \n"
			+"... using "+msv);
	}
    		
	// A voice from the other SAPI version needs the engine rebuilt: drain the queue, deallocate,
	// stop the listening thread, switch version, then allocate again and resume.
	if(msv.getSapiVersion() != sapiVersion) {
		try {
			waitEngineState(Synthesizer.QUEUE_EMPTY);
			deallocate();
			waitEngineState(Synthesizer.DEALLOCATED);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		//set this engine's sapi version
		ttsThread.stop();
		ttsThread = null;
		sapiVersion = msv.getSapiVersion();
		try {
			allocate();
			waitEngineState(Synthesizer.ALLOCATED);
			resume();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	// Runs in both cases, after any version switch, so the id is handed to the matching SAPI
	// layer.
	setVoiceByID(synID, msv.getId());
}

public void setEngineList(EngineList list) {
	engineList = list;
}

public EngineList getEngineList() {
	return engineList;
}

public Synthesizer createEngine(MSSynthesizerModeDesc desc) {
	MSSynthesizer syn;
	// A running descriptor already in runningSyns returns the existing engine instead of a new
	// one; only running descriptors are registered.
	if(desc.getRunning() == Boolean.TRUE &&
	   runningSyns.containsKey(desc)) {
		syn = (MSSynthesizer)runningSyns.get(desc);
	}
	else {
		syn = new MSSynthesizer(desc);
		if(desc.getRunning() == Boolean.TRUE)
			runningSyns.put(desc, syn);
	}
	return syn;
}

/** called from C++ code when a new speech voice has been found */
private void addSynthVoice(long id, String age, String name, String gender, String vendor, String lang) {
    try {
	// Null fields become "Unknown" so the mode name and comparisons below never see null.
	if(engineList == null)
	    engineList = new EngineList();
	Locale locale = LangToLocale.getLocaleFromId(lang);
	if(vendor == null)
	    vendor = "Unknown";
	if(name == null)
	    name = "Unknown";
	if(age == null)
	    age = "Unknown";
	if(gender == null)
	    gender = "Unknown";
	String modeName = vendor+" SAPI"+currentSapiVer;
	MSSynthesizerModeDesc desc =
		new MSSynthesizerModeDesc(this, vendor, modeName, locale, null, null, currentSapiVer);
	// orderByMatch moves the best match to the front; if that entry matches, the voice joins it,
	// otherwise a new descriptor is appended. Example: two SAPI5 voices from one vendor both land
	// under one descriptor named after that vendor with suffix SAPI5.
	engineList.orderByMatch(desc);
	if(engineList.size() > 0 && ((MSSynthesizerModeDesc)engineList.elementAt(0)).match(desc)) {
		desc = (MSSynthesizerModeDesc)engineList.elementAt(0);
	}//if already exists
	else {
		engineList.addElement(desc);
	}//if doesnt exist
	// The descriptor is flagged running if an engine for it is already registered in runningSyns.
	Boolean running = Boolean.FALSE;
	if(runningSyns.containsKey(desc)) {
		running = Boolean.TRUE;
	}
	MSVoice v = new MSVoice(id, currentSapiVer);
	v.setName(name+", SAPI"+currentSapiVer+", "+vendor);
	v.setStyle(name);
	// Any gender value other than "Male", including "Unknown", is stored as female.
	if(gender.equals("Male")) {
		v.setGender(Voice.GENDER_MALE);
	}
	else if(gender.equals("Female")){
		v.setGender(Voice.GENDER_FEMALE);
	}
	else {
		v.setGender(Voice.GENDER_FEMALE);
	}
	// Each SAPI age name maps to a fixed JSAPI age value; unrecognised names get AGE_NEUTRAL.
	if(age.equals("Senior")) {
		v.setAge(Voice.AGE_OLDER_ADULT);
	}
	else if(age.equals("Adult")) {
		v.setAge(Voice.AGE_MIDDLE_ADULT);
	}
	else if(age.equals("Teen")) {
		v.setAge(Voice.AGE_TEENAGER);
	}
	else if(age.equals("Child")) {
		v.setAge(Voice.AGE_CHILD);
	}
	else {
		v.setAge(Voice.AGE_NEUTRAL);
	}
	//add the voice
	desc.addVoice(v);
	desc.setRunning(running);
    }
    catch(Exception e) {
	e.printStackTrace(System.err);
    }
}

private void addVoice(String age, String name, String gender, String vendor) {
	// Simpler mapping than addSynthVoice: only "Male" and "Adult" are recognised and the vendor is
	// stored as the style.
	Voice v = new Voice();
	v.setName(name);
	v.setStyle(vendor);
	if(gender.equals("Male")) {
		v.setGender(Voice.GENDER_MALE);
	}
	else {
		v.setGender(Voice.GENDER_FEMALE);
	}
	if(age.equals("Adult")) {
		v.setAge(Voice.AGE_MIDDLE_ADULT);
	}
	else {
		v.setAge(Voice.AGE_NEUTRAL);
	}
	//add the voice
	desc.addVoice(v);
}

/** called when the synthesizer starts listening */
private void listenCallback(long result) {
	// On result 1 a new thread takes the first listed voice whose SAPI version matches this
	// engine, applies it through the properties, then calls allocated(); any other result only
	// prints a message.
	if(result == 1) {
			Runnable lt = new Runnable() {
				public void run() {
					Voice voices[] = desc.getVoices();
					MSVoice mv = null;
					if(voices != null) {
						for(int i=0; i<voices.length && mv == null; i++) {
							if(((MSVoice)voices[i]).getSapiVersion()== sapiVersion) {
								mv = (MSVoice)voices[i];
							}
						}
					}
					if(mv != null)
						((MSSynthesizerProperties)props).setVoice(mv);
					allocated();
				}
			};
			new Thread(lt).start();
	}
	else {
		System.out.println("NOT Listening");
	}
}
/** called when native sapi layer has ended streaming */
private void streamEnded(long streamNum) {
	// Reports SPEAKABLE_ENDED for the current item, then either advances the queue or consumes one
	// pending ignore. Example: cancel during speech sets ignoreNext to 1, so the interrupted
	// stream's end only decrements it and the cancel item's own end advances the queue.
	if(currentItem == null) return;
	Object source = currentItem.getSource();
	if(source == null)  return;
	CGSpeakableEvent ev = new CGSpeakableEvent(source, SpeakableEvent.SPEAKABLE_ENDED);
	notifySpeakableListeners(ev);
	if(ignoreNext == 0) {
		synchronized(queue) {
			if(queue.size() > 0) {
				queue.removeElementAt(0);
				speakNextItem(false);
			}
		}
	}
	else {
		ignoreNext--;
	}
}

/** called when native sapi layer has started streaming */
private void streamStarted(long streamNum) {
	if(currentItem == null) return;
	Object source = currentItem.getSource();
	if(source == null)
		return;
	CGSpeakableEvent ev = new CGSpeakableEvent(source, SpeakableEvent.SPEAKABLE_STARTED);
	notifySpeakableListeners(ev);
}
/** called when native viseme event fired */
private void visemeReached(long viseme) {
	if(currentItem == null) return;
	Object source = currentItem.getSource();
	if(source == null) return;
	// Event id 2001 carries the viseme number and reaches only CGSpeakableListener instances.
	CGSpeakableEvent ev = new CGSpeakableEvent(source, 2001, (int)viseme);
	notifySpeakableListeners(ev);
}

/** called when native mouth event fired */
private void mouthShape(long sentenceType,
				  long dataPart1,
				  long dataPart2) {
	if(currentItem == null) return;
	try {
	Object source = currentItem.getSource();
	if(source == null) return;
	//the mouth parameters are packed one per byte
	int mouthHeight = (int)(dataPart1 & 0xff);
	dataPart1 = dataPart1>>8;
	int mouthWidth = (int)(dataPart1 & 0xff);
	dataPart1 = dataPart1>>8;
	int mouthUpturn = (int)(dataPart1 & 0xff);
	if(mouthUpturn ==0) mouthUpturn = 128;
	dataPart1 =dataPart1 >>8;
	int jawOpen = (int)(dataPart1&0xff);
	int teethUpperVisible = (int)(dataPart2&0xff);
	dataPart2 = dataPart2>>8;
	int teethLowerVisible = (int)(dataPart2&0xff);
	dataPart2 = dataPart2>>8;
	int tonguePosn = (int)(dataPart2 & 0xff);
	dataPart2 = dataPart2 >>8;
	int lipTension = (int)(dataPart2 &0xff);
	CGSpeakableEvent ev = new CGSpeakableEvent(source, 2000, (int)sentenceType,
				mouthHeight, mouthWidth, mouthUpturn,
				jawOpen, teethUpperVisible, teethLowerVisible,
				tonguePosn, lipTension);
	notifySpeakableListeners(ev);
	}catch(Exception e) {
		e.printStackTrace();
	}
}

private String removeTags(String text) {
	int tag = text.indexOf("\\");
	if(tag < 0) return text;
	StringBuffer newStr = new StringBuffer();
	while(text.length() > 0 && tag >= 0) {
		newStr.append(text.substring(0, tag));
		tag = text.indexOf("\\", tag+1);//go to close tag
		text = text.substring(tag+1);//start at close tag
		tag = text.indexOf("\\");
	}//while found tag pair
	return newStr.toString();
}
/** called when native word event fired */
private void wordReached(long streamNum, long start, long length) {
        try {
		if(currentItem == null) return;
		Object source = currentItem.getSource();
		if(source == null) return;
		String text = currentItem.getText();
		// The position fix applies only when the CGEngineProperties switch is on and the mode name
		// contains the given string.
		boolean telia = desc.getModeName().indexOf("Telia") >= 0;
		//adjust the reported word position for Telia engines
		if(CGEngineProperties.useFixForInfovox330() && telia) {
			// Reported start is doubled, less one, clamped to the text, then stepped past a space.
			// Example: start 3 becomes 5; if text[5] is a space it becomes 6.
			start = 2*start - 1;
			if(start < 0) start = 0;
			if(start >= text.length())
				start = text.length() - 1;
			if(text.substring((int)start, (int)start+1).equals(" "))
				start = start + 1;
		}
		// A length of -1 means the word runs to the next space or the end of the text. Example:
		// "hello world" with start 6 finds no space, so length is 11 - 6 = 5.
		if(length == -1) {
			length = text.indexOf(" ",(int)start);
			if(length == -1) {
				length = text.length();
			}
			length = length-start;
		}
		// Positions outside the item's text are dropped rather than reported.
		if((start + length > text.length()) ||
		   (start > text.length())) {
			return;
		}
		//synthesizer start word at & end word at
		CGSpeakableEvent ev = new CGSpeakableEvent(source, CGSpeakableEvent.WORD_STARTED,
						text, (int)start, (int)(start+length));
		notifySpeakableListeners(ev);
        }
        catch(Exception e) {
                e.printStackTrace();
        }
}

/** called when native sapi layer has reached a named bookmark */
private void markerReached(long streamNum, String mark) {
	if(currentItem == null) return;
	Object source = currentItem.getSource();
	if(source == null)  return;
	CGSpeakableEvent ev = new CGSpeakableEvent(source, SpeakableEvent.MARKER_REACHED, mark, SpeakableEvent.ELEMENT_EMPTY);
	notifySpeakableListeners(ev);
}

/** called when native sapi layer has reached a numbered bookmark */
private void markerReached(long streamNum, long nMark, long dummy) {
	// The cancel bookmark ends the current item at once; ignoreNext is set to 1 so the stream end
	// that follows does not remove another queue entry.
	if(nMark == CANCEL_MARKER) {
		//treat the cancel marker as the end of the current item
		//and ignore the next end of stream
		ignoreNext = 1;
		streamEnded(0);
		return;
	}
	// Other numbers are turned back into the bookmark name that XMLTag assigned.
	String mark = XMLTag.getBookmarkName((int)nMark);
	if(currentItem == null) return;
	Object source = currentItem.getSource();
	if(source == null)  return;
	CGSpeakableEvent ev = new CGSpeakableEvent(source, SpeakableEvent.MARKER_REACHED, mark, SpeakableEvent.ELEMENT_EMPTY);
	notifySpeakableListeners(ev);
}


private void notifySpeakableListeners(CGSpeakableEvent ev) {
	Object q = MSEngine.getEventQueue();
	// the listener of the item the event is about, before the queue moves on
	final SpeakableListener lc = currentItem == null ? null : currentItem.getSpeakableListener();
	// Delivery is serialised on the shared engine event queue object; in the new-thread mode each
	// event gets its own thread, which runs after the lock is released, so delivery order between
	// events is not fixed.
	synchronized(q) {
		if(eventsInNewThread) {
			SpeechEventThread eventThread =
				new SpeechEventThread(ev) {
				public synchronized void run() {
					try {
						notifySpeakableListenersNow((CGSpeakableEvent)speechEvent, lc);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}//run
			};
			eventThread.start();
		}//if new thread
		else {
			notifySpeakableListenersNow(ev, lc);
		}
	}
}
final void notifySpeakableListenersNow(CGSpeakableEvent ev, SpeakableListener lc) {
	try {
		// Engine-wide listeners are called first, then the item's own listener; an exception stops
		// delivery of the remaining calls for that event.
		if(listeners == null && lc == null) return;
		if(listeners != null) {
			for(int i=0; i<listeners.size(); i++) {
				    SpeakableListener l = (SpeakableListener)listeners.elementAt(i);
					notifySpeakableListener(l, ev);
			}
		}
		if(lc != null) {
			notifySpeakableListener(lc, ev);
		}
	}
	catch(Exception e) {
		e.printStackTrace(System.err);
	}
}

private void notifySpeakableListener(SpeakableListener l, CGSpeakableEvent ev) {
	if(l == null) return;
	// Events 2000 (mouth shape) and 2001 (viseme) go only to CGSpeakableListener; ids not listed
	// are ignored.
	switch(ev.getId()) {
	case CGSpeakableEvent.SPEAKABLE_ENDED:
		l.speakableEnded(ev);
		break;
	case CGSpeakableEvent.SPEAKABLE_STARTED:
		l.speakableStarted(ev);
		break;
	case CGSpeakableEvent.WORD_STARTED:
		l.wordStarted(ev);
		break;
	case 2000:
		if(l instanceof CGSpeakableListener) {
			((CGSpeakableListener)l).mouthShape(ev);
		}
		break;
	case 2001:
		if(l instanceof CGSpeakableListener) {
			((CGSpeakableListener)l).viseme(ev);
		}
		break;
	case CGSpeakableEvent.MARKER_REACHED:
		l.markerReached(ev);
		break;
	}
}


public void startListening() {
		// For SAPI5 this runs the native listening loop on ttsThread and marks the engine
		// deallocated when it returns; SAPI4 goes straight to listenCallback.
		if(sapi5()) {
			listen(synID);
			ttsThread = null; // the next allocation session starts a new listening thread
			deallocated();
		}
		else {
			listenCallback(1);
		}
}

public boolean legalState(long state) {
    // Rejects a deallocated engine with a non-empty queue and any state holding both queue flags,
    // before the base rules.
    if((state & (DEALLOCATED | Synthesizer.QUEUE_NOT_EMPTY)) == (DEALLOCATED | Synthesizer.QUEUE_NOT_EMPTY) ||
       (state & (Synthesizer.QUEUE_EMPTY | Synthesizer.QUEUE_NOT_EMPTY)) == (Synthesizer.QUEUE_EMPTY | Synthesizer.QUEUE_NOT_EMPTY))
	return false;
    else
	return super.legalState(state);
}

protected void notifyEngineListener(EngineListener l, int state) {
	if(l == null) return;
	super.notifyEngineListener(l, state);
	// Queue emptied and updated events go to SynthesizerListener implementations in addition to
	// the base engine events.
	if(!(l instanceof SynthesizerListener)) {
		return;
	}
	switch(state) {
	case SynthesizerEvent.QUEUE_EMPTIED:
		((SynthesizerListener)l).queueEmptied(new SynthesizerEvent(this, state, false, 0, 0));
		break;
	case SynthesizerEvent.QUEUE_UPDATED:
		((SynthesizerListener)l).queueUpdated(new SynthesizerEvent(this, state, false, 0, 0));
		break;
	}
}



public void pause() throws EngineStateError {
	// The native layer is paused before the Java state changes; resume follows the same order.
	npause(synID);
	super.pause();
}

public void resume() throws AudioException, EngineStateError {
	nresume(synID);
	super.resume();
}

private void synthInitialized(long dummy) {
	// One listening thread per allocation session; a later call with ttsThread still set reuses
	// it.
	if(ttsThread == null) {
            //runs the native listening loop of this synthesizer
            ttsThread = new Thread() {
                public void run() {
                    startListening();
                }
            };
        ttsThread.start();
	}
	// For SAPI5 a single-space item is spoken with purge and the caller blocks until its stream
	// end empties the queue.
	if(sapi5()) {
	synchronized(queue) {
		queue.addElement(new SynthesizerQueueItem(" ", " ", true, null));
	}
	speakNextItem(true);
	try {
		waitEngineState(Synthesizer.QUEUE_EMPTY);
	}
	catch(Exception e) {
	}
	}
}

public void allocate() throws EngineException, EngineStateError {
	// The base class handles the state checks; if that already leaves the engine ALLOCATED nothing
	// native is repeated.
	super.allocate();
	if(testEngineState(ALLOCATED))
		return; //has already been called for this synthesizer in this allocation session
	// Stays in ALLOCATING_RESOURCES until listenCallback calls allocated().
	state = ALLOCATING_RESOURCES | QUEUE_EMPTY;
	nallocate(-1L);
	ignoreNext = 0;
	synthInitialized(0);
}

public void deallocate() throws EngineException, EngineStateError {
	try {
	// The base deallocate runs first, then a non-empty queue is reported as an error; both errors
	// are rethrown unchanged.
	super.deallocate();
	if(testEngineState(Synthesizer.QUEUE_NOT_EMPTY))
		throw new EngineStateError("Queue is not empty");
	} catch (EngineException e) {
		throw e;
	} catch (EngineStateError e) {
		throw e;
	}
	finally {
		// Native teardown and removal from runningSyns run on a separate thread from the finally
		// block, so they start even when one of the errors above is thrown.
		Thread dt = new Thread() {
			public void run() {
				ndeallocate(synID);
				quit(synID);
				//set synthesizer to not running
				synchronized(runningSyns) {
					runningSyns.remove(getEngineModeDesc());
				}
			}
		};
		dt.start();
	}//finally
}

public void addSpeakableListener(SpeakableListener listener) {
	if(listeners == null)
		listeners = new Vector();
	listeners.addElement(listener);
}

public void removeSpeakableListener(SpeakableListener listener) {
	if(listeners == null)
		return;
	listeners.removeElement(listener);
}


private void printFromNative(long len, String str) {
	System.out.println("From Native code "+len+" "+str);
}
private void speakNextItem(boolean purge) {
		String text;
		boolean plain;
				
		SynthesizerQueueItem s;
		synchronized(queue) {
		// With an empty queue, a purge speaks a single space (with the end bookmark on SAPI4) to
		// flush the native layer, then the state flips to QUEUE_EMPTY, QUEUE_EMPTIED fires and
		// currentItem is cleared.
		if(queue.size() == 0) {
			//send eol marker
			if(purge) {
				text = " ";
				if(sapi4())
					text += "\\Mrk="+EOL_MARKER+"\\";
				msSpeak(synID, text, true, true, false,1);
			}
			state &= ~QUEUE_NOT_EMPTY;
			state |= QUEUE_EMPTY;
			notifyEngineListeners(SynthesizerEvent.QUEUE_EMPTIED);
			currentItem = null;
			return;
		}
		else {
			state &= ~QUEUE_EMPTY;
			state |= QUEUE_NOT_EMPTY;
		}
		// The head is read under the lock but spoken outside it; it stays in the queue until its
		// stream end removes it.
		s = (SynthesizerQueueItem)queue.elementAt(0);
		}
		text = s.getText();
		// SAPI4 text gets the end-of-item bookmark appended.
		if(sapi4())
			text += " \\Mrk="+EOL_MARKER+"\\";
		plain = s.isPlainText();
		plain = false; 
		currentItem = s;
		long stream = msSpeak(synID, text, !plain, purge, false, text.length());
		// A zero stream id from the native speak is treated as failure.
		if(stream==0) {
			System.out.println("Error speaking "+text);
			currentItem = null;
			streamEnded(0);
		}
		// QUEUE_UPDATED fires after each item is handed to the native layer.
		notifyEngineListeners(SynthesizerEvent.QUEUE_UPDATED);
}

private void queueItem(SynthesizerQueueItem s) {
	state &= ~QUEUE_EMPTY;
	state |= QUEUE_NOT_EMPTY;
	synchronized(queue) {
		queue.addElement(s);
		// Only an item entering an empty queue starts speech; later ones wait until streamEnded
		// advances the queue.
		if(queue.size() == 1) {
			speakNextItem(false);
		}
	}
}


public void cancelAll() throws EngineStateError {
	checkOnAllocatedState();
	SynthesizerQueueItem s;
	// SAPI4 cancels with the cancel bookmark, which markerReached turns into an item end; SAPI5
	// uses a single space.
	if(sapi4())
		s= new SynthesizerQueueItem(
		   " \\Mrk="+CANCEL_MARKER+"\\ ",
		   " \\Mrk="+CANCEL_MARKER+"\\ ",
		   false, null);
	else
		s = new SynthesizerQueueItem(" ", " ", true, null);
	synchronized(queue) {
		// Replacing a speaking head adds one ignore so the interrupted stream's end does not
		// remove the cancel item.
		if(queue.size() != 0) {//should be speaking
			queue.setElementAt(s, 0);
			ignoreNext++;
		}
		else {
			queue.addElement(s);
		}
		int len = queue.size();
		// Removes index 1 len-1 times, leaving only the cancel item; e.g. size 4 takes three
		// removals.
		for(int i=1; i<len; i++) {
			queue.removeElementAt(1);
		}
	}
	speakNextItem(true);
	try {
		// Blocks until the cancel item finishes and the queue is empty, then pauses 100 ms; errors
		// are only printed.
		waitEngineState(Synthesizer.QUEUE_EMPTY);
		Thread.currentThread().sleep(100);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
}

public void cancel() throws EngineStateError {
	// Returns quietly on an empty queue or a deallocated engine; unlike cancelAll, items after the
	// head are kept.
	if(testEngineState(Synthesizer.QUEUE_EMPTY) ||
	   testEngineState(DEALLOCATED))
		return;
	checkOnAllocatedState();
	SynthesizerQueueItem s;
	if(sapi4())
		s= new SynthesizerQueueItem(
		   " \\Mrk="+CANCEL_MARKER+"\\ ",
		   " \\Mrk="+CANCEL_MARKER+"\\ ",
		   false, null);
	else
		s = new SynthesizerQueueItem(" ", " ", true, null);
	synchronized(queue) {
		if(queue.size() != 0) {//should be speaking
			queue.setElementAt(s, 0);
			ignoreNext++;
		}
		else {
			queue.addElement(s);
		}
	}
	speakNextItem(true);
}

public void cancel(Object source) throws IllegalArgumentException, EngineStateError {
	checkOnAllocatedState();
	if(source instanceof SynthesizerQueueItem) {
		synchronized(queue) {
			int i = queue.indexOf(source);
			// Cancelling the head interrupts speech via cancel(); any other queued item is just
			// removed without events.
			if(i == 0) //currently speaking
				cancel();
			else {
				if(i == -1)
					throw new IllegalArgumentException(
						"The SynthesizerQueueItem was not part of the queue");
				queue.removeElementAt(i);
			}
		}
		return;
	}
	throw new IllegalArgumentException(
		  "The implementation of this method needs a SynthesizerQueueItem as an argument");
}

public Enumeration enumerateQueue() throws EngineStateError {
	checkOnAllocatedState();
	// The enumeration is backed by the live queue, not a copy.
	return queue.elements();
}

public EngineProperties getEngineProperties() {
	return getSynthesizerProperties();
}

public EngineModeDesc getEngineModeDesc() {
	return desc;
}


public SynthesizerProperties getSynthesizerProperties() {
	return (SynthesizerProperties)props;
}

public String phoneme(String text) throws EngineStateError {
	checkOnAllocatedState();
	// Checks state, then returns null.
	return null;
}

public void speakPlainText(String text, SpeakableListener listener)
throws EngineStateError {
	checkOnAllocatedState();
	if(text == null) return;
	// Queued as plain text after convertText, with the text itself as the event source.
	text = convertText(text);
	queueItem(new SynthesizerQueueItem(text, text, true, listener));
}

public void speak(Speakable JSMLtext, SpeakableListener listener)
throws JSMLException, EngineStateError {
	checkOnAllocatedState();
	String text = JSMLtext.getJSMLText();
	if(text == null) return;
	// JSML is parsed into an XMLTag tree and rendered as SAPI markup for this engine's current
	// version; the Speakable stays the event source.
	XMLTag tag = new XMLTag();
        tag.fillTree(text);
        text = tag.toMicrosoftSAPI(getSapiVersion());
	queueItem(new SynthesizerQueueItem(JSMLtext, text, false, listener));
}

public void speak(URL JSMLurl, SpeakableListener listener)
throws JSMLException, IOException, MalformedURLException, EngineStateError {
	checkOnAllocatedState();
	InputStreamReader reader = new InputStreamReader(JSMLurl.openStream());
	char buff[] = new char[1000];
	int read;
	StringBuffer textb = new StringBuffer();
	try {
		// Reads the whole document in 1000-character chunks; the reader is closed even if reading
		// fails.
		while((read = reader.read(buff, 0, buff.length)) > 0) {
			textb.append(buff, 0, read);
		}
	}
	finally {
		reader.close();
	}
        XMLTag tag = new XMLTag();
        tag.fillTree(textb.toString());
        String text = tag.toMicrosoftSAPI(getSapiVersion());
	queueItem(new SynthesizerQueueItem(JSMLurl, text, false, listener));
}

public void speak(String JSMLText, SpeakableListener listener)
throws JSMLException, EngineStateError {
	// Unlike the other speak methods, null returns before the allocation check.
	if(JSMLText == null) return;
	checkOnAllocatedState();
	XMLTag tag = new XMLTag();
	tag.fillTree(JSMLText);
        JSMLText = tag.toMicrosoftSAPI(getSapiVersion());
	queueItem(new SynthesizerQueueItem(JSMLText, JSMLText, false, listener));
}
}//class MSSynthesizer
