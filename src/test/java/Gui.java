/*
 * Runs TestNewGUI's window inside the test JVM and reaches its private static fields by
 * reflection, so tests can fill the form, press buttons, read labels, answer dialogs and inspect
 * the painted plot. Every change to a component is posted to the Swing event thread and waited
 * for. click and message then add an empty invokeAndWait so that handlers and modal dialogs settle
 * before the test thread reads anything.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the window that TestNewGUI.main builds, as a user would, from the test thread. */
class Gui {
	static JFrame input;

	/**
	 * Being synchronized, together with the null check, means the window is built only once; main
	 * runs on the event thread, and afterwards the frame is read from field f.
	 */
	static synchronized void start() throws Exception {
		if (input == null) {
			SwingUtilities.invokeAndWait(() -> TestNewGUI.main(new String[0]));
			input = (JFrame) get("f");
		}
	}

	static Object get(String name) throws Exception {
		// field.get(null) works here only because the fields are static.
		Field field = TestNewGUI.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void type(String field, String text) throws Exception {
		JTextField box = (JTextField) get(field);
		SwingUtilities.invokeAndWait(() -> box.setText(text));
	}

	static void choose(String combo, String item) throws Exception {
		JComboBox<?> box = (JComboBox<?>) get(combo);
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
	}

	static String text(String label) throws Exception {
		return ((JLabel) get(label)).getText();
	}

	/**
	 * Throws NumberFormatException if the label shows anything other than a number.
	 */
	static double value(String label) throws Exception {
		return Double.parseDouble(text(label));
	}

	/** Fills the whole form; shape and distribution first, as their listeners relabel it. */
	static void form(String shape, String ratio, String distribution, String wavelength, String real, String imag, String... radii) throws Exception {
		choose("comboShapleList", shape);
		choose("combosizeDisList", distribution);
		type("waveLengthText", wavelength);
		type("rrefractiveIndexTextBox", real);
		type("irefractiveIndexTextBox", imag);
		// The ratio box is filled even when the shape hides it, and the accuracy is always 0.001.
		type("a_bOrC_LTextBox", ratio);
		type("accuracyTextBox", "0.001");
		// A single radius goes to the monodisperse box. Four values fill lowest, highest, sigma
		// and modal, in that order.
		String[] boxes = radii.length == 1 ? new String[] { "radiusTextBox" }
				: new String[] { "lowestPartRadiusText", "highestPartRadiusText", "sigmaText", "modalradiusText" };
		for (int i = 0; i < boxes.length; i++) {
			type(boxes[i], radii[i]);
		}
	}

	/** Clicks a button; returns when its handler is done or has opened a dialog. */
	static void click(AbstractButton button) throws Exception {
		// invokeLater keeps the test thread free if the handler opens a modal dialog. The empty
		// invokeAndWait returns once the click has run, or once the dialog's own event loop runs
		// the queued task.
		SwingUtilities.invokeLater(button::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	static void click(String text) throws Exception {
		click(button(input, text));
	}

	/**
	 * Depth-first search for the first button with exactly this text, or null if none has it.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static JDialog dialog() throws Exception {
		// Polls every 50 ms, up to 200 times (about 10 seconds), for any JDialog that is showing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	/** The text of the open message dialog, which is then closed. */
	static String message() throws Exception {
		JDialog d = dialog();
		String m = String.valueOf(find(d, JOptionPane.class).getMessage());
		// After dispose, the handler that opened the dialog resumes; the empty task waits until it
		// is done.
		SwingUtilities.invokeAndWait(d::dispose);
		SwingUtilities.invokeAndWait(() -> { });
		return m;
	}

	/** Answers the open file chooser with the file. */
	static void chooseFile(File file) throws Exception {
		JFileChooser chooser = find(dialog(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The plotting window's panel drawn into an image. */
	static BufferedImage plot() throws Exception {
		TestNewGUI panel = find(((JFrame) get("frame")).getContentPane(), TestNewGUI.class);
		// The fixed 1240 by 720 size sets the pixel coordinates that count and top use.
		BufferedImage img = new BufferedImage(1240, 720, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
		});
		return img;
	}

	/** Pixels of the colour (Color.RED or Color.BLUE) in the rectangle. */
	static int count(BufferedImage img, Color color, int x0, int y0, int x1, int y1) {
		int n = 0;
		// The rectangle is half-open: x runs from x0 to x1 - 1, and y from y0 to y1 - 1.
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (is(img, color, x, y)) {
					n++;
				}
			}
		}
		return n;
	}

	static boolean is(BufferedImage img, Color color, int x, int y) {
		Color c = new Color(img.getRGB(x, y));
		// A pixel matches when the colour's own channel is above 150 and the other two are below
		// 100.
		int main = color.equals(Color.RED) ? c.getRed() : c.getBlue();
		return main > 150 && c.getGreen() < 100 && (color.equals(Color.RED) ? c.getBlue() : c.getRed()) < 100;
	}

	/** Topmost y of the colour in column x of the S11 panel, or -1. */
	static int top(BufferedImage img, Color color, int x) {
		// The scan runs from y = 45 downward, so the first hit is the topmost.
		for (int y = 45; y <= 305; y++) {
			if (is(img, color, x, y)) {
				return y;
			}
		}
		return -1;
	}
}
