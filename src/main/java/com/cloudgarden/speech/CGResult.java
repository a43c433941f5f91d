package com.cloudgarden.speech;

import java.applet.AudioClip;
import java.util.Vector;

import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.FinalDictationResult;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultStateError;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;

/**
 * One recognition result of an MSRecognizer, filled in by the recognizer as hypotheses and the
 * final recognition arrive. While UNFINALIZED its tokens are the current guess (unfinalized
 * tokens); once ACCEPTED or REJECTED they are the best tokens. It is a FinalRuleResult when its
 * grammar is a RuleGrammar and a FinalDictationResult when it is a DictationGrammar.
 *
 * Audio, alternatives and corrections go through the recognizer by event id. Alternative texts
 * are asked for with getAltText(eventID, total, words, first word, result): at most total
 * alternatives for the words first..first+words-1 (words 0: to the end), the recognized text
 * first; the recognizer's altCallback puts them in alts.
 */
class CGResult implements FinalRuleResult, FinalDictationResult
{
	private MSRecognizer rec;
	private int state = UNFINALIZED;
	private Grammar grammar;
	private ResultToken[] tokens = new ResultToken[0];
	private String[] tags;
	private String ruleName;
	private long eventID;
	private boolean audioAvailable, trainingInfoAvailable;
	private int maxAlts;
	private String[] alts;
	private String[] guesses; // alternatives of the whole result, asked for once
	private int[] firstConf = new int[1], allConf = new int[1]; // per alternative
	private Vector listeners;

	public CGResult(MSRecognizer rec)
	{
		this.rec = rec;
	}

