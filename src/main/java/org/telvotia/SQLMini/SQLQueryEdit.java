package org.telvotia.SQLMini;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import org.telvotia.SQLMini.highlight.CarretHandler;
import org.telvotia.SQLMini.highlight.ColorDialog;
import org.telvotia.SQLMini.highlight.HighLightColor;
import org.telvotia.SQLMini.highlight.MyKit;
import org.telvotia.SQLMini.popuplist.CompletionPopup;

/**
 * Query editor with SQL highlighting and auto-completion.
 * Right clicking on a table name and choosing Table definition shows the columns of that table.
 */
public class SQLQueryEdit extends JEditorPane implements ActionListener, DocumentListener{
	
	private static final long serialVersionUID = -7541068070765680953L;
	private static final String LOAD = "Load query ...";
	private static final String SAVE = "Save query ...";
	private static final String LOAD_RECENT = "Load recent";
	private static final String MRU = "MostRecentlyUsed:";
	private static final String CONFIGURE_COLORS = "Configure colors";
	private static final String SHOW_TABLE_DEFINITION = "Table definition";
	private static final String ADD_KEYWORD = "Highlight as keyword";
	private static final String DELETE_KEYWORD = "Stop highlighting as keyword";
	private static final String ADD_FUNCTION = "Highlight as function";
	private static final String DELETE_FUNCTION = "Stop highlighting as function";
	
	private static final String STANDARD_BUILTIN_FUNCTIONS = "to_date,coalesce,to_char,nvl,concat,count";
	private static final String STANDARD_KEYWORDS = "select,from,where,inner,join,on,and,or,not,is,null,like,distinct,order,group,by";
	
	MyKeyAdapter   keyAdapter;
	String []      fontFamilies;               //names of the fonts available in the running JVM
	SchemaInfo     metaData;                   //reference to the very important metadata collector
	String         completingPrefix;           //the typed text before the caret that is being auto-completed
	boolean possiblyFunction = false;          //if the last clicked on word can be a function
	MyKit kit;                                 //editor kit for the text/SQL content type
	SQLMainUI _mainWindow;                           
	HashMap<String,HighLightColor> highLightColors;
	/**
	 * Static and reloaded by every constructor. isKeyword and isFunction need an instance to have
	 * been constructed first.
	 */
	static List<String> lstKeywords;           //words highlighted as keywords, in upper case
	static List<String> lstBuiltinFunctions;   //words highlighted as functions, in upper case
	private String clickedWord;                //Used to communicate from right click popup menu to menu action listeners
	private UndoManager undoManager;
	
	SQLQueryEdit(SQLMainUI w){
		/*
		 * Read the user preferences, if allowed
		 */
		Preferences prefs = null;
		try{
			prefs = Preferences.userNodeForPackage(SQLQueryEdit.class);
		}catch (SecurityException e) {
			LogWindow.getLog().println("The security settings do not allow to access user preferences");
		}
		/*
		 * Find out what font the user has asked for
		 */
		setFont(loadPreferedFont(prefs));
		/*
		 * The keywords and functions can be changed by right clicking on a word and
		 * choosing an option to highlight it as a keyword or function.
		 * The lists are saved in the preferences as comma separated strings.
		 */
		loadHighlightColors(prefs);
		loadKeywords(prefs);
		loadFunctions(prefs);
		kit = new MyKit();
				
		// The kit must be registered before setContentType so that setContentType picks it up and
		// installs its document.
		setEditorKitForContentType("text/SQL", kit);
		setContentType("text/SQL");
		keyAdapter = new org.telvotia.SQLMini.MyKeyAdapter();
		addCaretListener(new CarretHandler());
		addKeyListener(keyAdapter);
		addMouseListener (new MouseHandler());
		// setContentType replaces the document, so the undo and document listeners are attached
		// after it, to the new document.
		undoManager = new UndoManager();
		getDocument().addUndoableEditListener(undoManager);
		
		fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		_mainWindow = w;
		getDocument().addDocumentListener(this);
	}
	
	/**
	 * Formats the color as #rrggbb.
	 */
	private String colorToString(Color c){
		StringBuffer sb = new StringBuffer("#");
		String s = Integer.toHexString(c.getRed());
		if(s.length()==1)
			sb.append('0');
		sb.append(s);
		s = Integer.toHexString(c.getGreen());
		if(s.length()==1)
			sb.append('0');
		sb.append(s);
		s = Integer.toHexString(c.getBlue());
		if(s.length()==1)
			sb.append('0');
		sb.append(s);
		return sb.toString();
	}
	
