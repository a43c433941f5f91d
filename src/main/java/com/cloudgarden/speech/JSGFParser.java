/*
 * Turns one JSGF rule definition such as "public <name> = expansion" into a tree of JSAPI Rule
 * objects. parseTopRule turns line breaks and tabs into spaces, reads the optional "public", the
 * bracketed name and "=", and rejects qualified names. parseFull then runs the recursive parse
 * over the expansion, followed by processNullsAndVoids. Every parse step consumes characters from
 * the front of the shared text field and adds their count to currentPos, which context() uses to
 * mark where an error occurred. Names listed in nulls or voids are turned into RuleName.NULL or
 * RuleName.VOID while parsing.
 */
package com.cloudgarden.speech;

import java.util.Vector;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/**
 *
 *  JSGF parser. Parses JSGF rule definitions into JSAPI Rule structures
 */
class JSGFParser {


    private static final boolean DEBUG = false;

    /**
     * Characters that end a bare word and form one-character tokens of their own; a space is
     * checked separately, by nextToken always and by nextSep only on request.
     */
    private static final String[] seps = {"|", "\"", "+", "*", "=", "<", ">", "{", "}", "[", "]", "(", ")"};

    private int nseps = seps.length;

    /** stores the top rule from the JSGF file */
    Rule topRule;

    /** used to store the isPublic flag from the JSGF file */
    boolean isPublic = false;

    /**used to set the name of the top rule */
    String name;

    /**
     * Unparsed remainder of the input; nextToken sets it to null once it has consumed everything
     * left.
     */
    String text;
    String currentLine;
    /**
     * Number of characters consumed from currentLine so far, so that context() can split
     * currentLine at the point reached.
     */
    int currentPos;
    String nextSepStr;
    /**
     * Set by nextSep only when it finds a separator, so callers check the returned string before
     * trusting this index.
     */
    int nextSepPos;
    RuleGrammar gram;
    /**
     * Rule names in bracketed "<name>" form that parse replaces with RuleName.NULL; voids does the
     * same for RuleName.VOID.
     */
    Vector nulls = null;
    Vector voids = null;
    private boolean voidFound;
    private boolean nullFound;

    /*****************public methods */

    public JSGFParser(RuleGrammar gram) {
        this.gram = gram;
    }

    public JSGFParser(RuleGrammar gram, String text) {
        this.gram = gram;
        this.text = text;
    }

    public String getName() {
        return "<" + name + ">";
    }

    public boolean isPublic() {
        return isPublic;
    }

    // throw an error
    private void error(String msg) throws GrammarException {
        throw new GrammarException(msg + " near " + context());
    }

    // throw an error
    private void error() throws GrammarException {
        throw new GrammarException("Grammar error near " + context());
    }


    /**
     * Advances the current position by pos characters and returns the remaining text.
     * */
	private String advanceText(String text, int pos)    {
		// Keeps currentPos in step with every character removed, so error messages point at the
		// right place.
		currentPos += pos;
		return text.substring(pos);
	}


    // Are we at the end of an expansion?
    private boolean isClosing() {
        // After trimStart a null text becomes "", and substring(0, 1) then throws, so callers
        // first make sure text is not empty.
        trimStart();
        String sep = text.substring(0, 1);
        if (sep.equals(")") || sep.equals("]")) {
            return true;
        } else {
            return false;
        }
    }


    public Rule trimExtraSequences(Rule rule) {
        /* Flattening of nested RuleSequences is not implemented,
        so trimExtraSequences() is just a placeholder
        */

        return rule;
    }

