/*
 * Runs a short interactive check of a recognizer: it allocates the engine, selects a speaker
 * profile, enables either dictation or a two-phrase rule grammar, listens for up to ten seconds
 * and then tears everything down, reporting each step in a Swing text area. testProfile starts the
 * work on a new thread. stopTest ends the listening period early by notifying the same monitor the
 * worker waits on. The listener adapters log engine, result and audio events into that text area.
 */
package com.cloudgarden.speech;

import java.awt.Rectangle;
import java.util.Locale;

import javax.speech.EngineAdapter;
import javax.speech.EngineEvent;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAdapter;
import javax.speech.recognition.RecognizerAudioAdapter;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerEvent;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleToken;
import javax.speech.recognition.SpeakerProfile;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * An utility class used by JSAPI Recognizer implementations to test
 * that they have been set up correctly
 */ 
public class RecognizerTester
{	
	/**
	 * Set by testProfile; while it is still null, stopTest does nothing.
	 */
	Recognizer reco;
	/**
	 * Monitor the test thread waits on; either stopTest or the ten-second timer notifies it to end
	 * listening.
	 */
	Object syncObj = new Object();
	EngineAdapter engAd = new EngineAdapter() 
	{
			public void engineAllocated(EngineEvent e) 
			{
				logMessage("engineAllocated " + e.getSource());
			}
			public void engineDeallocated(EngineEvent e) 
			{
				logMessage("engineDeallocated " + e.getSource());
			}
		};
		
	ResultAdapter resAd = new ResultAdapter() 
		{
			public void resultUpdated(ResultEvent e) 
			{
				logMessage("guessing... " + e.getSource());
			}
			public void resultAccepted(ResultEvent e) 
			{
				logMessage("ACCEPTING " + e.getSource());
			}
		};
		
	RecognizerAudioAdapter raa = new RecognizerAudioAdapter() 
		{
			public void speechStarted(RecognizerAudioEvent e) 
			{
				logMessage("speech started");
			}
			public void speechStopped(RecognizerAudioEvent e) 
			{
				logMessage("speech stopped");
			}
		};
		
	/**
	 * Its handlers are empty, so the recognizer's state changes are received but not logged.
	 */
	RecognizerAdapter rad = new RecognizerAdapter() 
		{
			public void recognizerProcessing(RecognizerEvent e) 
			{

			}
			public void recognizerListening(RecognizerEvent e) 
			{

			}
			public void recognizerSuspended(RecognizerEvent e) 
			{
			}
		};
	/**
	 * Does nothing until runProfileTest has stored the text area. The append and the scroll to the
	 * bottom are queued onto the Swing event thread, because the callers run on the test thread or
	 * on engine event threads.
	 */
	private void logMessage(String msg)
	{	
		if (resultTA==null)
			return;
		final JTextArea rta=resultTA;
		Runnable r=new Runnable(){
			public void run()
			{
				rta.append(msg + "\n");
				rta.scrollRectToVisible(new Rectangle(0, (int) rta.getSize().getHeight(), 10, 10));
			}
		};
		SwingUtilities.invokeLater(r);
	}
	
