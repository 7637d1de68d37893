/*
 * Checks how SQLTextTokenizer splits and types text and how SQLView finds a matching bracket.
 */
package org.telvotia.SQLMini.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HighlightRulesTest {

	@Test
	void theTokenizerTellsNumbersLiteralsCommentsWordsAndBlanks() throws Exception {
		SQLTextTokenizer t = new SQLTextTokenizer(new StringReader("1.2.3 'it\\'s' ab_1 - -- note\nx"));
		List<String> tokens = new ArrayList<String>();
		// The EOF token ends the loop and is not recorded.
		for (String s = t.nextToken(); t.ctype != SQLTextTokenizer.CT_EOF; s = t.nextToken())
			tokens.add(t.ctype + ":" + s);
		// A number takes one dot at most, an escaped quote stays inside the literal, and a lone
		// minus is plain.
		assertEquals(List.of("1:1.2", "0:.", "1:3", "6: ", "5:'it\\'s'", "6: ", "4:ab_1", "6: ", "0:-", "6: ",
				"2:-- note", "4:x"), tokens);
	}

	@Test
	void theMatchingBracketIsFoundAcrossNesting() {
		SQLView v = new SQLView(null);
		// Search runs forward from an opening bracket and backward from a closing one, skipping
		// nested pairs. An unmatched or non-bracket position gives -1.
		assertEquals(5, v.getMatchPos("(a(b))", 0));
		assertEquals(0, v.getMatchPos("(a(b))", 5));
		assertEquals(4, v.getMatchPos("(a(b))", 2));
		assertEquals(-1, v.getMatchPos("((a)", 0));
		assertEquals(-1, v.getMatchPos("a", 0));
	}
}
