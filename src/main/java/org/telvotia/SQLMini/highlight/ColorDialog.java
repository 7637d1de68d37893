/*
 * Builds a modal dialog for editing highlight colors, with a color chooser across the top row and,
 * below it, a combo of HighLightColor items, a sample text field and a Close button. Choosing an
 * item loads its color into the chooser and shows its sample text in that color. Moving the
 * chooser writes the new color straight into the selected HighLightColor object, so the change
 * lands in the shared objects the caller passed in, and the combo is repainted. Close only hides
 * the dialog.
 */
package org.telvotia.SQLMini.highlight;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorDialog extends JDialog {

	private static final long serialVersionUID = 5538258756934845434L;

	public ColorDialog(JFrame parent, Font fonted, Collection<HighLightColor> items) {
		// Passing true makes the dialog modal, so the parent frame is blocked until it is hidden.
		super(parent, true);

		setTitle("Color configuration");

		JButton closeButton = new JButton("Close");
		final ColoredItemList selectionList = new ColoredItemList(items);
		final JTextField tf = new JTextField(20);
		final JColorChooser jcc = new JColorChooser();
		GridBagConstraints gbc = new GridBagConstraints();

		tf.setFont(fonted);

		// An empty panel replaces the chooser's own preview; the text field below acts as the
		// preview instead.
		jcc.setPreviewPanel(new JPanel());

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// Pinning the minimum to the preferred size stops GridBagLayout from collapsing the field
		// when space is tight.
		tf.setMinimumSize(tf.getPreferredSize());

		// Insets(top, left, bottom, right)
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		contentPane.add(selectionList, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		contentPane.add(tf, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.gridx = 2;
		contentPane.add(closeButton, gbc);
		// The chooser goes in row 0 and spans all three columns above the list, field and button.
		gbc.gridy = 0;

		gbc.gridwidth = 3;
		gbc.gridx = 0;
		contentPane.add(jcc, gbc);

		selectionList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				HighLightColor color = (HighLightColor) selectionList.getSelectedItem();
				jcc.setColor(color.getColor());
				tf.setForeground(color.getColor());
				tf.setText(color.getSampleText());
			}
		});

		jcc.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				HighLightColor color = (HighLightColor) selectionList.getSelectedItem();
				color.setColor(jcc.getColor());
				tf.setForeground(jcc.getColor());
				selectionList.repaint();
			}
		});

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setVisible(false);
			}
		});

		// This comes after the listeners are registered, so the first item's color and sample text
		// are loaded into the chooser and field before the dialog is shown.
		selectionList.setSelectedIndex(0);

		pack();

		// Centers the dialog over the parent; for example, a parent at x=100 that is 800 wide and
		// a dialog 400 wide give x = 100 + 400 - 200 = 300.
		setLocation(parent.getBounds().x + (parent.getBounds().width / 2) - (this.getBounds().width / 2),
					parent.getBounds().y + (parent.getBounds().height / 2) - (this.getHeight() / 2));
	}
}
