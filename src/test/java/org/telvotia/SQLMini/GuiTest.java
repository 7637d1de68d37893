package org.telvotia.SQLMini;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts SQLMini as its user does and drives its windows from the test thread; modal dialogs are
 * answered from here while the event thread shows them.
 */
abstract class GuiTest {
	Main ui;

	@BeforeEach
	void clearPreferences() throws Exception {
		Preferences.userNodeForPackage(Main.class).clear();
	}

	@AfterEach
	void closeWindows() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	Main start(String... args) throws Exception {
		Main.main(args);
		for (Frame f : Frame.getFrames())
			if (f instanceof Main && f.isShowing())
				ui = (Main) f;
		return ui;
	}

	static String url(String db) {
		return "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
	}

	void connect(String db) throws Exception {
		connectTo(url(db));
	}

	void connectTo(String url) throws Exception {
		onEdt(() -> {
			ui.url.setSelectedItem(url);
			ui.username.setText("sa");
			ui.connect.doClick();
		});
		waitFor(() -> logText().contains("SQLInfoReader Thread stopped"));
	}

	void execute(String sql) throws Exception {
		onEdt(() -> {
			ui.queryEdit.setText(sql);
			ui.execute.doClick();
		});
		waitFor(() -> ui.threadList.isEmpty());
		onEdt(() -> {});
	}

	ResultGrid grid(int i) {
		return ui.gridList.get(i);
	}

	String logText() {
		return call(() -> find(ui.logWindow, JTextArea.class).getText());
	}

	/** Sends the component a mouse event at the point, as a user's mouse does. */
	static void mouse(JComponent c, int id, Point p, int button) throws Exception {
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, p.x, p.y, 1,
				button == MouseEvent.BUTTON3, button)));
	}

	static void rightClick(JComponent c, Point p) throws Exception {
		mouse(c, MouseEvent.MOUSE_CLICKED, p, MouseEvent.BUTTON3);
	}

	/** The middle of the character at the offset of the query editor. */
	Point pointAt(int offset) {
		return call(() -> {
			Rectangle r = ui.queryEdit.modelToView(offset);
			return new Point(r.x + 3, r.y + r.height / 2);
		});
	}

	static JMenuItem item(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem found = item(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the item later, for one that opens a modal dialog. */
	static void clickLater(JMenuItem item) {
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Waits for a modal dialog and returns it. */
	static JDialog dialog() throws InterruptedException {
		AtomicReference<JDialog> d = new AtomicReference<JDialog>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					d.set((JDialog) w);
			return d.get() != null;
		});
		// A modal dialog that a query thread shows can miss being closed before it starts to wait;
		// a user is never that quick.
		Thread.sleep(200);
		return d.get();
	}

	/** Answers the option pane that is showing and returns its message. */
	static String answer(int option) throws Exception {
		JOptionPane pane = find(dialog(), JOptionPane.class);
		onEdt(() -> pane.setValue(option));
		waitFor(() -> !pane.isShowing());
		return pane.getMessage().toString();
	}

	/** Picks the file in the file chooser that is showing. */
	static void choose(File file) throws Exception {
		JFileChooser fc = find(dialog(), JFileChooser.class);
		onEdt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		waitFor(() -> !fc.isShowing());
	}

	static <T extends Component> T find(Container c, Class<T> type) {
		return find(c, type, x -> true);
	}

	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	interface Action {
		void run() throws Exception;
	}

	static void onEdt(Action a) throws Exception {
		call(() -> {
			a.run();
			return null;
		});
	}

	static <T> T call(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}
}
