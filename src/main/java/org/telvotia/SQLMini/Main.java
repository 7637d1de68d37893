/*
 * Runs a small Swing SQL client. Command-line options add JDBC drivers and turn on read-write
 * mode, run() builds the window, and the connect toggle opens or closes one shared JDBC
 * connection. On Execute, stringToQueryList splits the editor text into statements and
 * backgrounExecute starts one SQLQueryThread per statement. Each thread calls back into execute to
 * run its statement into its own result grid, then reports its end through onThreadExited. The
 * event handlers and these threads share the connection, the schema info, the thread list and the
 * buttons as fields. Each statement's work is committed in read-write mode and rolled back
 * otherwise.
 */
package org.telvotia.SQLMini;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class Main extends SQLMainUI implements ActionListener, ItemListener {

	private static final long serialVersionUID = 437370729360917059L;
	static String AppName = "SQLMini";
	/**
	 * One log window is created with the frame; run() attaches the log button to it as its
	 * indicator, and the Exit action disposes it together with the frame.
	 */
	LogWindow logWindow = new LogWindow("SQLMini Log");

	/**
	 * Scans the arguments once. Each "-D" followed by a class name loads that class and appends it
	 * to the colon-separated jdbc.drivers system property, and "--rw" anywhere switches read-write
	 * mode on. A "-D" as the last argument is ignored because no name follows it.
	 */
	Main(String n, String[] args) {
		super(n);

		isRWEnabled = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-D") && i + 1 < args.length) {
				try {
					LogWindow.getLog().println(
							"Trying to load specified driver " + args[i + 1]);
					Class.forName(args[i + 1]);
					String drivers = System.getProperty("jdbc.drivers");
					if (drivers != null)
						drivers = drivers + ":" + args[i + 1];
					else
						drivers = args[i + 1];
					System.setProperty("jdbc.drivers", drivers);
					LogWindow.getLog().println("... loaded.");

				} catch (ClassNotFoundException e) {
					// A class that cannot be found is logged and left out of jdbc.drivers; startup
					// carries on.
					LogWindow.getLog().println("... did not work." + args[i + 1]);
					e.printStackTrace(LogWindow.getLog());
				}
			}
			if (args[i].equals("--rw")) {
				isRWEnabled = true;
			}
		}

		// Both lists must exist before the first Execute, which clears and refills them.
		threadList = new ArrayList<SQLQueryThread>();
		gridList = new ArrayList<ResultGrid>();
	}

	/**
	 * Builds the frame in one pass and is meant to be called once, after the constructor. The
	 * editor and the Execute, Break and Clear buttons fill the top half of a vertical split pane,
	 * the connection panel sits above it, and Save, Exit and the log button share a bottom row.
	 */
	void run() {
		GridBagConstraints gbc;
		Container cp = getContentPane();
		JPanel topPanel = new JPanel(new GridBagLayout());
		Insets defInset = new Insets(3, 3, 3, 3);

		execute = createExecButton();
		brk = createBreakButton();
		clear = createClearButton();

		gbc = new GridBagConstraints(4, 4, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, defInset, 0, 0);
		topPanel.add(execute, gbc);

		gbc = new GridBagConstraints(4, 5, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, defInset, 0, 0);
		topPanel.add(brk, gbc);
		gbc = new GridBagConstraints(4, 6, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, defInset, 0, 0);
		topPanel.add(clear, gbc);

		gbc = new GridBagConstraints(0, 3, 4, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, defInset, 0, 0);
		topPanel.add(createQueryEdit(), gbc);

		setPreferredSize(new Dimension(600, 600));

		// The lower half starts as an empty panel that backgrounExecute replaces with result
		// grids; a resize weight of 0.3 gives the editor 30% of any extra height.
		mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, new JPanel());
		mainSplitPane.setResizeWeight(0.3);

		cp.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints(1, 0, 3, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, defInset, 0, 0);
		cp.add(createConnectionPanel(), gbc);

		gbc = new GridBagConstraints(1, 1, 3, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, defInset, 0, 0);
		cp.add(mainSplitPane, gbc);

		save = createSaveButton();

		logBorder = createLogButton();
		logWindow.setIndicator(logBorder);
		exit = createExitButton();

		// The same constraints are reused for the bottom row, so all three buttons share one cell
		// spanning three columns and are kept apart only by their anchors: west, east and center.
		gbc.weighty = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		cp.add(save, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		cp.add(exit, gbc);
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.CENTER;
		cp.add(logBorder, gbc);

		// Closing the window exits the JVM without the URL list save that the Exit button
		// performs.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.pack();
		setVisible(true);

	}

	/**
	 * Does nothing unless the connect toggle is selected. It first asks DriverManager for any
	 * registered driver that accepts the URL. If that fails, it picks one driver class by
	 * substring of the URL, checked in the order oracle, mysql, postgres, sqlserver, loads it and
	 * retries once. For example, a URL containing "postgres" that no registered driver accepts
	 * loads org.postgresql.Driver before the second attempt.
	 */
	void connect() {
		if (connect.isSelected()) {
			try {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				String dataSourceStr = Objects.toString(url.getSelectedItem(), "");
				LogWindow.getLog().println("Opening connection " + dataSourceStr + "...");

				try {
					// Driver manager logging goes to standard output, not to the log window.
					DriverManager.setLogWriter(new PrintWriter(System.out));
					connection = DriverManager.getConnection(dataSourceStr, username.getText(), password.getText());
				} catch (SQLException e) {
					// This failure is swallowed so that the substring fallback below can try.
					connection = null;
				}

				LogWindow.getLog().println(
						"Automatic loading of driver "
								+ (connection == null ? "did not work" : "succeeded"));

				// contains Oracle
				if ((connection == null) && dataSourceStr.contains("oracle")) {
					Class.forName("oracle.jdbc.driver.OracleDriver");
					// An exception from a second attempt is not caught here; it reaches the outer
					// handlers, which untoggle connect.
					connection = DriverManager.getConnection(dataSourceStr, username.getText(), password.getText());
				}
				// contains MySQL
				else if ((connection == null) && dataSourceStr.contains("mysql")) {
					LogWindow.getLog().println("loading mysql driver");
					Class.forName("com.mysql.jdbc.Driver");
					connection = DriverManager.getConnection(dataSourceStr, username.getText(), password.getText());
				} else if ((connection == null) && dataSourceStr.contains("postgres")) {

					Class.forName("org.postgresql.Driver");
					connection = DriverManager.getConnection(dataSourceStr, username.getText(), password.getText());
				}
				// contains SQLServer
				else if ((connection == null) && dataSourceStr.contains("sqlserver")) {
					Class.forName("net.sourceforge.jtds.jdbc.Driver");
					connection = DriverManager.getConnection(dataSourceStr, username.getText(), password.getText());
				}

				if (connection != null) {
					LogWindow.getLog().println("... got it!");
					LogWindow.getLog().print(
							"Connected to "
									+ connection.getMetaData().getDatabaseProductName()
									+ " "
									+ connection.getMetaData().getDatabaseProductVersion());
					LogWindow.getLog().println(
							" using " + connection.getMetaData().getDriverName() + " " + connection.getMetaData().getDriverVersion());

					// Autocommit is off so that execute can end each statement with a commit or
					// rollback; read-only follows the --rw option.
					connection.setAutoCommit(false);
					connection.setReadOnly(!isRWEnabled);

					metaData = new SchemaInfo(connection, connection.getCatalog());

					metaData.readTableListInBackground();

					queryEdit.setSchemaInfo(metaData);
					((URLModel) url.getModel()).addElement(dataSourceStr, username.getText(), password.getText());
					url.setEnabled(false);
				} else {
					JOptionPane.showMessageDialog(this, "Could not create DB connection");

					// Untoggling keeps the button in step with having no connection, so
					// actionPerformed leaves Execute disabled.
					connect.setSelected(false);
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, "Could not get DB connection\n" + e.getMessage());
				e.printStackTrace(LogWindow.getLog());
				connect.setSelected(false);
			} catch (ClassNotFoundException e) {
				// A missing fallback driver class is only logged; no dialog is shown.
				e.printStackTrace(LogWindow.getLog());
				connect.setSelected(false);
			}
			// The cursor is reset after success and after both caught failures.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Drops the schema info, closes the connection and unlocks the URL box. If close fails, the
	 * error is only logged and the box stays locked.
	 */
	void disconnect() {
		try {

			if (connection != null) {
				metaData = null;
				connection.close();
				LogWindow.getLog().println("connection closed");
				url.setEnabled(true);

			}
		} catch (SQLException e) {
			e.printStackTrace(LogWindow.getLog());
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == connect) {

			if (connect.isSelected())
				connect();
			else
				disconnect();
			// Execute is enabled only while the toggle is still selected, so a failed connect,
			// which clears the toggle, leaves it disabled.
			execute.setEnabled(connect.isSelected());

		}

		else if (e.getSource() == execute) {
			backgrounExecute();
		} else if (e.getSource() == clear) {
			queryEdit.setText("");
			// Clear also resets the title to the application name plus the version from the
			// SQLMini resource bundle.
			ResourceBundle rb = ResourceBundle.getBundle("org.telvotia.SQLMini.SQLMini");
			setTitle(AppName + " " + rb.getString("SQLMini.version"));

		} else if (e.getSource() == save) {
			saveQueryResult();
		} else if (e.getSource() == log) {
			logWindow.setVisible(true);
		} else if (e.getSource() == exit) {
			// The URL list is saved before the windows are disposed.
			urlModel.save();
			logWindow.dispose();
			dispose();
			return;
		} else if (e.getSource() == brk) {
			interruptAllThreads();
		}

	}

	/**
	 * Holds one character of the SQL text and whether an unescaped backslash stood directly before
	 * it; the backslash itself is not stored.
	 */
	class AttributedChar {
		char ch;
		boolean escaped;

		AttributedChar(char ch, boolean escaped) {
			this.ch = ch;
			this.escaped = escaped;
		}
	}

	List<String> stringToQueryList(String sql) {
		int i;
		boolean insideQuote = false, escaped = false, insideDoubleDash = false, insideSingleSlash = false;
		List<String> resultList = new ArrayList<String>();
		StringBuffer query = new StringBuffer();
		List<AttributedChar> l = new ArrayList<AttributedChar>();

		for (i = 0; i < sql.length(); i++) {
			// pair up backslash with character coming after it
			if (sql.charAt(i) == '\\' && !escaped) {
				// A double backslash yields one escaped backslash; a lone backslash at the very
				// end is dropped.
				escaped = true;
			} else {
				l.add(new AttributedChar(sql.charAt(i), escaped));
				escaped = false;
			}
		}

		for (Iterator<AttributedChar> iAttr = l.iterator(); iAttr.hasNext();) {
			AttributedChar attrC = iAttr.next();

			// Only an unescaped quote toggles quoting, so \' stays inside the literal.
			if (attrC.ch == '\'' && !attrC.escaped) {
				insideQuote = !insideQuote;
			}
			// A single dash is held back and written out again once the next character is not a
			// dash. Dashes and slashes inside a quoted literal start no comment.
			if (insideDoubleDash && attrC.ch != '-') {
				query.append('-');
				insideDoubleDash = false;
			}
			if (attrC.ch == '-' && !insideQuote) {
				if (insideDoubleDash) {
					// On a second dash, everything up to and including the next unescaped newline
					// is skipped, and the toggle below then clears the flag.
					while (iAttr.hasNext()) {
						attrC = iAttr.next();
						if (attrC.ch == '\n' && !attrC.escaped) {
							break;
						}
					}
				}
				insideDoubleDash = !insideDoubleDash;
				continue;
			}
			// A held '/' followed by anything but '*' is written back, and the current character
			// is then handled as usual.
			if (insideSingleSlash) {
				if (attrC.ch != '*') {
					query.append('/');
				} else {
					if (iAttr.hasNext()) {
						AttributedChar begAttrC = attrC;
						// Scans for a '*' directly followed by '/', keeping the previous character
						// in begAttrC. Quotes and escapes are not looked at inside the comment,
						// and if no end is found the rest of the text is dropped.
						for (attrC = attrC; iAttr.hasNext();) {
							begAttrC = attrC;

							attrC = iAttr.next();

							if (attrC.ch == '/' && begAttrC.ch == '*') {
								break;
							}
						}
						insideSingleSlash = false;
						continue;
					}
				}
				insideSingleSlash = false;

			}

			if (attrC.ch == '/' && !insideQuote) {
				insideSingleSlash = !insideSingleSlash;
				continue;
			}

			// An escaped or quoted ';' is kept as a plain ';', without its backslash.
			if (attrC.ch == ';') {
				if (!insideQuote && !attrC.escaped) {
					if (query.toString().trim().length() > 0)
						resultList.add(query.toString());
					query = new StringBuffer();

				} else {
					query.append(';');
				}
				continue;
			}

			// Other escaped characters get their backslash back, so \' reaches the database as
			// typed.
			if (attrC.escaped)
				query.append('\\');
			query.append(attrC.ch);
		}
		// Text after the last separator counts as a statement when it is not blank, so a missing
		// final ';' loses nothing.
		if (query.toString().trim().length() > 0)
			resultList.add(query.toString());

		return resultList;
	}

	/**
	 * Starts one thread and one result grid per statement; each thread runs its statement after
	 * the one before it has ended. Each non-last grid sits on top of a new split pane whose lower
	 * half holds the following results. Execute is enabled again by onThreadExited once every
	 * thread has finished, or at once when there is no statement.
	 */
	void backgrounExecute() {
		List<String> queryList = stringToQueryList(queryEdit.getText());
		execute.setEnabled(queryList.isEmpty());
		gridList.clear();

		// sp is the pane whose lower half takes the next grid; it starts at the main split pane
		// and moves down one nested pane per statement. With three statements, the main pane gets
		// pane A (grid 0 over pane B), and pane B holds grid 1 over grid 2.
		JSplitPane sp = mainSplitPane;
		threadList.clear();
		SQLQueryThread previous = null;

		// With no statements the loop does not run and the earlier results stay on screen.
		for (int i = 0; i < queryList.size(); i++) {
			ResultGrid grid = createTable();
			JScrollPane scrollPane = new JScrollPane(grid, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			SQLQueryThread thread = new SQLQueryThread(this, queryList.get(i), grid);
			// previous is null only for the first statement.
			thread.previous = previous;
			previous = thread;

			if (i < queryList.size() - 1) {
				JSplitPane newSP = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, new JPanel());
				newSP.setResizeWeight(0.3);
				sp.setBottomComponent(newSP);
				sp = newSP;
			} else {
				sp.setBottomComponent(scrollPane);
			}

			threadList.add(thread);
			thread.setName("Q-" + i);
			// Each thread is added to the list before it starts, so onThreadExited can find and
			// remove it even if it ends at once.
			thread.start();

		}

	}

	/**
	 * Runs one statement on the calling thread, which the cast requires to be a SQLQueryThread. It
	 * registers the statement on the thread and fills the grid when a result set comes back. The
	 * finally block then ends the transaction with a commit in read-write mode or a rollback
	 * otherwise, so a read-only session keeps no changes.
	 */
	void execute(String query, ResultGrid grid) {
		SQLQueryThread thread = ((SQLQueryThread) Thread.currentThread());
		String name = thread.getName();
		try {
			try {
				Statement stmt = connection.createStatement();
				// Rows are requested from the driver 100 at a time.
				stmt.setFetchSize(100);
				LogWindow.getLog().println("Going to run query (" + name + "):\n\t" + query);
				brk.setEnabled(true);
				thread.setStmt(stmt);
				stmt.execute(query);

				LogWindow.getLog().println(name + " executed.");

				LogWindow.getLog().println("Reading result of " + name + " ...");
				ResultSet rs = stmt.getResultSet();

				// INSERT, UPDATE and DDL give no result set and leave the grid empty.
				if (rs != null) {
					grid.setDefaultRenderer(String.class, new MultilineCellRenderer());
					grid.setDefaultRenderer(Date.class, new TimestampCellRenderer());
					grid.setDefaultRenderer(Timestamp.class, new TimestampCellRenderer());
					// The result set is closed right after the model is built, so the model must
					// have read what it shows by then.
					grid.setModel(new SQLDataModel(rs));
					rs.close();

					// Column 0 is drawn with the header renderer, so it looks like a row header.
					grid.getColumnModel().getColumn(0).setCellRenderer(grid.getTableHeader().getDefaultRenderer());
				}

				LogWindow.getLog().println("... finished." + "(" + name + ")");
				// Save becomes available after the first statement that runs without error.
				save.setEnabled(true);
				grid.repaint();
			} catch (SQLException e) {
				// A failing statement shows its message in a dialog, and the finally block still
				// ends the transaction.
				LogWindow.getLog().println("Houston?");
				JOptionPane.showMessageDialog(this,
						e.getMessage(), "SQLException", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace(LogWindow.getLog());
			} finally {
				if (isRWEnabled)
					connection.commit();
				else
					connection.rollback();
			}
		} catch (SQLException e) {
			// Reached when the commit or rollback itself fails; the stack trace goes to standard
			// error instead of the log window.
			JOptionPane.showMessageDialog(this,
					e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Works on an array copy because onThreadExited removes threads from the same list as they
	 * end.
	 */
	void interruptAllThreads() {
		Thread[] t = threadList.toArray(new Thread[0]);
		for (int i = 0; i < t.length; i++) {
			t[i].interrupt();
		}
	}

	/**
	 * Called as each query thread ends; Break turns off and Execute turns back on only when the
	 * last thread is gone.
	 */
	void onThreadExited(SQLQueryThread thread) {
		threadList.remove(thread);

		if (threadList.size() == 0) {
			brk.setEnabled(false);
			execute.setEnabled(true);
		}
	}

	/**
	 * Prints the version from the SQLMini resource bundle, builds the frame with it in the title,
	 * loads the window icon from SQLMini.png beside this class on the classpath, then calls run()
	 * to show the window.
	 */
	public static void main(String[] args) {
		ResourceBundle rb = ResourceBundle.getBundle("org.telvotia.SQLMini.SQLMini");

		System.out.println(AppName + " " + rb.getString("SQLMini.version"));
		URL url = Main.class.getResource("SQLMini.png");
		Main ui = new Main("SQL Mini " + rb.getString("SQLMini.version"), args);

		Image img = (new ImageIcon(url)).getImage();
		ui.setIconImage(img);
		ui.run();
	}

	/**
	 * When a URL is picked from the box, fills in the user and password stored with it; a null
	 * value leaves that field unchanged.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == url && ie.getStateChange() == ItemEvent.SELECTED) {
			URLModel m = (URLModel) url.getModel();
			String u = m.getSelectedURLUser();
			String p = m.getSelectedUrlPassword();
			if (u != null)
				username.setText(u);
			if (p != null)
				password.setText(p);
		}
	}
}
