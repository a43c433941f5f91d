package com.cloudgarden.speech;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/*CG* Parses text against the rules of an MSRuleGrammar - used only within this package *GC*/

/**
 * Words are compared ignoring case and split on white space. Each rule is matched from the
 * current position (textLeft, tokens, tags) and hands its parse to what has to follow it; when that
 * fails, the parser goes back to a ParseState saved before the rule and tries the next way to match
 * it (next alternative, one repetition less, optional part left out). Only a match of the whole
 * text counts. Rule references are looked up in the grammar that holds the referring rule, then in
 * the grammars it imports; the rules of an imported grammar are matched in that grammar's scope.
 */
class RuleParser
{
	private MSRuleGrammar gram;
	private CGResult result;
	private String textLeft = "";
	private Vector tokens = new Vector(); // MSResultToken, one per word matched
	private Vector tags = new Vector(); // String, in the order they were matched
	private String ruleName;
	private Rule parsed;

	/**
	 * What has to match after a rule, given the parse of that rule. Returns true when it matched up
	 * to the end of the text; on false the parser's state is as it was before the call.
	 */
	private interface Next
	{
		boolean match(Rule parse);
	}

	/**
	 * The tokens made while parsing belong to result, which may be null (a parse without
	 * recognition).
	 */
	public RuleParser(Grammar gram, CGResult result)
	{
		this.gram = (MSRuleGrammar) gram;
		this.result = result;
	}

	/**
	 * Parses text against the top-level rule that the recognizer knows by ruleID; when that id names
	 * no rule, or the text does not parse against it, against each enabled public rule in turn.
	 */
	public void process(String text, long ruleID) throws GrammarException
	{
		String name = gram.getRuleName(new Long(ruleID));
		if (name != null && parse(text, name) != null)
			return;
		String[] names = gram.listRuleNames();
		for (int i = 0; i < names.length; i++) {
			if (gram.isRulePublic(names[i]) && gram.isEnabled(names[i])
					&& parse(text, names[i]) != null)
				return;
		}
		throw new GrammarException("The String " + text + " could not be parsed by grammar "
				+ gram.getName());
	}

	/**
	 * Returns the parse of the whole text against the rule, or null when there is none (textLeft is
	 * then the whole text).
	 */
	public RuleParse parse(String text, String name)
	{
		restore(new ParseState(text == null ? "" : text.trim(), new Vector(), new Vector(), this));
		ruleName = null;
		parsed = null;
		String rname = gram.tidyRuleName(name);
		MSRuleGrammar g = grammarFor(rname, gram);
		if (g == null)
			return null;
		Rule rule = g.getRuleInternal(new RuleName(rname).getSimpleRuleName());
		if (rule == null)
			return null;
		boolean ok = match(rule, g, new Next() {
			public boolean match(Rule parse) {
				if (textLeft.length() > 0)
					return false;
				parsed = parse;
				return true;
			}
		});
		if (!ok)
			return null;
		ruleName = rname;
		return new RuleParse(new RuleName(rname), parsed);
	}

	/**
	 * The parser goes back to a saved state (called by ParseState.restore).
	 */
	void restore(ParseState state)
	{
		textLeft = state.getTextLeft();
		tokens = state.getTokens();
		tags = state.getTags();
	}

	private ParseState save()
	{
		return new ParseState(textLeft, tokens, tags, this);
	}

	public ResultToken[] getTokens()
	{
		ResultToken[] toks = new ResultToken[tokens.size()];
		tokens.copyInto(toks);
		return toks;
	}

	public String[] getTags()
	{
		String[] t = new String[tags.size()];
		tags.copyInto(t);
		return t;
	}

	/**
	 * The name of the top-level rule of the last successful parse, null after a failed one.
	 */
	public String getRuleName()
	{
		return ruleName;
	}

	public String getTextLeft()
	{
		return textLeft;
	}

	/**
	 * One token per white-space separated word of text, numbered from 0.
	 */
	public static ResultToken[] tokenize(String text, CGResult result)
	{
		String[] words = words(text);
		ResultToken[] toks = new ResultToken[words.length];
		for (int i = 0; i < words.length; i++) {
			MSResultToken t = new MSResultToken(words[i], result);
			t.setPosition(i);
			toks[i] = t;
		}
		return toks;
	}

	private static String[] words(String text)
	{
		if (text == null)
			return new String[0];
		StringTokenizer st = new StringTokenizer(text);
		String[] words = new String[st.countTokens()];
		for (int i = 0; i < words.length; i++)
			words[i] = st.nextToken();
		return words;
	}

	/**
	 * The grammar that defines a (tidied) rule name seen from grammar g: the named grammar for a
	 * qualified name, else g when it defines the rule, else the first imported grammar whose import
	 * covers the name and which has the rule public.
	 */
	private MSRuleGrammar grammarFor(String name, MSRuleGrammar g)
	{
		RuleName rn = new RuleName(name);
		String gname = rn.getFullGrammarName();
		if (gname != null)
			return (MSRuleGrammar) g.getRecognizer().getRuleGrammar(gname);
		if (g.getRuleInternal(name) != null)
			return g;
		RuleName[] imports = g.listImports();
		if (imports == null)
			return null;
		for (int i = 0; i < imports.length; i++) {
			String sname = imports[i].getSimpleRuleName();
			if (!sname.equals("*") && !sname.equals(name))
				continue;
			MSRuleGrammar ig = (MSRuleGrammar) g.getRecognizer().getRuleGrammar(
					imports[i].getFullGrammarName());
			if (ig != null && ig.isRulePublic(name))
				return ig;
		}
		return null;
	}

