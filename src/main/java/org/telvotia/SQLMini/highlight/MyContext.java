/*
 * Style context that also serves as the view factory. Each create call builds a new SQLView and
 * keeps only the latest one, and setSchemaInfo and getView act on that one.
 */
package org.telvotia.SQLMini.highlight;

import javax.swing.text.Element;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.telvotia.SQLMini.SchemaInfo;

public class MyContext extends StyleContext implements ViewFactory {

	private static final long serialVersionUID = 5642321159228615296L;
	SQLView view;

	public View create(Element element) {
		view = new SQLView(element);
		return view;
	}

	/**
	 * Reaches only the most recently created view, so create must have run first.
	 */
	void setSchemaInfo(SchemaInfo sch) {
		view.setSchemaInfo(sch);
	}

	public SQLView getView() {
		return view;
	}
}
