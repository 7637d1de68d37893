/*
 * Drives the connection window against URL entries seeded in the user preferences that URLModel
 * reads. On start, the remembered current URL and its user fill the fields, and picking another
 * entry refills user and password. Deleting an entry from the editor's context menu must persist,
 * so a fresh URLModel built after the window closes sees only the remaining entry.
 */
package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

class URLModelTest extends GuiTest {

	@Test
	void rememberedConnectionsFillTheFieldsAndADeletedOneStaysGone() throws Exception {
		// This is the real per-user preference store, with entries keyed by an index suffix.
		Preferences prefs = Preferences.userNodeForPackage(URLModel.class);
		for (int i = 0; i < 2; i++) {
			prefs.put("DatabaseUrl_" + i, "jdbc:h2:mem:u" + i);
			prefs.put("DatabaseUsername_" + i, "user" + i);
			prefs.put("DatabasePassword_" + i, "password" + i);
		}
		prefs.put("CurrentUrl", "jdbc:h2:mem:u0");
		start();
		assertEquals("jdbc:h2:mem:u0", ui.url.getSelectedItem().toString());
		assertEquals("user0", ui.username.getText());
		onEdt(() -> ui.url.setSelectedIndex(0));
		assertEquals("jdbc:h2:mem:u1", ui.url.getSelectedItem().toString());
		assertEquals("user1", ui.username.getText());
		assertEquals("password1", ui.password.getText());

		onEdt(() -> ui.setLocation(200, 150));
		// The popup position is compared in screen coordinates, so the window must reach its new
		// spot first.
		waitFor(() -> call(() -> ui.getLocationOnScreen().x == 200));
		JComponent editor = (JComponent) ui.url.getEditor().getEditorComponent();
		rightClick(editor, new Point(5, 5));
		JPopupMenu menu = call(() -> find(ui.getLayeredPane(), JPopupMenu.class));
		Point click = call(editor::getLocationOnScreen);
		click.translate(5, 5);
		// The popup's corner must land exactly on the click point, 5 pixels into the editor.
		assertEquals(click, call(menu::getLocationOnScreen));
		onEdt(item(menu, "Delete this entry")::doClick);
		assertEquals(1, ui.urlModel.getSize());
		onEdt(() -> {
			// closed as by the window manager; exiting would end the test's JVM
			ui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			ui.dispatchEvent(new WindowEvent(ui, WindowEvent.WINDOW_CLOSING));
		});

		URLModel loaded = new URLModel();
		assertEquals(1, loaded.getSize());
		assertEquals("jdbc:h2:mem:u0", loaded.getElementAt(0).toString());
		assertEquals("user0", loaded.getSelectedURLUser());
	}
}
