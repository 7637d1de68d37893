/*
 * Header mouse-motion listener: on each move it finds the column under the pointer and makes the
 * tip stored for that column the header's tooltip.
 */
package org.telvotia.SQLMini;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Shows the text set for a column while the mouse is over its header.
 */
public class ColumnTooltip extends MouseMotionAdapter {
	private HashMap<TableColumn, String> tips = new HashMap<TableColumn, String>();

	public void setColumnTooltip(TableColumn column, String tip) {
		tips.put(column, tip);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JTableHeader header = (JTableHeader) e.getSource();
		TableColumnModel tcm = header.getColumnModel();
		int c = tcm.getColumnIndexAtX(e.getX());
		// Past the last column the index is -1; null then, or for a column without a tip, clears
		// the tooltip.
		header.setToolTipText(c < 0 ? null : tips.get(tcm.getColumn(c)));
	}
}