	/** Parse the text field into a Rule  */
    public Rule parse() throws GrammarException {

        // start off by checking for TAGs and alternatives

        currentLine = text;
        currentPos = 0;
        Rule rule = null;

        // The first token is either a single separator character or a word ending before the next
        // space or separator.
        String next = nextNonSpaceToken();


        // it is an error to get a ")", "]","{", '}', "|", "+" or "*" at the start of an expansion  - throw out these errors
        if (next.equals(")") || next.equals("]") || next.equals("}") || next.equals("{") || next.equals("|")
                || next.equals("+") || next.equals("*")) {
            error("Unexpected '" + next + "' found");
        }
        // Quoted token: the first separator of any kind must be the closing quote, so "\"hello
        // world\"" gives the token hello world.
        if (next.equals("\"")) {
            if (nextSep(false).equals("\"")) {
                String str = text.substring(0, nextSepPos);
                text = advanceText(text, nextSepPos + 1);
                rule = new RuleToken(trimSpaces(str));
            } else {
                error();
            }
        } else if (next.equals("(")) {
            // The inner parse stops before the ")" because isClosing sees it, so the bracket is
            // still at the front here and is consumed after the check.
            rule = new RuleSequence(parse());
            trimStart();
            if (nextSep(false).equals(")") && nextSepPos == 0) {
                text = advanceText(text, 1);
            } else {
                error("Closing ')' expected");
            }
        } else if (next.equals("<")) {
            // Space counts as a separator here, so "<a b>" fails: the space at index 1 is found
            // before the ">".
            if (nextSep(true).equals(">")) {
                String str = text.substring(0, nextSepPos);
                text = advanceText(text, nextSepPos + 1);
				String name = trimSpaces(str);
				rule = new RuleName(name);
				// The lists are matched against the bracketed form, so their entries must be
				// strings like "<name>". The special rules <NULL> and <VOID> need no entry.
				String rname = ("<" + name + ">");
				if(name.equals("NULL") || nulls!=null && nulls.contains(rname)){
					rule = RuleName.NULL;
				}
				if(name.equals("VOID") || voids!=null && voids.contains(rname)){
					rule = RuleName.VOID;
				}
            } else {
                error("Closing '>' expected");
            }
        } else if (next.equals("[")) {
            // The inner parse stops before "]" in the same way as with "(", and the result is
            // wrapped as OPTIONAL.
            rule = parse();
            trimStart();
            if (nextSep(false).equals("]") && nextSepPos == 0) {
                text = advanceText(text, 1);
                rule = new RuleCount(rule, RuleCount.OPTIONAL);
            } else {
                error("Closing ']' expected");
            }
        } else {
            // A bare word, ended by a space or a separator.
            rule = new RuleToken(trimSpaces(next));
        }

        if (text == null || text.equals("")) return trimExtraSequences(rule);

        // check for +,* and {} and |
        trimStart();
        // "+" or "*" must follow directly and binds only to the unit just parsed: in "a b*" it
        // applies to b.
        if (nextSep(true).equals("+") && nextSepPos == 0) {
            rule = new RuleCount(rule, RuleCount.ONCE_OR_MORE);
            text = advanceText(text, 1);
            trimStart();
        } else if (nextSep(true).equals("*") && nextSepPos == 0) {
            rule = new RuleCount(rule, RuleCount.ZERO_OR_MORE);
            text = advanceText(text, 1);
            trimStart();
        }

        // A tag "{...}" is attached to the unit parsed so far, which includes any "+" or "*"
        // before it.
        if (nextSep(true).equals("{") && nextSepPos == 0) {
            text = advanceText(text, 1);
            if (nextSep(false).equals("}")) {
                String str = text.substring(0, nextSepPos);
                text = advanceText(text, nextSepPos + 1);
                rule = new RuleTag(rule, trimSpaces(str));
            } else {
                error();
            }
            trimStart();
        }

        Rule nextRule;
        // The right side of "|" is parsed recursively, so for "a | b | c" the recursion returns
        // alternatives [b, c] and prepend turns them into [a, b, c]. A "|" directly before a
        // closing bracket is skipped.
        if (nextSep(true).equals("|") && nextSepPos == 0) {
            text = advanceText(text, 1);
            trimStart();
            if (text.length() == 0) error();
            if (isClosing()) return rule;
            nextRule = parse();
            if (nextRule instanceof RuleAlternatives) {
                return prepend(rule, (RuleAlternatives) nextRule);
            } else {
                rule = new RuleAlternatives(rule);
                nullFound = false;
                ((RuleAlternatives) rule).append(nextRule);
                return rule;
            }
        } else if (text.length() == 0) {
            return rule;
        } else if (isClosing()) {
            return rule;
        } else {
            // The recursion parses everything that follows, including any "|". For "a b | c" it
            // returns alternatives [b, c], a is chained onto the first branch, and the result is
            // ["a b", c], so sequencing binds tighter than "|".
            nextRule = parse();
            if (nextRule instanceof RuleSequence) {
                return prepend(rule, (RuleSequence) nextRule);
            } else if (nextRule instanceof RuleAlternatives) {
				Rule[] rules = ((RuleAlternatives)nextRule).getRules();
				if(rules[0] instanceof RuleSequence) {
					rules[0] =  prepend(rule,(RuleSequence)rules[0]);
					return nextRule;
				}
                rules[0] =	chainRules(rule, rules[0] );
                return nextRule;
            } else {
                // Two plain tokens merge into one token, "hello" and "world" becoming "hello
                // world"; anything else becomes a two-element sequence.
                return chainRules(rule, nextRule);
            }
        }
    }

    /**
     * Builds an array one longer with the new rule at index 0 and the existing alternatives
     * shifted right.
     */
    private RuleAlternatives prepend(Rule rule, RuleAlternatives alts) {
        Rule[] endRules = alts.getRules();
        Rule[] newRules = new Rule[endRules.length + 1];
        System.arraycopy(endRules, 0, newRules, 1, endRules.length);
        newRules[0] = rule;
        alts.setRules(newRules);
        return alts;
    }

