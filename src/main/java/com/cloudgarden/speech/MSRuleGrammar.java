/*
 * Holds a grammar's public and private rules, keyed by tidied name, and turns them into a
 * recognizer grammar. It does this either by building a SAPI 5 rule graph through recognizer calls
 * or by writing a SAPI 4 text grammar string. Setting rules, imports or enabled states raises
 * change flags. applyRules then expands wildcard imports and walks each rule tree, and
 * grammarCommitted clears the flags afterwards. Names not found locally are resolved through
 * imported grammars, with results cached in importedRules and the grammar last used kept in
 * referencedGrammar.
 */
package com.cloudgarden.speech;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

class MSRuleGrammar extends MSGrammar implements RuleGrammar {
	private final static boolean debug = false;
	
	/**
	 * Passed as the grammar handle to every recognizer call; setID can replace it after
	 * construction.
	 */
	private int gramId; // sapi id
	private Hashtable pubRules = new Hashtable(); // String name, RuleInfo info
	private Hashtable priRules = new Hashtable(); // String name, RuleInfo info
	
	/**
	 * Filled during SAPI 5 expansion and emptied at the start of each one, so IDs refer only to
	 * the latest expansion.
	 */
	private Hashtable rulesToIDs = new Hashtable(); // Rule, Long ruleID
	private Hashtable idsToRuleNames = new Hashtable(); // Long ruleID, String
														// ruleName
	
	private Hashtable importedRules = new Hashtable(); // full rulename, reference
														// rule
	private Vector importedGrams = new Vector(); 
	
	/**
	 * Set by getImportedRule to the grammar that last supplied an imported rule, and tried first
	 * by getImportedGrammarForRule.
	 */
	private RuleGrammar referencedGrammar = null; // next grammar used to
													// resolve ambiguous
													// imported rulenames
	private boolean structureChanged = false; // rules added or vimports
												// added/removed
	private boolean rulesEnabledChanged = false;
	private boolean fromCFGFile = false; // rules loaded from cfg file
	private String cfgFileName;
	
	/**
	 * The import names themselves; imports is an array copy rebuilt after each change to this
	 * vector.
	 */
	private Vector vimports = new Vector(); 
	/**
	 * Stays null until an import is added, removed or expanded, so listImports returns null before
	 * then.
	 */
	private RuleName[] imports; 
	private boolean markedForDeletion = false;
	/**
	 * Rebuilt from scratch on each applyRulesSAPI4 call.
	 */
	private String gramStr; // SAPI4 format
	
	public MSRuleGrammar(String name, int gramId, MSRecognizer rec) {
		super(name, rec);
		this.gramId = gramId;
	}
	/**
	 * @return Returns the markedForDeletion.
	 */
	protected boolean markedForDeletion() {
		return markedForDeletion;
	}
	/**
	 * @param mark The markedForDeletion to set.
	 */
	protected void markForDeletion(boolean mark) {
		markedForDeletion = mark;
		// Deletion counts as a structural change, so the next SAPI 5 apply does not skip this
		// grammar.
		structureChanged = true;
	}
	private void debug(String msg) {
		if (debug) System.out.println(msg);
	}
	public void setID(int gramId) {
		this.gramId = gramId;
	}

	public int getID() {
		return gramId;
	}
	
	/**
	 * True if rules added or removed, vimports added or removed
	 */
	public boolean hasChanged() {
		return structureChanged;
	}
	
	/**
	 * True if rule(s) enabled or disabled
	 */
	public boolean rulesEnabledChanged() {
		return rulesEnabledChanged;
	}
	/**
	 * Returns true if the grammar was constructed from a CFG file
	 */
	public boolean isFromCFGFile() {
		return fromCFGFile;
	}
	/**
	 * A name missing from pubRules, including a private rule name, is looked up as an import
	 * instead.
	 */
	private Rule getPublicRule(String name) throws IllegalArgumentException {
		RuleInfo ri = (RuleInfo) pubRules.get(name);
		if (ri == null) return getImportedRule(name); 
		return ri.getRule();
	}
	
