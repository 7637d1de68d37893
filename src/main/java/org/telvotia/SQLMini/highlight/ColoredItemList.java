/*
 * Combo box filled with the given HighLightColor items in their iteration order, each drawn by
 * ListItemRenderer as its sample text in its own color.
 */
package org.telvotia.SQLMini.highlight;

import java.util.Collection;

import javax.swing.JComboBox;

/** A list containing colored items */
public class ColoredItemList extends JComboBox {
	private static final long serialVersionUID = 3700019232400219714L;

	public ColoredItemList(Collection<HighLightColor> items) {
		setRenderer(new ListItemRenderer());
		for (Object item : items) {
			addItem(item);
		}
	}
}
