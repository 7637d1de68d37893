/*
 * Renders a table cell whose string holds more than one line as HTML, with a <p> between lines, so
 * the label shows every line instead of one. Other values, and strings that already start with
 * <html>, go to the default renderer unchanged.
 */
package org.telvotia.SQLMini;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MultilineCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -6653283007305788414L;
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
		
		
		if (value instanceof String) {
			// StringTokenizer skips empty tokens, so "a\n\nb" gives two lines, while "a\n" counts
			// as one line and is left as is.
			StringTokenizer st = new StringTokenizer((String) value, "\n");
			if (st.countTokens() > 1 && !((String) value).startsWith("<html>")) {
				StringBuffer newval = new StringBuffer("<html>");
				while (st.hasMoreTokens()) {
					newval.append(st.nextToken());
					if (st.hasMoreTokens())
						newval.append("<p>");
				}
				newval.append("</html>") ;
				value = newval.toString();
			}
		}
		
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	} 
}