	/**
	 * Returns a cached rule when one exists. Otherwise it finds the owning grammar and asks it for
	 * the simple rule name, which may follow that grammar's own imports. It then caches the result
	 * and records that grammar as referencedGrammar.
	 */
	private Rule getImportedRule(String name)
			throws IllegalArgumentException {
		// resolve rule name as imported in some grammar
		// get a rule from the referenced grammar;
		if (importedRules.containsKey(name)) return (Rule) importedRules.get(name);
		MSRuleGrammar rg = (MSRuleGrammar) getExternalGrammarForRule(name); 
		if (rg == null) return null;
		name = tidyRuleName(name);
		RuleName rn = new RuleName(name);
		String sname = rn.getSimpleRuleName();
		Rule rule = rg.getRuleOrImported(sname);
		importedRules.put(name, rule);
		referencedGrammar = rg;
		return rule;
	}
	
	/**
	 * Example: for "other.greet" the grammar "other" is fetched from the recognizer. If that is
	 * this grammar the result is null, and if no such grammar exists the imports are searched.
	 */
	private RuleGrammar getExternalGrammarForRule(String ruleName) {
		ruleName = tidyRuleName(ruleName);
		//given a (full) rule name, return the grammar if imported
		RuleName rn = new RuleName(ruleName);

		String gramName = rn.getFullGrammarName();
		RuleGrammar rg = rec.getRuleGrammar(gramName);
		if (rg == this) return null;
		if (rg == null) {
			rg = getImportedGrammarForRule(ruleName);
		}
		
		return rg;
	}
	
	private RuleGrammar getImportedGrammarForRule(String name) {
		if (vimports.size() == 0) return null;
		boolean found = false;
		RuleName rn = null;
		// use referencedGrammar if set ( grammar call chain)
		if (referencedGrammar != null) {
			// A grammar already used in the current call chain is preferred over scanning the
			// imports.
			if (referencedGrammar.getRule(name) != null) return referencedGrammar;
		}
		// use vimports
		for (int i = 0; i < vimports.size(); i++) {
			rn = (RuleName) vimports.elementAt(i);
			String iname = tidyRuleName(rn.getRuleName());
			// The first import whose name ends with "." and the requested name wins; the rule must
			// be public in that grammar.
			if (iname.endsWith("." + name)) {
				found = true;
				break;
			}
		}
		if (!found)
			return null;
		String gramName = rn.getFullGrammarName();
		RuleGrammar rg = rec.getRuleGrammar(gramName);
		if (!rg.isRulePublic(name))
			return null;
		return rg;
	}

	/**
	 * Both builders run when the recognizer reports both SAPI versions; the result is always 0.
	 */
	public int applyRules() throws GrammarException {
		int ret = 0;
		
		if (rec.sapi5()) applyRulesSAPI5();
		if (rec.sapi4()) ret = applyRulesSAPI4();
		return ret;
		
	}
	
