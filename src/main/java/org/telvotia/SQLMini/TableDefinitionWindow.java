/*
 * Builds a three-column Swing table of one database table's columns (name, type with size, NOT
 * NULL flag), sizes each column to its widest text and shows it in a modal message dialog. The
 * class is also the renderer for the name column, so the primary-key icon comes from the same
 * TableInfo the rows were filled from.
 */
package org.telvotia.SQLMini;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Shows table columns and column definition windows.
 */
public class TableDefinitionWindow extends DefaultTableCellRenderer
{
	private static final long	serialVersionUID	= 5561126509030505573L;
	/**
	 * Icon drawn beside primary-key column names, loaded from an image resource stored next to
	 * this class.
	 */
	Icon						keyIcon;
	TableInfo					tableInfo;
	JTable						tbl;
	Component					parent;
	/**
	 * create the window frame
	 * 
	 * @param parent
	 *            parent component of the dialog
	 * @param tableInfo
	 *            TableInfo object representing selected table
	 */
	public TableDefinitionWindow(Component parent, TableInfo tableInfo)
	{				
		this.tableInfo = tableInfo;
		this.parent = parent;
		try {
			// TableInfo reads its columns on its own thread, and waiting here keeps the row count
			// and cell values from being read during that load. If that thread was never started,
			// join returns at once and the table may have no rows; an interrupt is ignored.
			tableInfo.join();
		} catch (InterruptedException e) {		
		}
		int totalwidth = 0;
		int colcnt = tableInfo.getColumnCount();
		URL url = getClass().getResource("PrimaryKey.png");
		keyIcon = new ImageIcon(url);

		// table for columns: name, definition, nullable
		DefaultTableModel tm = new DefaultTableModel(colcnt, 3);
		tbl = new JTable(tm);
		for (int i = 0; i < colcnt; i++) {
			tm.setValueAt(tableInfo.getColumnName(i), i, 0);
			tm.setValueAt(tableInfo.getColumnDefinition(i), i, 1);
			tm.setValueAt(tableInfo.getColumnNullable(i), i, 2);
		}
		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Set after the cells are filled but before the widths and renderer, because replacing the
		// identifiers makes the JTable rebuild its column objects and drop any settings made on
		// them earlier.
		tm.setColumnIdentifiers(new String[] { "Column", "Type", "Null?" });

		int[] width = new int[tm.getColumnCount()];
		for (int i = 0; i < width.length; i++) {
			// Each column's width is the largest preferred label width among its header and all
			// its cells; for example, a 40 px header with cells of 70 and 55 px gives 70.
			width[i] = new JLabel(tm.getColumnName(i)).getPreferredSize().width;
			for (int j = 0; j < tm.getRowCount(); j++) {
				int w = new JLabel(tm.getValueAt(j, i).toString())
						.getPreferredSize().width;
				if (width[i] < w)
					width[i] = w;
			}
		}
		// set column preferred width and calculate total width
		for (int i = 0; i < tm.getColumnCount(); i++) {
			tbl.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
			totalwidth+=width[i];
		}
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // allow single row selection
		Dimension d = tbl.getPreferredSize();
		// Only the width is replaced by the sum of the column widths; the height keeps the table's
		// own preferred value.
		d.width = totalwidth;
		tbl.setPreferredSize(d);
		tbl.getColumnModel().getColumn(0).setCellRenderer(this);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (value instanceof String && c instanceof JLabel) {
			// One renderer component is reused for every cell, so the icon is cleared for non-key
			// names; otherwise it would carry over from an earlier key row.
			if (tableInfo.isPrimaryKeyColumn((String) value)) {
				JLabel l = (JLabel) c;
				l.setIcon(keyIcon);
				return l;
			} else
				((JLabel) c).setIcon(null);
		}
		return c;
	}

	/**
	 * creates and shows dialog with table definition
	 * 
	 */
	public void showWindow()
	{
		JPanel p = new JPanel(new BorderLayout());
		// The table is not placed in a scroll pane, so its header is added by hand above it.
		p.add(tbl.getTableHeader(),BorderLayout.NORTH);
		p.add(tbl,BorderLayout.CENTER);
		p.setBorder(BorderFactory.createLineBorder(tbl.getForeground()));
		JOptionPane.showMessageDialog(parent,p ,"Table: "+tableInfo.getTableFullName(),JOptionPane.PLAIN_MESSAGE,null);
	}
}
