/*
 * GUI tests of the result grid: after real queries through the main window they check row
 * numbering, header tooltips, cell sizes, date rendering, sorting by header clicks, the cell popup
 * menu with its copy, blob save and font actions, and opening that menu with a right click.
 */
package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultGridTest extends GuiTest {

	/**
	 * Reads a grid column as strings; null cells read as (null), as the sort test shows.
	 */
	String[] column(ResultGrid g, int c) {
		String[] values = new String[g.getRowCount()];
		for (int r = 0; r < values.length; r++)
			values[r] = g.getValueAt(r, c).toString();
		return values;
	}

	void clickHeader(ResultGrid g, int c) throws Exception {
		Rectangle r = g.getTableHeader().getHeaderRect(c);
		mouse(g.getTableHeader(), MouseEvent.MOUSE_CLICKED, new Point(r.x + r.width / 2, r.y + r.height / 2), MouseEvent.BUTTON1);
	}

	String tooltipOfHeader(ResultGrid g, int c) throws Exception {
		Rectangle r = g.getTableHeader().getHeaderRect(c);
		// Moves the pointer just below the top edge of the header cell and returns the tooltip the
		// header then has.
		mouse(g.getTableHeader(), MouseEvent.MOUSE_MOVED, new Point(r.x + r.width / 2, r.y + 2), MouseEvent.NOBUTTON);
		return g.getTableHeader().getToolTipText();
	}

	@Test
	void theGridNumbersRowsSizesItsCellsAndShowsColumnTypes() throws Exception {
		start();
		connect("grid");
		execute("select 'ab' as a, 'a much longer text than the other' as b, 'one\ntwo\nthree' as c, "
				+ "date '2001-02-03' as d");
		ResultGrid g = grid(0);
		assertEquals("1", g.getValueAt(0, 0));
		assertEquals("Row #", tooltipOfHeader(g, 0));
		// The tooltip of grid column 2, query column b, gives its name and the type H2 reports for
		// a 33-character text.
		assertEquals("<html>B<br>CHARACTER VARYING(33)<html>", tooltipOfHeader(g, 2));
		// Sized from the rendered cells: the long text column must be more than twice as wide as
		// the short one.
		assertTrue(g.getColumnModel().getColumn(2).getPreferredWidth() > 2 * g.getColumnModel().getColumn(1).getPreferredWidth());
		// The three-line value makes row 0 at least three text lines high.
		assertTrue(g.getRowHeight(0) >= 3 * g.getFontMetrics(g.getFont()).getHeight());
		JLabel date = (JLabel) call(() -> g.prepareRenderer(g.getCellRenderer(0, 4), 0, 4));
		assertEquals(SimpleDateFormat.getDateTimeInstance().format(java.sql.Date.valueOf("2001-02-03")), date.getText());
	}

	@Test
	void aHeaderClickSortsAndASecondReversesAlsoWhenTheFirstRowIsNull() throws Exception {
		start("--rw");
		connect("sort");
		execute("create table doc(id int, memo varchar(9))");
		execute("insert into doc values(1, 'b'), (2, 'a'), (3, null)");
		// Rows start as null, a, b; the first click on memo gives b, a, (null) and the second
		// reverses it, with a null first row in both cases.
		execute("select memo, id from doc order by id desc");
		ResultGrid g = grid(0);
		clickHeader(g, 1);
		assertArrayEquals(new String[] { "b", "a", "(null)" }, column(g, 1));
		clickHeader(g, 1);
		assertArrayEquals(new String[] { "(null)", "a", "b" }, column(g, 1));
		clickHeader(g, 0);
		// Clicking the row-number column leaves the rows in their order.
		assertArrayEquals(new String[] { "(null)", "a", "b" }, column(g, 1));
	}

	@Test
	void theCellMenuCopiesCellsAndLinesSavesBlobsAndSetsTheFont(@TempDir File dir) throws Exception {
		// a blob this large in a database file is read in several chunks
		byte[] data = new byte[1 << 20];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 251 + 1);
		// A file database in the temporary directory, filled over its own connection before the
		// program starts.
		String url = "jdbc:h2:" + new File(dir, "menu").getPath();
		try (Connection con = DriverManager.getConnection(url, "sa", "")) {
			con.createStatement().execute("create table doc(a varchar(1), b blob)");
			PreparedStatement insert = con.prepareStatement("insert into doc values('x', ?), ('y', null)");
			insert.setBytes(1, data);
			insert.execute();
		}
		start();
		connectTo(url);
		execute("select a, b from doc order by a");
		ResultGrid g = grid(0);
		Rectangle cell = g.getCellRect(0, 1, true);
		Point p = new Point(cell.x + 2, cell.y + 2);
		JPopupMenu menu = call(() -> g.createPopupMenu(p));
		onEdt(() -> item(menu, "Copy cell to clipboard").doClick());
		assertEquals("x", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// A text cell offers no Save blob item.
		assertNull(item(menu, "Save blob"));
		onEdt(() -> g.setRowSelectionInterval(0, 1));
		onEdt(() -> item(g.createPopupMenu(p), "Copy lines to clipboard").doClick());
		// With both rows selected each line joins its cells with tabs; the blob shows as its size
		// and the null as (null).
		assertEquals("x\t{blob(1048576)}\ny\t(null)\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		Rectangle blobCell = g.getCellRect(0, 2, true);
		JPopupMenu blobMenu = call(() -> g.createPopupMenu(new Point(blobCell.x + 2, blobCell.y + 2)));
		clickLater(item(blobMenu, "Save blob"));
		File blob = new File(dir, "blob.bin");
		choose(blob);
		// Waits until the whole blob has reached the file before the bytes are compared.
		waitFor(() -> blob.length() == data.length);
		onEdt(() -> {});
		assertArrayEquals(data, Files.readAllBytes(blob.toPath()));

		onEdt(() -> item(item(menu, "Font"), "Serif").doClick());
		assertEquals("Serif", g.getFont().getFamily());
		// The family is stored under ResultGrid's package node, so a new grid starts with it.
		assertEquals("Serif", Preferences.userNodeForPackage(ResultGrid.class).get("PreferedFont", null));
		assertEquals("Serif", call(ResultGrid::new).getFont().getFamily());
	}

	@Test
	void aRightClickOnACellOpensItsMenu() throws Exception {
		start();
		connect("rightclick");
		execute("select 1 as n");
		ResultGrid g = grid(0);
		Rectangle cell = g.getCellRect(0, 1, true);
		rightClick(g, new Point(cell.x + 2, cell.y + 2));
		// The popup opened by the right click is looked up in the main window's layered pane.
		JPopupMenu menu = call(() -> find(ui.getLayeredPane(), JPopupMenu.class));
		assertNotNull(item(menu, "Copy cell to clipboard"));
	}
}
