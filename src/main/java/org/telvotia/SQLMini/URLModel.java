/*
 * Keeps a combo-box list of database connection entries (URL, user, password), each shown by its
 * URL, and stores them in the user preferences node of this package. Entries are saved under keys
 * numbered by list position, together with the selected URL; load reads them back in order and
 * selects the saved one again.
 */
package org.telvotia.SQLMini;

import java.io.Serializable;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;

public class URLModel extends DefaultComboBoxModel implements Serializable {

	private static final long serialVersionUID = -8405365496101720950L;

	public URLModel() {
		load();
	}
	
	/**
	 * A URL already in the list is not added twice: the existing entry is returned and its user
	 * and password stay as they were. A new entry goes to index 0.
	 */
	public Item addElement(String url, String user, String password) {
		for (int i=0;i<getSize(); i++) {
			Item item = (Item) getElementAt(i);
			if (item.url.equals(url))
				return item;
		}
		Item newItem = new Item(url, user, password);
		super.insertElementAt(newItem, 0);
		return newItem;
	}
	
	/**
	 * Returns an empty string when nothing is selected or when the selection is not an Item.
	 */
	String getSelectedURLUser() {
		Object val = getSelectedItem();
		if (val instanceof Item) {
			return ((Item)val).user;
		}
		return "";
	}

	String getSelectedUrlPassword() {
		Object val = getSelectedItem();
		if (val instanceof Item) {
			return ((Item)val).password;
		}
		return "";
	}
	
	public void save() {
		try {
			Preferences prefs = Preferences.userNodeForPackage(this.getClass());
			for (int i=0;i<getSize(); i++) {
				Object elem = getElementAt(i);
				if (elem instanceof Item) {
					Item item = (Item) elem;
					// Keys carry the list index, so a list of three entries writes the suffixes 0,
					// 1 and 2.
					prefs.put("DatabaseUrl_"+i, item.url);
					prefs.put("DatabaseUsername_"+i, item.user);
					prefs.put("DatabasePassword_"+i, item.password);					
				}
			}
			// An entry deleted since the last save would otherwise be read back from the old key
			// just past the list.
			prefs.remove("DatabaseUrl_"+getSize());
			Object elem = getSelectedItem();
			// The saved text is the URL, because Item.toString returns it; load compares it with
			// each URL it reads back.
			if (elem != null)
				prefs.put("CurrentUrl", elem.toString());
		} catch (SecurityException x) {
			LogWindow.getLog().println("The security settings do not permit access to user preferences");
		}
	}
	
	public void load() {
		try {
			Preferences prefs = Preferences.userNodeForPackage(this.getClass());
			String s = prefs.get("CurrentUrl", null);
			// At most ten entries are read, and reading stops at the first index that has no URL,
			// so saved entries are only found when their indexes run on without a gap from 0.
			for (int i=0;i<10; i++) {
				String url = prefs.get("DatabaseUrl_"+i, null);
				String user = prefs.get("DatabaseUsername_"+i, null);
				String password = prefs.get("DatabasePassword_"+i, null);
				if (url == null)
					return;
				Item newItem = addElement(url, user, password);
				if (s != null && s.equals(url)) {
					setSelectedItem(newItem);
				}
			}
		} catch (SecurityException x) {
			LogWindow.getLog().println("The security settings do not permit access to user preferences");
		}
	}
	
	class Item {
		String url;
		String user;
		String password;
		Item(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}
		@Override
		public String toString() {
			return url;
		}
	}
}
