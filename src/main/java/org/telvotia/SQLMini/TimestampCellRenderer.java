package org.telvotia.SQLMini;

import java.awt.Component;
import java.util.Date;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TimestampCellRenderer extends DefaultTableCellRenderer
{
	
	private static final long serialVersionUID = -8526074382989483350L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		
		// Dates and timestamps are formatted, using the default locale's date-time format. Other
		// values pass through unchanged.
		if (value instanceof Date) {
			value = SimpleDateFormat.getDateTimeInstance().format(value);
		}
		// Set on every call because one renderer component serves all cells.
		setHorizontalAlignment(RIGHT);
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}	
}
