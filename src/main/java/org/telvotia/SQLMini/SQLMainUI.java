package org.telvotia.SQLMini;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * User interface of the application SQLMini
 *
 */
public abstract class SQLMainUI extends JFrame implements ActionListener, ItemListener {
    private static final long serialVersionUID = -6019076531365483988L;
    private static final String CONNECT = "connect";

    URLModel urlModel;
    protected SchemaInfo metaData;
    protected SQLQueryEdit queryEdit;
    protected JToggleButton connect;
    protected JButton execute, save, clear, exit, brk, log;
    protected JPanel logBorder;
    protected Connection connection;

    protected JComboBox url;
    protected JTextField username;
    protected JTextField password;

    protected boolean isRWEnabled;
    protected ArrayList<SQLQueryThread> threadList;
	protected ArrayList<ResultGrid> gridList;
	protected JSplitPane mainSplitPane;


	/**
	 * Creates an UI. Same as JFrame() superclass
	 * @throws HeadlessException
	 * @see javax.swing.JFrame
	 */
	public SQLMainUI() throws HeadlessException {
		super();
	}

	/**
	 * Creates an UI. Same as JFrame() superclass
	 * @param gc
	 * @see javax.swing.JFrame
	 */
	public SQLMainUI(GraphicsConfiguration gc) {
		super(gc);
	}

	/**
	 * Creates an UI. Same as JFrame() superclass
	 * @param title
	 * @throws HeadlessException
	 * @see javax.swing.JFrame
	 */
	public SQLMainUI(String title) throws HeadlessException {
		super(title);
	}

	/**
	 * Creates an UI. Same as JFrame() superclass
	 * @param title
	 * @param gc
	 * @see javax.swing.JFrame
	 */
	public SQLMainUI(String title, GraphicsConfiguration gc) {
		super(title, gc);
	}

	/**
	 * Utility function to create buttons
	 * @param title title of the button
	 * @param l Listener to handle clicks
	 * @return new JButton
	 */
	static JButton createButton(String title, ActionListener l){
		JButton b= new JButton(title);
		Dimension d = b.getPreferredSize();
		// Only the width is fixed at 100, and the height stays the look-and-feel default. The same
		// size is set as the minimum so GridBagLayout does not shrink the button.
		d.width=100;
		b.setPreferredSize(d);
		b.setMinimumSize(d);
		b.addActionListener(l);
		return b;
	}

	protected ResultGrid createTable() {
		ResultGrid dm = new ResultGrid();
		// Registering the grid here is what makes "Save result" include it. gridList must be
		// created before the first call.
		gridList.add(dm);
		return dm;
	}

