/*
 * Shows a right-click popup on the URL combo box's text editor that offers to delete the selected
 * entry. Clicks are ignored until setURLCombo has supplied the combo, and clicks from any other
 * component are ignored too. Each right click builds a fresh one-item menu with its own listener.
 */
package org.telvotia.SQLMini;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Class to handle mouse events on the urlComboBox
 *
 */
public class SQLMiniMouseHandler extends MouseAdapter {
	
	private JComboBox urlCombo;
	
	void setURLCombo(JComboBox urlCombo) {
		this.urlCombo=urlCombo;
	}
	
	private final String DELURL="Delete this entry";
	@Override
	public void mouseClicked(MouseEvent e) {
		if((urlCombo!=null)&&(e.getSource()==urlCombo.getEditor().getEditorComponent())) {
			if(e.getButton()==MouseEvent.BUTTON3) {
				Point point=e.getPoint();
				// The menu is shown on the top-level window, so the click point must be moved from
				// the editor's coordinates into that window's.
				point=SwingUtilities.convertPoint(e.getComponent(), point, urlCombo.getTopLevelAncestor());
				JPopupMenu popupMenu = new JPopupMenu();
				class MenuListener implements ActionListener {
					JComboBox combo;

					public MenuListener(JComboBox combo) {
						this.combo = combo;
					}

					@Override
					public void actionPerformed(ActionEvent e) {
						// The selected index is -1 when the typed text matches no list entry, and
						// then nothing is removed.
						if(e.getActionCommand()==DELURL && combo.getSelectedIndex()>=0) {
							combo.removeItemAt(combo.getSelectedIndex());
						}
					}					
				}
				MenuListener menuListener=new MenuListener(urlCombo);
				JMenuItem item;
				popupMenu.add(item = new JMenuItem(DELURL));
				item.addActionListener(menuListener);
				popupMenu.show(urlCombo.getTopLevelAncestor(), point.x, point.y);
			}
		}
	}
}