	void setResultState(int state)
	{
		this.state = state;
	}
	public int getResultState()
	{
		return state;
	}
	void setGrammar(Grammar grammar)
	{
		this.grammar = grammar;
	}
	public Grammar getGrammar()
	{
		return grammar;
	}
	void setTokens(ResultToken[] tokens)
	{
		this.tokens = tokens == null ? new ResultToken[0] : tokens;
	}
	void setTags(String[] tags)
	{
		this.tags = tags;
	}
	void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}
	void setEventID(long eventID)
	{
		this.eventID = eventID;
	}
	void setAudioAvailable(boolean available)
	{
		audioAvailable = available;
	}
	void setTrainingInfoAvailable(boolean available)
	{
		trainingInfoAvailable = available;
	}
	/**
	 * The most alternatives asked of the recognizer (RecognizerProperties.numResultAlternatives).
	 */
	void setMaxAlts(int maxAlts)
	{
		this.maxAlts = maxAlts;
	}
	String[] getAlts()
	{
		return alts;
	}
	void setAlts(String[] alts)
	{
		this.alts = alts;
	}
	/**
	 * The recognizer's confidence in alternative altNo (0 is the recognized text): for its first
	 * word and for all of it.
	 */
	void setConfidences(int first, int all, int altNo)
	{
		if (altNo >= firstConf.length) {
			int[] f = new int[altNo + 1], a = new int[altNo + 1];
			System.arraycopy(firstConf, 0, f, 0, firstConf.length);
			System.arraycopy(allConf, 0, a, 0, allConf.length);
			firstConf = f;
			allConf = a;
		}
		firstConf[altNo] = first;
		allConf[altNo] = all;
	}

	public void addResultListener(ResultListener listener)
	{
		if (listeners == null)
			listeners = new Vector();
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}
	public void removeResultListener(ResultListener listener)
	{
		if (listeners != null)
			listeners.removeElement(listener);
	}
	/**
	 * The live list, or null if no listener was ever added.
	 */
	Vector getResultListeners()
	{
		return listeners;
	}

	/* Result */

	public ResultToken getBestToken(int num) throws IllegalArgumentException
	{
		ResultToken[] best = getBestTokens();
		if (num < 0 || num >= best.length)
			throw new IllegalArgumentException("No finalized token " + num);
		return best[num];
	}
	public ResultToken[] getBestTokens()
	{
		if (state == UNFINALIZED)
			return new ResultToken[0];
		return tokens;
	}
	public ResultToken[] getUnfinalizedTokens()
	{
		if (state != UNFINALIZED)
			return new ResultToken[0];
		return tokens;
	}
	public int numTokens()
	{
		return getBestTokens().length;
	}
	/** The spoken text of the best tokens (while unfinalized, of the current guess), joined by spaces. */
	public String toString()
	{
		String text = "";
		for (int i = 0; i < tokens.length; i++)
			text += (i == 0 ? "" : " ") + tokens[i].getSpokenText();
		return text;
	}

	/* FinalResult */

	private void checkFinalized()
	{
		if (state == UNFINALIZED)
			throw new ResultStateError("The result is not finalized");
	}
	private void checkRuleResult()
	{
		checkFinalized();
		if (grammar instanceof DictationGrammar)
			throw new ResultStateError("The result matched a DictationGrammar");
	}
	private void checkDictationResult()
	{
		checkFinalized();
		if (grammar instanceof RuleGrammar)
			throw new ResultStateError("The result matched a RuleGrammar");
	}
	/**
	 * The position of a token of this result; first/last (null) is the first/last token.
	 */
	private int position(ResultToken token, boolean first)
	{
		if (token == null)
			return first ? 0 : tokens.length - 1;
		if (token.getResult() != this || !(token instanceof MSResultToken))
			throw new IllegalArgumentException("The token is not from this result");
		return ((MSResultToken) token).getPosition();
	}

	public boolean isAudioAvailable() throws ResultStateError
	{
		checkFinalized();
		return audioAvailable;
	}
	public boolean isTrainingInfoAvailable() throws ResultStateError
	{
		checkFinalized();
		return trainingInfoAvailable;
	}
	/**
	 * The audio of the whole utterance, null when it is not available.
	 */
	public AudioClip getAudio() throws ResultStateError
	{
		if (!isAudioAvailable())
			return null;
		return new MSResultAudioClip(rec, eventID, this);
	}
	/**
	 * The audio of the words fromToken..toToken, null when it is not available.
	 */
	public AudioClip getAudio(ResultToken fromToken, ResultToken toToken)
			throws IllegalArgumentException, ResultStateError
	{
		int from = position(fromToken, true);
		int to = position(toToken, false);
		if (to < from)
			throw new IllegalArgumentException("toToken comes before fromToken");
		if (!isAudioAvailable())
			return null;
		return new MSResultAudioClip(rec, eventID, from, to - from + 1, this);
	}
	/**
	 * The recognizer drops the audio it kept for this result; the whole event once the training
	 * information has gone too.
	 */
	public void releaseAudio() throws ResultStateError
	{
		checkFinalized();
		if (!audioAvailable)
			return;
		audioAvailable = false;
		rec.releaseRecoEvent(eventID, trainingInfoAvailable ? 0 : 1);
	}
	public void releaseTrainingInfo() throws ResultStateError
	{
		checkFinalized();
		if (!trainingInfoAvailable)
			return;
		trainingInfoAvailable = false;
		if (!audioAvailable)
			rec.releaseRecoEvent(eventID, 1);
	}
	/**
	 * The recognizer learns from a correction that is one of its own alternatives for those
	 * words: that alternative is committed. Other corrections give it nothing to learn from.
	 */
	public void tokenCorrection(String[] correctTokens, ResultToken fromToken,
			ResultToken toToken, int correctionType) throws ResultStateError,
			IllegalArgumentException
	{
		checkFinalized();
		int from = position(fromToken, true);
		int to = position(toToken, false);
		if (!trainingInfoAvailable)
			throw new ResultStateError("Training information is not available");
		String correct = "";
		for (int i = 0; correctTokens != null && i < correctTokens.length; i++)
			correct += (i == 0 ? "" : " ") + correctTokens[i];
		int count = to - from + 1;
		String[] choices = askAlts(Math.max(maxAlts, 1), count, from);
		for (int i = 1; choices != null && i < choices.length; i++) {
			if (correct.equalsIgnoreCase(choices[i])) {
				rec.commitAltText(eventID, choices.length, i, from);
				return;
			}
		}
	}

	/**
	 * Asks the recognizer for alternatives; null when it gave none.
	 */
	private String[] askAlts(int total, int words, int first)
	{
		alts = null;
		rec.getAltText(eventID, total, words, first, this);
		int n = 0;
		while (alts != null && n < alts.length && alts[n] != null)
			n++;
		if (n == 0)
			return null;
		String[] got = new String[n];
		System.arraycopy(alts, 0, got, 0, n);
		return got;
	}
	/**
	 * The guesses for the whole result: the recognized text, then the recognizer's alternatives.
	 */
	private String[] getGuesses()
	{
		if (guesses == null) {
			String[] a = null;
			if (maxAlts > 1)
				a = askAlts(maxAlts, 0, 0);
			if (a == null) {
				String text = "";
				for (int i = 0; i < tokens.length; i++)
					text += (i == 0 ? "" : " ") + tokens[i].getWrittenText();
				a = new String[] {text};
			}
			guesses = a;
		}
		return guesses;
	}
	/**
	 * The parse of guess nBest against the result's grammar, null when it does not parse.
	 */
	private RuleParser parseGuess(int nBest)
	{
		if (!(grammar instanceof MSRuleGrammar) || nBest < 0 || nBest >= getNumberGuesses())
			return null;
		RuleParser rp = new RuleParser(grammar, this);
		try {
			rp.process(getGuesses()[nBest], -1);
		} catch (GrammarException e) {
			return null;
		}
		return rp;
	}

	/* FinalRuleResult */

	public int getNumberGuesses() throws ResultStateError
	{
		checkRuleResult();
		return getGuesses().length;
	}
	/**
	 * Guess 0 is the best tokens; null for an nBest beyond the guesses.
	 */
	public ResultToken[] getAlternativeTokens(int nBest) throws ResultStateError
	{
		checkRuleResult();
		if (nBest == 0)
			return tokens;
		if (nBest < 0 || nBest >= getNumberGuesses())
			return null;
		return RuleParser.tokenize(getGuesses()[nBest], this);
	}
	public RuleGrammar getRuleGrammar(int nBest) throws ResultStateError
	{
		checkRuleResult();
		if (nBest == 0)
			return (RuleGrammar) grammar;
		if (parseGuess(nBest) == null)
			return null;
		return (RuleGrammar) grammar;
	}
	public String getRuleName(int nBest) throws ResultStateError
	{
		checkRuleResult();
		if (nBest == 0)
			return ruleName;
		RuleParser rp = parseGuess(nBest);
		if (rp == null)
			return null;
		return rp.getRuleName();
	}
	public String[] getTags() throws ResultStateError
	{
		checkRuleResult();
		return tags;
	}

	/* FinalDictationResult */

	/**
	 * At most max alternatives for the words fromToken..toToken, the recognized words first.
	 */
	public ResultToken[][] getAlternativeTokens(ResultToken fromToken, ResultToken toToken,
			int max) throws ResultStateError, IllegalArgumentException
	{
		checkDictationResult();
		int from = position(fromToken, true);
		int to = position(toToken, false);
		if (to < from)
			throw new IllegalArgumentException("toToken comes before fromToken");
		String[] choices = null;
		if (max > 1)
			choices = askAlts(max, to - from + 1, from);
		if (choices == null) {
			ResultToken[][] best = new ResultToken[1][to - from + 1];
			System.arraycopy(tokens, from, best[0], 0, to - from + 1);
			return best;
		}
		int n = Math.min(choices.length, max);
		ResultToken[][] res = new ResultToken[n][];
		for (int i = 0; i < n; i++)
			res[i] = RuleParser.tokenize(choices[i], this);
		return res;
	}
}// end class CGResult
