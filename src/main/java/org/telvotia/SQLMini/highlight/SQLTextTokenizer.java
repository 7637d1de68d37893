/*
 * Splits a string of SQL text into tokens for coloring, returning one per nextToken call and
 * recording the kind of the last token in ctype. nextToken marks the reader, reads one character
 * and dispatches on it. The word, number, string and blank readers then reset to that mark and
 * re-read from the token's first character, resetting again just before the first character that
 * does not belong. The reader must therefore support mark and reset.
 */
package org.telvotia.SQLMini.highlight;

import java.io.IOException;
import java.io.Reader;

/**
 * Very simple SQL tokenizer used by syntax highlighter.
 */
class SQLTextTokenizer {
	Reader reader;

	public static final int CT_NUMBER = 1;
	public static final int CT_LINECOMMENT = 2;
	public static final int CT_COMMENT = 3;
	public static final int CT_WORD = 4;
	public static final int CT_STRINGCONSTANT = 5;
	public static final int CT_BLANKS = 6;
	public static final int CT_EOF = -1;

	/**
	 * Set by each nextToken call to one of the CT_ codes, or to 0 for single-character tokens and
	 * a lone '-'.
	 */
	int ctype = CT_EOF;

	public SQLTextTokenizer(Reader r) {
		reader = r;
	}

	private String readWord() throws IOException {
		StringBuffer sbuf = new StringBuffer();
		int cur;

		reader.reset();

		while (true) {
			reader.mark(1000);
			cur = reader.read();

			// Words may continue with letters, digits and underscores; "col_1," yields "col_1",
			// and the reset below leaves the comma to start the next token.
			if (!((cur >= 'a' && cur <= 'z') || (cur >= 'A' && cur <= 'Z') || (cur == '_') || (cur >= '0' && cur <= '9')))
				break;
			sbuf.append((char) cur);
		}
		reader.reset();
		ctype = CT_WORD;
		return sbuf.toString();
	}

	private String readNumber() throws IOException {
		boolean decimalPoint = false;
		boolean forceComplete = false;
		StringBuffer sbuf = new StringBuffer();

		int cur;

		reader.reset();
		while (true) {
			reader.mark(30);
			cur = reader.read();

			if (cur == -1)
				break;

			if (cur >= '0' && cur <= '9') {
				sbuf.append((char) cur);
				continue;
			}

			// Only the first '.' joins a number, so "3.14.5" yields "3.14" and the second '.' is
			// pushed back to start the next token.
			if (!decimalPoint && cur == '.') {
				decimalPoint = true;
				sbuf.append((char) cur);
			} else {
				reader.reset();
				break;
			}
		}

		ctype = CT_NUMBER;

		return sbuf.toString();
	}

	private String readStringConstant() throws IOException {
		int cur;
		boolean escape = false;
		StringBuffer sbuf = new StringBuffer();
		boolean complete = false;

		reader.reset();
		cur = reader.read();

		if (cur == '\'')
			sbuf.append((char) cur);

		while (true) {
			cur = reader.read();
			if (cur == -1)
				break;

			sbuf.append((char) cur);
			// A backslash escapes the next character, so an escaped quote does not end the
			// literal. A literal with no closing quote runs to the end of the input.
			if (cur == '\\' && !escape) {
				escape = true;
				continue;
			}

			if (cur == '\'' && !escape) {
				complete = true;
				break;
			} else if (escape) {
				escape = false;
			}
		}
		ctype = CT_STRINGCONSTANT;

		return sbuf.toString();
	}

	private String readLineComment() throws IOException {
		int cur;

		// Both dashes were already consumed, so there is no reset here and the prefix is restored
		// by hand. A newline ends the comment and is consumed but not included in it.
		StringBuffer sbuf = new StringBuffer("--");
		boolean complete = false;

		while (true) {
			cur = reader.read();
			if (cur == -1 || cur == '\n')
				break;
			sbuf.append((char) cur);
		}

		ctype = CT_LINECOMMENT;

		return sbuf.toString();
	}

	private String readBlanks() throws IOException {
		int cur;

		StringBuffer sbuf = new StringBuffer();
		reader.reset();

		while (true) {
			reader.mark(10);
			cur = reader.read();
			// Tabs are taken here too, but nextToken only calls this on a space, so a leading tab
			// becomes its own single-character token.
			if ((cur != ' ') && (cur != '\t'))
				break;
			sbuf.append((char) cur);
		}
		reader.reset();
		ctype = CT_BLANKS;
		return sbuf.toString();
	}

	String nextToken() throws IOException {
		int cur;

		String rval = "";
		ctype = 0;

		reader.mark(1000);
		cur = reader.read();

		if (cur == -1) {
			ctype = CT_EOF;
		} else if (cur >= '0' && cur <= '9') {
			rval = readNumber();
		} else if (cur == '\'') {
			rval = readStringConstant();
		} else if (cur == '-') {
			// Marks after the first dash so that a second character that is not a dash can be
			// pushed back, leaving "-" as a token of its own.
			reader.mark(1000);
			cur = reader.read();
			if (cur == '-') {
				rval = readLineComment();
			} else {
				reader.reset();
				rval = "-";
			}
		} else if ((cur >= 'a' && cur <= 'z') || (cur >= 'A' && cur <= 'Z')) {
			rval = readWord();
		} else if (cur == ' ') {
			rval = readBlanks();
		} else {
			rval = new String(new char[] { (char) cur });
		}

		return rval;
	}
}
