/*
 * RuleAlternatives subclass carrying two private integer ids, parentRuleId and gramId.
 */
package com.cloudgarden.speech;

import javax.speech.recognition.RuleAlternatives;

class MSRuleAlternatives extends RuleAlternatives {
  private int parentRuleId;
  private int gramId;
}