	/**
	 * Accepts only "#rrggbb": a missing '#' throws NumberFormatException, a string shorter than
	 * seven characters throws StringIndexOutOfBoundsException, and characters after the seventh
	 * are ignored. For example "#02767e" gives r=2, g=118, b=126.
	 */
	private Color stringToColor(String s) {
		if(s.charAt(0)!='#')
			throw new NumberFormatException();
		int r,g,b;
		r=Integer.parseInt(s.substring(1, 3), 16);
		g=Integer.parseInt(s.substring(3, 5), 16);
		b=Integer.parseInt(s.substring(5, 7), 16);
		return new Color(r,g,b);
	}
	
	/**
	 * The caption is both the preferences key and the map key. The default color is used when no
	 * preferences are available or nothing is stored under the caption.
	 */
	private void addHighlightColor(Preferences prefs, String caption, String sample, Color color){
		Color c = color;
		if(prefs != null){
			String sColor = prefs.get(caption, colorToString(color));
			c = stringToColor(sColor);
		}
		highLightColors.put(caption, new HighLightColor(sample, c)); 
	}
	
	/**
	 * The map is rebuilt from scratch. SaveHighlightColors looks up these seven captions by name,
	 * so any caption added here must also be added to its array.
	 */
	void loadHighlightColors(Preferences prefs){
		highLightColors = new HashMap<String, HighLightColor> ();
		/*
		 * Read the configuration for hightlighting colors for
		 * comments, functions, keywords, numbers, quoted literals, tables and columns
		 */
		addHighlightColor(prefs, "comment","-- comment", Color.gray);
		addHighlightColor(prefs, "function","concat()", Color.blue);
		addHighlightColor(prefs, "keyword","select", Color.red);
		addHighlightColor(prefs, "number", "1234.56", Color.magenta);
		addHighlightColor(prefs, "literal","'literal'",  Color.green);
		addHighlightColor(prefs, "TABLE",   "TABLE",  new Color(0x02, 0x76, 0x7e));
		addHighlightColor(prefs, "COLUMN",  "COLUMN", new Color(0x01, 0x69, 0x9d));
	}
	
	/**
	 * Save the colors of the special code in the preferences.
	 */
	void SaveHighlightColors() {
		// Must list exactly the captions put into the map by loadHighlightColors, otherwise get()
		// returns null for a missing one.
		String [] s = new String[]{"comment","function", "keyword","number", "literal", "TABLE", "COLUMN"};
		Preferences prefs = null;
		try{
			prefs = Preferences.userNodeForPackage(this.getClass());
			for(int i=0;i<s.length;i++) {
				prefs.put(s[i], colorToString(highLightColors.get(s[i]).getColor()));
			}
		}catch (SecurityException e) {
			LogWindow.getLog().println("The security settings do not allow to write user preferences");
		}
	}
	
	/**
	 * Adds the keyword, saves it into preferences and redoes the highlighting without changing the caret position
	 * @param kw
	 */
	void addKeyword(String kw){
		if (isFunction(kw)){
			delFunction(kw);
		}
		lstKeywords.add(kw.toUpperCase());
		saveKeywords();
		repaint();
	}
	
	/**
	 * Deletes a keyword if there and redoes the highlighting without changing the caret position
	 * @param kw
	 */
	void delKeyword(String kw){
		// Removes only the first matching entry, compared in upper case.
		lstKeywords.remove(kw.toUpperCase());
		saveKeywords();
		repaint();
	}
	
	/**
	 * Saves the keywords into preferences, so that user wouldn't have to configure them again.
	 */
	private void saveKeywords(){
		saveList("keywords", lstKeywords);
	}
	
	/**
	 * Load the keywords from the preferences or default String 
	 */
	private void loadKeywords(Preferences prefs){
		lstKeywords = loadList(prefs, "keywords", STANDARD_KEYWORDS);
	}
	
	public static boolean isKeyword(String kw){
		if (kw == null)
			return false;
		return lstKeywords.contains(kw.toUpperCase());
	}
	
	/**
	 * Load the functions from the preferences or default String 
	 */
	private void loadFunctions(Preferences prefs){
		lstBuiltinFunctions = loadList(prefs,"BuiltInFunctions",STANDARD_BUILTIN_FUNCTIONS);
	}
	
