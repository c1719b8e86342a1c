/*
 * Drives the input window end to end through Gui: it picks the shape and distribution, fills the
 * fields, clicks Calculate, then checks the result labels and the static TestNewGUI.ss arrays
 * against reference numbers. The window is built once and shared by every test, so each test sets
 * all the fields it depends on through Gui.form. Cross sections are checked to a fraction of their
 * value; ratios and matrix elements are checked absolutely.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The input form and the Calculate button. */
public class CalculateTest {

	/**
	 * 2π divided by this wavelength is 10 to ten digits, so wavek = 2π / lam in tmdnew.nonsp comes
	 * to 10.
	 */
	static final String LAM = "0.6283185307";

	@BeforeClass
	public static void start() throws Exception {
		Gui.start();
	}

	static boolean shown(String name) throws Exception {
		return ((JComponent) Gui.get(name)).isVisible();
	}

	/**
	 * Each choose runs the combo's listener on the event thread before returning, so each
	 * assertion sees the visibility and labels that listener left.
	 */
	@Test
	public void formFollowsGeometryAndDistribution() throws Exception {
		assertTrue(Gui.input.getTitle().endsWith(": Calculation of Light Scattering by particles"));
		Gui.choose("comboShapleList", "Cylinder");
		assertTrue(shown("a_bOrC_LLabel") && shown("accuracyLabel"));
		assertEquals("Extinction Coefficient", Gui.text("extinctionCoefficent"));
		Gui.choose("comboShapleList", "Sphere");
		assertFalse(shown("a_bOrC_LLabel") || shown("accuracyTextBox"));
		assertEquals("Absorption Efficiency", Gui.text("absorptionCoefficent"));
		Gui.choose("combosizeDisList", "Gamma");
		assertFalse(shown("radiusTextBox"));
		assertTrue(shown("lowestPartRadiusText") && shown("highestPartRadiusText") && shown("modalradiusText"));
		assertEquals("Alfa", Gui.text("sigmaLabel"));
		Gui.choose("combosizeDisList", "Lognormal");
		assertEquals("Sigma", Gui.text("sigmaLabel"));
		Gui.choose("combosizeDisList", "Monodisperse");
		assertTrue(shown("radiusTextBox"));
		assertFalse(shown("sigmaText"));
	}

	/**
	 * Absorption is a difference that can be near zero (0.0248 for the cylinder with imaginary
	 * index 0.001), so it gets an extra 0.001 of absolute slack.
	 */
	static void results(double ext, double sca, double abs, double albedo, double g, double tolerance) throws Exception {
		assertEquals(ext, Gui.value("extinctionCoefficentValue"), ext * tolerance);
		assertEquals(sca, Gui.value("scattereingCoefficentValue"), sca * tolerance);
		assertEquals(abs, Gui.value("absorptionCoefficentValue"), abs * tolerance + 0.001);
		assertEquals(albedo, Gui.value("singleScatteringValue"), 0.001);
		assertEquals(g, Gui.value("assymmetricLabeltValue"), 0.001);
	}

	@Test
	public void sphereMonodisperseGivesMieEfficiencies() throws Exception {
		Gui.form("Sphere", "", "Monodisperse", LAM, "1.5", "0.02", "1.0");
		Gui.click("Calculate");
		results(2.6940, 1.9994, 0.6946, 0.74217, 0.82923, 0.0004);
		// The phase function is scaled so that its forward value, at index 0, is one.
		assertEquals(1.0, TestNewGUI.ss11[0], 1e-12);
	}

	@Test
	public void sphereGammaAveragesOverRadii() throws Exception {
		// The four radii fill lowest, highest, sigma and modal in that order: r1 = 0.1, r2 = 1.0,
		// alfa 4 and modal radius 0.5.
		Gui.form("Sphere", "", "Gamma", LAM, "1.5", "0.02", "0.1", "1.0", "4", "0.5");
		Gui.click("Calculate");
		results(2.6280, 2.0767, 0.5513, 0.79023, 0.70436, 0.0004);
	}

