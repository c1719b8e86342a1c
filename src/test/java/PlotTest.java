/*
 * Drives the calculator's GUI through the `Gui` helper to compute sphere scattering curves, save
 * them to CSV, upload every tenth row back as experimental data, and check the plotting window's
 * pixels. Tests share the static state of `TestNewGUI`: its flags, arrays and the `rb1`/`rb2`
 * scale buttons. A calculation must come before saving. `upload` saves first, so it depends on
 * that calculation as well.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The plotting window, Save and Upload. */
public class PlotTest {

	@BeforeClass
	public static void start() throws Exception {
		// The GUI is started once and shared by every test in the class.
		Gui.start();
	}

	static void calculate(String radius) throws Exception {
		// Only the radius varies between tests; the other form values stay fixed.
		Gui.form("Sphere", "", "Monodisperse", CalculateTest.LAM, "1.5", "0.02", radius);
		Gui.click("Calculate");
	}

	static File save() throws Exception {
		File file = File.createTempFile("theory", ".csv");
		file.deleteOnExit();
		Gui.click("Save Theoretical Data");
		// This answers the file chooser that the preceding click opens, so the click must come
		// first.
		Gui.chooseFile(file);
		return file;
	}

	/** Uploads every tenth line of the saved curves: 0 to 180 degrees in steps of 10. */
	static void upload() throws Exception {
		List<String> lines = Files.readAllLines(save().toPath()), rows = new ArrayList<>();
		for (int i = 0; i < lines.size(); i += 10) {
			rows.add(lines.get(i));
		}
		File file = File.createTempFile("experiment", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), rows);
		Gui.click("Upload Experimental Data");
		Gui.chooseFile(file);
	}

	static BufferedImage show(String button) throws Exception {
		Gui.click(button);
		JFrame frame = (JFrame) Gui.get("frame");
		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().endsWith(": Plotting Window"));
		// the Logarithmic button is the component at its own place in the visible frame
		Container pane = frame.getContentPane();
		// Maps (5,5) inside `rb2` to content-pane coordinates. The deepest component there must be
		// `rb2` itself, meaning nothing covers the button.
		Point p = SwingUtilities.convertPoint(TestNewGUI.rb2, 5, 5, pane);
		Component top = SwingUtilities.getDeepestComponentAt(pane, p.x, p.y);
		assertSame(TestNewGUI.rb2, top);
		return Gui.plot();
	}

	@Test
	public void theoreticalPlotDrawsTheFourCurvesInRed() throws Exception {
		// a very small sphere: S11 at 180 degrees equals S11 at 0 degrees
		calculate("0.001");
		BufferedImage img = show("Show Theoretical Plot");
		// Each rectangle is 541 by 251 pixels, one per curve panel, and each must hold more than
		// 300 red pixels.
		for (int[] r : new int[][] { { 50, 50 }, { 650, 50 }, { 50, 400 }, { 650, 400 } }) {
			assertTrue(Gui.count(img, Color.RED, r[0], r[1], r[0] + 541, r[1] + 251) > 300);
		}
		// Columns 51 and 589 sit just inside 0 and 180 degrees (x = 50 + 3a). Their top red pixels
		// must agree within 2.
		assertEquals(Gui.top(img, Color.RED, 51), Gui.top(img, Color.RED, 589), 2);
	}

	@Test
	public void saveWritesTheCurvesAfterACalculation() throws Exception {
		// Clearing the static flag by reflection makes Save refuse with the message.
		setFlag("boolCalculation", false);
		Gui.click("Save Theoretical Data");
		assertEquals("Please Calculate first", Gui.message());
		calculate("1.0");
		List<String> lines = Files.readAllLines(save().toPath());
		assertEquals(181, lines.size());
		for (int i = 0; i < 181; i++) {
			String[] f = lines.get(i).split(",");
			assertEquals(5, f.length);
			assertEquals(i, Integer.parseInt(f[0]));
			// The saved text must parse back to exactly the computed doubles, with a delta of 0.
			assertEquals(TestNewGUI.ss11[i], Double.parseDouble(f[1]), 0.0);
			assertEquals(TestNewGUI.ss34[i], Double.parseDouble(f[4]), 0.0);
		}
	}

	static void setFlag(String name, boolean value) throws Exception {
		TestNewGUI.class.getDeclaredField(name).setBoolean(null, value);
	}

	@Test
	public void uploadedDataArePlottedInBlueToTheLastRow() throws Exception {
		// Without an upload, both the data plot and the overplot refuse.
		setFlag("boolDataUpload", false);
		Gui.click("Show Experimental Plot");
		assertEquals("Please Upload File", Gui.message());
		Gui.click("Overplot Theoretical Data");
		assertEquals("Please Upload File", Gui.message());
		calculate("0.05");
		upload();
		assertEquals(180.0, TestNewGUI.angle[18], 0.0);
		assertEquals(TestNewGUI.ss11[30], TestNewGUI.ss11Com[3], 0.0);
		BufferedImage img = show("Show Experimental Plot");
		// The data view alone draws no theory, so it contains no red at all.
		assertEquals(0, Gui.count(img, Color.RED, 0, 0, 1240, 720));
		for (int[] r : new int[][] { { 50, 50 }, { 650, 50 }, { 50, 400 }, { 650, 400 } }) {
			assertTrue(Gui.count(img, Color.BLUE, r[0], r[1], r[0] + 541, r[1] + 251) > 300);
		}
		// the S11 curve reaches 180 degrees
		assertTrue(Gui.count(img, Color.BLUE, 575, 45, 591, 305) > 0);
	}

	@Test
	public void overplotPutsTheDataOnTheTheory() throws Exception {
		calculate("0.95");
		upload();
		show("Overplot Theoretical Data");
		Gui.click(TestNewGUI.rb2);
		BufferedImage img = Gui.plot();
		assertTrue(Gui.count(img, Color.RED, 50, 50, 591, 301) > 300);
		// On the log scale, at each data angle the blue point lies on the red curve: the red and
		// blue pixels of that column form one unbroken run.
		for (int a = 0; a <= 180; a += 10) {
			// For example, a = 10 gives column x = 80.
			int x = 50 + 3 * a, first = -1, last = -1, gaps = 0;
			for (int y = 45; y <= 305; y++) {
				if (Gui.is(img, Color.RED, x, y) || Gui.is(img, Color.BLUE, x, y)) {
					// A colored pixel more than 3 rows below the previous one counts as a break in
					// the run.
					gaps += first >= 0 && y - last > 3 ? 1 : 0;
					first = first < 0 ? y : first;
					last = y;
				}
			}
			assertTrue("data at " + a + " degrees", first >= 0 && gaps == 0);
		}
	}

	@Test
	public void logarithmicScaleRedrawsS11InEveryView() throws Exception {
		calculate("0.95");
		upload();
		for (String view : new String[] { "Show Experimental Plot", "Overplot Theoretical Data", "Show Theoretical Plot" }) {
			BufferedImage linear = show(view);
			Gui.click(TestNewGUI.rb2);
			BufferedImage log = Gui.plot();
			int changed = 0;
			for (int x = 50; x <= 590; x++) {
				for (int y = 45; y <= 305; y++) {
					changed += linear.getRGB(x, y) != log.getRGB(x, y) ? 1 : 0;
				}
			}
			// Switching to log must change at least one pixel of the S11 panel in each view.
			assertNotEquals(view, 0, changed);
			if (view.startsWith("Show Theoretical")) {
				// S11 relative to its 30-degree value: log10 = 0 at mid-height of the panel
				assertTrue(Gui.is(log, Color.RED, 140, 174) || Gui.is(log, Color.RED, 140, 175) || Gui.is(log, Color.RED, 140, 176));
			}
			// Restores the linear scale so the next view's `show` captures a linear image.
			Gui.click(TestNewGUI.rb1);
		}
	}
}
