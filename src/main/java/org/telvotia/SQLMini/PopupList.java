/*
 * Shows completion candidates in a lightweight popup at the editor's caret and inserts the one the
 * user chooses. The constructor fills the list and works out the screen position, and show() must
 * follow it to place the popup and move focus into the list. A double click or Enter passes the
 * selected item to the editor's complete() and hides the popup. Escape or loss of focus hides it
 * and gives focus back to the editor.
 */
package org.telvotia.SQLMini;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.text.BadLocationException;

import org.telvotia.SQLMini.popuplist.ListItem;

public class PopupList {
  public Popup popup;
  private Point position;
  private JList list;
  /**
   * Set only when an item is chosen; getSelection returns it.
   */
  private String selectedItem;
  private SQLQueryEdit editor;

  private void cancelSelection() {
	  editor.requestFocusInWindow();
	  popup.hide();
  }
  
  /**
   * The constructor preselects the first entry, so pressing Enter at once takes it.
   */
  private void setSelection() {
    selectedItem = list.getSelectedValue().toString();

    setSelection(selectedItem);
  }

  private void setSelection(Object o) {
    String text = o.toString();    
    try {
	// A BadLocationException is logged, and the popup is hidden either way.
	editor.complete(text);
    } catch (BadLocationException e) {
        LogWindow.getLog().print("BadLocationException while attempting to auto-complete: " + e.toString());
    }
    
    popup.hide();
  }

  public String getSelection() {
    LogWindow.getLog().println("returning selection "+ selectedItem);
    return selectedItem.toString();
  }

  PopupList(List<String> tableNames, List<String> columnNames, SQLQueryEdit ed) {
    editor = ed;
      
    // The magic caret position is relative to the editor, so it is shifted by the editor's screen
    // location to give screen coordinates for the popup.
    Point proposedLocation = ed.getCaret().getMagicCaretPosition();
    
    DefaultListModel g = new DefaultListModel();
    
    // columns are listed first, then tables
    for (int i = 0; i < columnNames.size(); i++) {
        g.addElement(new ListItem(columnNames.get(i), ListItem.ITEM_COLUMN));
    }
    for (int i = 0; i < tableNames.size(); i++) {
        g.addElement(new ListItem(tableNames.get(i), ListItem.ITEM_TABLE));
    }
    
    	list = new JList(g);
    	position = new Point(proposedLocation);
    	position.translate(ed.getLocationOnScreen().x, ed.getLocationOnScreen().y);
    	list.addMouseListener(new PopupListMouseHandler());
    	list.addKeyListener(new PopupListKeyHandler());
    	list.addFocusListener(new FocusHandler());
        list.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        list.setCellRenderer(new PopupCellRenderer());
        list.setSelectedIndex(0);
  }

  public void show(Component c) {
	  PopupFactory myFactory = PopupFactory.getSharedInstance();
    JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // The popup is at most 170 pixels tall; longer lists scroll.
    Dimension d = scrollPane.getPreferredSize();
    if (d.height > 170)
    	d.height = 170;
    
    scrollPane.setPreferredSize(d);
    popup = myFactory.getPopup(c, scrollPane, position.x, position.y);
    popup.show();
    // Focus has to move to the list for its key and focus handlers to act; if it cannot, the popup
    // still shows and the failure is only logged.
    if (!list.requestFocusInWindow())
    	LogWindow.getLog().println("Could not get focus into popup window");
    
  }

  class PopupListMouseHandler extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);

      // A single click only moves the selection; a double click accepts it.
      if (e.getClickCount() == 2)
        setSelection();
    }
  }
  class FocusHandler extends FocusAdapter {

      /* (non-Javadoc)
     * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
	super.focusLost(e);
	// Losing focus, for example by clicking back into the editor, closes the popup without
	// inserting anything.
	cancelSelection();
    }

  }  

  class PopupListKeyHandler 
extends KeyAdapter {

    public void keyTyped(KeyEvent ke){
      super.keyTyped(ke);    

      // Enter accepts the selected item and Escape closes the popup.
      if (ke.getKeyChar() == '\n')
    	  setSelection();
      else if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) 
    	  cancelSelection();
    }
    
  }

  class PopupCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 4664038486787301157L;

    /**
     * Draws each entry with its toString text and, for a ListItem, the icon and text color that
     * the item supplies, so columns and tables can look different.
     */
    public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {

      // Set the text.
      setText(value.toString());

      // Set the background and foreground color.
      setBackground(
        isSelected ? list.getSelectionBackground() : list.getBackground());

      if (this instanceof JLabel && value instanceof ListItem) {
          setIcon(((ListItem)value).getIcon());
          setForeground(((ListItem)value).getColor());
      }


      return this;
    }

  }
}