	/** Reference rows: angle, ss11, ss12, ss33, ss34. */
	static void curves(double[][] rows) {
		// ss11 spans orders of magnitude and is checked to 1 % of the reference; the other
		// elements are ratios to F11 and are checked to 0.01.
		for (double[] r : rows) {
			int a = (int) r[0];
			assertEquals("ss11 at " + a, r[1], TestNewGUI.ss11[a], r[1] * 0.01);
			assertEquals("ss12 at " + a, r[2], TestNewGUI.ss12[a], 0.01);
			assertEquals("ss33 at " + a, r[3], TestNewGUI.ss33[a], 0.01);
			assertEquals("ss34 at " + a, r[4], TestNewGUI.ss34[a], 0.01);
		}
	}

	@Test
	public void spheroidMonodisperseGivesTMatrixCrossSections() throws Exception {
		Gui.form("Spheroid", "2.0", "Monodisperse", LAM, "1.5", "0.02", "1.0");
		Gui.click("Calculate");
		results(7.9012538607, 5.6528412619, 2.2484125988, 0.71543597530, 0.75584685772, 0.001);
		// At 180 degrees the references give ss12 and ss34 as zero, so only the absolute tolerance
		// applies.
		curves(new double[][] { { 30, 1.4705699e-02, -7.8674653e-02, 9.1164639e-01, -9.3968592e-03 },
				{ 120, 2.3017819e-03, 1.4222365e-01, 4.7992993e-01, -4.0866639e-01 },
				{ 180, 2.5872966e-03, 0, -5.3882710e-01, 0 } });
	}

	@Test
	public void cylinderNormalAveragesOverRadii() throws Exception {
		Gui.form("Cylinder", "0.5", "Normal", LAM, "1.45", "0.001", "0.1", "1.0", "0.15", "0.5");
		Gui.click("Calculate");
		results(3.2744136527, 3.2495789923, 0.0248346604, 0.99241553968, 0.77783931445, 0.001);
		curves(new double[][] { { 60, 1.2268787e-02, -4.6908271e-02, 8.5973780e-01, -3.7178411e-02 },
				{ 120, 2.9609482e-03, 2.5139236e-01, 7.5279311e-02, -2.5048837e-01 },
				{ 180, 5.8059077e-03, 0, -4.2839006e-01, 0 } });
	}

	@Test
	public void nearSphereSpheroidGivesTheMieResults() throws Exception {
		Gui.form("Sphere", "", "Monodisperse", LAM, "1.5", "0.02", "1.0");
		Gui.click("Calculate");
		// The clones keep the sphere's curves, because the next Calculate overwrites the same
		// static arrays.
		double[][] mie = { TestNewGUI.ss11.clone(), TestNewGUI.ss12.clone(), TestNewGUI.ss33.clone(), TestNewGUI.ss34.clone() };
		double qext = Gui.value("extinctionCoefficentValue"), g = Gui.value("assymmetricLabeltValue");
		Gui.form("Spheroid", "1.000001", "Monodisperse", LAM, "1.5", "0.02", "1.0");
		Gui.click("Calculate");
		// The sphere's value times π, the area π r² for r = 1.0, is compared with the spheroid's
		// value.
		assertEquals(qext * Math.PI, Gui.value("extinctionCoefficentValue"), qext * Math.PI * 0.001);
		assertEquals(g, Gui.value("assymmetricLabeltValue"), 0.001);
		for (int a = 0; a <= 180; a++) {
			assertEquals(mie[0][a], TestNewGUI.ss11[a], mie[0][a] * 0.01);
			assertEquals(mie[1][a], TestNewGUI.ss12[a], 0.01);
			assertEquals(mie[2][a], TestNewGUI.ss33[a], 0.01);
			assertEquals(mie[3][a], TestNewGUI.ss34[a], 0.01);
		}
	}

	@Test
	public void emptyFieldIsNamedAndNothingComputed() throws Exception {
		Gui.form("Sphere", "", "Monodisperse", LAM, "1.5", "0.02", "1.0");
		Gui.click("Calculate");
		String before = Gui.text("extinctionCoefficentValue");
		// An empty wavelength must stop the calculation: the dialog names the field, and the
		// result label keeps its earlier text.
		Gui.type("waveLengthText", "");
		Gui.type("radiusTextBox", "0.5");
		Gui.click("Calculate");
		assertTrue(Gui.message().contains("Wave Length"));
		assertEquals(before, Gui.text("extinctionCoefficentValue"));
		Gui.form("Spheroid", "", "Monodisperse", LAM, "1.5", "0.02", "0.5");
		Gui.click("Calculate");
		assertTrue(Gui.message().contains("A/B"));
		assertEquals(before, Gui.text("extinctionCoefficentValue"));
	}
}
