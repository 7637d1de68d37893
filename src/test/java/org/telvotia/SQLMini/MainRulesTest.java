/*
 * Pins down how stringToQueryList cuts a script into statements: semicolons inside quotes, after a
 * backslash or inside comments do not split, comments are left out of the text, and empty pieces
 * do not appear.
 */
package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MainRulesTest {

	@Test
	void statementsAreSplitOnSemicolonsOutsideQuotesEscapesAndComments() {
		Main m = new Main("t", new String[0]);
		assertEquals(List.of("select 'a;b' from t", " select 2"), m.stringToQueryList("select 'a;b' from t; select 2"));
		assertEquals(List.of("select 1; select 2"), m.stringToQueryList("select 1\\; select 2"));
		assertEquals(List.of("select 'it\\'s'"), m.stringToQueryList("select 'it\\'s'"));
		// The line comment and its newline are removed, so the first statement keeps only its
		// trailing space.
		assertEquals(List.of("select 3-1 ", "select 4/2"), m.stringToQueryList("select 3-1 -- one; two\n;select 4/2"));
		assertEquals(List.of("select  1"), m.stringToQueryList("select /* a; b */ 1"));
		assertEquals(List.of("select '--x', '/*y*/' from t"), m.stringToQueryList("select '--x', '/*y*/' from t"));
		assertEquals(List.of("select 1"), m.stringToQueryList(";; select 1;  ;").stream().map(String::trim).toList());
	}
}