	private void saveFunctions(){
		saveList("BuiltInFunctions", lstBuiltinFunctions);
	}

	/**
	 * Caution: don't add or delete something directly to/from
	 * the list returned by this method. The edits will be lost. 
	 * Use addFunction and delFunction instead.
	 */
	public List<String> getFunctionList() {
		return lstBuiltinFunctions;
	}

	/**
	 * Adds the new function, saves it into preferences and redoes the highlighting without changing the caret position
	 * @param fn
	 */
	public void addFunction(String fn) {
		if (isKeyword(fn)){
			delKeyword(fn);
		}
		lstBuiltinFunctions.add(fn.toUpperCase());
		saveFunctions();
		repaint();
	}

	/**
	 * Deletes a function if there and redoes the highlighting without changing caret position
	 * @param fn
	 */
	public void delFunction(String fn){
		lstBuiltinFunctions.remove(fn.toUpperCase());
		saveFunctions();
		repaint();
	}
	
	public static boolean isFunction(String fn){
		if (fn == null)
			return false;
		return lstBuiltinFunctions.contains(fn.toUpperCase());
	}

	/**
	 * Splits on commas after upper-casing, e.g. "select,from" gives [SELECT, FROM]. Wrapping in an
	 * ArrayList makes the list growable, since Arrays.asList is fixed-size.
	 */
	private List<String> loadList(Preferences prefs,String key, String defaultState){
		String sList = (prefs == null ? defaultState : prefs.get(key, defaultState));
		return new ArrayList<String>(Arrays.asList(sList.toUpperCase().split(",")));
	}

	/**
	 * Writes the list comma-joined, the format loadList reads back.
	 */
	private void saveList(String key, List<String>list){
		try{
			Preferences prefs = Preferences.userNodeForPackage(SQLQueryEdit.class);
			StringBuffer sb = new StringBuffer();
			Iterator<String>it=list.iterator();
			while(it.hasNext()){
				sb.append(it.next());
				if(it.hasNext())
					sb.append(',');
			}
			prefs.put(key,sb.toString());
		}catch(SecurityException e){
			LogWindow.getLog().println("The security settings do not permit access to user preferences");
		}
	}
	
	public HashMap<String,HighLightColor> getHighlightColors(){
		return highLightColors;
	}
	
	public Font loadPreferedFont(Preferences prefs){
		String fontName = "Monospaced";
		if (prefs != null){
			fontName = prefs.get("PreferedFont","Monospaced");
		}
		return new Font(fontName,Font.BOLD,getFont().getSize());
	}

	void setSchemaInfo(SchemaInfo si){
		metaData = si;
		keyAdapter.setSchemaInfo(si);
		kit.setSchemaInfo(si);
	}

	void setCompletionPrefix(String pf){
		completingPrefix = pf;
	}
	/**
	 * Replaces the typed completion prefix before the caret with the given name.
	 * If the name is a table, starts fetching its metadata.
	 * @param completeName
	 * @throws BadLocationException 
	 */
	void complete(String completeName) throws BadLocationException{
			int pos = getCaret().getDot();
			String q = getDocument().getText(0, getDocument().getLength());
			TableInfo candidateTableinfo = metaData.getTable(completeName);
			if (candidateTableinfo != null){
				candidateTableinfo.start();
			}
			setText(q.substring(0,pos-completingPrefix.length())+completeName+q.substring(pos));
			setCaretPosition(pos - completingPrefix.length() + completeName.length());
	}
	
