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
   * Types other than ITEM_TABLE and ITEM_COLUMN yield null.
   */
  public Color getColor() {
    Color c = null;
    switch (this.type) {
    case ITEM_TABLE:
      c = TABLE_COLOR;
      break;
    case ITEM_COLUMN:
      c = COLUMN_COLOR;
    }
    return c;
  }

  /**
   * Only ITEM_TABLE gets the table icon; any other gets the column icon, resolved next to this class.
   */
  public ImageIcon getIcon() {
    return new ImageIcon(getClass().getResource(this.type == ITEM_TABLE ? "table.png" : "column.png"));
  }
}
