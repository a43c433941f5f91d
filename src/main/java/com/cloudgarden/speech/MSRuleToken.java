/*
 * Rule token tied to a grammar ID and parent rule ID; commit adds its text to that rule as a word.
 */
package com.cloudgarden.speech;

import javax.speech.recognition.RuleToken;

class MSRuleToken extends RuleToken {
	private int parentRuleId;
	private int gramId;

	public MSRuleToken(int gramId, int parentRuleId) {
		this.gramId = gramId;
		this.parentRuleId = parentRuleId;
	}

	public void commit(MSRecognizer rec) {
		rec.addWordToRule(gramId, text, parentRuleId);
	}
}