	public void stopTest()
	{
		if (reco==null)
			return;
		synchronized (syncObj) {
			syncObj.notify();
		}	
	}
	private JTextArea resultTA;
	/**
	 * Returns at once; the allocation, the waits and the listening period all run on a new thread,
	 * so a UI caller is not blocked.
	 */
	public void testProfile(final Recognizer reco, final SpeakerProfile profile,
		final boolean testDictation, final JTextArea resultTA)
	{
		this.reco=reco;
	  Runnable r=new Runnable(){
	  	public void run()
	  	{
				runProfileTest(reco,profile,testDictation,resultTA);
	  	}
	  };
	  new Thread(r).start();
	}
	private void runProfileTest(final Recognizer reco, final SpeakerProfile profile, 
			final boolean testDictation,
			final JTextArea resultTA)
	{
		this.resultTA=resultTA;
		try {
			reco.addEngineListener(engAd);
			reco.addEngineListener(rad);
			reco.getAudioManager().addAudioListener(raa);
			// waitEngineState blocks until allocation completes, so the speaker and grammar calls
			// below see an allocated engine.
			reco.allocate();	
			reco.waitEngineState(Recognizer.ALLOCATED);
			logMessage("\n======== 10-second Test Started ==========");
	
			logMessage("Recognizer " + reco.getEngineModeDesc().getEngineName());
			// Set up speaker profile.
			reco.getSpeakerManager().setCurrentSpeaker(profile);
			logMessage("Using SpeakerProfile " + reco.getSpeakerManager().getCurrentSpeaker().getName());

			// Create and enable a test rule grammar or dictation grammar
			RuleGrammar gram=null;
			DictationGrammar dictation=null;
			// Dictation is used only when the engine offers it and the caller asked for it;
			// otherwise any dictation grammar is disabled and a rule grammar is built instead.
			dictation=reco.getDictationGrammar("dictation");
			if ((dictation!=null) && (testDictation)) {
				logMessage("Dictation supported");
				dictation.setEnabled(true);
			} else {
				if (dictation!=null)
					dictation.setEnabled(false);	
				else
					logMessage("Dictation not supported - testing rule grammar instead");
				
				Locale loc=reco.getEngineModeDesc().getLocale();
	 			String w1="hello world";
	 			String w2= "how are you"; 
	 			
	 			if (loc!=null) {
	 				// The name is given in the JVM's default display locale, so it matches these
	 				// English names only when that default is English; any other language keeps
	 				// the English phrases.
	 				String lang=loc.getDisplayLanguage();
	 				if (lang.equals("Spanish")) {
	 					w1="hola mundo"; w2="como es usted";
	 				} else if (lang.equals("French")) {
	 					w1="bonjour monde"; w2="comment allez vous";
	 				} else if (lang.equals("German")) {
	 					w1="hallo Welt"; w2="wie Sie sind";
	 				} else if (lang.equals("Italian")) {
	 					w1="ciao mondo"; w2="come siete";
	 				} else if (lang.equals("Portuguese")) {
	 					w1="hello mundo"; w2="como sao voce";
	 				}	
	 			}
				gram = reco.newRuleGrammar("testGram");
				RuleToken r1=new RuleToken(w1);
				RuleToken r2=new RuleToken(w2);
				// Both rules are public (third argument true), so each phrase can be recognized on
				// its own.
				gram.setRule("hi",r1,true);
				gram.setRule("time",r2,true);
				gram.setEnabled(true);
	 			logMessage("Testing Rule Grammar...\n... say '" + w1 + 
	 					"', or '" + w2 +"'");
			}
	
			reco.addResultListener(resAd);
			try {
				logMessage("Committing grammar...");
				// Grammar changes take effect only on commit; the wait for LISTENING makes sure
				// the engine has applied them before focus is requested.
				reco.commitChanges();
				reco.waitEngineState(Recognizer.LISTENING);
				logMessage("... grammar committed.\nRecognizer listening...");
			} catch (GrammarException e)
			{
				// A rejected grammar ends the test here, with the same teardown as a normal
				// finish.
				reco.pause();
				reco.releaseFocus();
				reco.deallocate();
				reco.waitEngineState(Recognizer.DEALLOCATED);
				reco.removeEngineListener(engAd);
				reco.removeEngineListener(rad);
				reco.getAudioManager().removeAudioListener(raa);
				reco.removeResultListener(resAd);
				logMessage( e.toString() +"\n========TEST FAILED===========\n");				
				return;
			}
			// Request focus and start listening.
			reco.requestFocus();
			logMessage("... Recognizer has focus - start speaking...");			
			// ends the test after ten seconds unless stopTest is called first
			Thread waitThread=new Thread()
			{
				public void run()
				{
					try{
						// Ten one-second sleeps give the ten-second limit; an interrupt ends the
						// loop silently without notifying.
						for (int i=0;i<10; i++) 
							Thread.sleep(1000L);
						synchronized (syncObj) {
							syncObj.notify();
						}	
						
					} catch (Exception e) {
					}
				}
			};
			waitThread.start();
			// The test thread blocks here until stopTest or the timer calls notify on syncObj.
			synchronized(syncObj) {
				syncObj.wait();
			}	
			
			// The test grammar is deleted and dictation disabled, then committed, so the engine is
			// no longer listening for them before it is paused and released.
			if (gram!=null)
				reco.deleteRuleGrammar(gram);
			if (dictation!=null)
				dictation.setEnabled(false);
			reco.commitChanges();
			reco.waitEngineState(Recognizer.LISTENING);
			logMessage("...ending test...");
			reco.pause();
			reco.releaseFocus();
			reco.deallocate();
			reco.waitEngineState(Recognizer.DEALLOCATED);

			// Listeners are detached here on a normal finish, and in the catches on a failure.
			reco.removeEngineListener(engAd);
			reco.removeEngineListener(rad);
			reco.getAudioManager().removeAudioListener(raa);
			reco.removeResultListener(resAd);
			logMessage("======== Test Finished ==========\n");	
			logMessage("");
		} catch (Exception e) {e.printStackTrace();
			// Any other failure also ends the test: the engine is released, the listeners detached
			// and the failure shown.
			try {
				// Deallocation has its own catch, so a failure there still lets the listeners be
				// removed and the failure be logged.
				reco.deallocate();
			} catch (Exception e1) {e1.printStackTrace();}
			reco.removeEngineListener(engAd);
			reco.removeEngineListener(rad);
			reco.getAudioManager().removeAudioListener(raa);
			reco.removeResultListener(resAd);
			logMessage( e.toString() +"\n========TEST FAILED===========\n");
		}
	}// end runProfileTest


}
