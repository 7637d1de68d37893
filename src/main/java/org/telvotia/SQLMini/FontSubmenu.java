package org.telvotia.SQLMini;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Lists the font families of this machine. The chosen one is set on the component, keeping its
 * size and style, and kept as PreferedFont for the next start.
 */
public class FontSubmenu extends JMenu implements ActionListener {

	private static final long serialVersionUID = -3382093456722418213L;
	private JComponent component;

	public FontSubmenu(JComponent component) {
		super("Font");
		this.component = component;
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
			add(family).addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Font f = component.getFont();
		component.setFont(new Font(e.getActionCommand(), f.getStyle(), f.getSize()));
		try {
			Preferences.userNodeForPackage(component.getClass()).put("PreferedFont", e.getActionCommand());
		} catch (SecurityException x) {
			LogWindow.getLog().println("The security settings do not permit access to user preferences");
		}
	}
}