	/**
	 * Saves the query into a file; a new file name without extension gets .sql appended
	 * unless such a file already exists.
	 */
	 void save(){
		JFileChooser fc = new JFileChooser(loadLastQueryLoadDirectory());
		fc.addChoosableFileFilter(new SQLFileFilter());
		int r;
		boolean again=true;
		File f = null;
		while(again){
			again = false;
			r=fc.showSaveDialog(this);
			if(r==JFileChooser.APPROVE_OPTION){
				f = fc.getSelectedFile();
				if(f.exists()){
					r = JOptionPane.showConfirmDialog(this, "Overwrite existing file "+f.getPath());
					switch(r){
					case JOptionPane.YES_OPTION:   f = fc.getSelectedFile(); break;
					case JOptionPane.NO_OPTION:    again=true; break;
					case JOptionPane.CLOSED_OPTION:
					case JOptionPane.CANCEL_OPTION: return;
					}                                                         
				}else{    //file does't exist         
					if(! (f.getName().toLowerCase().endsWith(".sql")) && ! f.getName().contains(".")){
						File withExtension = new File(f.getPath()+".sql");
						if(! withExtension.exists())
							f = withExtension;
					}
				}
			}else{//user clicked cancel on the save dialog
				return;
			}
		}
		//at this point f is what user wants to name his file
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
			pw.print(getText());
			pw.close();
			saveLastQueryLoadDirectory(fc.getCurrentDirectory());
			(((Main)getTopLevelAncestor())).setTitle("SQLMini:"+f.getName());
			addToMRU(f.getPath());
			LogWindow.getLog().println("... done");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Could not save\n"+e.toString());
			e.printStackTrace(LogWindow.getLog());
		}
	}
	 
	private void saveLastQueryLoadDirectory(File lastKnownLocation){
		try{
			Preferences prefs = Preferences.userNodeForPackage(this.getClass());
			prefs.put("LastQueryLoadDirectory", lastKnownLocation.toString());
		}catch(SecurityException e){
			LogWindow.getLog().println("The security settings do not permit access to user preferences");
		}
	}
	
	/**
	 * Defaults to the user's home directory. Returns null when preferences are denied, which
	 * JFileChooser treats as its default directory.
	 */
	private String loadLastQueryLoadDirectory(){
		try{
			final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
			return  prefs.get("LastQueryLoadDirectory", System.getProperty("user.home"));
		}catch(SecurityException e){
			LogWindow.getLog().println("The security settings do not permit access to user preferences");
		}
		return null;
	}
	
	/**
	 * Reads the files from preferences that were most recently used for loading or saving (up to 9)
	 * @return the list of MRU file names
	 */
	private ArrayList<String> loadMRUQueryFiles(){
		Preferences prefs = null;
		ArrayList<String> alMRU = new ArrayList<String>();
		try{
			prefs = Preferences.userNodeForPackage(this.getClass());
			for(int a=0;a < 9; a++){
				String mruFile = prefs.get("MRUQuery" + a, "");
				if (mruFile.length() > 0){
					alMRU.add(mruFile);
				}
			}
		}catch(SecurityException e){
				LogWindow.getLog().println("The security settings do not permit access to user preferences.");
		}
		return alMRU;
	}
	
	/**
	 * Saves (at most) 9 files that were most recently used, into user preferences
	 * @param alMRU  list of files's full path names
	 */
	private void saveMRUQueryFiles(ArrayList<String> alMRU){
		Preferences prefs = null;
		try{
			prefs = Preferences.userNodeForPackage(this.getClass());
			for(int a=0;a < alMRU.size() && a < 9; a++){
				if ( alMRU.get(a).length() > 0){
					prefs.put("MRUQuery"+a, alMRU.get(a));
				}
			}
		}catch(SecurityException e){
			LogWindow.getLog().println("The security settings do not permit access to user preferences.");
		}
		
	}
	
	
	/**
	 * Moves an existing name to the front instead of duplicating it, e.g. [a, b, c] plus b gives
	 * [b, a, c]. A tenth entry falls off when saved.
	 */
	private void addToMRU(String fileName){
		ArrayList<String> alMRU = loadMRUQueryFiles();
		int alPos = alMRU.indexOf(fileName);
		if (alPos > -1){
			alMRU.remove(alPos);
			alMRU.add(0,fileName);
		}else{
			alMRU.add(0,fileName);
		}
		saveMRUQueryFiles(alMRU);
	}
	 
	 /**
	  * Lets the user pick a query file and loads it.
	  */
	 void loadQuery(){
		JFileChooser fc = new JFileChooser(loadLastQueryLoadDirectory());
		fc.addChoosableFileFilter(new SQLFileFilter());
		int r=fc.showOpenDialog(this);
		if(r==JFileChooser.APPROVE_OPTION){
			loadQuery(fc.getSelectedFile());
		}
	}
	
	void loadQuery(File file){
		try {
			LogWindow.getLog().println("Loading from file " + file.getPath());
			BufferedReader br = new BufferedReader(new FileReader(file));
			String l;
			String q="";
			while(null != (l=br.readLine()))
				q+=l+'\n';                  //readLine() strips the line terminator
			setText(q);
			br.close();
			saveLastQueryLoadDirectory(file);
			addToMRU(file.getPath());
			((Main) getTopLevelAncestor()).setTitle("SQLMini:"+file.getName());
			LogWindow.getLog().println(" ...done");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Could not load\n"+e.toString());
			e.printStackTrace(LogWindow.getLog());
		}
		
	}
	
	/**
	 * Side effects: clickedWord is kept for actionPerformed, and getWordAtPoint sets
	 * possiblyFunction, which must happen before it is read below.
	 */
	JPopupMenu createPopupMenu(Point p){
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem mi;
		mi = popupMenu.add(LOAD);
		mi.addActionListener(this);
		mi = popupMenu.add(SAVE);
		mi.addActionListener(this);
	    JMenu jm = new JMenu(LOAD_RECENT);
	    ArrayList<String> alMRU = loadMRUQueryFiles();
	    for(int a=0;a < alMRU.size();a ++){
	    	JMenuItem jmiCandidate = jm.add(alMRU.get(a));
	    	jmiCandidate.addActionListener(this);
	    	jmiCandidate.setActionCommand(MRU+alMRU.get(a));
	    }
	    popupMenu.addSeparator();
	    popupMenu.add(jm);
	    FontSubmenu fs = new FontSubmenu(this);
	    popupMenu.addSeparator();
	    popupMenu.add(fs);
	    mi = popupMenu.add(CONFIGURE_COLORS);
	    mi.addActionListener(this);
	    clickedWord = getWordAtPoint(p);
	     
        // A table name gets only the definition item, not the keyword or function options.
        if ( clickedWord != null ) {
        	if (metaData != null && metaData.isTable(clickedWord)){
        		popupMenu.addSeparator();
        		mi = popupMenu.add(SHOW_TABLE_DEFINITION);
        		mi.addActionListener(this);	
        	}else{
        		// Words containing digits or other characters are offered no highlighting options.
        		if (Pattern.matches("[a-zA-Z_]+",clickedWord)){ //a word that could potentially be turned into a keyword or function
        			popupMenu.addSeparator();
        			mi = popupMenu.add(isKeyword(clickedWord) ? DELETE_KEYWORD : ADD_KEYWORD);
        			mi.addActionListener(this);
        			if (possiblyFunction){
        				mi = popupMenu.add(isFunction(clickedWord) ? DELETE_FUNCTION: ADD_FUNCTION);
        				mi.addActionListener(this);
        				// Reset so the flag from this click does not carry over to the next menu.
        				possiblyFunction = false;
        			}//end if possibly function
        		}//end if could be keyword or function
        	}//end else
        }//end if word at pos
		return popupMenu;
	}
	
	/**
	 * used to determine if a word may be a function by the fact that it is followed by '(' (after a possible space, tab or newline)
	 * @param q
	 * @param pos
	 * @return
	 */
	boolean folowsParenthesis(String q, int pos){
		boolean foundParenthesis=false;
		for(int i=pos;i<q.length();i++){
			final char c = q.charAt(i);
			if(c==' ' || c=='\t'|| c=='\n'){
				continue;
			}
			if(c=='('){
				foundParenthesis=true;
				continue;
			}
			return foundParenthesis;
		}
		return foundParenthesis;
	}
	
	/**
	 * Finds the word on which the popup menu was requested
	 * @return the word, or null if there is no word at the point
	 */
	String getWordAtPoint(Point p){
		String word=null;
		try {
			String q = getDocument().getText(0, getDocument().getLength());
			int pos = viewToModel(p);
			int wStart = -1;
			int wEnd = -1;
			// A click past the end of the text maps to the document length and yields null, as
			// does a click on a delimiter such as a blank, a bracket or the end of a line.
			if(pos < q.length() && "\n\t .()='".indexOf(q.charAt(pos))<0){
				int x=pos;
				while(x>=0 && "\n\t .()='".indexOf(q.charAt(x))<0)
					x--;
				wStart=x;
				x=pos;
				while(x<q.length() && "\n\t .()='".indexOf(q.charAt(x))<0)
					x++;
				wEnd=x;
				word=q.substring(wStart+1,wEnd);
				possiblyFunction=folowsParenthesis(q, wEnd);
			}//end if position within doc
		} catch (BadLocationException e1) {
			LogWindow.getLog().print("BadLocationException while creating the popup menu: "+e1.toString() );				
		}
		return word; 
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command= e.getActionCommand();
		if ( command == SAVE){
			save();
		}else if (command == LOAD){
			loadQuery();
		}else if(command.startsWith(MRU)){
			// The rest of the command after the MRU prefix is the full file path.
			loadQuery(new File(command.substring(MRU.length())));
		}else if(command.startsWith(CompletionPopup.ACTION_PREFIX)){
			try {
				complete(command.substring(CompletionPopup.ACTION_PREFIX.length()));
			} catch (BadLocationException e1) {
				LogWindow.getLog().print("BadLocationException while attempting to auto-complete the text: "+e1.toString() );				
			}
		}else if(command == CONFIGURE_COLORS){
			Preferences prefs = null;
			try{
				prefs = Preferences.userNodeForPackage(SQLQueryEdit.class); //fetch it only if needed
			}catch (SecurityException se) {
				LogWindow.getLog().println("The security settings denied access to user preferences");
			}
			// Saves whatever the color map holds once setVisible returns, then updateUI re-renders
			// with the new colors.
			new ColorDialog(_mainWindow,loadPreferedFont(prefs),highLightColors.values()).setVisible(true);
			SaveHighlightColors();
			updateUI();
		}else if (clickedWord != null){
			if (command == SHOW_TABLE_DEFINITION){
				showTableDefinition();
			}else if (command == ADD_KEYWORD){
				addKeyword(clickedWord);
			}else if (command == DELETE_KEYWORD){
				delKeyword(clickedWord);
			}else if (command == ADD_FUNCTION){
				addFunction(clickedWord);
			}else if (command == DELETE_FUNCTION){
				delFunction(clickedWord);
			}
		}
	}

	class MouseHandler extends MouseAdapter{
		public void mouseClicked(final MouseEvent e){
			super.mouseClicked(e);
        	if(e.getButton() == MouseEvent.BUTTON3) { //user right click
        		final SQLQueryEdit queryTextArea = ((SQLQueryEdit)e.getSource());
        		final Point p = e.getPoint();
        		createPopupMenu(p).show(queryTextArea, p.x, p.y);
        	}
        }
	}
	
	private void showTableDefinition(){
		TableInfo tableInfo = metaData.getTable(clickedWord);
		if (tableInfo != null){
			tableInfo.start();
		}
		final TableDefinitionWindow tableDefinitionWindow = new TableDefinitionWindow(this, tableInfo);
		tableDefinitionWindow.showWindow();
	}
	
	public void undo() {
		if ( undoManager.canUndo() ) {
			undoManager.undo();
		}
	}

	public void redo() {
		if ( undoManager.canRedo() ) {
			undoManager.redo();
		}
	}

	/**
	 * Also reached from insertUpdate and removeUpdate on every edit. It scans right from the
	 * offset over letters, digits and '_', then back to the word start; the delimiter there is
	 * included and then trimmed. For example, with "from emp" and offset 5, end is 8, start is 4,
	 * and " emp" trims to "emp".
	 */
	public void changedUpdate(DocumentEvent e) {
		int pos;		
		if ( metaData != null ){
			try {
				pos = e.getOffset();
				Document doc = e.getDocument();
				String ct = doc.getText(0, doc.getLength());
				int end,start;
				end = pos; 
				while ((end >= 0) && (end < ct.length()) && (Character.isLetterOrDigit(ct.charAt(end)) || ct.charAt(end) == '_')){
					end++;
				}
				start = end-1;
				while (start > 0 && (Character.isLetterOrDigit(ct.charAt(start)) || ct.charAt(start) == '_')){
					start--;
				}
				if ( start < 0 ){
					start = 0;
				}
				String lookingForTable = ct.substring(start,end).trim();            //e.g table_name,
				if (metaData.isTable(lookingForTable)){
					TableInfo ti = metaData.getTable(lookingForTable);
					// Columns are fetched only for a table that has none yet, so retyping its name
					// does not start another fetch.
					if (ti.getColumnCount()==0){
						LogWindow.getLog().println("Hey! '"+lookingForTable+"' is a table name and we don't have columns for that yet.");
						ti.start();
					}
				}	
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
			
		}
		
		
	}

	public void insertUpdate(DocumentEvent e) {
		changedUpdate (e);
		
	}

	public void removeUpdate(DocumentEvent e) {
		changedUpdate (e);
		
	}


}
