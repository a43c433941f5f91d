/*
 * Exposes a synthesizer's pitch, speaking rate, volume and voice as JSAPI properties, passing each
 * change straight to the owning MSSynthesizer. Pitch, rate and volume are read back from that
 * synthesizer, while the voice is answered from the value last set here.
 */
package com.cloudgarden.speech;

import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.Voice;

/**
 * Implementation of SynthesizerProperties for Microsoft Synthesizers
 */ 
class MSSynthesizerProperties extends CGEngineProperties 
			implements SynthesizerProperties
{
	float volume;
	float rate;
	float pitch;
	Voice voice;
	MSSynthesizer syn;
	public MSSynthesizerProperties(MSSynthesizer syn)
	{
		super(syn);
		this.syn=syn;
	}
	public float getPitchRange()
	{
		return 0;
	}
	public float getPitch()
	{
		return syn.getPitch();
	}
	public float getSpeakingRate()
	{
		return syn.getRate();
	}
	public Voice getVoice()
	{
		return voice;
	}
	public float getVolume()
	{
		return syn.getVolume();
	}

	public void setPitchRange(float range)
	{
	}
	public void setPitch(float hertz)
	{
		pitch=hertz;
		// When the synthesizer reports failure, the stored pitch is reset to 0; getPitch is
		// unaffected because it asks the synthesizer.
		if (!syn.setPitch(pitch))
			pitch=0;
	}
	public void setSpeakingRate(float wpm)
	{
		rate=wpm;
		// The same rule as for pitch: a rejected rate leaves the field at 0, while getSpeakingRate
		// still reads from the synthesizer.
		if (!syn.setRate(rate))
			rate=0;
	}
	public void setVoice(javax.speech.synthesis.Voice voice)
	{
		this.voice=voice;
		syn.setVoice(voice);
	}
	public void setVolume(float v)
	{
		this.volume=v;
		syn.setVolume(v);
	}


}// end class MSSynthesizerProperties
