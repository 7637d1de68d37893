/*
 * Draws each HighLightColor list cell as its sample text in the item's own color, on the list's
 * normal or selection background.
 */
package org.telvotia.SQLMini.highlight;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** A renderer which is used for rendering the list items */
class ListItemRenderer extends DefaultListCellRenderer {

	Color selectedItemColor;

	private static final long serialVersionUID = 5469100032487511390L;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		HighLightColor item = (HighLightColor) value;

		setText(item.getSampleText());
		selectedItemColor = item.getColor();
		setForeground(selectedItemColor);

		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		return this;
	}

	/**
	 * Reapplies the color saved by the most recent getListCellRendererComponent call, so the text
	 * is painted in the item's color even if the foreground was changed in between.
	 */
	public void paint(Graphics g) {
		setForeground(selectedItemColor);
		super.paint(g);
	}
}
