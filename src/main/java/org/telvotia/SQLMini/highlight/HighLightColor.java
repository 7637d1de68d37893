/*
 * Mutable pairing of a sample text with a display color. The string constants are the keys under
 * which SQLView looks up the color for each kind of token.
 */
package org.telvotia.SQLMini.highlight;

import java.awt.Color;

public class HighLightColor {
	public static final String KEYWORD_COLOR = "keyword";
	public static final String STRING_COLOR = "literal";
	public static final String NUMBER_COLOR = "number";
	public static final String FUNCTION_COLOR = "function";
	public static final String COMMENT_COLOR = "comment";
	public static final String TABLE_COLOR = "TABLE";
	public static final String COLUMN_COLOR = "COLUMN";

	int id;
	String sampleText;
	Color color;

	public HighLightColor(String text, Color color) {
		sampleText = text;
		this.color = color;
	}

	public String getSampleText() {
		return sampleText;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * ColorDialog calls this while the user edits, and SQLView reads the new color on its next
	 * paint.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
}
