package org.telvotia.SQLMini;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The sizes that the header and the cells of a table need as rendered. The measuring is done on
 * the event thread, because rendering off it can deadlock with the table's painting.
 */
public class CellSizes {
	private JTable table;
	private int[] columnWidths;
	private int[] rowHeights;

	public CellSizes(JTable table) {
		this.table = table;
		columnWidths = new int[table.getColumnCount()];
		rowHeights = new int[table.getRowCount()];
		Arrays.fill(rowHeights, table.getRowHeight());
		if (SwingUtilities.isEventDispatchThread()) {
			measure();
		} else {
			try {
				SwingUtilities.invokeAndWait(this::measure);
			} catch (InterruptedException e) {
				// the query was broken off: the default sizes stay
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				e.printStackTrace(LogWindow.getLog());
			}
		}
	}

	private void measure() {
		for (int c = 0; c < columnWidths.length; c++) {
			TableColumn column = table.getColumnModel().getColumn(c);
			TableCellRenderer r = column.getHeaderRenderer();
			if (r == null)
				r = table.getTableHeader().getDefaultRenderer();
			columnWidths[c] = r.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c)
					.getPreferredSize().width;
		}
		for (int row = 0; row < rowHeights.length; row++) {
			for (int c = 0; c < columnWidths.length; c++) {
				Dimension d = table.prepareRenderer(table.getCellRenderer(row, c), row, c).getPreferredSize();
				columnWidths[c] = Math.max(columnWidths[c], d.width + table.getIntercellSpacing().width);
				rowHeights[row] = Math.max(rowHeights[row], d.height + table.getRowMargin());
			}
		}
	}

	public int getRequiredColumnWidth(int column) {
		return columnWidths[column];
	}

	public int getRequiredRowHeight(int row) {
		return rowHeights[row];
	}
}
