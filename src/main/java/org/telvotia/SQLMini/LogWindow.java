package org.telvotia.SQLMini;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Window holding all that was written to the log. The log can be written from any thread, also
 * before the window exists: text waits in a buffer and is moved into the window on the event
 * thread, so writing never waits for the UI.
 */
public class LogWindow extends JFrame {

	private static final long serialVersionUID = 2930861253640512467L;
	private static final Border NO_NEWS = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	private static final Border NEWS = BorderFactory.createLineBorder(Color.red, 2);
	private static final StringBuffer pending = new StringBuffer();
	private static LogWindow window;
	private static final PrintWriter log = new PrintWriter(new Writer() {
		@Override
		public void write(char[] cbuf, int off, int len) {
			synchronized (pending) {
				// one hand-over to the event thread is enough for all text written before it runs
				if (pending.length() == 0)
					SwingUtilities.invokeLater(LogWindow::showPending);
				pending.append(cbuf, off, len);
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	}, true);

	private JTextArea text = new JTextArea(25, 80);
	private JPanel indicator;

	public LogWindow(String title) {
		super(title);
		text.setEditable(false);
		text.setFont(new Font("Monospaced", Font.PLAIN, text.getFont().getSize()));
		getContentPane().add(new JScrollPane(text));
		pack();
		window = this;
		SwingUtilities.invokeLater(LogWindow::showPending);
	}

	public static PrintWriter getLog() {
		return log;
	}

	/**
	 * The panel whose border tells that there is output not yet seen in the window.
	 */
	public void setIndicator(JPanel indicator) {
		this.indicator = indicator;
		indicator.setBorder(NO_NEWS);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && indicator != null)
			indicator.setBorder(NO_NEWS);
	}

	/**
	 * Runs on the event thread: moves the buffered text into the window, if there is one yet.
	 */
	private static void showPending() {
		String s;
		synchronized (pending) {
			if (window == null || pending.length() == 0)
				return;
			s = pending.toString();
			pending.setLength(0);
		}
		window.text.append(s);
		if (!window.isShowing() && window.indicator != null)
			window.indicator.setBorder(NEWS);
	}
}
