/*
 * Checks that hexadecimal language ids map to locales, with a semicolon suffix ignored and
 * lower-case hex digits accepted.
 */
package com.cloudgarden.speech;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LangToLocaleTest {
    @Test
    public void mapsLanguageIdsWithSuffixAndLowerCase() {
        assertEquals(Locale.US, LangToLocale.getLocaleFromId("409;9"));
        assertEquals(Locale.FRANCE, LangToLocale.getLocaleFromId("40c"));
    }
}
