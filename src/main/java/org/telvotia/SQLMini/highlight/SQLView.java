/*
 * Paints a wrapped plain-text SQL document with a color per token, and draws the bracket just
 * before the caret and its partner in orange. For each range it draws, drawText reads those
 * characters, runs them through SQLTextTokenizer and draws each token in a color from the editor's
 * highlight-color map. The color is chosen by token kind or, for words, by schema tables, keywords
 * and functions. The map is fetched from the containing SQLQueryEdit when the view gets a parent,
 * so drawing relies on the view being attached. Selected and unselected text are drawn the same
 * way.
 */
package org.telvotia.SQLMini.highlight;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

import org.telvotia.SQLMini.LogWindow;
import org.telvotia.SQLMini.SQLQueryEdit;
import org.telvotia.SQLMini.SchemaInfo;

/**
 * Very simple, naive SQL syntax highlighting
 */
public class SQLView extends WrappedPlainView {
	SchemaInfo sch;
	private HashMap<String, HighLightColor> highLightColors;

	private static final char leftBrace = '(';
	private static final char rightBrace = ')';

	public SQLView(Element elem) {
		super(elem, true);
	}

	void setSchemaInfo(SchemaInfo sch) {
		this.sch = sch;
	}

	/**
	 * Tables win over keywords, and keywords over functions. Matching uses the lowercased word,
	 * and a word in none of these groups stays black.
	 */
	Color getWordColor(String word) {
		Color rval = Color.black;
		String word2 = word.toLowerCase();

		if (sch != null && sch.isTable(word2))
			rval = highLightColors.get(HighLightColor.TABLE_COLOR).getColor();
		else if (SQLQueryEdit.isKeyword(word2))
			rval = highLightColors.get(HighLightColor.KEYWORD_COLOR).getColor();
		else if (SQLQueryEdit.isFunction(word2))
			rval = highLightColors.get(HighLightColor.FUNCTION_COLOR).getColor();

		return rval;
	}

	protected int drawSelectedText(Graphics graphics, int x, int y, int p0, int p1) throws BadLocationException {
		return drawText(graphics, x, y, p0, p1);
	}

	protected int drawUnselectedText(Graphics graphics, int x, int y, int p0, int p1) throws BadLocationException {
		return drawText(graphics, x, y, p0, p1);
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		if (parent != null) {
			// The map is fetched only once the view is attached; until then highLightColors stays
			// null.
			highLightColors = ((SQLQueryEdit) this.getContainer()).getHighlightColors();
		}
	}

	/**
	 * Returns the index in str of the bracket that pairs with the one at pos, or -1 if pos holds
	 * no bracket or the partner is outside str. It scans forward from '(' or backward from ')'
	 * while counting depth; in "f(a(b))" with pos 1, the depth goes 1, 2, 1, 0 and the result is
	 * 6.
	 */
	int getMatchPos(String str, int pos) {
		int matchPos = -1;
		int level = 0;

		if (str.charAt(pos) == leftBrace) {
			for (int i = pos; i < str.length() && matchPos == -1; i++) {
				switch (str.charAt(i)) {
				case leftBrace:
					level++;
					break;
				case rightBrace:
					level--;
					if (level == 0)
						matchPos = i;
				}
			}
		} else if (str.charAt(pos) == rightBrace) {
			for (int i = pos; i >= 0 && matchPos == -1; i--) {
				switch (str.charAt(i)) {
				case leftBrace:
					level--;
					if (level == 0)
						matchPos = i;
					break;
				case rightBrace:
					level++;
				}
			}
		}

		return matchPos;
	}

	protected int drawText(Graphics graphics, int x, int y, int p0, int p1) throws BadLocationException {
		int cum = 0;
		int xx = x;
		String bufferStr, tokenStr = "";
		Segment segment;
		graphics.setColor(Color.black);

		PlainDocument doc = (PlainDocument) getDocument();
		Segment lineBuffer = getLineBuffer();
		// Only the range p0 to p1 is read, so tokens never span two calls, and indices into
		// bufferStr are offsets from p0.
		doc.getText(p0, p1 - p0, lineBuffer);
		bufferStr = lineBuffer.toString();

		// mark is the offset of the character just before the caret, the same character
		// CarretHandler checks to trigger repaints.
		int mark = ((SQLQueryEdit) getContainer()).getCaretPosition() - 1;

		int matchPos = -1;
		int matchCode = -1;

		int bufferStrIndex = 0;

		try {
			// Bracket matching happens only when that character lies in the range being drawn; the
			// partner is also searched only within this range.
			if (p0 <= mark && mark < p1) {
				if (bufferStr.charAt(mark - p0) == '('
						|| bufferStr.charAt(mark - p0) == ')') {
					matchCode = mark - p0;
					matchPos = getMatchPos(bufferStr, matchCode);
				}
			}
		} catch (final StringIndexOutOfBoundsException e) {
			// Should not happen...
			// Mhm, now apparently does happen, from time to time, but really
			// rarely... needs investigation
			LogWindow.getLog().println("You have hit a bug in syntax higlighter");
			e.printStackTrace(LogWindow.getLog());
		}

		SQLTextTokenizer stok = new SQLTextTokenizer(new StringReader(
				bufferStr));
		boolean eof = false;

		try {

			while (true) {
				tokenStr = stok.nextToken();
				// bufferStrIndex is the offset just past the current token. A bracket is always a
				// one-character token, so one at index i gives i+1, which is why the test below
				// compares against matchCode + 1 and matchPos + 1. A matchPos of -1 gives 0, which
				// never matches.
				bufferStrIndex += tokenStr.length();
				Color col = Color.black;

				switch (stok.ctype) {
				case SQLTextTokenizer.CT_BLANKS:
					col = Color.white;
					break;
				case SQLTextTokenizer.CT_NUMBER:
					col = highLightColors.get(HighLightColor.NUMBER_COLOR).getColor();
					break;
				case SQLTextTokenizer.CT_STRINGCONSTANT:
					col = highLightColors.get(HighLightColor.STRING_COLOR).getColor();
					break;
				case SQLTextTokenizer.CT_LINECOMMENT:
				case SQLTextTokenizer.CT_COMMENT:
					col = highLightColors.get(HighLightColor.COMMENT_COLOR).getColor();
					break;
				case SQLTextTokenizer.CT_WORD:
					col = getWordColor(tokenStr);
					break;
				case SQLTextTokenizer.CT_EOF:
					eof = true;
					break;
				// Single characters and a lone '-' (ctype 0) are colored the same way as words.
				default:
					col = getWordColor(tokenStr);
					break;
				}

				if (eof)
					break;

				segment = new Segment(tokenStr.toCharArray(), 0, tokenStr.length());
				boolean match = false;
				if (tokenStr.length() == 1
						&& (tokenStr.charAt(0) == '(' || tokenStr.charAt(0) == ')')) {
					if (bufferStrIndex == matchCode + 1
							|| bufferStrIndex == matchPos + 1)
						match = true;
				}
				graphics.setColor(match ? Color.orange : col);

				// Each token is drawn where the previous one ended, and the x after the last token
				// is returned as the end of the drawn text.
				xx = Utilities.drawTabbedText(segment, xx, y, graphics, this, 0);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return xx;
	}
}
