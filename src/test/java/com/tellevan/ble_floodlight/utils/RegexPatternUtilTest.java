/*
 * Checks the smart-name rule through both checkSmartNameRegex and checkSmartName: names of 1 to 64
 * characters pass, non-Latin ones included, while empty names, 65-character names and names
 * containing '/' or '【' fail.
 */
package com.tellevan.ble_floodlight.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegexPatternUtilTest {

    @Test
    public void namesOfOneTo64CharactersWithoutTheListedSymbolsPass() {
        assertTrue(RegexPatternUtil.checkSmartNameRegex("Garden light 2"));
        assertTrue(RegexPatternUtil.checkSmartName("客厅灯"));
        // The 64 '\0' chars of a new array become 'a', giving a name exactly at the upper bound.
        assertTrue(RegexPatternUtil.checkSmartName(new String(new char[64]).replace('\0', 'a')));

        assertFalse(RegexPatternUtil.checkSmartNameRegex(""));
        assertFalse(RegexPatternUtil.checkSmartName(new String(new char[65]).replace('\0', 'a')));
        assertFalse(RegexPatternUtil.checkSmartNameRegex("Porch/back"));
        assertFalse(RegexPatternUtil.checkSmartName("Lamp【1】"));
    }
}
