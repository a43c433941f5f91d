/*
 * Loads JSGF grammars into one recognizer that is shared and allocated once for the class, and
 * parses typed words or tokens against their rules, so no audio is involved. Grammars are loaded
 * either from files in a temporary folder, found through its URL, or from strings through a
 * Reader. The tests check which rule matched, the tags it collected in order, backtracking and
 * GrammarException on bad input. Because every test adds grammars to the same recognizer, names
 * like colours must stay consistent across tests.
 */
package com.cloudgarden.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import javax.speech.Central;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JSGF grammars loaded into the recognizer and text parsed against them, without audio.
 */
public class RuleParserTest {
	/**
	 * Holds the grammar files; its root, turned into a URL, is the base that loadJSGF(URL, name)
	 * searches.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Allocated once in allocate and released in deallocate, so grammars loaded by one test stay
	 * visible to later ones.
	 */
	static Recognizer rec;

	@BeforeClass
	public static void allocate() throws Exception {
		rec = Central.createRecognizer(null);
		rec.allocate();
		rec.waitEngineState(Recognizer.ALLOCATED);
		// Written before any test so that both the import in paint and the URL load in another
		// test can find it.
		write("colours.gram", "#JSGF V1.0;\ngrammar colours;\n"
				+ "public <colour> = red {R} | dark <shade>;\n<shade> = blue {B} | green {G};\n");
	}

	@AfterClass
	public static void deallocate() throws Exception {
		rec.deallocate();
	}

