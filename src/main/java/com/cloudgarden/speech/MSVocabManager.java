package com.cloudgarden.speech;

import java.util.Vector;

import javax.speech.VocabManager;
import javax.speech.Word;

/**
 * Vocab Management Class
 */ 

class MSVocabManager implements VocabManager
{
	MSEngine engine;
	// list of words which could not be added to the engine
	Vector problemWords = new Vector();
	// list of words which have been added
	Vector addedWords = new Vector();
	public MSVocabManager(MSEngine engine)
	{
		this.engine=engine;
	}
	/**
	 * Removal goes straight to the engine. addedWords and problemWords are left unchanged, so a
	 * removed word can still be listed as a problem.
	 */
	public void removeWord(Word w)
	{
		engine.removeWord(w);
	}
	public void removeWords(Word[] w)
	{
		for (int i=0; i<w.length; i++)
			engine.removeWord(w[i]);
	}
	public Word[] listProblemWords()
	{
		// The caller gets a copy, so changing the array does not touch the list.
		Word[] pws = new Word[problemWords.size()];
		problemWords.copyInto(pws);
		return pws;
	}
	public Word[] getWords(String pronunciation)
	{
		return engine.getWords(pronunciation);  
	}
	public void addWord(Word w)
	{
		// Each add puts the word in exactly one list. Adding the same word again appends it again.
		if (!engine.addWord(w))
			problemWords.addElement(w);
		else
			addedWords.addElement(w);
	}
	public void addWords(Word[] w)
	{
		for (int i=0;i<w.length;i++)
			addWord(w[i]);
	}
}// end class MSVocabManager
