/*
 * GUI tests of the query editor in a started main window: syntax colours and bracket marking, undo
 * and redo keys, Ctrl+Space completion against an H2 schema, the popup menu with its file, font,
 * colour, highlighting and table-definition items, and that fonts, colours and word lists kept in
 * preferences reach a newly built editor.
 */
package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telvotia.SQLMini.highlight.ColorDialog;
import org.telvotia.SQLMini.highlight.ColoredItemList;
import org.telvotia.SQLMini.popuplist.ListItem;

class SQLQueryEditTest extends GuiTest {

	/**
	 * The tables are made over a separate connection before start; DB_CLOSE_DELAY=-1 keeps them
	 * after it closes, so the program's own connection finds them.
	 */
	void startWithTables(String db) throws Exception {
		try (Connection con = DriverManager.getConnection(url(db), "sa", "")) {
			con.createStatement().execute("create table employee(id int primary key, ename varchar(9) not null, memo varchar(9));"
					+ "create table empty_one(x int)");
		}
		start();
		connect(db);
	}

	JPopupMenu menuAt(int offset) {
		Point p = pointAt(offset);
		return call(() -> ui.queryEdit.createPopupMenu(p));
	}

	void key(JComponent c, int id, int code, char ch, int modifiers) throws Exception {
		onEdt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch)));
	}

	void ctrlSpace(String text) throws Exception {
		onEdt(() -> {
			ui.queryEdit.setText(text);
			ui.queryEdit.setCaretPosition(text.length());
		});
		// The empty task waits until events queued by setText and the caret move have run, so the
		// key sees the new text.
		onEdt(() -> {});
		// Ctrl+Space is sent as a typed space with the Ctrl modifier.
		key(ui.queryEdit, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' ', InputEvent.CTRL_DOWN_MASK);
	}

	JList<?> completionList() throws InterruptedException {
		JList<?>[] found = new JList<?>[1];
		// Polls all windows on the event thread for a showing list whose entries are ListItems,
		// the completion popup.
		waitFor(() -> call(() -> {
			for (Window w : Window.getWindows()) {
				JList<?> l = w.isShowing() ? find(w, JList.class) : null;
				if (l != null && l.isShowing() && l.getModel().getElementAt(0) instanceof ListItem)
					found[0] = l;
			}
			return found[0] != null;
		}));
		return found[0];
	}

	@Test
	void theEditorPaintsEachKindOfWordInItsColourAndMarksTheMatchingBracket() throws Exception {
		start();
		String text = "select count(1) -- note\nfrom t where a = 'x'";
		onEdt(() -> {
			ui.queryEdit.setText(text);
			ui.queryEdit.setCaretPosition(text.indexOf(')') + 1);
		});
		Set<Integer> painted = call(() -> {
			BufferedImage img = new BufferedImage(ui.queryEdit.getWidth(), ui.queryEdit.getHeight(), BufferedImage.TYPE_INT_RGB);
			ui.queryEdit.paint(img.getGraphics());
			Set<Integer> rgb = new HashSet<Integer>();
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					rgb.add(img.getRGB(x, y));
			return rgb;
		});
		// Each of the six colours has to appear somewhere in the painted text.
		for (Color c : new Color[] { Color.red, Color.blue, Color.magenta, Color.green, Color.gray, Color.orange })
			assertTrue(painted.contains(c.getRGB()), c.toString());
	}

	@Test
	void ctrlZUndoesAndCtrlYRedoes() throws Exception {
		start();
		onEdt(() -> ui.queryEdit.getDocument().insertString(0, "select 1", null));
		// The text went in with one insertString, so one Ctrl+Z removes all of it.
		key(ui.queryEdit, KeyEvent.KEY_PRESSED, KeyEvent.VK_Z, 'z', InputEvent.CTRL_DOWN_MASK);
		assertEquals("", ui.queryEdit.getText());
		key(ui.queryEdit, KeyEvent.KEY_PRESSED, KeyEvent.VK_Y, 'y', InputEvent.CTRL_DOWN_MASK);
		assertEquals("select 1", ui.queryEdit.getText());
	}

	@Test
	void ctrlSpaceInsertsTheOnlyNameOrListsSeveral() throws Exception {
		startWithTables("complete");
		ctrlSpace("select * from employee where ena");
		// Only ENAME matches ena, so it is inserted at once, qualified with schema and table, in
		// place of the prefix.
		assertEquals("select * from employee where PUBLIC.EMPLOYEE.ENAME", ui.queryEdit.getText());

		ctrlSpace("select * from emp");
		JList<?> list = completionList();
		assertEquals("PUBLIC.EMPLOYEE", list.getModel().getElementAt(0).toString());
		// emp matches EMPLOYEE and EMPTY_ONE, so a list of two opens instead.
		assertEquals(2, list.getModel().getSize());
		onEdt(() -> list.setSelectedIndex(1));
		// Enter on the second entry replaces the prefix with it.
		key(list, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n', 0);
		assertEquals("select * from PUBLIC.EMPTY_ONE", ui.queryEdit.getText());

		ctrlSpace("select * from emp");
		JList<?> again = completionList();
		// Character 27 is Escape: the list closes and the text is left as typed.
		key(again, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) 27, 0);
		waitFor(() -> !again.isShowing());
		assertEquals("select * from emp", ui.queryEdit.getText());

		ctrlSpace("select * from employee;");
		// Right after a semicolon nothing is completed.
		assertEquals("select * from employee;", ui.queryEdit.getText());
	}

	@Test
	void aRightClickWhereThereIsNoWordOpensTheMenuWithoutWordItems() throws Exception {
		start();
		onEdt(() -> ui.queryEdit.setText("select *\nfrom emp"));
		Point endOfFirstLine = pointAt(8);
		// 40 pixels past the end of select * lies beyond the text of the first line, where there
		// is no word.
		endOfFirstLine.translate(40, 0);
		rightClick(ui.queryEdit, endOfFirstLine);
		JPopupMenu menu = call(() -> find(ui.getLayeredPane(), JPopupMenu.class));
		assertNotNull(item(menu, "Load query ..."));
		assertNull(item(menu, "Highlight as keyword"));
		// Offset 6 is the space after select, also not a word.
		assertNull(item(menuAt(6), "Highlight as keyword"));
	}

	@Test
	void queriesAreSavedAndLoadedAgainFromTheRecentFiles(@TempDir File dir) throws Exception {
		start();
		onEdt(() -> ui.queryEdit.setText("select 1"));
		clickLater(item(menuAt(0), "Save query ..."));
		choose(new File(dir, "q"));
		File saved = new File(dir, "q.sql");
		// The .sql extension is added to q, and the file holds the 8 characters of select 1.
		waitFor(() -> saved.length() == 8);
		assertEquals("SQLMini:q.sql", ui.getTitle());

		onEdt(() -> ui.queryEdit.setText("select 2"));
		clickLater(item(menuAt(0), "Save query ..."));
		choose(saved);
		// Yes to the overwrite question writes select 2 over the file.
		assertTrue(answer(JOptionPane.YES_OPTION).startsWith("Overwrite existing file"));
		waitFor(() -> "select 2".equals(call(() -> new String(Files.readAllBytes(saved.toPath())))));
		onEdt(() -> ui.queryEdit.setText("select 3"));
		clickLater(item(menuAt(0), "Save query ..."));
		choose(saved);
		answer(JOptionPane.CLOSED_OPTION);
		onEdt(() -> {});
		// Closing the question without answering keeps the file as it was.
		assertEquals("select 2", Files.readString(saved.toPath()));

		onEdt(() -> ui.queryEdit.setText(""));
		onEdt(item(item(menuAt(0), "Load recent"), saved.getPath())::doClick);
		// Loading from the recent-files submenu, where the item is named by the full path, gives
		// the text back with a newline at its end.
		assertEquals("select 2\n", ui.queryEdit.getText());
	}

	@Test
	void theFontChosenInTheEditorIsAppliedAndKept() throws Exception {
		start();
		onEdt(item(item(menuAt(0), "Font"), "Serif")::doClick);
		assertEquals("Serif", ui.queryEdit.getFont().getFamily());
		// The editor's font stays bold after the family changes.
		assertTrue(ui.queryEdit.getFont().isBold());
		// A new editor reads the kept family from preferences.
		assertEquals("Serif", call(() -> new SQLQueryEdit(ui)).getFont().getFamily());
	}

	@Test
	void configuredColoursAreAppliedAndKept() throws Exception {
		start();
		onEdt(() -> ui.queryEdit.setText("select 1"));
		clickLater(item(menuAt(0), "Configure colors"));
		ColorDialog d = (ColorDialog) dialog();
		onEdt(() -> {
			// Picks the keyword entry in the dialog's list, sets a colour and closes the dialog.
			find(d, ColoredItemList.class).setSelectedItem(ui.queryEdit.getHighlightColors().get("keyword"));
			find(d, JColorChooser.class).setColor(new Color(0x12, 0x34, 0x56));
			find(d, JButton.class, b -> "Close".equals(b.getText())).doClick();
		});
		// The colour is stored as #123456 under the key keyword, and both the open editor and a
		// new one use it.
		waitFor(() -> "#123456".equals(Preferences.userNodeForPackage(SQLQueryEdit.class).get("keyword", null)));
		assertEquals(new Color(0x12, 0x34, 0x56), ui.queryEdit.getHighlightColors().get("keyword").getColor());
		assertEquals(new Color(0x12, 0x34, 0x56), call(() -> new SQLQueryEdit(ui)).getHighlightColors().get("keyword").getColor());
	}

	@Test
	void aWordCanBeHighlightedAsKeywordOrFunctionAndStopped() throws Exception {
		start();
		onEdt(() -> ui.queryEdit.setText("select foo (1)"));
		// Offset 8 lies inside foo.
		JPopupMenu menu = menuAt(8);
		assertNotNull(item(menu, "Highlight as function"));
		onEdt(item(menu, "Highlight as keyword")::doClick);
		assertTrue(SQLQueryEdit.isKeyword("foo"));
		// The word is kept in upper case at the end of the stored comma-separated keyword list.
		assertTrue(Preferences.userNodeForPackage(SQLQueryEdit.class).get("keywords", "").endsWith(",FOO"));
		onEdt(item(menuAt(8), "Highlight as function")::doClick);
		assertTrue(SQLQueryEdit.isFunction("foo"));
		// Marking it as function also removes it from the keywords.
		assertFalse(SQLQueryEdit.isKeyword("foo"));
		onEdt(item(menuAt(8), "Stop highlighting as function")::doClick);
		// A new editor reloads the word lists from preferences: foo is in neither, while coalesce
		// is still a function.
		call(() -> new SQLQueryEdit(ui));
		assertFalse(SQLQueryEdit.isFunction("foo") || SQLQueryEdit.isKeyword("foo"));
		assertTrue(SQLQueryEdit.isFunction("coalesce"));
	}

	@Test
	void theTableDefinitionShowsColumnsTypesNotNullAndThePrimaryKey() throws Exception {
		startWithTables("definition");
		onEdt(() -> ui.queryEdit.setText("select * from employee"));
		// Offset 16 lies inside employee.
		clickLater(item(menuAt(16), "Table definition"));
		JTable t = find(dialog(), JTable.class);
		assertEquals(3, t.getRowCount());
		assertEquals("ENAME", t.getValueAt(1, 0));
		// Each row shows column name, type, and NOT NULL or an empty text.
		assertEquals("CHARACTER VARYING (9)", t.getValueAt(1, 1));
		assertEquals("NOT NULL", t.getValueAt(1, 2));
		assertEquals("", t.getValueAt(2, 2));
		// The primary key column id has an icon, ENAME none.
		assertNotNull(call(() -> ((JLabel) t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0)).getIcon()));
		assertNull(call(() -> ((JLabel) t.prepareRenderer(t.getCellRenderer(1, 0), 1, 0)).getIcon()));
		answer(JOptionPane.OK_OPTION);
	}
}
