/*
 * Dictation grammar built on MSGrammar. Its word-list methods throw a RuntimeException that names
 * the VocabManager method to use instead. Context text is passed on to the recognizer held in the
 * inherited rec field.
 */
package com.cloudgarden.speech;

import javax.speech.VocabManager;
import javax.speech.recognition.DictationGrammar;

class MSDictationGrammar extends MSGrammar implements DictationGrammar {
	VocabManager vm;

	public MSDictationGrammar(String name, MSRecognizer rec) {
		super(name, rec);
	}

	public void addWord(String word) {
		throw new RuntimeException("Use the VocabManager.addWord method instead");
	}

	public String[] listAddedWords() {
		throw new RuntimeException("Use the VocabManager.getWords method instead");
	}

	public String[] listRemovedWords() {
		throw new RuntimeException("Use the VocabManager.getWords method instead");
	}

	public void removeWord(String word) {
		throw new RuntimeException("Use the VocabManager.removeWord method instead");
	}

	public void setContext(String preceding, String following) {
		rec.setContext(preceding, following);
	}

	/**
	 * Puts a single space after every element, so {"the","cat"} becomes "the cat " with a trailing
	 * space; a null array gives "". The String overload then forwards both strings to rec.
	 */
	public void setContext(String[] preceding, String[] following) {
		String prec = "";
		if (preceding != null)
			for (int i = 0; i < preceding.length; i++) {
				prec += preceding[i] + " ";
			}
		String foll = "";
		if (following != null)
			for (int i = 0; i < following.length; i++) {
				foll += following[i] + " ";
			}
		setContext(prec, foll);
	}

}
