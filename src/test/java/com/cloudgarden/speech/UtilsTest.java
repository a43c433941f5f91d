/*
 * Checks the Utils string helpers used to pull apart engine tag attributes and JSGF text:
 * quote-aware splitting, removing comments between markers, collapsing whitespace, trimming and
 * stripping angle brackets.
 */
package com.cloudgarden.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void splitsTagAttributesOutsideQuotes() {
        // The quote character keeps the space and the = inside the quoted value from splitting it.
        String[] parts = Utils.split(" ", "BOOKMARK MARK=\"a b=c\" X=1", "\"");
        assertArrayEquals(new String[] {"BOOKMARK", "MARK=\"a b=c\"", "X=1"}, parts);
        assertArrayEquals(new String[] {"MARK", "\"a b=c\""}, Utils.split("=", parts[1], "\""));
    }

    @Test
    public void cleansJSGFCommentsAndSplitsStatements() {
        String gram = "#JSGF V1.0;\n// a comment; with a semicolon\ngrammar g; /* more\n */"
                + "public <a> = hello\tworld;\n";
        // The line comment goes first, up to its newline, so its semicolon does not start a
        // statement.
        gram = Utils.replaceStringBetween(gram, "//", "\n", "");
        gram = Utils.replaceStringBetween(gram, "/*", "*/", "");
        gram = Utils.cleanUpWhiteSpace(gram);
        String[] statements = Utils.split(";", gram);
        // Four pieces: header, grammar line, rule, and whatever follows the final semicolon.
        assertEquals(4, statements.length);
        assertEquals("grammar g", Utils.trim(statements[1]));
        // The tab between hello and world is now a single space.
        assertEquals("public <a> = hello world", Utils.trim(statements[2]));
        assertEquals("a", Utils.removeBraces("<a>", "<", ">"));
    }
}
