/*
 * Editor kit for the "text/SQL" content type. Documents are PlainDocument instances, and views
 * come from a MyContext that the kit holds as its style preferences and returns as its view
 * factory. Schema information given to the kit is passed on through that context to its current
 * SQLView.
 */
package org.telvotia.SQLMini.highlight;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.ViewFactory;

import org.telvotia.SQLMini.SchemaInfo;

/**
 * SQL editor kit for plain documents, displayed through SQLView.
 */
public class MyKit extends DefaultEditorKit {

	private static final long serialVersionUID = 5456048409116458691L;
	MyContext preferences;
	SchemaInfo sch;

	public MyKit() {
		if (preferences == null)
			preferences = new MyContext();
	}

	public MyContext getStylePreferences() {
		return preferences;
	}

	public void setSchemaInfo(SchemaInfo sch) {
		preferences.setSchemaInfo(sch);
	}

	/**
	 * Because getViewFactory returns these preferences, replacing them also changes which factory
	 * builds the views.
	 */
	public void setStylePreferences(MyContext prefs) {
		preferences = prefs;
	}

	public String getContentType() {
		return "text/SQL";
	}

	public Document createDefaultDocument() {
		return new PlainDocument();
	}

	public final ViewFactory getViewFactory() {
		return getStylePreferences();
	}

}
