/*
 * Handles keys for a SQLQueryEdit: Ctrl+Z and Ctrl+Y map to undo and redo, and Ctrl+Space asks the
 * schema info for table and column names that match the word before the caret. A single match is
 * inserted at once, and several open a PopupList. Completion stays off until setSchemaInfo
 * supplies schema info.
 */
package org.telvotia.SQLMini;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class MyKeyAdapter extends KeyAdapter {
	
	SchemaInfo schemaInfo;
	
	
    public void keyPressed(KeyEvent ke) {

        
        if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.
                VK_Z) {
        	((SQLQueryEdit)ke.getSource()).undo();
        }
        if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.
                VK_Y) {
        	((SQLQueryEdit)ke.getSource()).redo();
        }        
        
        super.keyPressed(ke);    
    }

	public void keyTyped(KeyEvent ke) {


		if (ke.getKeyChar() == ' ' && 
				ke.isControlDown() &&
				schemaInfo != null) {
			SQLQueryEdit ed = (SQLQueryEdit) ke.getSource();

			int caretPos = ed.getCaretPosition();

			Document doc = ed.getDocument();
			String content;
			try {
				content = doc.getText(0, doc.getLength());

				// A space is inserted at the caret in this copy only, so the text is never empty
				// and every index used below is valid.
				content = content.substring(0, caretPos) + " "
						+ content.substring(caretPos);

				int j = caretPos - 1;
				// get prefix
				while (j >= 0 && "\n ,=<>()".indexOf(content.charAt(j)) == -1)
					j--;
				// The prefix runs back from the caret to the nearest space, newline, comma, =, <,
				// > or parenthesis; in "select 1; select na" with the caret at the end, it is
				// "na".
				String prefix = content.substring(j + 1, caretPos);
				ed.setCompletionPrefix(prefix);

				int i, k;
				// get the nearest semicolon before caret
				for (i = caretPos - 1; i >= 0 && i > 0; i--)
					if (content.charAt(i) == ';')
						break;

				// get semicolon after caret if there is any
				for (k = caretPos; k < content.length() - 1 && k >= 0; k++)
					if (content.charAt(k) == ';')
						break;

				if (i <= 0)
					i = 0;
				if (k >= content.length() - 1)
					k = content.length() - 1;
				if (k < 0)
					k = 0;

				if (content.charAt(i) == ';')
					i++;
				if (content.charAt(k) == ';')
					k--;

				// The statement around the caret lies between the nearest semicolons; in the same
				// example it is " select na ", including the added space.
				String query = content.substring(i, k + 1);
				List<String> tableList = schemaInfo.getTableList(prefix);
				List<String> columnList = schemaInfo.getColumnList(prefix, query);

				int nr = tableList.size() + columnList.size();
				// No match does nothing, one match is inserted directly, and more open the popup.
				switch (nr) {
				case 0:
					break;
				case 1:
					ed.complete(tableList.size() == 1 ? tableList.get(0) : columnList.get(0));
					break;
				default:
					PopupList pl = new PopupList(tableList, columnList, ed);
					pl.show(ed);
					break;
				}

			} catch (BadLocationException e) {
				e.printStackTrace();
			}

		}
		super.keyTyped(ke);
	}

	void setSchemaInfo(SchemaInfo si) {
		schemaInfo = si;
	}

}
