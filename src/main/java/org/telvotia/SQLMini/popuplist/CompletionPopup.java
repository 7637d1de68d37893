/*
 * Builds a popup of completion choices in a grid, pairing column names with table names, where
 * each item sends its name to the shared listener as ACTION_PREFIX plus the text.
 */
package org.telvotia.SQLMini.popuplist;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CompletionPopup extends JPopupMenu {
  private static final long serialVersionUID = -1943958643699705333L;
  public static final String ACTION_PREFIX = "CompleteWith:";
  private final Color bgColor = new Color(16187360);

  public CompletionPopup(ActionListener listener, List<String> columns, List<String> tables, String match) {
    // The row count follows the longer list, so 3 columns and 1 table give 3 rows. Missing entries
    // are not padded, so later items fill the next free cell.
    int size = Math.max(tables.size(), columns.size());
    setLayout(new GridLayout(size, 2));
    for (int i = 0; i < size; i++) {
      if (i < columns.size())
        addItem(listener, new ListItem(columns.get(i), ListItem.ITEM_COLUMN));
      if (i < tables.size())
        addItem(listener, new ListItem(tables.get(i), ListItem.ITEM_TABLE));
    }
    setBackground(this.bgColor);
  }

  void addItem(ActionListener listener, ListItem item) {
    JMenuItem mi = new JMenuItem(item.toString(), item.getIcon());
    mi.addActionListener(listener);
    mi.setBackground(this.bgColor);
    // The listener can strip ACTION_PREFIX from the command to get back the chosen name.
    mi.setActionCommand(ACTION_PREFIX + mi.getText());
    add(mi);
  }
}