    private Rule chainRules(Rule r1, Rule r2){
        if (r1 instanceof RuleToken && r2 instanceof RuleToken) {
            r1 = joinTokens( (RuleToken) r1, (RuleToken) r2);
        } else {
            r1 = new RuleSequence(r1);
            voidFound = false;
            ((RuleSequence) r1).append(r2);
        }
		return r1;
	}
	private RuleToken joinTokens(RuleToken t1, RuleToken t2){
			t1.setText(t1.getText() + " " + t2.getText());
			return t1;
	}
    /**
     * Two adjacent plain tokens are merged in place rather than inserted, keeping "a b c" as a
     * single token.
     */
    private RuleSequence prepend(Rule rule, RuleSequence seq) {
        Rule[] endRules = seq.getRules();
        if (rule instanceof RuleToken && endRules[0] instanceof RuleToken) {
            endRules[0] = joinTokens( (RuleToken) rule, (RuleToken) endRules[0]);
        } else {
            Rule[] newRules = new Rule[endRules.length + 1];
            System.arraycopy(endRules, 0, newRules, 1, endRules.length);
            newRules[0] = rule;
            seq.setRules(newRules);
        }
        return seq;
    }
	/**
	 * Stores the lists consulted by parse for "<name>" references, then parses as usual.
	 */
	public Rule parseTopRule(String text, Vector nulls, Vector voids) throws GrammarException{
		this.nulls = nulls;
		this.voids = voids;
		return parseTopRule(text);
	}
    public Rule parseTopRule(String text) throws GrammarException{
        this.text = text;
        return parseTopRule();
    }

	/** parse the text and resolve NULL and VOID rule references */
	public Rule parseFull() throws GrammarException{
		return processNullsAndVoids(parse());
	}

	/**
	 * Alternatives: NULL branches are dropped and make the whole rule OPTIONAL, and VOID branches
	 * are dropped. Sequences: NULL elements are dropped, and any VOID element makes the whole
	 * sequence VOID. Example: "a <VOID> b" parses to the sequence [a, VOID, b], so nrules is 2
	 * against a length of 3, and the result is RuleName.VOID.
	 */
	private Rule processNullsAndVoids(Rule rule) throws GrammarException{
		int i;
		int nrules = 0;
		if(rule instanceof RuleAlternatives){
			boolean opt = false; //if one of the rules is NULL, we need to mark the whole alternative rule as optional
			Rule[] rules = ((RuleAlternatives)rule).getRules();
			for(i=0; i<rules.length; i++){
				if(rules[i].equals(RuleName.NULL)){
					opt = true;
				}else if(rules[i].equals(RuleName.VOID)){ //voids in alternatives are just ignored
				}else{
					rules[i] = processNullsAndVoids(rules[i]);
					// a branch that processing turned into VOID is dropped too
					if(notNullOrVoid(rules[i])) nrules++;
				}
			}
			// The rule is rebuilt only when something was dropped; a NULL branch is always
			// dropped, so opt is never lost.
			if(nrules != rules.length){
				Rule[] newRules = new Rule[nrules];
				nrules = 0;
				for(i=0; i<rules.length; i++){
					if(notNullOrVoid(rules[i])){
						newRules[nrules++] = rules[i];
					}
				}

				rule = new RuleAlternatives(newRules);
				if(opt) rule = new RuleCount(rule, RuleCount.OPTIONAL);
			}
		}else if(rule instanceof RuleSequence){
			boolean voided = false; //if one of the rules is VOID, we need to mark the whole sequence rule as void
			Rule[] rules = ((RuleSequence)rule).getRules();
			for(i=0; i<rules.length; i++){
				if(rules[i].equals(RuleName.VOID)){
					voided = true;
				}else if(rules[i].equals(RuleName.NULL)){ //nulls in sequences are just ignored
				}else{
					rules[i] = processNullsAndVoids(rules[i]);
					// an element that processing turned into VOID voids the sequence too
					if(RuleName.VOID.equals(rules[i])) voided = true; else nrules++;
				}
			}
			if(nrules != rules.length){
				Rule[] newRules = new Rule[nrules];
				nrules = 0;
				for(i=0; i<rules.length; i++){
					if(notNullOrVoid(rules[i])){
						newRules[nrules++] = rules[i];
					}
				}

				rule = new RuleSequence(newRules);
				if(voided) rule=RuleName.VOID;
			}
		}
		return rule;
	}

