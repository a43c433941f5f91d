/*
 * Pairs a JSAPI voice description with the engine's numeric voice id and the SAPI version it came
 * from.
 */
package com.cloudgarden.speech;

import javax.speech.synthesis.Voice;

/**
 * Interface to engine-specific voice object for Microsoft Synthesizer engines
 */
class MSVoice extends Voice
{
	private long id;
	private int sapiVersion;
	public MSVoice(long id, int sapiVer)
	{
		super();
		this.id=id;
		this.sapiVersion=sapiVer;
	}
	public MSVoice(long id,int sapiVer,String name,int gender,int age,String style)
	{
		super(name,gender,age,style);
		this.id=id;
		this.sapiVersion=sapiVer;
	}
	/**
	 * Builds a new MSVoice, so the copy keeps the id and SAPI version along with the name, gender,
	 * age and style.
	 */
	public Object clone()
	{
		return new MSVoice(id,sapiVersion,getName(),getGender(),getAge(),getStyle());
	}
	public long getId()
	{
		return id;
	}
	public int getSapiVersion()
	{
		return sapiVersion;
	}
}// end class MSVoice
