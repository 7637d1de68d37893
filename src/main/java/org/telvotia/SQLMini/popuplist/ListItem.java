package org.telvotia.SQLMini.popuplist;

import java.awt.Color;

import javax.swing.ImageIcon;

public class ListItem {
  String name;
  int type;
  public static final int ITEM_TABLE = 1;
  public static final int ITEM_COLUMN = 2;
  private static Color TABLE_COLOR = Color.CYAN;
  private static Color COLUMN_COLOR = Color.BLUE;

  public ListItem(String name, int type) {
    this.name = name;
    this.type = type;
  }

  public String toString() {
    return this.name;
  }

  /**
   * Types other than 1 and 2 yield null.
   */
  public Color getColor() {
    Color c = null;
    switch (this.type) {
    case 1:
      c = TABLE_COLOR;
      break;
    case 2:
      c = COLUMN_COLOR;
    }
    return c;
  }

  /**
   * Only type 1 gets the table icon; any other gets the column icon, resolved next to this class.
   */
  public ImageIcon getIcon() {
    return new ImageIcon(getClass().getResource(this.type == 1 ? "table.png" : "column.png"));
  }
}