	static void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(dir.getRoot(), name));
		w.write(text);
		w.close();
	}

	static RuleGrammar grammar(String jsgf) throws Exception {
		return rec.loadJSGF(new StringReader(jsgf));
	}

	@Test
	public void loadJSGFFromURLFollowsTheImportAndParsesEveryShape() throws Exception {
		write("paint.gram", "#JSGF V1.0;\ngrammar paint;\nimport <colours.colour>;\n"
				+ "// what to paint\npublic <cmd> = [please] (paint {P} | wash {W}) it all*\n"
				+ "  <colour>+ {COLOURS} /* repeated */ again*;\n");
		// Loads paint.gram from the folder, and the import makes the recognizer load colours.gram
		// too.
		RuleGrammar g = rec.loadJSGF(dir.getRoot().toURI().toURL(), "paint");
		assertNotNull(rec.getRuleGrammar("colours"));

		// Trace: please and paint give P, all* matches nothing, <colour>+ takes red (R) and then
		// dark green (G from <shade>), COLOURS is added after the repeat, and again* takes both
		// agains.
		RuleParse p = g.parse("please paint it red dark green again again", "cmd");
		assertEquals("cmd", p.getRuleName().getSimpleRuleName());
		assertArrayEquals(new String[] {"P", "R", "G", "COLOURS"}, p.getTags());
		// A null rule name tries the grammar's rules; here all* takes two alls and dark blue gives
		// B.
		p = g.parse("wash it all all dark blue", null);
		assertArrayEquals(new String[] {"W", "B", "COLOURS"}, p.getTags());
	}

	@Test
	public void parseThrowsForTextThatDoesNotParseWhole() throws Exception {
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar words;\npublic <two> = one two;\n");
		// Too short, an extra word, and the right words in the wrong order: each must throw rather
		// than return a partial parse.
		String[] bad = {"one", "one two three", "two one"};
		for (int i = 0; i < bad.length; i++) {
			try {
				g.parse(bad[i], "two");
				fail(bad[i] + " parsed");
			} catch (GrammarException e) {
			}
		}
	}

	@Test
	public void parseOfTokensParsesThemAsWords() throws Exception {
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar trip;\npublic <go> = (take | catch) the (train | bus);\n");
		RuleParse p = g.parse(new String[] {"catch", "the", "bus"}, null);
		assertEquals("go", p.getRuleName().getSimpleRuleName());
	}

	@Test
	public void unclosedBracketsAreGrammarErrors() throws Exception {
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar open;\n");
		String[] bad = {"one (two | three", "take [the train"};
		for (int i = 0; i < bad.length; i++) {
			try {
				g.ruleForJSGF(bad[i]);
				fail(bad[i] + " parsed");
			} catch (GrammarException e) {
			}
		}
		try {
			// The same unclosed bracket inside a whole grammar fails at load time.
			grammar("#JSGF V1.0;\ngrammar open2;\npublic <a> = take [the train;\n");
			fail("loaded");
		} catch (GrammarException e) {
		}
	}

	@Test
	public void loadJSGFFromReaderFindsImportedRulesByTheirSimpleName() throws Exception {
		// Loads colours from the URL first, so both the simple <colour> and the qualified
		// <colours.colour> resolve through the wildcard import.
		rec.loadJSGF(dir.getRoot().toURI().toURL(), "colours");
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar pick;\nimport <colours.*>;\n"
				+ "public <pick> = take <colour> or <colours.colour>;\n");
		RuleParse p = g.parse("take red or dark blue", "pick");
		assertArrayEquals(new String[] {"R", "B"}, p.getTags());
	}

	@Test
	public void rulesWhoseNamesBeginWithTheGrammarNameAreFound() throws Exception {
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar menu;\n"
				+ "public <menu> = open <menuitem>;\n<menuitem> = file | edit;\n");
		// Both <menu> and <menuitem> start with the grammar name menu; the parse must still pick
		// the rule menu.
		rec.commitChanges();
		assertEquals("menu", g.parse("open edit", "menu").getRuleName().getSimpleRuleName());
	}

	@Test
	public void nullAndVoidReferencesAreResolvedBeforeTheCommit() throws Exception {
		// <NULL> matches no words and <VOID> never matches, so halt has only the halt branch, and
		// stop right cannot complete.
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar specials;\n"
				+ "public <go> = (<NULL> | please) go (<VOID> | now);\n"
				+ "public <stop> = stop (<NULL> | right <VOID>);\npublic <halt> = go (<VOID> now) | halt;\n");
		try {
			rec.commitChanges();
			String[] good = {"please go now", "go now", "stop", "halt"};
			for (int i = 0; i < good.length; i++)
				assertNotNull(good[i], g.parse(good[i], null));
			try {
				g.parse("stop right", null);
				fail("stop right parsed");
			} catch (GrammarException e) {
			}
		} finally {
			// Removed in finally so that it leaves the shared recognizer even when an assertion
			// fails.
			rec.deleteRuleGrammar(g);
		}
	}

	@Test
	public void parserBacktracksOutOfAlternativesAndRepeats() throws Exception {
		RuleGrammar g = grammar("#JSGF V1.0;\ngrammar back;\n"
				+ "public <alt> = a b c {FIRST} | a b {SECOND} c d;\n"
				+ "public <rep> = (x {X})* x y {END};\n");
		RuleParser rp = new RuleParser(g, null);
		// a b c matches the first alternative but leaves d, so the parser backs out and matches
		// the second alternative: one tag, four tokens.
		assertNotNull(rp.parse("a b c d", "alt"));
		assertArrayEquals(new String[] {"SECOND"}, rp.getTags());
		assertEquals(4, rp.getTokens().length);

		// A greedy star taking all three x would leave no x for the tail, so it gives one back:
		// two X tags, then END, and y as the fourth token.
		assertNotNull(rp.parse("x x x y", "rep"));
		assertArrayEquals(new String[] {"X", "X", "END"}, rp.getTags());
		assertEquals("y", rp.getTokens()[3].getSpokenText());

		// A failed parse returns null, reports the whole input as unparsed and clears the tags.
		assertNull(rp.parse("x x", "rep"));
		assertEquals("x x", rp.getTextLeft());
		assertEquals(0, rp.getTags().length);
	}

	@Test
	public void processPrefersTheRecognizedRuleThenTriesTheEnabledRules() throws Exception {
		// Two rules with identical words, so only the rule ID passed to process, or the enabled
		// state, decides which one wins.
		MSRuleGrammar g = (MSRuleGrammar) grammar("#JSGF V1.0;\ngrammar twice;\n"
				+ "public <one> = hello there {ONE};\npublic <two> = hello there {TWO};\n");
		rec.commitChanges();
		RuleParser rp = new RuleParser(g, null);
		rp.process("hello there", g.getRuleID("one"));
		assertArrayEquals(new String[] {"ONE"}, rp.getTags());
		rp.process("hello there", g.getRuleID("two"));
		assertEquals("two", rp.getRuleName());
		assertArrayEquals(new String[] {"TWO"}, rp.getTags());

		g.setEnabled("two", false);
		// With -1 and two disabled, only one is left to match.
		rp.process("hello there", -1);
		assertEquals("one", rp.getRuleName());
		try {
			rp.process("hello", -1);
			fail("hello parsed");
		} catch (GrammarException e) {
		}
	}
}