	/**
	 * Matches rule (defined in grammar g) at the current position, then next. Returns false with
	 * the state unchanged when no way of matching both is left.
	 */
	private boolean match(Rule rule, final MSRuleGrammar g, final Next next)
	{
		ParseState saved = save();
		if (rule instanceof RuleToken) {
			String[] want = words(((RuleToken) rule).getText());
			String[] have = words(textLeft);
			if (want.length > have.length)
				return false;
			for (int i = 0; i < want.length; i++) {
				if (!want[i].equalsIgnoreCase(have[i]))
					return false;
			}
			take(have, want.length);
			if (next.match(new RuleToken(((RuleToken) rule).getText())))
				return true;
		} else if (rule instanceof RuleSequence) {
			return matchSequence(((RuleSequence) rule).getRules(), 0, new Rule[0], g, next);
		} else if (rule instanceof RuleAlternatives) {
			Rule[] rules = ((RuleAlternatives) rule).getRules();
			for (int i = 0; rules != null && i < rules.length; i++) {
				if (match(rules[i], g, new Next() {
					public boolean match(Rule parse) {
						return next.match(new RuleAlternatives(parse));
					}
				}))
					return true;
			}
		} else if (rule instanceof RuleTag) {
			final String tag = ((RuleTag) rule).getTag();
			return match(((RuleTag) rule).getRule(), g, new Next() {
				public boolean match(Rule parse) {
					ParseState before = save();
					tags.addElement(tag);
					if (next.match(new RuleTag(parse, tag)))
						return true;
					before.restore();
					return false;
				}
			});
		} else if (rule instanceof RuleCount) {
			RuleCount rc = (RuleCount) rule;
			int min = rc.getCount() == RuleCount.ONCE_OR_MORE ? 1 : 0;
			int max = rc.getCount() == RuleCount.OPTIONAL ? 1 : Integer.MAX_VALUE;
			return repeat(rc.getRule(), g, min, max, new Vector(), next);
		} else if (rule instanceof RuleParse) {
			return match(((RuleParse) rule).getRule(), g, next);
		} else if (rule instanceof RuleName) {
			return matchName((RuleName) rule, g, next);
		}
		saved.restore();
		return false;
	}

	private boolean matchSequence(final Rule[] rules, final int pos, final Rule[] done,
			final MSRuleGrammar g, final Next next)
	{
		if (rules == null || pos >= rules.length)
			return next.match(new RuleSequence(done));
		return match(rules[pos], g, new Next() {
			public boolean match(Rule parse) {
				Rule[] more = new Rule[done.length + 1];
				System.arraycopy(done, 0, more, 0, done.length);
				more[done.length] = parse;
				return matchSequence(rules, pos + 1, more, g, next);
			}
		});
	}

	/**
	 * As many repetitions as will match first, then one fewer each time, down to min. A repetition
	 * that matched no words ends the repeating.
	 */
	private boolean repeat(final Rule rule, final MSRuleGrammar g, final int min, final int max,
			final Vector done, final Next next)
	{
		final String before = textLeft;
		if (done.size() < max && match(rule, g, new Next() {
			public boolean match(Rule parse) {
				Vector more = (Vector) done.clone();
				more.addElement(parse);
				if (textLeft.equals(before))
					return more.size() >= min && next.match(sequence(more));
				return repeat(rule, g, min, max, more, next);
			}
		}))
			return true;
		return done.size() >= min && next.match(sequence(done));
	}

	private static RuleSequence sequence(Vector rules)
	{
		Rule[] r = new Rule[rules.size()];
		rules.copyInto(r);
		return new RuleSequence(r);
	}

	/**
	 * NULL matches nothing, VOID never matches, DICTATION and WILDCARD match one or more words
	 * (as many as possible first); any other name is the rule it refers to, matched in the scope
	 * of the grammar that defines it, and parses to a RuleParse.
	 */
	private boolean matchName(RuleName rn, MSRuleGrammar g, final Next next)
	{
		final String name = g.tidyRuleName(rn.getRuleName());
		if (name.equals("NULL"))
			return next.match(RuleName.NULL);
		if (name.equals("VOID"))
			return false;
		if (name.equalsIgnoreCase("DICTATION") || name.equalsIgnoreCase("WILDCARD")) {
			ParseState saved = save();
			String[] have = words(textLeft);
			for (int n = have.length; n > 0; n--) {
				String text = have[0];
				for (int i = 1; i < n; i++)
					text += " " + have[i];
				take(have, n);
				if (next.match(new RuleParse(new RuleName(name), new RuleToken(text))))
					return true;
				saved.restore();
			}
			return false;
		}
		MSRuleGrammar owner = grammarFor(name, g);
		if (owner == null)
			return false;
		Rule rule = owner.getRuleInternal(new RuleName(name).getSimpleRuleName());
		if (rule == null)
			return false;
		return match(rule, owner, new Next() {
			public boolean match(Rule parse) {
				return next.match(new RuleParse(new RuleName(name), parse));
			}
		});
	}

	/**
	 * Moves the first n of the words left to the tokens.
	 */
	private void take(String[] have, int n)
	{
		for (int i = 0; i < n; i++) {
			MSResultToken t = new MSResultToken(have[i], result);
			t.setPosition(tokens.size());
			tokens.addElement(t);
		}
		String left = "";
		for (int i = n; i < have.length; i++)
			left += (i == n ? "" : " ") + have[i];
		textLeft = left;
	}
}// end class RuleParser
