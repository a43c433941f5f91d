package com.cloudgarden.speech;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/*CG*Stores additional information about a javax.speech.Rule object *GC*/

class RuleInfo extends javax.speech.recognition.Rule
{
	/**
	 * Wraps a Rule with an id and an enabled state, plus a flag recording whether that state has
	 * changed.
	 */
	private long id;
	private boolean enabled,enabledChanged;
	private javax.speech.recognition.Rule rule;
	public RuleInfo(javax.speech.recognition.Rule rule)
	{
		this.rule=rule;
		enabled=true;
		enabledChanged=false;
	}
	/**
	 * This constructor leaves enabledChanged at its default of false.
	 */
	public RuleInfo(javax.speech.recognition.Rule rule,long id,boolean enabled)
	{
		this.rule=rule;
		this.id=id;
		this.enabled=enabled;
	}
	public long getID(){return id;}
	public boolean isEnabled(){return enabled;}
	public javax.speech.recognition.Rule getRule(){return rule;}
	public void setID(long id){this.id=id;}
	/**
	 * The flag is raised only when the value really changes, and it stays raised until
	 * setEnabledChanged(false) clears it.
	 */
	public void setEnabled(boolean e){
		// compare with existing value
		if (e!=enabled)
			setEnabledChanged(true);
		this.enabled=e;
	}
	public boolean enabledChanged()
	{
		return enabledChanged;
	}
	public void setEnabledChanged(boolean changed)
	{
		this.enabledChanged=changed;
	}
	public void setRule(javax.speech.recognition.Rule rule){this.rule=rule;}
	public javax.speech.recognition.Rule copy(){
		// The copy keeps the id and enabled state but not enabledChanged or the collected internal
		// rules.
		return  new RuleInfo(rule.copy(),id, enabled);}
	public String toString(){ return "RuleInfo on " + rule.toString();}
	public String getSAPI4String(MSRuleGrammar gram) throws GrammarException{
		return getSAPI4String(rule,gram);}

	// Internal rule definitions collected while converting this rule to SAPI4.
	// Each alternative set or repeat gets its own numbered internal rule.
	private String internalRules="";
	/**
	 * The counter is static and never reset, so internal rule names stay distinct across every
	 * RuleInfo in the JVM.
	 */
	static int intRuleCnt=0;
	public String getInternalRules() {return internalRules + "\n";}
	public void clearSapi4() {internalRules="";}

	// convert a Rule to a text string for SAPI4
	public String getSAPI4String(Rule rule,MSRuleGrammar gram) throws GrammarException{		
		String result="";
		if (rule instanceof RuleToken) {
				return " " + ((RuleToken) rule).getText();
		} else if (rule instanceof RuleAlternatives) {
				// One internal rule name gets one definition per alternative. For example, with
				// the counter at 0, alternatives a and b return " <IR0>" and add "\n <IR0>= a" and
				// "\n <IR0>= b".
				String intRule= " <IR" + intRuleCnt++ +">";
				result += intRule;
				Rule [] rules=((RuleAlternatives) rule).getRules();
				for (int i=0; i< rules.length;i++) {
					String intRuleDef= intRule + "=" +getSAPI4String(rules[i],gram);
					internalRules += "\n" + intRuleDef;	
				}
				return result;
		} else if (rule instanceof RuleSequence) {
				Rule [] rules=((RuleSequence) rule).getRules();
				for (int i=0;i<rules.length;i++)
					result += getSAPI4String(rules[i],gram);
				return result;
		} else if (rule instanceof RuleTag) {
				// The tag itself is dropped, and only the rule it wraps is converted.
				return getSAPI4String(((RuleTag) rule).getRule(),gram);
				
		} else if (rule instanceof RuleName) {
			RuleName rName=null;
			try {
				rName=gram.resolve(((RuleName) rule));
			} catch (GrammarException e) {
				throw e; // a name that cannot be resolved fails the grammar's build
			}
			String rn=rName.getRuleName();
			// Dictation and wildcard rule names are replaced by their SAPI4 markers.
			if (rn.equals("<DICTATION>"))
				rn="...2";
			if (rn.equals("<WILDCARD>"))
				rn="...";
			return " " + rn;		

		} else if (rule instanceof RuleCount) {
 				RuleCount rc=(RuleCount) rule;
				String opt=" [opt] ";
				// Counts other than these two, such as optional, keep the default [opt]. For
				// example, ONCE_OR_MORE over token x, with the counter at 5, returns " [1+]
				// <IR5>" and adds "\n <IR5>= x".
				if (rc.getCount()==RuleCount.ZERO_OR_MORE)
					opt=" [0+] ";
				if (rc.getCount()==RuleCount.ONCE_OR_MORE)
						opt=" [1+] ";
				String intRule= " <IR"+ intRuleCnt++  +">";
				String intRuleDef= intRule + "=" + getSAPI4String(rc.getRule(),gram);
				internalRules += "\n" + intRuleDef;
				return result + opt + intRule;
			} else
				return rule.toString();

	}// end getSAPI4String
	
}// end class RuleInfo
