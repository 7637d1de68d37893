package org.telvotia.SQLMini.highlight;

import javax.swing.JEditorPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import org.telvotia.SQLMini.LogWindow;

/**
 * Repaints the whole editor while the caret is just after a bracket, and once more after it
 * leaves, so SQLView can draw and then clear the bracket-match colors.
 */
public class CarretHandler implements CaretListener {
	private boolean forcedRepaint;

	public void caretUpdate(CaretEvent ce) {
		int dot = ce.getDot();
		JEditorPane jep = (JEditorPane) ce.getSource();
		try {
			// At offset 0 there is no character before the caret, so only a pending repaint is done.
			String chart = dot > 0 ? jep.getText(dot - 1, 1) : " ";
			if (chart.charAt(0) == ')' || chart.charAt(0) == '(') {
				jep.repaint();
				forcedRepaint = true;
			} else if (forcedRepaint) {
				// repaint the bracket that has been unbraced
				jep.repaint();
				forcedRepaint = false;
			}
		} catch (BadLocationException ble) {
			LogWindow.getLog().println("Could not get text at caret position");
			ble.printStackTrace(LogWindow.getLog());
		}
	}
}