	/**
	 * An enabled public rule "yes" in grammar "g" adds "<Start>=<g.yes>" to the header and a
	 * "[<g.yes>]" section to the body. Enabled private rules get sections but no Start line, so
	 * they are reached only from other rules.
	 */
	public int applyRulesSAPI4() throws GrammarException {
		Object o;
		RuleInfo ri;
		RuleName rn;
		String header = "[Grammar]\nLangID=" + rec.getLangID() + "\nType=CFG\n" + "CompileTo=CFG\n"
				+ "[<Start>]\n";
		gramStr = "";
		expandImports();
		//expand public rules first
		Enumeration en = pubRules.keys();
		while (en.hasMoreElements()) {
			o = en.nextElement();
			ri = (RuleInfo) pubRules.get(o);
			if (notNullOrVoid(ri.getRule())) {// ignore null/void rules
				ri.clearSapi4();
				if (ri.isEnabled()) {
					o = getName() + "." + o;
					header += "<Start>=<" + o + ">\n";
					gramStr += "[<" + o + ">]\n <" + o + ">=" + ri.getSAPI4String(this)
							+ ri.getInternalRules();
				}
			}
		}
		//then expand private rules
		en = priRules.keys();
		while (en.hasMoreElements()) {
			o = en.nextElement();
			ri = (RuleInfo) priRules.get(o);
			if (notNullOrVoid(ri.getRule())) {// ignore null/void rules
				ri.clearSapi4();
				if (ri.isEnabled()) {
					o = getName() + "." + o;
					gramStr += "[<" + o + ">]\n <" + o + ">=" + ri.getSAPI4String(this)
							+ ri.getInternalRules();
				}
			}
		}
		
		// compute vimports for all imported grammars
		for (int i = 0; i < importedGrams.size(); i++) {
			// Every rule name of each imported grammar is added once to vimports as
			// grammarName.ruleName, so the loop below gives each one a section.
			RuleGrammar irg = (RuleGrammar) importedGrams.elementAt(i);
			String rns[] = irg.listRuleNames();
			for (int j = 0; j < rns.length; j++) {
				rn = new RuleName(irg.getName() + "." + rns[j]);
				if (!vimports.contains(rn)) vimports.addElement(rn);
			}
		}
		//then expand imports (as private rules)
		
		for (int i = 0; i < vimports.size(); i++) {
			RuleName next = (RuleName) vimports.elementAt(i);
			// resolve rewrites the name to its owning grammar's full name and throws when no owner
			// or more than one owner is found.
			next = resolve(next);
			ri = new RuleInfo(getImportedRule(next.getRuleName()));
			if (notNullOrVoid(ri.getRule())) {// ignore null/void rules
				if (ri.isEnabled()) {
					String rns = next.getRuleName();
					gramStr += "[" + rns + "]\n " + rns + "=" + ri.getSAPI4String(this)
							+ ri.getInternalRules();
				}
			}
		}
		// The header comes first because it carries the Start list that names the top-level rules.
		gramStr = header + "\n" + gramStr;
		return 0;

	}
	//true is rule is not null or void
	private boolean notNullOrVoid(Rule r) {
		if (RuleName.VOID.equals(r)) return false;
		if (RuleName.NULL.equals(r)) return false;
		return true;
	}
	protected String getSAPI4GramString() {
		return gramStr;
	}

	protected void addImportedGrammar(RuleGrammar gram) {
		importedGrams.addElement(gram);
	}
	
