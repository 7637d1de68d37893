/*
 * End-to-end tests of the main window, run through GuiTest against in-memory H2 databases. They
 * start the program, connect, run SQL, press buttons and answer dialogs, then check widgets, log
 * text, written files and stored preferences. Actions that open a modal dialog are queued with
 * invokeLater so the test thread stays free to answer it.
 */
package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest extends GuiTest {
	static final String VERSION = ResourceBundle.getBundle("org.telvotia.SQLMini.SQLMini").getString("SQLMini.version");

	@Test
	void startOpensTheMainWindowAndLoadsTheDriversGiven() throws Exception {
		// Standard output is swapped for a buffer during start so the version banner can be
		// checked, and is restored in finally even if start fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// An unknown class name is given on purpose: the log must report it as not working
			// while the real driver still loads.
			start("-D", "org.h2.Driver", "-D", "no.such.Driver");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("SQLMini " + VERSION));
		assertEquals("SQL Mini " + VERSION, ui.getTitle());
		assertNotNull(ui.getIconImage());
		assertFalse(ui.isRWEnabled);
		List<JButton> buttons = List.of(ui.execute, ui.brk, ui.clear, ui.save, ui.log, ui.exit);
		assertEquals(List.of("Execute", "Break", "Clear", "Save result", "Log", "Exit"),
				buttons.stream().map(JButton::getText).toList());
		assertTrue(buttons.stream().allMatch(JButton::isShowing));
		assertTrue(ui.connect.isShowing() && ui.url.isShowing() && ui.username.isShowing() && ui.password.isShowing());
		waitFor(() -> logText().contains("org.h2.Driver\n... loaded.") && logText().contains("did not work.no.such.Driver"));
		assertTrue(System.getProperty("jdbc.drivers").contains("org.h2.Driver"));
	}

	@Test
	void connectKeepsTheUrlAndReadsTheSchemaAndDisconnectFreesIt() throws Exception {
		start();
		connect("connect");
		assertFalse(ui.url.isEnabled());
		assertTrue(ui.execute.isEnabled());
		assertTrue(logText().contains("Connected to H2"));
		// The URL just connected to becomes the first entry of the URL list.
		assertEquals(url("connect"), ui.urlModel.getElementAt(0).toString());
		assertTrue(ui.metaData.isTable("TABLES"));
		onEdt(() -> ui.connect.doClick());
		assertTrue(ui.url.isEnabled());
		assertFalse(ui.execute.isEnabled());
		assertTrue(ui.connection.isClosed());
	}

	@Test
	void aFailedConnectShowsAMessageAndResetsTheToggle() throws Exception {
		start();
		// Connecting before any URL is given opens a modal message; invokeLater keeps the test
		// thread free to answer it.
		SwingUtilities.invokeLater(() -> ui.connect.doClick());
		assertEquals("Could not create DB connection", answer(JOptionPane.OK_OPTION));
		waitFor(() -> !ui.connect.isSelected());
		SwingUtilities.invokeLater(() -> {
			ui.url.setSelectedItem("jdbc:postgresql://localhost:1/none");
			ui.connect.doClick();
		});
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Could not get DB connection\n"));
		waitFor(() -> !ui.connect.isSelected() && !ui.execute.isEnabled());
		// Neither failed attempt adds its URL to the list.
		assertEquals(0, ui.urlModel.getSize());
	}

	@Test
	void statementsWithoutResultSetEndNormallyAndWritesStayOnlyWithRw() throws Exception {
		// With --rw the writes below are kept, and the later run without it must leave the table
		// unchanged; the table survives the restart because DB_CLOSE_DELAY=-1 keeps the in-memory
		// database open.
		start("--rw");
		connect("rw");
		execute("create table doc(id int, memo varchar(10))");
		execute("insert into doc values(1, 'kept')");
		assertTrue(logText().contains("... finished.(Q-0)"));
		execute("select memo from doc");
		// Column 0 of a grid holds the row number, so the first selected column is at index 1.
		assertEquals("kept", grid(0).getValueAt(0, 1));
		assertTrue(ui.save.isEnabled());
		closeWindows();
		start();
		connect("rw");
		execute("insert into doc values(2, 'lost')");
		execute("select count(*) from doc");
		// The insert made without --rw is not kept, so the count stays 1.
		assertEquals("1", grid(0).getValueAt(0, 1).toString());
	}

	@Test
	void eachStatementGetsItsGridInNestedSplitPanesAndAnErrorADialog() throws Exception {
		start();
		connect("split");
		// The semicolon inside the comment and the one inside 'x;y' do not split, so exactly two
		// statements run.
		execute("select 1 as a;\n-- a comment; with a semicolon\nselect 'x;y' as b");
		assertEquals(2, ui.gridList.size());
		assertEquals("x;y", grid(1).getValueAt(0, 1));
		// With two grids the bottom of the main split pane is itself a split pane, each grid
		// sitting in a scroll pane.
		JSplitPane inner = (JSplitPane) ui.mainSplitPane.getBottomComponent();
		assertSame(grid(0), ((JScrollPane) inner.getTopComponent()).getViewport().getView());
		assertSame(grid(1), ((JScrollPane) inner.getBottomComponent()).getViewport().getView());
		// each statement starts once the one before it has ended
		execute("select x from system_range(1, 2000); select 2");
		// The 2000-row select is Q-0; its last finished line must come before the last start line
		// of Q-1.
		assertTrue(logText().lastIndexOf("... finished.(Q-0)") < logText().lastIndexOf("Going to run query (Q-1)"));
		onEdt(() -> {
			ui.queryEdit.setText("-- nothing to run");
			ui.execute.doClick();
		});
		// A script holding only a comment runs nothing, so Execute is enabled again at once,
		// without waiting.
		assertTrue(ui.execute.isEnabled());
		SwingUtilities.invokeLater(() -> {
			ui.queryEdit.setText("select * from nothing");
			ui.execute.doClick();
		});
		// H2 puts the unknown table name in upper case into its error, which the dialog shows.
		assertTrue(answer(JOptionPane.OK_OPTION).contains("NOTHING"));
		waitFor(() -> ui.execute.isEnabled());
	}

	@Test
	void breakCancelsTheRunningStatement() throws Exception {
		start();
		connect("break");
		onEdt(() -> {
			ui.queryEdit.setText("select count(*) from system_range(1, 100000) a, system_range(1, 100000) b");
			ui.execute.doClick();
		});
		waitFor(() -> ui.brk.isEnabled());
		// The pause lets the cross join really start on the database before Break is pressed.
		Thread.sleep(300);
		onEdt(() -> ui.brk.doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).toLowerCase().contains("cancel"));
		waitFor(() -> ui.execute.isEnabled() && !ui.brk.isEnabled());
	}

	@Test
	void clearEmptiesTheEditorAndResetsTheTitle() throws Exception {
		start();
		onEdt(() -> {
			ui.queryEdit.setText("select 1");
			ui.setTitle("SQLMini:q.sql");
			ui.clear.doClick();
		});
		assertEquals("", ui.queryEdit.getText());
		assertEquals("SQLMini " + VERSION, ui.getTitle());
	}

	@Test
	void saveResultWritesEveryGridIntoOneCsvFile(@TempDir File dir) throws Exception {
		start();
		connect("save");
		execute("select 'a,b' as x, 'say \"hi\"' as y; select null as z; set @v = 1");
		SwingUtilities.invokeLater(() -> ui.save.doClick());
		choose(new File(dir, "report"));
		File report = new File(dir, "report.csv");
		waitFor(report::exists);
		String csv = Files.readString(report.toPath());
		// Traced: each grid adds a header line and then its rows, the SET statement adds nothing,
		// the row-number column is left out, values with a comma or quote are quoted with inner
		// quotes doubled, null becomes (null), and the chosen name report gets .csv added.
		assertEquals("X,Y\n\"a,b\",\"say \"\"hi\"\"\"\nZ\n(null)\n", csv);
	}

	@Test
	void saveResultAsksBeforeOverwritingAndKeepsAGivenExtension(@TempDir File dir) throws Exception {
		start();
		connect("overwrite");
		execute("select 1 as n");
		File old = new File(dir, "old.csv");
		Files.writeString(old.toPath(), "old");
		SwingUtilities.invokeLater(() -> ui.save.doClick());
		choose(old);
		// Answering No brings the file chooser back, so another file can be picked.
		assertTrue(answer(JOptionPane.NO_OPTION).contains("already exits"));
		choose(new File(dir, "new.txt"));
		waitFor(() -> new File(dir, "new.txt").exists());
		assertEquals("old", Files.readString(old.toPath()));
		// A name with its own extension is written as given, without .csv added.
		assertEquals("N\n1\n", Files.readString(dir.toPath().resolve("new.txt")));
		SwingUtilities.invokeLater(() -> ui.save.doClick());
		choose(old);
		answer(JOptionPane.CLOSED_OPTION);
		// Closing the question without an answer must leave the file as it was; the empty task
		// waits until queued events have run.
		onEdt(() -> {});
		assertEquals("old", Files.readString(old.toPath()));
	}

	@Test
	void theLogWindowShowsAllOutputAndThePanelSignalsUnseenOutput() throws Exception {
		start();
		new Thread(() -> LogWindow.getLog().println("written on another thread")).start();
		// Text written from another thread while the log window is hidden puts a line border on
		// the log panel; opening the window removes it.
		waitFor(() -> ui.logBorder.getBorder() instanceof LineBorder);
		onEdt(() -> ui.log.doClick());
		assertTrue(ui.logWindow.isShowing());
		assertFalse(ui.logBorder.getBorder() instanceof LineBorder);
		waitFor(() -> logText().contains("written on another thread"));
	}

	@Test
	void exitSavesTheUrlListAndDisposesTheWindows() throws Exception {
		start();
		connect("exit");
		onEdt(() -> ui.exit.doClick());
		assertFalse(ui.isDisplayable());
		assertFalse(ui.logWindow.isDisplayable());
		Preferences prefs = Preferences.userNodeForPackage(URLModel.class);
		assertEquals(url("exit"), prefs.get("DatabaseUrl_0", null));
		assertEquals("sa", prefs.get("DatabaseUsername_0", null));
		assertNull(prefs.get("DatabaseUrl_1", null));
	}
}