	/**
	 * Create a query edit window and put it into scroller
	 * @return JComponent to be put into layout
	 */
	protected Component createQueryEdit(){
		queryEdit = new SQLQueryEdit(this);
		return new JScrollPane(queryEdit,
				javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * create url component to be put into layout
	 */
	void createUrl() {
		url =  new JComboBox();
		url.setEditable(true);
		url.setModel(urlModel);
		url.addItemListener(this);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// The URL list is saved when the window closes, so entries added or deleted in the
				// combo persist.
				urlModel.save();
				super.windowClosing(e);
			}
		});
		SQLMiniMouseHandler mouseHandler=new SQLMiniMouseHandler();
		mouseHandler.setURLCombo(url);
		// In an editable combo the clicks land on the editor component, not on the combo itself.
		url.getEditor().getEditorComponent().addMouseListener(mouseHandler);
	}
	/**
	 * Creates a field to enter username
	 */
	void createUserField() {
		username = new JTextField(10);
		username.setText(urlModel.getSelectedURLUser());
	}

	/**
	 * Creates a field to enter password
	 */
	void createPasswordField() {
		password = new JPasswordField(10);
		password.setText(urlModel.getSelectedUrlPassword());
	}

	/**
	 * Create JButton to execute query
	 * @return
	 */
	protected JButton createExecButton() {	    
		JButton result = createButton("Execute", this);
		// Execute, Save result and Break all start disabled.
		result.setEnabled(false);
		return result;
	}

	/**
	 * Create a JButton to save the result of the query.  It will save the content of all result tables
	 * @return
	 */
	protected JButton createSaveButton() {
		JButton result = createButton("Save result", this);
		result.setToolTipText("Save the content of grid into .csv file");
		result.setEnabled(false);
		return result;
	}

        /**
	 * Create a panel holding the Log button
	 * @return
	 */
	protected JPanel createLogButton() {
		log = createButton("Log", this);
		JPanel result = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 0, 0);
		result.add(log, c);
		return result;
	}

	/**
	 * CLeares the editable panels
	 * @return
	 */
	protected JButton createClearButton() {
		return createButton("Clear", this);
	}

	/**
	 * Exit from application
	 * @return
	 */
	protected JButton createExitButton() {
		return createButton("Exit", this);
	}

	/**
	 * Create a connect button
	 * @return
	 */
	protected JToggleButton createConnectButton() {
		JToggleButton result = new JToggleButton("Connect");
		// Buttons made by createButton report their label as action command, while this toggle
		// reports CONNECT instead.
		result.setActionCommand(CONNECT);
		result.addActionListener(this);
		return result;
	}

	/**
	 * Break button to break the running queries.
	 * @return
	 */
	protected JButton createBreakButton() {
		JButton result = createButton("Break", this);
		result.setEnabled(false);
		return result;
	}

	/**
	 * Creates a panel with the URL, connect button, username and password
	 * @return
	 */
	protected Component createConnectionPanel() {
		Insets p = new Insets(3, 3, 3, 3);
		// The URL model must exist before the URL, username and password fields are created, since
		// each of them reads from it.
		urlModel = new URLModel();
		JPanel result = new JPanel(new GridBagLayout());
		createUrl();	    
		createUserField();
		createPasswordField();
		connect = createConnectButton();

		GridBagConstraints cUrl = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, p, 0, 0);
		result.add(new JLabel("URL"), cUrl);
		// The URL combo spans columns 1 to 3 and is the only cell with horizontal weight, so it
		// takes all extra width. The username and password pairs sit below it in those same
		// columns.
		cUrl = new GridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, p, 0, 0);
		result.add(url, cUrl);
		cUrl = new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, p, 0, 0);
		result.add(connect, cUrl);

		cUrl = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, p, 0, 0);
		result.add(new JLabel("Username"), cUrl);
		cUrl = new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, p, 0, 0);
		result.add(username, cUrl);

		cUrl = new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, p, 0, 0);
		result.add(new JLabel("Password"), cUrl);
		cUrl = new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, p, 0, 0);
		result.add(password, cUrl);
		return result;
	}

	public abstract void actionPerformed(ActionEvent event);
	
	/**
	 * Save the results of all result grids to a .csv file
	 */
	public void saveQueryResult() {
		JFileChooser fileChooser = new JFileChooser();
		File file = null;
		fileChooser.addChoosableFileFilter(new CsvFileFilter());
		int result;
		boolean repeat;
        do {
        	repeat = false;
        	result = fileChooser.showSaveDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                file = fileChooser.getSelectedFile();
                if (file.exists()) {
					int r = JOptionPane.showConfirmDialog(fileChooser, "Text file " + file.getPath() + " already exits. Overwrite?");
					// No lets the user choose another file; Cancel, or closing the dialog, leaves
					// without saving. Yes keeps the chosen file.
					switch (r) {
					case JOptionPane.YES_OPTION:
						repeat = false;
						break;
					case JOptionPane.NO_OPTION:
						// let the user choose another file
						repeat = true;
						break;
					case JOptionPane.CLOSED_OPTION:
					case JOptionPane.CANCEL_OPTION:
						return;
					default:
						break;
					}
                } else if (!file.getName().toLowerCase().endsWith(".csv") &&
                        !file.getName().contains(".")) {
                    // A name with no dot at all gets ".csv" appended, so "report" becomes
                    // "report.csv", while "report.txt" or "data.CSV" is kept as typed. If
                    // "report.csv" already exists, the bare name is kept, because the overwrite
                    // question above was asked only for the name the user typed.
                    File f2 = new File(file.getPath() + ".csv");
                    if (! f2.exists())
                        file = f2;
                }
            }
        } while (repeat);
	    if (result == JFileChooser.APPROVE_OPTION) {
	    	// The wait cursor is reset after the write, also when the write fails with an
	    	// IOException.
	    	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	        try {
				FileWriter out = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(out);
				PrintWriter pw = new PrintWriter(bw);
				for (int i = 0; i < gridList.size(); i++) {
					// All grids with a result are written one after another into the same file, in
					// the order they were created. A statement that failed or gave no result set
					// left its grid without a SQLDataModel.
					if (gridList.get(i).getModel() instanceof SQLDataModel)
						((SQLDataModel)gridList.get(i).getModel()).saveCvs(pw);
				}
				// Closing the PrintWriter flushes and closes the buffered writer and file writer
				// beneath it.
				pw.close();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.toString());
				e.printStackTrace(LogWindow.getLog());
			}		
	        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    }		
	}
}