	/**
	 * Does nothing unless the structure changed. Only enabled public rules become top-level rules,
	 * each with a fresh ID from setNextRule with parent -1. That ID is recorded in idsToRuleNames
	 * and in the rule's RuleInfo; private rules are expanded only where referenced.
	 */
	public void applyRulesSAPI5() throws GrammarException {
		if (!structureChanged) return;
		if (!fromCFGFile) {
			long ruleId;
			Rule rule;
			rulesToIDs.clear();
			idsToRuleNames.clear();
			expandImports(); // expands wildcard imports, if any
			// expand only if enabled
			Enumeration en = pubRules.keys();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				if (isEnabled(name)) {
					ruleId = rec.setNextRule(gramId, -1, false);
					idsToRuleNames.put(new Long(ruleId), name);
					getRuleInfo(name).setID(ruleId);
					rule = getPublicRule(name); // could be public or import
					if (notNullOrVoid(rule))
						attachAndExpandRule(rule, ruleId);
				}
			}
		} else {
			// A CFG file replaces the rules set through setRule; the file is loaded only here, not
			// in loadCFGGrammarFromFile.
			rec.loadCFGGrammarFromFile(gramId, cfgFileName);
		}
	}

	/**
	 * Clearing both flags here lets the next applyRulesSAPI5 skip a grammar that has not changed
	 * since this commit.
	 */
	protected void grammarCommitted() {
		notifyGrammarListeners(GrammarEvent.GRAMMAR_CHANGES_COMMITTED);
		structureChanged = false;
		rulesEnabledChanged = false;
	}
	private String context(String text) {
		// Keeps at most the first 40 characters: a 100-character text yields characters 0 to 39,
		// and a shorter text is returned whole.
		return text.substring(0, Math.min(text.length(), 40));
	}

	private void error(String msg) throws GrammarException {
		throw new GrammarException(msg);
	}

	/**
	 * Resolves the name locally or through imports, then looks up the ID assigned in the last SAPI
	 * 5 expansion.
	 */
	protected long getRuleID(String name) {
		Rule rule = getRuleOrImported(name);
		System.out.println("getRuleID for name="+name+" rule hash="+rule.hashCode());
		return getRuleID(rule);
	}
	/**
	 * Keyed by the Rule object itself; returns -1 for a rule not met in the last expansion.
	 */
	protected long getRuleID(Rule rule) {
		Long id = (Long) rulesToIDs.get(rule);
		if (id == null)
			return -1;
		return id.longValue();
	}
	
	/**
	 * Maps the IDs of top-level public rules back to their names.
	 */
	protected String getRuleName(Long ruleID) {
		return (String) idsToRuleNames.get(ruleID);
	}
	/**
	 * Recursively turns a Rule tree into recognizer calls under ruleId. A Rule object already
	 * expanded is only linked to its existing ID. For example, in <a> = go <a> the inner name
	 * resolves to the same Rule object, so it is linked and the recursion ends.
	 */
	private void attachAndExpandRule(Rule rule, long ruleId) throws GrammarException {
		if (rulesToIDs.containsKey(rule)) {
			long id = ((Long) rulesToIDs.get(rule)).longValue();
			rec.addRuleToRule(gramId, id, ruleId);
			return;
		}
		rulesToIDs.put(rule, new Long(ruleId));

		if (rule instanceof RuleToken) {
			rec.addWordToRule(gramId, ((RuleToken) rule).getText(), ruleId);
		} else if (rule instanceof RuleName) {
			// A JSAPI 1.0 RuleName holds its name without the angle brackets.
			String rName = "<" + tidyRuleName(((RuleName) rule).getRuleName()) + ">";
			// Wildcard and dictation references are added as special words rather than resolved as
			// rules.
			if (rName.equalsIgnoreCase("<WILDCARD>")) {
				rec.addWordToRule(gramId, "<WILDCARD>",ruleId);
				return;
			}
			if (rName.equalsIgnoreCase("<DICTATION>")) {
				rec.addWordToRule(gramId, "<DICTATION>", ruleId);
				return;
			}
			rName = tidyRuleName(rName);
			// A reference to a disabled local rule adds nothing under ruleId.
			if (!isEnabled(rName)) return;
			// getRuleOrImported can reset referencedGrammar while resolving an import, so it is saved and
			// restored to keep lookups for later sibling names unaffected.
			RuleGrammar tmp = referencedGrammar;
			Rule r = getRuleOrImported(rName);
			if (r != null)
				attachAndExpandRule(r, ruleId);
			referencedGrammar = tmp;
			// The error is raised only after referencedGrammar has been restored.
			if (r == null)
				error("Can't find rule named " + rName);
		} else if (rule instanceof RuleTag) {
			// ignore tag
			attachAndExpandRule(((RuleTag) rule).getRule(), ruleId);

		} else if (rule instanceof RuleCount) {
			RuleCount rc = (RuleCount) rule;
			int count = rc.getCount();
			long rule1;
			long rule2;
			long rule3;
			long rule4;
			switch (count) {

			case 2: // '[' spec ']'
			{
				// Optional: a null rule beside the spec lets the recognizer skip the spec
				// entirely.
				rule1 = rec.addChildRule(gramId, ruleId, true);
				rec.addNullRule(gramId, rule1);
				attachAndExpandRule(rc.getRule(), rule1);
				break;
			}
			case 3: // spec '+' (RuleCount.ONCE_OR_MORE)
			{
				// Once or more: rule4 holds the spec and is also added into rule2 to repeat it,
				// and rule3 follows rule2 as the exit linked from rule1.
				rule1 = rec.addChildRule(gramId, ruleId, true);
				rule2 = rec.addChildRule(gramId, rule1, false);
				rule3 = rec.setNextRule(gramId, rule2, true);
				rule4 = rec.addChildRule(gramId, rule1, true);
				attachAndExpandRule(rc.getRule(), rule4);
				rec.addRuleToRule(gramId, rule4, rule2); // add rule4 to rule2,
															// to repeat
															// immediate child
															// indefinitely
				rec.addRuleToRule(gramId, rule1, rule3); // exit from rule1 at
															// rule3
				break;
			}
			case 4: // spec '*' (RuleCount.ZERO_OR_MORE)
			{
				// Zero-or-more: the spec is expanded once under rule2, rule1 also gets a null path,
				// and rule1 exits at rule3.
				rule1 = rec.addChildRule(gramId, ruleId, true);
				rule2 = rec.addChildRule(gramId, rule1, false);
				rule3 = rec.setNextRule(gramId, rule2, true);
				rec.addNullRule(gramId, rule1);
				attachAndExpandRule(rc.getRule(), rule2);
				rec.addRuleToRule(gramId, rule1, rule3);
				break;
			}
			}
		} else {			
			long nextRule;
			// Each alternative gets its own child of ruleId, so any one of them can match.
			if (rule instanceof RuleAlternatives) {
				Rule[] rules = ((RuleAlternatives) rule).getRules();
				for (int i = 0; i < rules.length; i++) {
					// all children alternatives are IDISTEXPORTED
					nextRule = rec.addChildRule(gramId, ruleId, true);
					attachAndExpandRule(rules[i], nextRule);
				}
			} else if (rule instanceof RuleSequence) {
				// A sequence a b c becomes a as the child of ruleId, b set next after a, and c set
				// next after b. Only the last element gets the true flag.
				Rule[] rules = ((RuleSequence) rule).getRules();
				int nr = rules.length;
				for (int i = 0; i < nr; i++) {
					if (i == 0) {// first rule in sequence
						// add rule as child to ruleId
						nextRule = rec
								.addChildRule(gramId, ruleId, i == nr - 1);
					} else {
						// add rule as next to previos sequence rule (ruleId
						// is the previous)
						nextRule = rec.setNextRule(gramId, ruleId, i == nr - 1);
					}
					// ruleId now names this element, so the next element chains after it rather
					// than after the parent.
					ruleId = nextRule; // attach to this rule
					attachAndExpandRule(rules[i], nextRule);
				}
			}
		}
	}

	/**
	 * Duplicates are detected with Vector.contains, so an equal RuleName is not added twice.
	 */
	public void addImport(RuleName importName) {
		if (vimports.contains(importName))
			return;
		vimports.addElement(importName);
		imports = new RuleName[vimports.size()];
		vimports.copyInto(imports);
		structureChanged = true;
	}

	/**
	 * Loops over a clone because vimports is changed inside the loop. Example: importing
	 * "colors.*", where colors has public "red" and private "dark", replaces that entry with
	 * "colors.red" only. A grammar the recognizer does not know raises a GrammarException.
	 */
	private void expandImports() throws GrammarException {
		if (vimports.size() == 0)
			return;
		RuleName importName;
		Vector backup = (Vector) vimports.clone();
		boolean expanded = false;
		String gramName;
		for (int b =0; b<backup.size(); b++) {
			importName = (RuleName) backup.elementAt(b);
			gramName = importName.getFullGrammarName();
			RuleGrammar ig = rec.getRuleGrammar(gramName);
			if (ig == null)
				throw new GrammarException("Grammar " + gramName + " not found");
			String sname = importName.getSimpleRuleName();
			if (sname.equals("*")) {
				expanded = true;
				vimports.removeElement(importName);
				String[] names = ig.listRuleNames();
				for (int i = 0; i < names.length; i++) {
					if (ig.isRulePublic(names[i])) vimports.addElement(new RuleName(gramName + "." + names[i]));
				}
			}
		}
		
		if (expanded) {
			imports = new RuleName[vimports.size()];
			vimports.copyInto(imports);
		}
	}

	/**
	 * Clears each rule ID recorded in the last SAPI 5 expansion and leaves this object's tables
	 * unchanged.
	 */
	protected void clearAllRules() {
		Enumeration enu = rulesToIDs.keys();
		while (enu.hasMoreElements()) {
			Object o = enu.nextElement();
			long ruleId = ((Long) rulesToIDs.get(o)).longValue();
			rec.clearGrammarRule(gramId, ruleId);
		}
	}
	
	/**
	 * Empties the rule and import tables but not the ID tables or the change flags.
	 */
	protected void deleteAllRules() {
		pubRules.clear();
		priRules.clear();
		vimports.removeAllElements();
		importedRules.clear();
		importedGrams.removeAllElements();
	}
	/**
	 * A name in both tables is removed from pubRules only.
	 */
	public void deleteRule(String ruleName) throws IllegalArgumentException {
		ruleName = tidyRuleName(ruleName);
		if (pubRules.containsKey(ruleName)) pubRules.remove(ruleName);
		else if (priRules.containsKey(ruleName)) priRules.remove(ruleName);
		else throw new IllegalArgumentException("Rule "+ruleName+" not found");
		structureChanged = true;
	}


	/**
	 * Returns a Rule.copy of the stored tree; getRuleInternal hands out the stored object itself.
	 */
	public Rule getRule(String ruleName) {
		Rule r = getRuleInternal(ruleName);
		if (r == null) return null;
		return r.copy();

	}

	public Rule getRuleInternal(String ruleName) {
		ruleName = tidyRuleName(ruleName);
		// Strips this grammar's own prefix: in grammar "g", "<g.yes>" becomes "yes".
		if (ruleName.startsWith(getName() + ".")) ruleName = ruleName.substring(getName().length()+1);

		RuleInfo ri = getRuleInfo(ruleName);
		if (ri == null) return null;
		return ri.getRule();
	}
	/**
	 * Tries local rules first and falls back to the imported grammars only when no local rule has
	 * the name.
	 */
	public Rule getRuleOrImported(String ruleName) {
		ruleName = tidyRuleName(ruleName);
		if (ruleName.startsWith(getName() + ".")) ruleName = ruleName.substring(getName().length()+1);

		RuleInfo ri = getRuleInfo(ruleName);

		if (ri==null) {
			return getImportedRule(ruleName);
		} 
		if (ri == null) return null;
		return ri.getRule();
	}
	/**
	 * Unknown names count as enabled, so imported and special references are not blocked during
	 * expansion.
	 */
	public boolean isEnabled(String ruleName) {
		RuleInfo ri = getRuleInfo(ruleName);
		if (ri == null)
			return true;
		return ri.isEnabled();
	}

	/**
	 * Every table is keyed by the form returned here, so lookups must pass names through it first.
	 */
	protected String tidyRuleName(String ruleName) {
		ruleName = Utils.trim(ruleName);
		ruleName = Utils.removeBraces(ruleName, "<", ">");
		return ruleName;
	}

	/**
	 * When a name is in both tables, the public entry wins.
	 */
	private RuleInfo getRuleInfo(String ruleName) {
		ruleName = tidyRuleName(ruleName);
		RuleInfo ri = (RuleInfo) pubRules.get(ruleName);

		if (ri == null) {
			ri = (RuleInfo) priRules.get(ruleName);
		}

		return ri;
	}

	/**
	 * Private rules can be toggled too, and both change flags are set.
	 */
	public void setEnabled(String ruleName, boolean enabled) throws IllegalArgumentException {
		RuleInfo ri = getRuleInfo(ruleName);
		if (ri == null)
			throw new IllegalArgumentException("Rule " + ruleName + " not found, or not public");
		structureChanged = true;
		rulesEnabledChanged = true;
		ri.setEnabled(enabled);
	}
	
	/**
	 * Stops at the first unknown name; names before it have already been changed.
	 */
	public void setEnabled(String[] ruleNames, boolean enabled) throws IllegalArgumentException {

		for (int i = 0; i < ruleNames.length; i++) {
			setEnabled(ruleNames[i], enabled);
		}
	}

	public boolean isRulePublic(String ruleName) {
		ruleName = tidyRuleName(ruleName);
		return pubRules.containsKey(ruleName);
	}

	public RuleName[] listImports() {
		return imports;
	}

	/**
	 * Public names come first, then private ones; parse with a null rule name tries them in this
	 * order.
	 */
	public String[] listRuleNames() {
		String[] snames;
		Vector names = null;
		if (pubRules != null)
			names = Utils.getVectorOfKeys(pubRules);
		if (priRules != null) {
			if (names == null)
				names = Utils.getVectorOfKeys(priRules);
			else
				names = Utils.addVectors(names, Utils.getVectorOfKeys(priRules));
		}
		snames = new String[names.size()];
		names.copyInto(snames);
		return snames;
	}

	public RuleParse parse(String text, String ruleName) throws GrammarException {
		RuleParser rp = new RuleParser(this, null);
		return parse(text, ruleName, rp);
	}

	/**
	 * With a null rule name, each enabled rule is tried and the first non-null parse wins. Any
	 * text left over by the parser makes the result fail.
	 */
	public RuleParse parse(String text, String ruleName, RuleParser rp) throws GrammarException {
		RuleParse rulep = null;
		if (ruleName == null) {
			String[] names = listRuleNames();
			for (int i = 0; i < names.length; i++) {
				if (isEnabled(names[i])) {
					rulep = rp.parse(text, names[i]);
					if (rulep != null) break;
				}
			}
		} else rulep = rp.parse(text, ruleName);
		
		String textLeft = rp.getTextLeft();
		if (textLeft != null && textLeft.length() != 0) rulep = null;
		if (rulep == null) throw new GrammarException("The String "+text +" could not be parsed");

		return rulep;
	}
	public RuleParse parse(String[] tokens, String ruleName) throws GrammarException {
		String txt = "";
		for (int i = 0; i < tokens.length; i++)
			txt += (i == 0 ? "" : " ") + tokens[i];
		return parse(txt, ruleName);
	}

	public RuleParse parse(FinalRuleResult finalRuleResult, int nBest, String ruleName)
			throws GrammarException {

		throw new GrammarException("This method is not implemented in this release");
	}

	public void removeImport(RuleName importName) {
		// Returns early on an empty import list, leaving the change flags untouched.
		if (vimports.size()==0) return;
		vimports.removeElement(importName);
		imports = new RuleName[vimports.size()];
		vimports.copyInto(imports);
		structureChanged = true;
	}

	/**
	 * Finds the one grammar, this one or an imported one, whose name starts with the package and
	 * ends with the simple grammar name, and which has the simple rule. The given RuleName is
	 * rewritten in place. Example: "yes" found both here and in imported "other" raises an
	 * ambiguity error.
	 */
	public RuleName resolve(RuleName ruleName) throws GrammarException {
		if (ruleName.getRuleName().equals("<DICTATION>")) return ruleName;
		if (ruleName.getRuleName().equals("<WILDCARD>")) return ruleName;
		String pname = ruleName.getPackageName();
		String gname = ruleName.getSimpleGrammarName();
		String sname = ruleName.getSimpleRuleName();
		String gn = getName();
		RuleGrammar owner = null;

		if (pname == null || gn.startsWith(pname)) {
			if (gname == null || gn.endsWith(gname)) {
				if (getRule(sname) != null) owner = this;
			}
		}
		for (int i = 0; i < importedGrams.size(); i++) {
			RuleGrammar irg = (RuleGrammar) importedGrams.elementAt(i);
			gn = irg.getName();
			if (pname == null || gn.startsWith(pname)) {
				if (gname == null || gn.endsWith(gname)) {
					if (irg.getRule(sname) != null) {
						if (owner != null) 
							throw new GrammarException("Ambiguous rule name: "+ruleName.getRuleName()+" is in "+irg.getName()+" and "+owner.getName());
						owner = irg;
					}
				}
			}
		}
		if (owner != null) {
			ruleName.setRuleName(owner.getName()+"."+sname);
		} else
			throw new GrammarException("Rule could not be resolved: "+ruleName.getRuleName());
		
		return ruleName;
	}

	public Rule ruleForJSGF(String text) throws GrammarException {
		JSGFParser p = new JSGFParser(this, text);
		return p.parseFull();
	}

	public void setRule(String name, Rule rule, boolean isPublic) {
		name = tidyRuleName(name);
		// Replaces an entry in the chosen table only; the same name may then exist in both, and
		// lookups take the public one.
		if (isPublic) pubRules.put(name, new RuleInfo(rule)); else priRules.put(name, new RuleInfo(rule));
		structureChanged = true;
	}
	public void loadCFGGrammarFromFile(String fileName) {
		// Only records the file; the load happens in applyRulesSAPI5 while fromCFGFile is set.
		structureChanged = true;
		cfgFileName = fileName;
		fromCFGFile = true;
	}
}
