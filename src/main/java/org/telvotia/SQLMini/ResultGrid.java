/*
 * Shows query results from an SQLDataModel in a table whose column 0 is a generated row number and
 * whose data columns are shifted one place right. Setting a model installs header tooltips and
 * sizes columns and rows. Header clicks sort the model, and right clicks open a popup menu. The
 * right-click path first records the clicked cell in activeRow and activeColumn; the clipboard and
 * blob-save actions then read those fields, so each action acts on the cell under the last popup.
 * The cell font comes from a stored user preference.
 */
package org.telvotia.SQLMini;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ResultGrid extends JTable implements ActionListener{
	/**
	 * These labels are both the menu item texts and the action commands that actionPerformed
	 * dispatches on.
	 */
	private final String  CELL2CLIPBOARD="Copy cell to clipboard";
	private final String  LINE2CLIPBOARD="Copy line to clipboard";
	private final String LINES2CLIPBOARD="Copy lines to clipboard";
	private final String  SAVEBLOB="Save blob";
	
	/**
	 * Set in createPopupMenu and read later by the menu actions, so they must not change between
	 * opening the menu and choosing an item.
	 */
	int activeColumn; // column of currently pressed mouse button
	int activeRow; // row of currently pressed mouse button
	ColumnTooltip colTips;
	private static final long serialVersionUID = -136220053255113073L;
	ResultGrid(){
		super();
		// One handler serves both the header and the body; mouseClicked tells them apart by the
		// event source.
		MouseHandler mh=new MouseHandler();
		getTableHeader().addMouseListener(mh);
		addMouseListener(mh);
		Font defaultFont=loadPreferedFont();
		if (defaultFont!=null){
			setFont(defaultFont);
		}
		colTips=new ColumnTooltip();
		getTableHeader().addMouseMotionListener(colTips);
		
	}
	public void setModel(TableModel m){
		super.setModel(m);
		// Tooltips are set for every column, including the row number column, whose description is
		// "Row #".
		TableColumnModel tcm=getColumnModel();		
		for(int i=0;i<tcm.getColumnCount();i++)
			colTips.setColumnTooltip(tcm.getColumn(i),
				((SQLDataModel)getModel()).getColumnDescription(i));
		if ((m instanceof SQLDataModel)){
			// Sizing is skipped for an empty result: no columns means no width pass, and no rows
			// means no height pass.
			CellSizes cs=new CellSizes(this);
			if (m.getColumnCount()>0) adjustColumnWidths(cs);
			if (m.getRowCount()>0) adjustRowHeight(cs);
		}

	}
	/**
	 * Fixes the row number column to its required width and shares the
	 * remaining width among the data columns proportionally.
	 */
	void adjustColumnWidths(CellSizes cs) {
		// Column 0 is locked by making its preferred, minimum and maximum width equal, so the user
		// cannot resize it.
		int numColumns=getColumnCount();
		if(numColumns>0){
			int c=0;
			int w=cs.getRequiredColumnWidth(c);
			getColumnModel().getColumn(c).setPreferredWidth(w);
			getColumnModel().getColumn(c).setMaxWidth(w);
			getColumnModel().getColumn(c).setMinWidth(w);
			
			int widths[]=new int[numColumns];
			float sum=0;
			for(c=1;c<numColumns;c++){
				widths[c]=cs.getRequiredColumnWidth(c);
				// Narrow data columns are raised to 20 before summing, so even an empty column
				// gets a visible share.
				if(widths[c]<20) widths[c]=20;// 20 is minimal width (20 px)
				sum+=widths[c];
			}
			for(c=1;c<numColumns;c++){
				// Each column's share is its floored width over the sum. For example, required
				// widths 15 and 60 become 20 and 60, with a sum of 80, so the first column gets a
				// quarter of the width term and the second three quarters.
				w=(int) ((getWidth()-widths[0])*(widths[c]/sum));
				getColumnModel().getColumn(c).setPreferredWidth(w);
			}			
		}		
	}

	void adjustRowHeight(CellSizes cs){
		int numRows=getRowCount();
		// Each row gets its own height from CellSizes, so rows with multi-line values can be
		// taller than others.
		for(int c=0;c<numRows;c++)
			setRowHeight(c,cs.getRequiredRowHeight(c));
	}
	

	JPopupMenu createPopupMenu(Point p) {
		activeColumn=columnAtPoint(p);
		activeRow=rowAtPoint(p);
		JPopupMenu j=new JPopupMenu();
		JMenuItem it;
		// Column 0 holds only the generated row number, so no cell-copy item is offered there.
		if (activeColumn>0){
			it=new JMenuItem(CELL2CLIPBOARD);
			it.addActionListener(this);
			j.add(it);
		}
		it=new JMenuItem(
			(getSelectedRowCount()==1)?LINE2CLIPBOARD:LINES2CLIPBOARD);
		it.addActionListener(this);
		j.add(it);
		// getBlobAt returns null for the row number column and for non-blob cells, so the save
		// item appears only over a blob value.
		if (((SQLDataModel)getModel()).getBlobAt(activeRow,activeColumn)!=null){
			it= new JMenuItem(SAVEBLOB);
			j.add(it);
			it.addActionListener(this);
		}
		j.addSeparator();
		j.add(new FontSubmenu(this));
		return j;
	}

	class MouseHandler extends MouseAdapter{

		public void mouseClicked(MouseEvent e){
			Point p=e.getPoint();
			// A click on the header, with any button, sorts; only a right click on the body opens
			// the menu.
			if(e.getSource()==getTableHeader()){
				sortByColumn(p);				
			} else if(e.getButton()==MouseEvent.BUTTON3){
				ResultGrid rg=(ResultGrid) e.getSource();
				if (rg!=null) createPopupMenu(p).show(rg,p.x,p.y);
			}
		}
	}

	void sortByColumn(Point p) {
		// Column 0 is the row number, so clicks on it, and on no column at all (-1), do nothing.
		int col=getColumnModel().getColumnIndexAtX(p.x);
		if(col>0){
			LogWindow.getLog().println("Sorting by column "+col+
					" with name "+getModel().getColumnName(col));
			int dataColumn=col-1;//(row number virtual column)
			((SQLDataModel)getModel()).sortBy(dataColumn);
			// SQLDataModel ignores registered listeners, so the table is told directly that all of
			// its data changed after the rows were reordered.
			tableChanged(new TableModelEvent(getModel()));
			repaint();
		}
	}

	void stringToClipboard(String toCB){
		System.out.println("Putting into clipboard:\t"+toCB);
		StringSelection s=new StringSelection(toCB);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s,s);
		// the system selection exists only on some platforms
		Clipboard selection=Toolkit.getDefaultToolkit().getSystemSelection();
		if(selection!=null) selection.setContents(s,s);
	}
	void copyCellToClipboard() {
		String toCB;
		// The model value is used, so nulls copy as "(null)" and blobs as their "{blob(n)}" text.
		toCB=getModel().getValueAt(activeRow,activeColumn).toString();
		stringToClipboard(toCB);
	}

	void copyLinesToClipboard() {
		TableModel model=getModel();
		int nRealCol=model.getColumnCount();
		StringBuffer sb=new StringBuffer();
		int[] rows=getSelectedRows();
		for(int nRow=0;nRow<rows.length;nRow++){
			// Starting at column 1 leaves out the row number. Values are separated by tabs with no
			// trailing tab, and each row ends with a newline.
			for(int col=1;col<nRealCol;col++){
				sb.append(model.getValueAt(rows[nRow],col).toString());
				if(col<(nRealCol-1)) sb.append('\t');
			}
			sb.append('\n');
		}
		stringToClipboard(sb.toString());
	}
	/*
	 * save Blob to the file *
	 */
	void saveBlob() {
		Blob blob=((SQLDataModel)getModel()).getBlobAt(activeRow,activeColumn); 
		JFileChooser jfc=new JFileChooser();
		Preferences pref=Preferences.userNodeForPackage(getClass());
		String dirName=pref.get("BlobDir",null);
		// With no remembered directory, null gives the chooser its default directory.
		jfc.setCurrentDirectory((dirName==null)?null:new File(dirName));
		int v=jfc.showSaveDialog(this);
		// A cancelled dialog writes nothing.
		if(JFileChooser.APPROVE_OPTION==v){
			File f=jfc.getSelectedFile();
			getTopLevelAncestor().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				// A stream may deliver the blob in several chunks, so it is copied to the end.
				try (InputStream in=blob.getBinaryStream(); FileOutputStream fo=new FileOutputStream(f)) {
					in.transferTo(fo);
				}
				// The directory is remembered only after a write without error, so a failed save
				// does not change the next starting folder.
				pref.put("BlobDir",f.getParent());
			} catch (IOException e) {
				JOptionPane.showConfirmDialog(this,
						"Can't write to file "+f.getPath(),
						"Blob save",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE);
			} catch (SQLException e){
				JOptionPane.showConfirmDialog(this,
						"Can't read the value from row ["+activeRow+","+ "]",
						"Blob save",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE);
					
			}
			// Reached after both success and a caught error, so the wait cursor never stays after
			// the save attempt.
			getTopLevelAncestor().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	private Font loadPreferedFont(){
		Preferences pref=Preferences.userNodeForPackage(this.getClass());
		// With no stored preference the font is Monospaced, and the size is kept from the table's
		// current font.
		String prefFontName=pref.get("PreferedFont","Monospaced");
		return new Font(prefFontName,Font.PLAIN,this.getFont().getSize());
	}


	/**
	 * Every popup item registers this listener, and dispatch is by the item's action command.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getActionCommand()==CELL2CLIPBOARD) {
			copyCellToClipboard();
		} else if ((event.getActionCommand()==LINE2CLIPBOARD)||
				(event.getActionCommand()==LINES2CLIPBOARD)){
			copyLinesToClipboard();
		} else if(event.getActionCommand()==SAVEBLOB){
			saveBlob();
		}
	}


}
