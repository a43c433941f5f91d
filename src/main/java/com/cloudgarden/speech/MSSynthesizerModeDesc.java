/*
 * Describes one Microsoft synthesizer mode using the standard JSAPI mode fields and adds the SAPI
 * version the mode belongs to. The engine factory builds an engine from it by handing this
 * descriptor back to the owning synthesizer.
 */
package com.cloudgarden.speech;

/**
 * ModeDescription for Microsoft Synthesizers
 */ 
class MSSynthesizerModeDesc extends javax.speech.synthesis.SynthesizerModeDesc
	implements javax.speech.EngineCreate
{			
	private MSSynthesizer syn;
	/**
	 * Starts at 4, but the only constructor always overwrites it with sapiVer.
	 */
	private int sapiVersion=4;
	public MSSynthesizerModeDesc(
			MSSynthesizer syn,
			String name,
			String mode,
			java.util.Locale locale,
			Boolean running, 
			javax.speech.synthesis.Voice [] voices,
			int sapiVer)
	{
		super(name,mode,locale,running,voices);
		this.syn=syn;
		this.sapiVersion=sapiVer;
	}
	public int getSapiVersion()
	{
		return sapiVersion;
	}
	public javax.speech.Engine createEngine()
			throws java.lang.IllegalArgumentException,javax.speech.EngineException,java.lang.SecurityException
	{
		return syn.createEngine(this);
	}
}// end class MSSynthesizerModeDesc