	private boolean notNullOrVoid(Rule r){
		if(RuleName.VOID.equals(r))return false;
		if(RuleName.NULL.equals(r))return false;
		return true;
	}

    /** parse the text field into the top rule definition */
    public Rule parseTopRule() throws GrammarException {
        // Line breaks and tabs become spaces so that the tokenizer only has to handle spaces.
        text = Utils.replace(text, "\n", " ");
        text = Utils.replace(text, "\r", " ");
        text = Utils.replace(text, "\t", " ");
        text = Utils.replace(text, "  ", " ");

        currentLine = text;
        currentPos = 0;

        String next = nextNonSpaceToken();
        if (next.equals("public")) {
            isPublic = true;
            next = nextNonSpaceToken();
        } else {
            isPublic = false;
        }
        // Short-circuit order matters here: extractName must run after "<" and leaves ">" at the
        // front for the next check. It fails on a missing or empty name, or on a name that
        // contains a space.
        if (!next.equals("<") || !extractName(">") || !nextNonSpaceToken().equals(">") || !nextNonSpaceToken().equals("=")) {
            error();
        }

		RuleName test;
		try{
			// The RuleName constructor validates the name; its IllegalArgumentException is
			// reported as a GrammarException.
			test = new RuleName(name);
		}
		catch(IllegalArgumentException e){
			throw new GrammarException(name+" is not a valid rule name");

		}
		// A name with a grammar part or a package part is a qualified name and is rejected on the
		// left-hand side.
		if((test.getSimpleGrammarName()!=null && !test.getSimpleGrammarName().equals("")) ||
			(test.getPackageName()!=null && !test.getPackageName().equals(""))
		){
			throw new GrammarException("Qualified and fully-qualified rulenames may not be used on the left side of the definition of a rule, as in "+name);
		}
        topRule = parseFull();
        return topRule;
    }



    private String context() {
        if (text == null) {
            return "";
        } else {
            // Inserts " <*> " at the point the parser had reached, for example "<a> = x <*> )".
            return currentLine.substring(0, currentPos) + " <*> " + currentLine.substring(currentPos);
        }
    }

    private void trimStart() {
        // An expansion left open to the end of the text finds "" here, not its closing bracket.
        if (text == null) text = "";
        while (text.startsWith(" ")) {
            text = advanceText(text, 1);
        }
    }

	/**
	 * Removes leading and trailing spaces only; inner spaces in multi-word tokens stay.
	 */
	private String trimSpaces(String str){
		while(str.startsWith(" ")){
			str = str.substring(1);
		}
		while(str.endsWith(" ")){
			str = str.substring(0, str.length()-1);
		}
		return str;
	}

    private boolean extractName(String sep) {
        int end = text.indexOf(sep);
        // An end of 0 means the name is empty, as in "<>"; -1 means there is no closing separator.
        if (end <= 0) {
            return false;
        } else {
            name = text.substring(0, end);
            text = advanceText(text, end);
            if (name.indexOf(" ")>=0) return false;
            return true;
        }
    }

    private String nextNonSpaceToken() {
        trimStart();
        return nextToken();
    }

    private String nextToken() {
        // 100000 serves as the "nothing found" marker; the loop keeps the smallest index over all
        // separators and the space.
        int ind = 100000;
        int j = -1;
        String token;

        for (int i = 0; i < nseps; i++) {
            j = text.indexOf(seps[i]);
            if (j != -1 && j < ind) ind = j;
        }
        j = text.indexOf(" ");
        if (j != -1 && j < ind) ind = j;

        if (ind == 100000) {
            token = text;
            text = null;
            return token;
        }

        // A separator at the very front becomes a one-character token by itself; "hello world"
        // yields "hello" and leaves " world".
        if (ind == 0) {
            ind = 1;  // take at least one character
        }
        token = text.substring(0, ind);
        text = advanceText(text, ind);
        return token;
    }

    private String nextSep(boolean includeSpace) {
        int ind = 100000;
        int j = -1;

        for (int i = 0; i < nseps; i++) {
            j = text.indexOf(seps[i]);
            if (j != -1 && j < ind) {
                ind = j;
                nextSepStr = seps[i];
            }
        }
        if (includeSpace) {
            j = text.indexOf(" ");
            if (j != -1 && j < ind) {
                ind = j;
                nextSepStr = " ";
            }
        }
        // With no separator found, "" is returned and nextSepPos keeps its old value.
        if (ind == 100000) {
            return "";
        }

        nextSepPos = ind;
        return nextSepStr;
    }


     /** get the top rule, parsing it if necessary */
     public Rule getTopRule() throws GrammarException {
        // Parses lazily on the first call; later calls return the cached rule.
        if (topRule == null){
            topRule = parseTopRule();
        }
        return topRule;
    }

}
