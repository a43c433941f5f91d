package com.cloudgarden.speech;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;

import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.SpeakerManager;
import javax.speech.recognition.SpeakerProfile;

/* ********** Speaker Manager ***************/


/**
 * Implementation of SpeakerManager for Microsoft SAPI4 and SAPI5 engines
 */
class MSSpeakerManager implements SpeakerManager
{
	private MSRecognizer rec;

	/**
	 * Creates a speaker manager for a recognizer
	 * @param rec The parent recognizer
	 */
	public MSSpeakerManager(MSRecognizer rec)
	{
		this.rec=rec;	
	}
	
	/**
	 * @return a UIWindow for the recognizer
	 */
	public Component getControlComponent()
	{
		// Each call builds a new window rather than returning a shared one.
		return new UIWindow(rec,0);
	}

	/**
	 * @return The speaker profiles listed by the recognizer's mode descriptor
	 */
	public SpeakerProfile[] listKnownSpeakers()
	{
		// The cast assumes the recognizer's mode descriptor is a RecognizerModeDesc; any other
		// type throws ClassCastException.
		return ((RecognizerModeDesc) rec.getEngineModeDesc()).getSpeakerProfiles();
	}
	/**
	 * @return the current speaker profile
	 */
	public SpeakerProfile getCurrentSpeaker()
	{
		return rec.getSpeakerProfile();
	}

	/**
	 * @param speaker Change the recognizer's speaker profile
	 * Speaker profile may not be null
	 */
	public void setCurrentSpeaker(SpeakerProfile speaker)
	{
		// A null profile is rejected here, so the recognizer never receives one.
		if (speaker==null)
			throw new RuntimeException("SpeakerProfile cannot be null");
		rec.setSpeakerProfile(speaker);
	}

	/**
	 * Saves the speaker profile - currently works for SAPI4 only
	 */
	public void saveCurrentSpeakerProfile()
	{
		// The SAPI5 check runs first, so a SAPI5 engine is never asked to save.
		if (rec.sapi5())
			throw new RuntimeException("This method is not implemented for SAPI5 engines (but is for SAPI4 engines)");
		rec.saveSpeakerProfile(getCurrentSpeaker());
	}

	/**
	 * Creates a new SAPI4 speaker profile - currently does not work
	 * for SAPI5 engines
	 * @param speaker The speaker profile to create
	 * @return a copy of the speaker parameter, or null if creation failed
	 */
	public SpeakerProfile newSpeakerProfile(SpeakerProfile speaker)
	{
		if (speaker==null)
			throw new RuntimeException("SpeakerProfile cannot be null");
		// The null check comes before the SAPI5 check, so a null speaker on a SAPI5 engine reports
		// the null error.
		if (rec.sapi5())
			throw new RuntimeException("This method is not implemented for SAPI5 engines (but is for SAPI4 engines)");
			 
		int res=rec.newSpeakerProfile(speaker);
		// Only a result of 0 counts as success. The caller gets a new profile built from the id,
		// name and variant, not the argument itself.
		if (res==0)
			return new SpeakerProfile(speaker.getId(),speaker.getName(),speaker.getVariant());
		else
			return null;
		
		 
	}
	/**
	 * Revert the speaker profile's data - currently does not work
	 * for SAPI5 engines
	 */
	public void revertCurrentSpeaker()
	{
		if (rec.sapi5())
			throw new RuntimeException("This method is not implemented for SAPI5 engines (but is for SAPI4 engines)");
		rec.revertSpeakerProfile(getCurrentSpeaker());
	}

	/**
	 * Delete the speaker profile - currently does not work
	 * for SAPI5 engines
	 */
	public void deleteSpeaker(SpeakerProfile speaker)
	{
		if (speaker==null)
			throw new RuntimeException("SpeakerProfile cannot be null");
		// The null check comes before the engine check, as in newSpeakerProfile.
		if (rec.sapi5())
			throw new RuntimeException("This method is not implemented for SAPI5 engines (but is for SAPI4 engines)");
		rec.deleteSpeakerProfile(speaker);
	}

	public SpeakerProfile readVendorSpeakerProfile(InputStream in)
	{
		throw new RuntimeException("This method is not implemented ");
	}

	public void writeVendorSpeakerProfile(OutputStream out,SpeakerProfile profile)
	{
		throw new RuntimeException("This method is not implemented ");
	}
}// end class MSSpeakerManager
