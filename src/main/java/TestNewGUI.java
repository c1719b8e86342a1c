/*
 * Builds a Swing input window for light-scattering calculations on particles. It computes
 * scattering efficiencies and angle-resolved matrix elements, then plots them against scattering
 * angle, optionally next to uploaded measurements. Every field is static: the listeners set mode
 * flags and fill the ss* result arrays, and each plot request opens a fresh window around a new
 * TestNewGUI whose paintComponent reads those statics. Spheres go through bhmie, for one size via
 * main_Function or for a size distribution via extra and dstn; cylinders and spheroids go through
 * tmdnew.nonsp. Save checks that Calculate has succeeded once, and the experimental and overplot
 * views check that an upload has succeeded.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TestNewGUI extends JPanel {

	/**
	 * The plot window. Every plot request disposes the current one and stores a new JFrame here,
	 * so this field holds at most one plot window at a time.
	 */
	private static JFrame frame;
	private static JComboBox comboShapleList;
	private static JComboBox combosizeDisList;
	/**
	 * Aspect-ratio input, visible only while Cylinder or Spheroid is selected; Calculate parses it
	 * as eps and hands it to tmdnew.nonsp.
	 */
	private static JTextField a_bOrC_LTextBox;
	/**
	 * Accuracy input, shown and hidden together with the ratio field; Calculate parses it as ddelt
	 * for tmdnew.nonsp.
	 */
	private static JTextField accuracyTextBox;
	/**
	 * Main input window, 445x720 and not resizable; closing it exits the JVM through the window
	 * listener added in main.
	 */
	private static JFrame f;
	/**
	 * Content panel of f. Its layout is null, so each child needs explicit bounds or it gets zero
	 * size and does not appear.
	 */
	private static JPanel p; 
	private static JLabel a_bOrC_LLabel;
	private static JLabel accuracyLabel;
	/**
	 * Real and imaginary parts of the particle refractive index, read as text by the Calculate
	 * handler.
	 */
	private static JTextField rrefractiveIndexTextBox;
	private static JTextField irefractiveIndexTextBox;
	/**
	 * Wavelength, in the same length unit as the radii, because the size parameter is their ratio.
	 */
	private static JTextField waveLengthText;
	
	private static JLabel refractiveIndexLabel;
	private static JLabel rrefractiveIndexLabel;
	private static JLabel irefractiveIndexLabel;
	private static JLabel waveLengthLabel;
	/**
	 * Distribution inputs; the lowest and highest radii are the bounds of the radius loop in
	 * extra.
	 */
	private static JTextField lowestPartRadiusText;
	private static JTextField highestPartRadiusText;
	/**
	 * Shared Sigma/Alfa field: extra receives its value as both alfa and sigma, and dstn uses
	 * whichever one its branch needs.
	 */
	private static JTextField sigmaText;
	/**
	 * Modal radius; extra passes it as rc for the gamma branch and as rg for the normal and
	 * lognormal branches.
	 */
	private static JTextField modalradiusText;
	private static JTextField radiusTextBox;
	private static JLabel radiusParameterLabel;
	private static JLabel sizedistriLabel;
	private static JLabel lowestPartRadiusLabel;
	private static JLabel highestPartRadiusLabel;
	private static JLabel sigmaLabel;
	private static JLabel modalradiusLabel;
	/**
	 * Value labels for the results shown after Calculate; they start empty and receive
	 * Double.toString text.
	 */
	private static JLabel extinctionCoefficentValue;
	private static JLabel scattereingCoefficentValue;
	private static JLabel absorptionCoefficentValue;
	private static JLabel singleScatteringValue;
	private static JLabel backScatteringValue;
	private static JLabel assymmetricLabeltValue;
	private static JLabel radiationPressureValue;
	private static JLabel backscatteringValue;
	/**
	 * Pi used for every angle and size-parameter conversion in this class; it agrees with Math.PI
	 * to about nine significant digits.
	 */
	final static double PI = 3.141592650;
	/**
	 * Particle refractive index relative to the medium. bhmie multiplies the size parameter by it
	 * and divides the log derivative by it.
	 */
	static Complex refrelk;
	/**
	 * Medium refractive index. The Calculate handler always sets it to 1 + 0i, so the relative and
	 * entered particle indices are the same.
	 */
	static Complex refmed;
	/**
	 * Complex amplitude functions S1 and S2. bhmie fills indices 1..2*nangk-1, which is 1..181,
	 * and index j holds scattering angle j-1 degrees.
	 */
	static Complex[] s1k = new Complex[200];
	static Complex[] s2k = new Complex[200];
	static double xk;
	/**
	 * Angles from 0 to 90 degrees inclusive. With 91 the step dang = (pi/2)/90 is one degree, and
	 * mirroring about 90 gives 2*91-1 = 181 angles from 0 to 180.
	 */
	static int nangk = 91;
	/**
	 * Static loop counters shared by main_Function and extra; bhmie declares its own local j and
	 * leaves this one alone.
	 */
	static int nan, j;
	static double refre, refim;
	/**
	 * Per-angle scratch values written while the ss* arrays are built.
	 */
	static double s11, s12, pol, s33, s34, ang, dang, s11nor, rad;
	/**
	 * Wavelength read by extra; the Calculate handler sets it before calling extra, because extra
	 * takes no wavelength parameter.
	 */
	static double  wavel;
	/**
	 * Angles of uploaded rows in degrees, one per file line and indexed by line number.
	 */
	static double []  angle = new double[181];
	/**
	 * Theoretical results at indices 0..180. ss11 is S11 relative to the forward value, ss12 holds
	 * -S12/S11, and ss33 and ss34 hold S33/S11 and S34/S11. The sphere paths put angle i degrees
	 * at index i.
	 */
	static double []  ss11 = new double[181];
	static double []  ss12 = new double[181];
	static double []  ss33 = new double[181];
	static double []  ss34 = new double[181];

	/**
	 * Uploaded columns 2 to 5 of each file row, stored at the same index as angle; paintComponent
	 * scales ss11Com by its 30-degree row and plots the other three as given.
	 */
	static double []  ss11Com = new double[181];
	static double []  ss12Com = new double[181];
	static double []  ss33Com = new double[181];
	static double []  ss34Com = new double[181];
	/**
	 * Results of the last calculation: scattering, back-scattering, absorption and extinction
	 * efficiencies, albedo, asymmetry g, radiation pressure, and the g-weighted scattering sum
	 * gscatxt.
	 */
	static double qscatxt,qbacktxt,qabstxt,albedotxt,qexttxt,gtxt,qprtxt,gscatxt;
	static boolean textSize = false;
	static boolean textSizePara = false;
	/**
	 * Plot mode. Each plot button sets one of boolTheory, boolCompare and boolOverPlot and clears
	 * the other two, and paintComponent draws every layer whose flag is true.
	 */
	static boolean boolCompare = false;
	static boolean boolTheory = false;
	/**
	 * Size-distribution choice. The combo listener keeps exactly one of these four true, and
	 * Monodisperse is the initial one to match the combo's default entry.
	 */
	static boolean boolMonoSphere = true;
	static boolean boolNormal = false;
	static boolean boolGama = false;
	static boolean boolLogNormal = false;
	/**
	 * Set once an uploaded line parses without error and never cleared, so it reflects any earlier
	 * successful upload.
	 */
	static boolean boolDataUpload = false;
	/**
	 * True while Cylinder or Spheroid is selected; it routes Calculate to tmdnew.nonsp instead of
	 * bhmie.
	 */
	static boolean boolSize = false;
	/**
	 * Gates Save. It is set when Calculate produces a nonzero extinction value and is never
	 * cleared.
	 */
	static boolean boolCalculation = false;
	static boolean boolOverPlot = false;
	/**
	 * Log-scale flags, one per plot mode. Only the Logarithmic radio button sets any of them, and
	 * only the one for the active mode.
	 */
	static boolean boollogCompare = false;
	static boolean boollogTheory = false;
	static boolean boollogOverPlot = false;
	static JLabel extinctionCoefficent;
	static JLabel scattereingCoefficent;
	static JLabel absorptionCoefficent;
	/**
	 * Scale selectors for the plot window. They are never added to p; each window rebuild moves
	 * them into the new window's panel.
	 */
	static JRadioButton rb1;
	static JRadioButton rb2;
	/**
	 * Shape code passed to tmdnew.nonsp: -2 for Cylinder and -1 for Spheroid. It stays 0 until one
	 * of those is picked.
	 */
	static int np;
	/**
	 * Builds the input window with absolute positions, registers every listener and shows the
	 * window; all later work happens in the listeners on the Swing event thread.
	 */
	public static void main(String[] args) {
		f = new JFrame("TUSCAT: Calculation of Light Scattering by particles"); 
		f.setResizable(false);  
		f.setSize(445, 720);
		p = new JPanel(new GridBagLayout());
		// Replaces the GridBagLayout passed to the constructor; with a null layout the setBounds
		// calls below fully decide each position and size.
		p.setLayout(null);
		
		
		// Each group of five separators outlines one box. A horizontal JSeparator draws along the
		// top of its bounds and a vertical one along its left side. Here y=80 is the bottom edge
		// and x=20 and x=200 are the sides, while two short pieces at y=40 leave a gap in the top
		// edge for the group's title.
		JSeparator northincwav = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastincwav = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westincwav = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrincwav = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlincwav = new JSeparator(SwingConstants.HORIZONTAL);
		northincwav.setBounds(20, 80, 180, 90);
		eastincwav.setBounds(200, 40, 200, 40);
		westincwav.setBounds(20, 40, 200, 40);
		southrincwav.setBounds(185, 40, 15, 90);
		southlincwav.setBounds(20, 40, 15, 90);
		p.add(northincwav);
		p.add(eastincwav);
		p.add(westincwav);
		p.add(southrincwav);
		p.add(southlincwav);
		
		// Same outline for the refractive-index group, spanning y=100 to 215.
		JSeparator northrefrac = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastrefrac = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westrefrac = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrrefrac = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlrefrac = new JSeparator(SwingConstants.HORIZONTAL);

		northrefrac.setBounds(20, 215, 180, 90);
		eastrefrac.setBounds(200, 100, 200, 115);
		westrefrac.setBounds(20, 100, 200, 115);
		southrrefrac.setBounds(185, 100, 15, 90);
		southlrefrac.setBounds(20, 100, 15, 90);
		p.add(northrefrac);
		p.add(eastrefrac);
		p.add(westrefrac);
		p.add(southrrefrac);
		p.add(southlrefrac);
		
		// Outline for the geometry group, y=235 to 395, tall enough for the ratio and accuracy
		// fields that appear for non-spheres.
		JSeparator northshape = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastshape = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westshape = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrshape = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlshape = new JSeparator(SwingConstants.HORIZONTAL);

		northshape.setBounds(20, 395, 180, 90);
		eastshape.setBounds(200, 235, 200, 160);
		westshape.setBounds(20, 235, 200, 160);
		southrshape.setBounds(185, 235, 15, 90);
		southlshape.setBounds(20, 235, 15, 90);
		p.add(northshape);
		p.add(eastshape);
		p.add(westshape);
		p.add(southrshape);
		p.add(southlshape);
		
		// Outline for the size-distribution group, y=415 to 665, enough for the four range, width
		// and modal-radius rows.
		JSeparator northdstn = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastdstn = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westdstn = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrdstn = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southldstn = new JSeparator(SwingConstants.HORIZONTAL);

		northdstn.setBounds(20, 665, 180, 90);
		eastdstn.setBounds(200, 415, 200, 250);
		westdstn.setBounds(20, 415, 200, 250);
		southrdstn.setBounds(185, 415, 15, 90);
		southldstn.setBounds(20, 415, 15, 90);
		p.add(northdstn);  
		p.add(eastdstn);  
		p.add(westdstn);  
		p.add(southrdstn);  
		p.add(southldstn);  
		  
		  
		// Right column: one 200x41 box per result at x=220..420. The short top pieces at 220..245
		// and 395..420 leave room for the result's title between them.
		JSeparator northqext = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastqext = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westqext = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrqext = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlqext = new JSeparator(SwingConstants.HORIZONTAL);
		  
		northqext.setBounds(220, 81, 200, 90);
		eastqext.setBounds(220, 40, 200, 41);
		westqext.setBounds(420, 40, 200, 41); 
		southrqext.setBounds(220, 40, 25, 90);
		southlqext.setBounds(395, 40, 25, 90);
		p.add(northqext);
		p.add(eastqext);
		p.add(westqext);
		p.add(southrqext);
		p.add(southlqext);
		
		// Next result box, 61 px lower, at y=101..142.
		JSeparator northqsca = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastqsca = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westqsca = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrqsca = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlqsca = new JSeparator(SwingConstants.HORIZONTAL);
		  
		northqsca.setBounds(220, 142, 200, 90);
		eastqsca.setBounds(220, 101, 200, 41);
		westqsca.setBounds(420, 101, 200, 41); 
		southrqsca.setBounds(220, 101, 25, 90);
		southlqsca.setBounds(395, 101, 25, 90);
		p.add(northqsca);
		p.add(eastqsca);
		p.add(westqsca);
		p.add(southrqsca);
		p.add(southlqsca);
		  
		// Result box at y=162..203.
		JSeparator northac = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastac = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westac = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrac = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlac = new JSeparator(SwingConstants.HORIZONTAL);
		  
		northac.setBounds(220, 203, 200, 90);
		eastac.setBounds(220, 162, 200, 41);
		westac.setBounds(420, 162, 200, 41); 
		southrac.setBounds(220, 162, 25, 90);
		southlac.setBounds(395, 162, 25, 90);
		p.add(northac);
		p.add(eastac);
		p.add(westac);
		p.add(southrac);
		p.add(southlac);
		  
		// Result box at y=223..264.
		JSeparator northssa = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastssa = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westssa= new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrssa = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlssa = new JSeparator(SwingConstants.HORIZONTAL);
		  
		northssa.setBounds(220, 264, 200, 90);
		eastssa.setBounds(220, 223, 200, 41);
		westssa.setBounds(420, 223, 200, 41); 
		southrssa.setBounds(220, 223, 25, 90);
		southlssa.setBounds(395, 223, 25, 90);
		p.add(northssa);
		p.add(eastssa);
		p.add(westssa);
		p.add(southrssa);
		p.add(southlssa);
		  
		// Result box at y=284..325.
		JSeparator northq = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastq = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westq = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrq = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlq = new JSeparator(SwingConstants.HORIZONTAL);
		  
		northq.setBounds(220, 325, 200, 90);
		eastq.setBounds(220, 284, 200, 41);
		westq.setBounds(420, 284, 200, 41); 
		southrq.setBounds(220, 284, 25, 90);
		southlq.setBounds(395, 284, 25, 90);
		p.add(northq);
		p.add(eastq);
		p.add(westq);
		p.add(southrq);
		p.add(southlq);
		
		// Theoretical-data section, y=345..495. Two full-width horizontals at y=345 and 370
		// bracket the heading instead of leaving a gap.
		JSeparator norththdata = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastthdata = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westthdata = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrthdata = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlthdata = new JSeparator(SwingConstants.HORIZONTAL);

		norththdata.setBounds(220, 495, 200, 90);
		eastthdata.setBounds(220, 345, 200, 150);
		westthdata.setBounds(420, 345, 250, 150); 
		southrthdata.setBounds(220, 345, 200, 90);
		southlthdata.setBounds(220, 370, 200, 90);
		p.add(norththdata);
		p.add(eastthdata);
		p.add(westthdata);
		p.add(southrthdata);
		p.add(southlthdata);
		
		// Same layout for the experimental-data section, y=515..665, with the heading between
		// y=515 and 540.
		JSeparator northexdata = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator eastexdata = new JSeparator(SwingConstants.VERTICAL);
		JSeparator westexdata = new JSeparator(SwingConstants.VERTICAL);
		JSeparator southrexdata = new JSeparator(SwingConstants.HORIZONTAL);
		JSeparator southlexdata = new JSeparator(SwingConstants.HORIZONTAL);  

		northexdata.setBounds(220, 665, 200, 90);
		eastexdata.setBounds(220, 515, 200, 150);
		westexdata.setBounds(420, 515, 250, 150); 
		southrexdata.setBounds(220, 515, 200, 90);
		southlexdata.setBounds(220, 540, 200, 90);
		p.add(northexdata);
		p.add(eastexdata);
		p.add(westexdata);
		p.add(southrexdata);
		p.add(southlexdata);
				
		// Inputs sit inside the boxes above; the title labels are placed so their text falls in
		// the gaps of the top edges.
		waveLengthLabel = new JLabel("Incident Wavelength"); 
		waveLengthText = new JTextField(); 
		refractiveIndexLabel = new JLabel("Refractive index (Particle)");
		rrefractiveIndexLabel = new JLabel("Real Part");
		rrefractiveIndexTextBox = new JTextField();
		irefractiveIndexLabel = new JLabel("Imaginary Part");
		irefractiveIndexTextBox = new JTextField();

		waveLengthLabel.setBounds(52, 28, 150, 25);
		waveLengthText.setBounds(35, 50, 150, 25);
		refractiveIndexLabel.setBounds(37, 89, 150, 25);
		rrefractiveIndexLabel.setBounds(35, 110, 150, 25);
		rrefractiveIndexTextBox.setBounds(35, 135, 150, 25);
		irefractiveIndexLabel.setBounds(35, 160, 150, 25);
		irefractiveIndexTextBox.setBounds(35, 185, 150, 25);
		
		p.add(refractiveIndexLabel);
		p.add(rrefractiveIndexLabel);
		p.add(rrefractiveIndexTextBox);
		p.add(irefractiveIndexLabel);
		p.add(irefractiveIndexTextBox);
		
		p.add(waveLengthLabel);
		p.add(waveLengthText);
		
		JLabel shapeLabel = new JLabel("Particle Geometry"); 
		shapeLabel.setBounds(58, 223, 200, 25);
		// The shape listener compares these exact strings, so renaming an entry means changing the
		// listener as well.
		String[] comboTypesShap = { "Sphere","Cylinder","Spheroid" };
		comboShapleList = new JComboBox(comboTypesShap);
		p.add(comboShapleList);
		comboShapleList.setBounds(35, 250, 150, 25);
		p.add(shapeLabel);
		
		// Hidden until a non-sphere shape is picked; the shape listener toggles both.
		a_bOrC_LLabel = new JLabel("A/B or D/L ratio");
		a_bOrC_LTextBox  = new JTextField(); 
		a_bOrC_LLabel.setBounds(35, 285, 150, 25);
		a_bOrC_LTextBox.setBounds(35, 310, 150, 25);
		a_bOrC_LLabel.setVisible(false);
		a_bOrC_LTextBox.setVisible(false);
		p.add(a_bOrC_LLabel);
		p.add(a_bOrC_LTextBox);
		
		accuracyLabel = new JLabel("Accuracy of Computation");
		accuracyTextBox   = new JTextField(); 
		accuracyLabel.setBounds(35, 340, 150, 25);
		accuracyTextBox.setBounds(35, 365, 150, 25);
		accuracyLabel.setVisible(false);
		accuracyTextBox.setVisible(false);
		p.add(accuracyLabel);
		p.add(accuracyTextBox);
		
		sizedistriLabel = new JLabel("Size Distribution"); 
		sizedistriLabel.setBounds(65, 405, 150, 25);
		p.add(sizedistriLabel);
		// The listener matches these entries case-insensitively. The first entry is selected by
		// default, which is why boolMonoSphere starts true.
		String[] combosizeDis = { "Monodisperse","Gamma","Normal","Lognormal" };
		combosizeDisList = new JComboBox(combosizeDis);
		p.add(combosizeDisList);
		combosizeDisList.setBounds(35, 435, 150, 25);
			
		// Radius field for the single-size case. It shares its bounds with the lowest-radius field
		// below, and the distribution listener shows only one of the two at a time.
		radiusParameterLabel = new JLabel("Radius"); 
		radiusTextBox = new JTextField(); 
		p.add(radiusParameterLabel);
		p.add(radiusTextBox);
		
		lowestPartRadiusLabel = new JLabel("Lowest Particle Radius"); 
		lowestPartRadiusText = new JTextField();
		p.add(lowestPartRadiusText);
		p.add(lowestPartRadiusLabel);
		
		highestPartRadiusLabel = new JLabel("Highest Particle Radius"); 
		highestPartRadiusText = new JTextField(); 
		p.add(highestPartRadiusLabel);
		p.add(highestPartRadiusText);
		
		sigmaLabel = new JLabel("Sigma"); 
		sigmaText = new JTextField(); 
		p.add(sigmaLabel);
		p.add(sigmaText);
		
		modalradiusLabel = new JLabel("Modal Radius"); 
		modalradiusText = new JTextField();
		
		radiusParameterLabel.setBounds(35, 460, 150, 25);
		radiusTextBox.setBounds(35, 485, 150, 25);
		lowestPartRadiusLabel.setBounds(35, 460, 150, 25);
		lowestPartRadiusText.setBounds(35, 485, 150, 25);
		highestPartRadiusLabel.setBounds(35, 510, 150, 25);
		highestPartRadiusText.setBounds(35, 535, 150, 25);
		sigmaLabel.setBounds(35, 560, 150, 25);
		sigmaText.setBounds(35, 585, 150, 25);
		modalradiusLabel.setBounds(35, 610, 150, 25);
		modalradiusText.setBounds(35, 635, 150, 25);
		p.add(modalradiusLabel);
		p.add(modalradiusText);
		// Only the Monodisperse inputs are visible at start, matching the combo's default entry.
		lowestPartRadiusLabel.setVisible(false);
		lowestPartRadiusText.setVisible(false);
		highestPartRadiusLabel.setVisible(false);
		highestPartRadiusText.setVisible(false);
		highestPartRadiusLabel.setVisible(false);
		highestPartRadiusText.setVisible(false);
		sigmaLabel.setVisible(false);
		sigmaText.setVisible(false);
		modalradiusLabel.setVisible(false);
		modalradiusText.setVisible(false);
		
		// Result titles and their value labels; the shape listener swaps the titles between
		// Efficiency and Coefficient wording.
		extinctionCoefficent = new JLabel("Extinction Efficiency"); 
		extinctionCoefficentValue = new JLabel(""); 
		extinctionCoefficent.setBounds(260,33, 200, 15);
		extinctionCoefficentValue.setBounds(250,50,200,25);
		p.add(extinctionCoefficent);
		p.add(extinctionCoefficentValue);
		
		scattereingCoefficent= new JLabel("Scattering Efficiency"); 
		scattereingCoefficentValue = new JLabel();
		scattereingCoefficent.setBounds(260,94, 200, 15); 
		scattereingCoefficentValue.setBounds(250,113,200,25);
		p.add(scattereingCoefficent);
		p.add(scattereingCoefficentValue);
		
		absorptionCoefficent= new JLabel("Absorption Efficiency"); 
		absorptionCoefficentValue = new JLabel();
		absorptionCoefficent.setBounds(260,154, 200, 15);
		absorptionCoefficentValue.setBounds(250,172,200,25);
		p.add(absorptionCoefficent);
		p.add(absorptionCoefficentValue);
		
		JLabel singleScattering = new JLabel("Single Scattering Albedo"); 
		singleScatteringValue = new JLabel();
		singleScattering.setBounds(250,216,200,15);
		singleScatteringValue.setBounds(250,233,200,25);
		p.add(singleScattering);
		p.add(singleScatteringValue);
		
		JLabel assymmetricLabel = new JLabel("Asymmetry Parameter"); 
		assymmetricLabeltValue = new JLabel();
		assymmetricLabel.setBounds(255,277,200,15);
		assymmetricLabeltValue.setBounds(250,294,200,25);
		p.add(assymmetricLabel);
		p.add(assymmetricLabeltValue);
		
		// Calculate fills the result labels and ss* arrays; Show and Save read what it stored.
		JLabel theoreticalLabel = new JLabel("THEORETICAL DATA ANALYSIS");
		theoreticalLabel.setBounds(235,345, 220, 25);
		p.add(theoreticalLabel); 
		
		JButton buttonCalculate = new JButton("Calculate");
		buttonCalculate.setBounds(230,385, 180, 25);
		p.add(buttonCalculate); 
		
		JButton buttonShowGraph = new JButton("Show Theoretical Plot");
		buttonShowGraph.setBounds(230,420, 180, 25);
		p.add(buttonShowGraph); 
		
		JButton buttonSaveData = new JButton("Save Theoretical Data");
		buttonSaveData.setBounds(230,455, 180, 25);
		p.add(buttonSaveData); 
		
		
		JLabel experimentalLabel = new JLabel("EXPERIMENTAL DATA ANALYSIS");
		experimentalLabel.setBounds(230,515, 220, 25);
		p.add(experimentalLabel); 
		
		// Upload fills angle and the *Com arrays; the two plot buttons below refuse to plot until
		// an upload has succeeded.
		JButton buttonUploadFile = new JButton("Upload Experimental Data");
		buttonUploadFile.setBounds(230,555, 180, 25);
		p.add(buttonUploadFile);  
		
		JButton buttonPlottedGraph = new JButton("Show Experimental Plot");
		buttonPlottedGraph.setBounds(230,590, 180, 25);
		p.add(buttonPlottedGraph); 
		
		JButton buttonoverPlottedGraph = new JButton("Overplot Theoretical Data");
		buttonoverPlottedGraph.setBounds(230,625, 180, 25);
		p.add(buttonoverPlottedGraph); 
		
		
		// Styled as a link, but the href is not followed; a click is handled by the mouse listener
		// at the end of main.
		JLabel label = new JLabel("<html><a href=\" Yatra1.pdf\">Help</a></html>");
		label.setBounds(400,10,25,25);
		
		// Normal starts selected. These buttons are not placed in p, so they appear only in the
		// plot window.
		rb1 = new JRadioButton("Normal", true);
	    rb2 = new JRadioButton("Logarithmic");
	    
	    p.add(label);
		
		// Grouping makes the two scale buttons mutually exclusive.
		ButtonGroup group = new ButtonGroup();
	    
	      group.add(rb1);
	      group.add(rb2);
	      // Normal scale: clears the log flags for whichever mode is active, with all three
	      // branches doing the same, then rebuilds the plot window so paintComponent redraws with
	      // linear axes.
	      rb1.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
			   if(boolTheory) {
				   boollogCompare = false; 
				   boollogTheory = false;
				   boollogOverPlot = false;
			   } else if(boolCompare) {
				   boollogCompare = false; 
				   boollogTheory = false;
				   boollogOverPlot = false;
			   } else if(boolOverPlot){
				   boollogCompare = false; 
				   boollogTheory = false;
				   boollogOverPlot = false;
			   }
			
				  // A new window is built every time and the old one is disposed. rb1 and rb2
				  // move into the new panel because a component can have just one parent.
				  if(frame == null) {
					  frame = new JFrame("TUSCAT: Plotting Window"); 
					  JPanel panel = new JPanel();
					  panel.add(rb1);
					  panel.add(rb2);
					  frame.add(panel);
					  frame.pack();
					  // Unlike the plot buttons, this adds the plot panel without a JScrollPane
					  // and sizes the window 1240x720. pack() ran before the plot panel was added,
					  // and setSize overrides the size it chose.
					  frame.add(new TestNewGUI());
					  frame.setSize(1240, 720);
					  frame.setVisible(true);
				  }else {
					  // The old window is disposed before its reference is replaced, so only one
					  // plot window stays open.
					  frame.dispose();
					    frame = new JFrame("TUSCAT: Plotting Window"); 
					    JPanel panel = new JPanel();
						  panel.add(rb1);
						  panel.add(rb2);
						  frame.add(panel);
					    frame.pack();
					    frame.add(new TestNewGUI());
						frame.setSize(1240, 720);
						frame.setVisible(true);
					
				}
				
				   
				}});
	      // Log scale applies only to the plot mode currently active (theoretical, experimental or
	      // overplot). The other log flags are cleared.
	      rb2.addActionListener(new ActionListener(){
				// Sets the log flag matching the active mode and rebuilds the window. If no mode
				// flag is set, no log flag changes, but the window is still rebuilt.
				public void actionPerformed(ActionEvent ae){
			   if(boolTheory) {
				   boollogCompare = false; 
				   boollogTheory = true;
				   boollogOverPlot = false;
			   } else if(boolCompare) {
				   boollogCompare = true; 
				   boollogTheory = false;
				   boollogOverPlot = false;
			   } else if(boolOverPlot){
				   boollogCompare = false; 
				   boollogTheory = false;
				   boollogOverPlot = true;
			   }
			
				  if(frame == null) {
					  frame = new JFrame("TUSCAT: Plotting Window"); 
					  JPanel panel = new JPanel();
					  panel.add(rb1);
					  panel.add(rb2);
					  frame.add(panel);
					  frame.pack();
					  frame.add(new TestNewGUI());
					  frame.setSize(1240, 720);
					  frame.setVisible(true);
				  }else {
					  frame.dispose();
					    frame = new JFrame("TUSCAT: Plotting Window"); 
					    JPanel panel = new JPanel();
						  panel.add(rb1);
						  panel.add(rb2);
						  frame.add(panel);
					    frame.pack();
					    frame.add(new TestNewGUI());
						frame.setSize(1240, 720);
						frame.setVisible(true);
					
				}
				
				   
				}});
	    
		// Sphere hides the ratio and accuracy fields and clears boolSize. Cylinder and Spheroid
		// show them, retitle the results as coefficients and set np.
		comboShapleList.addActionListener (new ActionListener () {
			
		    public void actionPerformed(ActionEvent e) {
		    	 JComboBox cb = (JComboBox)e.getSource();
	         String newSelection = (String)cb.getSelectedItem();
	         if(newSelection != "Cylinder" && newSelection != "Spheroid") {
	        	 a_bOrC_LLabel.setVisible(false);
	        	 a_bOrC_LTextBox.setVisible(false);
	        	 accuracyTextBox.setVisible(false);
	        	 accuracyLabel.setVisible(false);
	        	 // Both branches place these at the same positions; the two title labels end up
	        	 // slightly left of where main first put them.
	        	 waveLengthLabel.setBounds(35, 25, 150, 25);
	           	  waveLengthText.setBounds(35, 50, 150, 25);
	           		
	           		refractiveIndexLabel.setBounds(35, 85, 150, 25);
	           		rrefractiveIndexLabel.setBounds(35, 110, 150, 25);
	           		rrefractiveIndexTextBox.setBounds(35, 135, 150, 25);
	           		irefractiveIndexLabel.setBounds(35, 160, 150, 25);
	           		irefractiveIndexTextBox.setBounds(35, 185, 150, 25);
	           		
	           		radiusParameterLabel.setBounds(35, 460, 150, 25);
	        		radiusTextBox.setBounds(35, 485, 150, 25);
	        		lowestPartRadiusLabel.setBounds(35, 460, 150, 25);
	        		lowestPartRadiusText.setBounds(35, 485, 150, 25);
	        		highestPartRadiusLabel.setBounds(35, 510, 150, 25);
	        		highestPartRadiusText.setBounds(35, 535, 150, 25);
	        		sigmaLabel.setBounds(35, 560, 150, 25);
	        		sigmaText.setBounds(35, 585, 150, 25);
	        		modalradiusLabel.setBounds(35, 610, 150, 25);
	        		modalradiusText.setBounds(35, 635, 150, 25);
	        		extinctionCoefficent.setText("Extinction Efficiency");
	        		scattereingCoefficent.setText("Scattering Efficiency");
	        		absorptionCoefficent.setText("Absorption Efficiency");
	        		boolSize = false;
	         } else {
	        	 a_bOrC_LLabel.setVisible(true);
	        	 a_bOrC_LTextBox.setVisible(true);
	        	 accuracyTextBox.setVisible(true);
	        	 accuracyLabel.setVisible(true);
	        	 waveLengthLabel.setBounds(35, 25, 150, 25);
		           
	           	  waveLengthText.setBounds(35, 50, 150, 25);
	           		
	           		refractiveIndexLabel.setBounds(35, 85, 150, 25);
	           		rrefractiveIndexLabel.setBounds(35, 110, 150, 25);
	           		rrefractiveIndexTextBox.setBounds(35, 135, 150, 25);
	           		irefractiveIndexLabel.setBounds(35, 160, 150, 25);
	           		irefractiveIndexTextBox.setBounds(35, 185, 150, 25);
	           		
	           		radiusParameterLabel.setBounds(35, 460, 150, 25);
	        		radiusTextBox.setBounds(35, 485, 150, 25);
	        		lowestPartRadiusLabel.setBounds(35, 460, 150, 25);
	        		lowestPartRadiusText.setBounds(35, 485, 150, 25);
	        		highestPartRadiusLabel.setBounds(35, 510, 150, 25);
	        		highestPartRadiusText.setBounds(35, 535, 150, 25);
	        		sigmaLabel.setBounds(35, 560, 150, 25);
	        		sigmaText.setBounds(35, 585, 150, 25);
	        		modalradiusLabel.setBounds(35, 610, 150, 25);
	        		modalradiusText.setBounds(35, 635, 150, 25);
	        		
	        		extinctionCoefficent.setText("Extinction Coefficient");
	        		scattereingCoefficent.setText("Scattering Coefficient");
	        		absorptionCoefficent.setText("Absorption Coefficient");
	        		
	        		// Cylinder gives np = -2 and Spheroid np = -1; only the tmdnew.nonsp calls
	        		// read the value.
	        		if(newSelection == "Cylinder") {
	        			np = -2;
	        		} else {
	        			np = -1;	
	        		}
	        		boolSize = true;
	         }
	        }
		});
		    
		// Shows the single radius field for Monodisperse, or the range, width and modal-radius
		// fields for the other entries, and records the choice in the four distribution flags.
		combosizeDisList.addActionListener (new ActionListener () {
			    public void actionPerformed(ActionEvent e) {
			    	 JComboBox cb = (JComboBox)e.getSource();
		         String newSelection = (String)cb.getSelectedItem();
		         if(newSelection != null && newSelection.equalsIgnoreCase("Monodisperse")) {
		        	 radiusParameterLabel.setVisible(true);
		        	 radiusTextBox.setVisible(true);
		        	 lowestPartRadiusLabel.setVisible(false);
		        	 lowestPartRadiusText.setVisible(false);
		        	 highestPartRadiusLabel.setVisible(false);
		        	 highestPartRadiusText.setVisible(false);
		        	 highestPartRadiusLabel.setVisible(false);
		        	 highestPartRadiusText.setVisible(false);
		        	 sigmaLabel.setVisible(false);
		        	 sigmaText.setVisible(false);
		        	 modalradiusLabel.setVisible(false);
		        	 modalradiusText.setVisible(false);
		        	 boolMonoSphere = true;
		        	 boolNormal = false;
		 			 boolGama = false;
		 			 boolLogNormal = false;
		         } else if(newSelection != null && newSelection.equalsIgnoreCase("Gamma")) {
		        	   radiusParameterLabel.setVisible(false);
		        	 radiusTextBox.setVisible(false);
		        	 lowestPartRadiusLabel.setVisible(true);
		        	 lowestPartRadiusText.setVisible(true);
		        	 highestPartRadiusLabel.setVisible(true);
		        	 highestPartRadiusText.setVisible(true);
		        	 highestPartRadiusLabel.setVisible(true);
		        	 highestPartRadiusText.setVisible(true);
		        	 sigmaLabel.setVisible(true);
		        	 // Gamma reuses the sigma field under the label Alfa; extra hands the same
		        	 // number to dstn as both alfa and sigma.
		        	 sigmaLabel.setText("Alfa");
		        	 sigmaText.setVisible(true);
		        	 modalradiusLabel.setVisible(true);
		        	 modalradiusText.setVisible(true);
		        	 boolMonoSphere = false;
		        	 boolNormal = false;
		 			 boolGama = true;
		 			 boolLogNormal = false;
		         } else if(newSelection != null && newSelection.equalsIgnoreCase("Normal")) {
		        	 radiusParameterLabel.setVisible(false);
		        	 radiusTextBox.setVisible(false);
		        	 lowestPartRadiusLabel.setVisible(true);
		        	 lowestPartRadiusText.setVisible(true);
		        	 highestPartRadiusLabel.setVisible(true);
		        	 highestPartRadiusText.setVisible(true);
		        	 highestPartRadiusLabel.setVisible(true);
		        	 highestPartRadiusText.setVisible(true);
		        	 sigmaLabel.setVisible(true);
		        	 sigmaLabel.setText("Sigma");
		        	 sigmaText.setVisible(true);
		        	 modalradiusLabel.setVisible(true);
		        	 modalradiusText.setVisible(true);
		        	 boolMonoSphere = false;
		        	 boolNormal = true;
		 			 boolGama = false;
		 			 boolLogNormal = false;
		         } else if(newSelection != null && newSelection.equalsIgnoreCase("Lognormal")) {
		        	 radiusParameterLabel.setVisible(false);
		        	 radiusTextBox.setVisible(false);
		        	 lowestPartRadiusLabel.setVisible(true);
		        	 lowestPartRadiusText.setVisible(true);
		        	 highestPartRadiusLabel.setVisible(true);
		        	 highestPartRadiusText.setVisible(true);
		        	 highestPartRadiusLabel.setVisible(true);
		        	 highestPartRadiusText.setVisible(true);
		        	 sigmaLabel.setVisible(true);
		        	 sigmaText.setVisible(true);
		        	 sigmaLabel.setText("Sigma");
		        	 modalradiusLabel.setVisible(true);
		        	 modalradiusText.setVisible(true);
		        	 boolMonoSphere = false;
		        	 boolNormal = false;
		 			 boolGama = false;
		 			 boolLogNormal = true;
		         }
			    }
		});
		    
		    
		 // Closing the input window ends the program, which also closes any open plot window.
		 WindowListener wndCloser = new WindowAdapter() {
			    public void windowClosing(WindowEvent e) {
			      System.exit(0);
			    }
			  };
			  f.addWindowListener(wndCloser);
			  f.add(p);
			  f.show();
			  // Calculate: switches to theory mode and checks for empty inputs. It then runs the
			  // path chosen by the distribution flags and boolSize and shows the results.
			  buttonCalculate.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						boolCompare = false;
						boolTheory = true;
						boolOverPlot = false;
						boollogCompare = false; 
						boollogTheory = false;
						boollogOverPlot = false;
						// Radius bounds; they stay 0.0 on the plain sphere single-size path, which
						// does not use them.
						double radlk = 0.0,radhk = 0.0;
						// Zeroes the previous curves before validation, so rejected input leaves
						// zeros in ss* rather than the old results. After a tmdnew run these names
						// refer to tmdnew's arrays, so this zeroes those arrays too.
						for(int i = 0; i< ss11.length;i++) {
							ss11[i] = 0.0;
							ss12[i] = 0.0;
							ss33[i] = 0.0;
							ss34[i] = 0.0;
						}
						// Only emptiness is checked. Text that is not a number passes, and
						// Double.parseDouble then throws NumberFormatException, which ends the
						// handler with the earlier fields already changed.
						if(rrefractiveIndexTextBox != null && (rrefractiveIndexTextBox.getText() == null || rrefractiveIndexTextBox.getText().trim().equalsIgnoreCase("") )) {
							JOptionPane.showMessageDialog(null,"Please Enter The Real Part of Reflective Index(Particles)");
							return;
						}
						if(irefractiveIndexTextBox != null && (irefractiveIndexTextBox.getText() == null || irefractiveIndexTextBox.getText().trim().equalsIgnoreCase("") )) {
							JOptionPane.showMessageDialog(null,"Please Enter The Imaginary Part of Reflective Index(Particles)");
							return;
						}
						if(waveLengthText != null && (waveLengthText.getText() == null || waveLengthText.getText().trim().equalsIgnoreCase("") )) {
							JOptionPane.showMessageDialog(null,"Please Enter The Value for  Wave LengthField");
							return;
						}
							
							String strrefre = rrefractiveIndexTextBox.getText();
							refre = Double.parseDouble(strrefre);
							String strrefim = irefractiveIndexTextBox.getText();
							refim = Double.parseDouble(strrefim);
							// Medium index fixed at 1, so the size parameter below is
							// 2*pi*r/lambda.
							double real = 1.0;
							refmed = new Complex(real,0.0);
							refrelk = new Complex(refre, refim);
							 // ntotk = 1 normalizes the distribution to one particle in total.
							 // stepk is extra's radius increment, in the unit of the entered
							 // radii.
							 int ntotk = 1;
								double stepk = 0.05;
							    String strxk1 = waveLengthText.getText();
							    double lam = Double.parseDouble(strxk1);	
						if (boolMonoSphere) {  
									
									// Example: radius 0.5 and wavelength 0.6328 give xk =
									// 2*3.14159265*0.5/0.6328, about 4.96.
									String strxk2 = radiusTextBox.getText();
									// size parameter 2*pi*r/lambda
									xk = 2.0 * PI * Double.parseDouble(strxk2) * real / Double.parseDouble(strxk1);
									// Sphere: a single bhmie run through main_Function, which also
									// fills ss*. Non-sphere: tmdnew.nonsp with a radius range
									// tightly around the entered radius.
									if(!boolSize) {
										main_Function();
										
									} else {
										
										if(a_bOrC_LTextBox != null && (a_bOrC_LTextBox.getText() == null || a_bOrC_LTextBox.getText().trim().equalsIgnoreCase("") )) {
											JOptionPane.showMessageDialog(null,"Please Enter The Value for A/B Or C/L Field");
											return;
										}
										if(accuracyTextBox != null && (accuracyTextBox.getText() == null || accuracyTextBox.getText().trim().equalsIgnoreCase("") )) {
											JOptionPane.showMessageDialog(null,"Please Enter The Value for Accuracy Field");
											return;
										}
										
										double axi = Double.parseDouble(strxk2);
										String streps  = a_bOrC_LTextBox.getText();
										
										double eps = Double.parseDouble(streps);
										String strddelt  = accuracyTextBox.getText();
										double ddelt = Double.parseDouble(strddelt);
										// Bounds of relative width 1e-7 either side of axi, so the
										// range passed on holds essentially one size.
										radlk = 0.9999999 * axi;
										 radhk = 1.0000001 * axi;
										// The results come back through tmdnew's static fields,
										// read below.
										tmdnew.nonsp(refre,refim,1,axi,radlk,radhk,7.0,eps,ddelt,-1,np,lam);
											// Plain reference assignment: ss11 and the others now
											// name the same arrays as tmdnew's fields rather than
											// copies.
											ss11 = tmdnew.ss11;
											ss12 = tmdnew.ss12;
											ss33 = tmdnew.ss33;
											ss34 = tmdnew.ss34;
											// cextin, csca and cabsin fill the labels that the
											// shape listener has retitled Coefficient.
											qexttxt = tmdnew.cextin;
											qscatxt = tmdnew.csca;
										 	qabstxt = tmdnew.cabsin;
										 	albedotxt = tmdnew.walb;
										 	gtxt = tmdnew.asymm;
									  }
									 
								} else if(boolGama) {
									if(lowestPartRadiusText != null && (lowestPartRadiusText.getText() == null || lowestPartRadiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Lowest Partical Radius Field");
										return;
									}
									if(highestPartRadiusText != null && (highestPartRadiusText.getText() == null || highestPartRadiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Highest Partical Radius Field");
										return;
									}
									if(modalradiusText != null && (modalradiusText.getText() == null || modalradiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Modal Radius Field");
										return;
									}
									if(sigmaText != null && (sigmaText.getText() == null || sigmaText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Sigma Field");
										return;
									}
									String strradlk = lowestPartRadiusText.getText();
									radlk = Double.parseDouble(strradlk);
									String strradhk = highestPartRadiusText.getText();
									radhk = Double.parseDouble(strradhk);
									// wavel is set here because extra reads it from the static
									// field.
									wavel = Double.parseDouble(strxk1);
									String strxk2 = modalradiusText.getText();
									String stralfa = sigmaText.getText();
									double rck = Double.parseDouble(strxk2);
									double alfak = Double.parseDouble(stralfa);
									 if(!boolSize) {
								    

									// dstnk = 1 selects the gamma branch of dstn.
									extra(stepk, radlk, radhk, ntotk, rck, alfak, 1);
									 } else {
										 
										 if(a_bOrC_LTextBox != null && (a_bOrC_LTextBox.getText() == null || a_bOrC_LTextBox.getText().trim().equalsIgnoreCase("") )) {
												JOptionPane.showMessageDialog(null,"Please Enter The Value for A/B Or C/L Field");
												return;
											}
											if(accuracyTextBox != null && (accuracyTextBox.getText() == null || accuracyTextBox.getText().trim().equalsIgnoreCase("") )) {
												JOptionPane.showMessageDialog(null,"Please Enter The Value for Accuracy Field");
												return;
											}
											
											 String streps  = a_bOrC_LTextBox.getText();
											 double eps = Double.parseDouble(streps);
											 String strddelt  = accuracyTextBox.getText();
											 double ddelt = Double.parseDouble(strddelt);
											 // Same tmdnew call form as the single-size case, but
											 // with the entered range, modal radius and Alfa. The
											 // first integer is 1 here and 2 and 3 in the branches
											 // below, matching dstnk in extra.
											 tmdnew.nonsp(refre,refim,1,rck,radlk,radhk,alfak,eps,ddelt,5,np,wavel);
											ss11 = tmdnew.ss11;
											ss12 = tmdnew.ss12;
											ss33 = tmdnew.ss33;
											ss34 = tmdnew.ss34;
											qexttxt = tmdnew.cextin;
											qscatxt = tmdnew.csca;
										 	qabstxt = tmdnew.cabsin;
										 	albedotxt = tmdnew.walb;
										 	gtxt = tmdnew.asymm;
									  }
								} else if(boolNormal) {
									if(lowestPartRadiusText != null && (lowestPartRadiusText.getText() == null || lowestPartRadiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Lowest Partical Radius Field");
										return;
									}
									if(highestPartRadiusText != null && (highestPartRadiusText.getText() == null || highestPartRadiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Highest Partical Radius Field");
										return;
									}
									if(modalradiusText != null && (modalradiusText.getText() == null || modalradiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Modal Radius Field");
										return;
									}
									if(sigmaText != null && (sigmaText.getText() == null || sigmaText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Sigma Field");
										return;
									}
									String strradlk = lowestPartRadiusText.getText();
									radlk = Double.parseDouble(strradlk);
									String strradhk = highestPartRadiusText.getText();
									radhk = Double.parseDouble(strradhk);
									wavel = Double.parseDouble(strxk1);
									String strxk2 = modalradiusText.getText();
									String stralfa = sigmaText.getText();
									double rck = Double.parseDouble(strxk2);
									double alfak = Double.parseDouble(stralfa);
									 if(!boolSize) {
								    

									// dstnk = 2 selects the normal branch of dstn.
									extra(stepk, radlk, radhk, ntotk, rck, alfak, 2);
									 } else {
										 
										 if(a_bOrC_LTextBox != null && (a_bOrC_LTextBox.getText() == null || a_bOrC_LTextBox.getText().trim().equalsIgnoreCase("") )) {
												JOptionPane.showMessageDialog(null,"Please Enter The Value for A/B Or C/L Field");
												return;
											}
											if(accuracyTextBox != null && (accuracyTextBox.getText() == null || accuracyTextBox.getText().trim().equalsIgnoreCase("") )) {
												JOptionPane.showMessageDialog(null,"Please Enter The Value for Accuracy Field");
												return;
											}
											
											 String streps  = a_bOrC_LTextBox.getText();
											 double eps = Double.parseDouble(streps);
											 String strddelt  = accuracyTextBox.getText();
											 double ddelt = Double.parseDouble(strddelt);
											 tmdnew.nonsp(refre,refim,2,rck,radlk,radhk,alfak,eps,ddelt,5,np,wavel);
											ss11 = tmdnew.ss11;
											ss12 = tmdnew.ss12;
											ss33 = tmdnew.ss33;
											ss34 = tmdnew.ss34;
											qexttxt = tmdnew.cextin;
											qscatxt = tmdnew.csca;
										 	qabstxt = tmdnew.cabsin;
										 	albedotxt = tmdnew.walb;
										 	gtxt = tmdnew.asymm;
									  }
								} else if(boolLogNormal) {
									if(lowestPartRadiusText != null && (lowestPartRadiusText.getText() == null || lowestPartRadiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Lowest Partical Radius Field");
										return;
									}
									if(highestPartRadiusText != null && (highestPartRadiusText.getText() == null || highestPartRadiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Highest Partical Radius Field");
										return;
									}
									if(modalradiusText != null && (modalradiusText.getText() == null || modalradiusText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Modal Radius Field");
										return;
									}
									if(sigmaText != null && (sigmaText.getText() == null || sigmaText.getText().trim().equalsIgnoreCase("") )) {
										JOptionPane.showMessageDialog(null,"Please Enter The Value for Sigma Field");
										return;
									}
									String strradlk = lowestPartRadiusText.getText();
									radlk = Double.parseDouble(strradlk);
									String strradhk = highestPartRadiusText.getText();
									radhk = Double.parseDouble(strradhk);
									 wavel = Double.parseDouble(strxk1);
									String strxk2 = modalradiusText.getText();
									String stralfa = sigmaText.getText();
									double rck = Double.parseDouble(strxk2);
									double alfak = Double.parseDouble(stralfa);
										if(!boolSize) {
									    

									// dstnk = 3 falls to the lognormal branch of dstn. The lowest
									// radius must then be above zero, because dstn takes
									// log(rad/rg) and divides by rad.
									extra(stepk, radlk, radhk, ntotk, rck, alfak, 3);
									} else {
											 
										if(a_bOrC_LTextBox != null && (a_bOrC_LTextBox.getText() == null || a_bOrC_LTextBox.getText().trim().equalsIgnoreCase("") )) {
											JOptionPane.showMessageDialog(null,"Please Enter The Value for A/B Or C/L Field");
											return;
										}
										if(accuracyTextBox != null && (accuracyTextBox.getText() == null || accuracyTextBox.getText().trim().equalsIgnoreCase("") )) {
											JOptionPane.showMessageDialog(null,"Please Enter The Value for Accuracy Field");
											return;
										}
										
										 String streps  = a_bOrC_LTextBox.getText();
										 double eps = Double.parseDouble(streps);
										 String strddelt  = accuracyTextBox.getText();
										 double ddelt = Double.parseDouble(strddelt);
											tmdnew.nonsp(refre,refim,3,rck,radlk,radhk,alfak,eps,ddelt,5,np,wavel);
											ss11 = tmdnew.ss11;
											ss12 = tmdnew.ss12;
											ss33 = tmdnew.ss33;
											ss34 = tmdnew.ss34;
											qexttxt = tmdnew.cextin;
											qscatxt = tmdnew.csca;
										 	qabstxt = tmdnew.cabsin;
										 	albedotxt = tmdnew.walb;
										 	gtxt = tmdnew.asymm;
									  }
									}
								// A zero extinction value leaves boolCalculation as it was; once
								// true, it stays true.
								if(qexttxt != 0.0) {
									boolCalculation = true;
								}
							// Raw Double.toString output, so values show full precision or E
							// notation.
							extinctionCoefficentValue.setText(Double.toString(qexttxt));
							scattereingCoefficentValue.setText(Double.toString(qscatxt));
							absorptionCoefficentValue.setText(Double.toString(qabstxt));
							singleScatteringValue.setText(Double.toString(albedotxt));
							assymmetricLabeltValue.setText(Double.toString(gtxt));
						}
					});
			// Upload: reads a comma-separated file with angle, S11, S12, S33 and S34 on each line
			// into angle and the *Com arrays, indexed by line number.
			buttonUploadFile.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						 File selectedFile = null;
						JFileChooser fileChooser = new JFileChooser(); 
						// Cancelling returns before any flag or array changes.
						int returnValue = fileChooser.showOpenDialog( null );
						if( returnValue == JFileChooser.APPROVE_OPTION ) {
						  selectedFile = fileChooser.getSelectedFile();
						} else {
							return;
						}
						// Switches to comparison mode.
						boolCompare = true;
						boolTheory = false;
						// Clears the angle and comparison arrays, whose length matches ss11 (181).
						for(int i = 0; i< ss11.length;i++) {
							angle[i] = 0.0;
							ss11Com[i] = 0.0;
							ss12Com[i] = 0.0;
							ss33Com[i] = 0.0;
							ss34Com[i] = 0.0;
						}
						// try-with-resources closes the file stream even when reading fails; the
						// in.close below runs only on success.
						try (FileInputStream fstream = new FileInputStream(selectedFile.getAbsolutePath())) {
							DataInputStream in = new DataInputStream(fstream);
							BufferedReader br = new BufferedReader(new InputStreamReader(in));
							// Row index into angle and the *Com arrays; it advances once per line
							// read.
							int count = 0;
							String strLine;
							//Read File Line By Line
							while ((strLine = br.readLine()) != null)   {
								if(strLine != null) {
								try
								{
									// Only the first five tokens are stored, and any further ones
									// are counted and ignored. StringTokenizer skips empty fields
									// between commas, which shifts the later columns left.
									StringTokenizer st = new StringTokenizer(strLine,",");
									int countIn = 0;
									while (st.hasMoreElements()) {
									  String token = st.nextToken();
									  countIn++;
									  if(countIn == 1) {
										  double valueDouble = Double.parseDouble(token.trim());
										  angle[count] = valueDouble;
									  }
									  if(countIn == 2) {
										  double valueDouble = Double.parseDouble(token.trim());
											ss11Com[count]= valueDouble;
									   }
									  if(countIn == 3) {
										  double valueDouble = Double.parseDouble(token.trim());
										  ss12Com[count] = valueDouble; 
									   }
									  if(countIn == 4) {
										  double valueDouble = Double.parseDouble(token.trim());
											ss33Com[count]= valueDouble;
									   }
									  if(countIn == 5) {
										  double valueDouble = Double.parseDouble(token.trim());
											ss34Com[count]= valueDouble;
									   }
									}
									// Reached only when every token on this line parsed, so one
									// good line is enough to enable the two plot buttons.
									boolDataUpload = true;
								}
								catch (NumberFormatException exception)
								{
									// A bad token is printed and the rest of the line is
									// abandoned; tokens before it on the same line are already
									// stored.
									exception.printStackTrace();
									
								}
							// count also advances for bad lines, so a header line leaves row 0 as
							// zeros and the data start at row 1, while the plotter takes angle[0]
							// as the first angle.
							count++;
								}
							}
							//Close the input stream
							in.close();
						} catch (Exception e) {
							System.err.println("Error: " + e.getMessage());
						}
					}
			});
			// Theory plot: resets to linear scale in both flags and radio buttons and opens a new
			// scrollable plot window. It does not check boolCalculation, so before any Calculate
			// it plots whatever ss* hold.
			buttonShowGraph.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
					boolCompare = false;
					boolTheory = true;
					boolOverPlot = false;   
					boollogCompare = false; 
					boollogTheory = false;
					boollogOverPlot = false;
					if(frame == null) {
						  frame = new JFrame("TUSCAT: Plotting Window"); 
						  JPanel panel = new JPanel();
						  // setSelected does not fire the radio buttons' action listeners, so this
						  // does not trigger a second window rebuild.
						  rb1.setSelected(true);
						  rb2.setSelected(false);
						  panel.add(rb1);
						  panel.add(rb2);
						  frame.add(panel);
						  frame.pack();
						  // Inside a JScrollPane the panel's preferred 1240x720 size is taller
						  // than the 700-px window, so the bottom of the plots can be scrolled
						  // into view.
						  frame.add(new JScrollPane(new TestNewGUI()));
						  frame.setSize(1240, 700);
						  frame.setVisible(true);
					  }else {
						  frame.dispose();
						    frame = new JFrame("TUSCAT: Plotting Window"); 
						    JPanel panel = new JPanel();
						    rb1.setSelected(true);
						    rb2.setSelected(false);
						    panel.add(rb1);
							 panel.add(rb2);
							 frame.add(panel);
						    frame.pack();
						    frame.add(new JScrollPane(new TestNewGUI()));
							frame.setSize(1240, 700);
							frame.setVisible(true);
						 
					} 
					  
				}});
			// Requires an upload. Like the other handlers it replaces the plot window with a new one.
			buttonPlottedGraph.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						// boolDataUpload is the only precondition; boolTheory is cleared, so only
						// the blue experimental layer is drawn.
						if(boolDataUpload) { 
							boolCompare = true;
							boolTheory = false;
							 boolOverPlot = false;  
							 boollogCompare = false; 
							 boollogTheory = false;
							 boollogOverPlot = false;
				  	if(frame == null) {
				  		 frame = new JFrame("TUSCAT: Plotting Window"); 
				  		 JPanel panel = new JPanel();
						   rb1.setSelected(true);
							  rb2.setSelected(false);
							  panel.add(rb1);
							  panel.add(rb2);
							  frame.add(panel);
				  		 frame.pack();
				  		 frame.add(new JScrollPane(new TestNewGUI()));
				  		 frame.setSize(1240, 700);
				  		 frame.setVisible(true);
				  	} else {
						   frame.dispose();
						   frame = new JFrame("TUSCAT: Plotting Window"); 
						   JPanel panel = new JPanel();
						   rb1.setSelected(true);
						   rb2.setSelected(false);
						   panel.add(rb1);
						   panel.add(rb2);
						   frame.add(panel);
						    frame.pack();
						    frame.add(new JScrollPane(new TestNewGUI()));
							frame.setSize(1240, 700);
							frame.setVisible(true);
					}  
						} else {
							JOptionPane.showMessageDialog(null,"Please Upload File"); 
						}
					
			}});
			// Overplot: draws theory and uploaded data together with a shared S11 scale; it needs
			// a successful upload but not a prior Calculate.
			buttonoverPlottedGraph.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						if(boolDataUpload) {
							boolCompare = false;
							boolTheory = false;
							boolOverPlot = true; 
							boollogCompare = false; 
							boollogTheory = false;
							boollogOverPlot = false;
				  	if(frame == null) {
				  		 frame = new JFrame("TUSCAT: Plotting Window"); 
				  		 JPanel panel = new JPanel();
						   rb1.setSelected(true);
							  rb2.setSelected(false);
							  panel.add(rb1);
							  panel.add(rb2);
							  frame.add(panel);
				  		 frame.pack();
				  		 frame.add(new JScrollPane(new TestNewGUI()));
				  		 frame.setSize(1240, 700);
				  		 frame.setVisible(true);
				  	} else {
						   frame.dispose();
						   frame = new JFrame("TUSCAT: Plotting Window"); 
						   JPanel panel = new JPanel();
						   rb1.setSelected(true);
						   rb2.setSelected(false);
						   panel.add(rb1);
						   panel.add(rb2);
						   frame.add(panel);
						    frame.pack();
						    frame.add(new JScrollPane(new TestNewGUI()));
							frame.setSize(1240, 700);
							frame.setVisible(true);
					}  
					  } else {
						  JOptionPane.showMessageDialog(null,"Please Upload File"); 
					  }
					
				}});
			// Save: writes the current ss* arrays as comma-separated rows, one per index.
			buttonSaveData.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent ae){
						// boolCalculation stays true after the first Calculate with a nonzero
						// extinction, so this checks that one such run happened at some point.
						if(boolCalculation) {
							File selectedFile = null;
							  JFileChooser fileChooser = new JFileChooser();
							   int returnValue = fileChooser.showSaveDialog(null);
							   if( returnValue == JFileChooser.APPROVE_OPTION ) {
								  selectedFile = fileChooser.getSelectedFile();
								  BufferedWriter out;
								try {
									// FileWriter replaces any existing file at the chosen path.
									out = new BufferedWriter(new FileWriter(selectedFile.getAbsolutePath()));
									if (out != null) {
										   // Writes ss11.length rows, 181 on the sphere paths:
										   // index, S11 ratio, -S12/S11, S33/S11 and S34/S11. On
										   // those paths the index equals the angle in degrees.
										   for(int i = 0; i< ss11.length;i++) {
											   out.write(Integer.toString(i)); 
											   out.write(",");  
											   out.write(Double.toString(ss11[i]));
											   out.write(",");  
											   out.write(Double.toString(ss12[i])); 
											   out.write(",");
											   out.write(Double.toString(ss33[i]));
											   out.write(","); 
											   out.write(Double.toString(ss34[i])); 
											   out.newLine();
										   }
										   out.flush();
										   out.close();
									}  else {
										JOptionPane.showMessageDialog(null,"Unable To Create FiLE"); 
										return;
									}
								} catch (IOException ioe) { 
									JOptionPane.showMessageDialog(null,"Unable To Create FiLE"); 
									return;
								}
								   
							   }
						} else  {
							JOptionPane.showMessageDialog(null,"Please Calculate first"); 
						}
					  
			}});
			// Shows a hand cursor on hover. A click starts an external executable at a fixed path
			// with help.pdf as its argument, and any failure is only printed to the console.
			label.addMouseListener(new MouseAdapter(){
				public void mouseEntered(MouseEvent me){
					 label.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				public void mouseExited(MouseEvent me){
					label.setCursor(Cursor.getDefaultCursor()); 
				}
				// Both catch blocks only print, so the user sees nothing if the program cannot be
				// started.
				public void mouseClicked(MouseEvent me ){
					try{
					      Runtime runtime = Runtime.getRuntime();
					    
				       	try {
					        runtime.exec("D:/Program Files/Adobe/Reader 8.0/Reader/AcroRd32.exe help.pdf");

					    } catch (Exception ex) {
					        ex.printStackTrace();
					        System.out.println(ex.getMessage());
					    }
					    }
					    
					    catch(Exception e) {
							System.out.println(e);
					     }
		    
				}});
	}
	/**
	 * Draws four 540x250 panels: S11 (top left), -S12/S11 (top right), S34/S11 (bottom left) and
	 * S33/S11 (bottom right). Red is theory and blue is uploaded data, chosen by boolTheory,
	 * boolCompare and boolOverPlot.
	 */
	@Override
    protected void paintComponent(Graphics g) {
        // Clears the panel first, because every call redraws the whole plot area from scratch.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
 
        // At most one decimal on the S11 axis labels; for example 2.345 prints as 2.3.
        DecimalFormat df = new DecimalFormat("0.#");
        // Theoretical S11 at index 30. It stays 0.0 unless the theory or overplot block assigns
        // it, and the zero checks further down test it.
        double ss1130 = 0.0;
        // Scaled copies of S11. paintComponent runs on every repaint, so scaling the statics in
        // place would compound with each call.
        double [] ss11Exp = new double[181];
        double [] ss11ComExp = new double[181];
        // Cross lines at y=350 and x=600 split the panel into four quadrants, each holding one
        // 540x250 plot box.
        g2.draw(new Line2D.Double(0, 350, 1240, 350));
        g2.draw(new Line2D.Double(600, 0, 600, 720));
        
        g.drawRect(50, 50, 540, 250);
        g.drawRect(650, 50, 540, 250);
        g.drawRect(650, 400, 540, 250);
        g.drawRect(50,400,540,250);
        g.setColor(Color.BLACK);
        //plotting scale
        int count = 0;
        // Angle axis: 540 px for 180 degrees, which is 3 px per degree, labelled "10" to "180"
        // every 30 px.
        for (int i = 30; i <=540; i+=30) {
            count++;
             g.drawString(String.valueOf(count*10),35+i,320); 
         }
        float doubleValue = 0.0f;
        g.drawString("0",47,320);
        
        // "0.0" foots the linear S11 axis. On the log scale that axis spans -max..max, and the log
        // branches below label it from -0.8max up.
        if(!(boolTheory && boollogTheory || boolCompare && boollogCompare || boolOverPlot && boollogOverPlot))
        g.drawString("0.0",25,305);
        g.drawString("Scattering Angle(degree)",260,340);
        g.drawString("Scattering Angle(degree)",850,690);
        g.drawString("Scattering Angle(degree)",850,340);
        g.drawString("Scattering Angle(degree)",260,690);
        
        g.drawString("S11 versus scattering angle",240,30);
        g.drawString("-S12/S11 versus scattering angle",830,30);

        g.drawString("S34/S11 versus scattering angle",240,380);
        g.drawString("S33/S11 versus scattering angle",835,380);

	    // Same angle labels for the top-right box, shifted 600 px right.
	    count = 0;
	    for (int i = 30; i <=540; i+=30) {
	        count++;
	         g.drawString(String.valueOf(count*10),635+i,320); 
	     }
	    
	    // Value labels for the boxes that span -1..1, every 25 px. This matches the
	    // 0.008-per-pixel plotting scale, since 0.2/0.008 = 25.
	    doubleValue = -1.0f;
        for (int i = 25; i <= 250; i+=25) {
            doubleValue += 0.20f;
            
            int y = (int)(doubleValue*10);
            float z = y/10.0f;
            if(z > 0.0) {
            	z = z+0.1f;
            }
             g.drawString(String.valueOf(z),625,305-i); 
         } 
	    
	    g.drawString("0",647,320);
	    
	    // -1.0 marks the bottom edge of the box at y=300.
	    g.drawString("-1.0",625,305);
	    
	    count = 0;
	    for (int i = 30; i <=540; i+=30) {
	        count++;
	         g.drawString(String.valueOf(count*10),635+i,670); 
	     }
	    // Same value labels for the bottom-right box, 350 px lower.
	    doubleValue = -1.0f;
	    for (int i = 25; i <= 250; i+=25) { 
            doubleValue += 0.2f; 
            int y = (int)(doubleValue*10);
            float z = y/10.0f;
            if(z > 0.0) { 
            	z = z+0.1f;
            }
             g.drawString(String.valueOf(z),625,655-i);  
         } 
	    g.drawString("0",647,670);
	    g.drawString("-1.0",625,655);
	    
	    count = 0;
	    for (int i = 30; i <=540; i+=30) {
	        count++;
	         g.drawString(String.valueOf(count*10),35+i,670); 
	     }
	    // Value labels for the bottom-left box, on its left side at x=25.
	    doubleValue = -1.0f;
	    for (int i = 25; i <= 250; i+=25) {
            doubleValue += 0.2f;
            
            int y = (int)(doubleValue*10);
            float z = y/10.0f;
            if(z > 0.0) {
            	z = z+0.1f;
            }
             g.drawString(String.valueOf(z),25,655-i);  
         }
	    g.drawString("0",47,670);
	    g.drawString("-1.0",25,655);
	    // work on copies so the stored results stay unscaled
	    for(int i = 0;i<181;i++) { 
	    	ss11Exp[i] = ss11[i];
	    	
	    }
	    for(int i = 0;i<181;i++) { 
	    	ss11ComExp[i] = ss11Com[i];
	    	
	    }
	    // Largest theoretical S11 after scaling. The compare block reads it too, where it is still
	    // 0.0 unless the theory block ran in this same paint.
	    double maxThValue = 0.0;
	    if(boolTheory) {
	    g.setColor(Color.RED);
	    // Theoretical S11 is divided by its value at index 30 (30 degrees on the 1-degree grid).
	    // If that value is zero, every point becomes infinite or NaN.
	    ss1130 = ss11[30];
	    // Log scale: takes log10 of S11 relative to 30 degrees, then divides by the largest
	    // magnitude so every point lies in -1..1. Example: relative values from 0.01 to 100 give
	    // logs -2..2, maxThValue 2, and normalized values -1..1.
	    if(boollogTheory) {
	    	for(int i = 0;i<181;i++) { 
	    		ss11Exp[i] = ss11Exp[i]/ss1130; 
	    
	    		ss11Exp[i] = Math.log10(ss11Exp[i]);
	    	
	    	   if(maxThValue < Math.abs(ss11Exp[i]))
	    		   maxThValue = Math.abs(ss11Exp[i]);
	    	}
	    	// Labels (k/5-1)*max for k = 1..10, that is -0.8*max at 25 px up through +max at the
	    	// top, 250 px up.
	    	doubleValue = 0.0f;
			g.setColor(Color.BLACK);
			for (int i = 25; i <= 250; i+=25) {
	            doubleValue += 1.0f;
	             g.drawString(df.format((doubleValue/5.0f-1.0f)*(maxThValue)),25,305-i);  
	         } 
	    	g.setColor(Color.RED);
	    	for(int i = 0;i<181;i++) { 
	    		ss11Exp[i] = ss11Exp[i]/maxThValue; 
	    
	    	}
			for(int i = 0;i<180;i++) { 
		    // Maps -1..1 onto 0..250 px with yy = floor((1+v)/0.008). Example: v = 0 gives 125,
		    // drawn at y = 175, the middle of the box.
		    int yy = (int) Math.floor((1.0+ss11Exp[i])/0.008);
			int yy1 = (int) Math.floor((1.0+ss11Exp[i+1])/0.008);
		    // Point i is drawn at x = 50 + 3i, one index per degree; 180 segments join the 181
		    // points.
		    g.drawLine(50+i*3,300-yy,50+(i+1)*3,300-yy1);
			}
	    } else {
	    	// Linear scale: S11 relative to 30 degrees, tracking the largest value for the axis.
	    	for(int i = 0;i<181;i++) { 
	    		ss11Exp[i] = ss11Exp[i]/ss1130;  
	    
				   if(maxThValue < ss11Exp[i])
					   maxThValue = ss11Exp[i];
			    }
	    	doubleValue = 0.0f;
			g.setColor(Color.BLACK);
			for (int i = 25; i <= 250; i+=25) {
	            doubleValue += 1.0f;
	             // Labels k/10 of the maximum for k = 1..10, so the top edge reads maxThValue.
	             g.drawString(df.format((doubleValue/10.0f)*(maxThValue)),25,305-i);  
	         } 
	    	g.setColor(Color.RED);
	    	// Scale that maps the maximum to 250 px. Example: maxThValue 4 gives factTh 0.016, so
	    	// a value of 2 lands 125 px up, at y = 175.
	    	double factTh = maxThValue/250.0;
			for(int i = 0;i<180;i++) { 
		    int yy = (int) Math.floor((ss11Exp[i])/factTh);
			int yy1 = (int) Math.floor((ss11Exp[i+1])/factTh);
		    g.drawLine(50+i*3,300-yy,50+(i+1)*3,300-yy1);
			}
	    }
		g.setColor(Color.BLACK); 
	    g.setColor(Color.RED);
		// Top-right box: ss12 already holds -S12/S11 and is plotted on the fixed -1..1 scale.
		for(int i = 0;i<180;i++) { 
	    int yy = (int) Math.floor((1.0+ss12[i])/0.008);
		int yy1 = (int) Math.floor((1.0+ss12[i+1])/0.008);
	    g.drawLine(650+i*3,300-yy,650+(i+1)*3,300-yy1);
		}
		g.setColor(Color.BLACK);  
		g.setColor(Color.RED);
		// S33/S11 in the bottom-right box, with its baseline at y = 650.
		for(int i = 0;i<180;i++) { 
	    int yy = (int) Math.floor((1.0+ss33[i])/0.008);
		int yy1 = (int) Math.floor((1.0+ss33[i+1])/0.008);
	    g.drawLine(650+i*3,650-yy,650+(i+1)*3,650-yy1);
		}
		
		g.setColor(Color.BLACK); 
		g.setColor(Color.RED);
		// S34/S11 in the bottom-left box, same fixed scale.
		for(int i = 0;i<180;i++) {  
	    int yy = (int) Math.floor((1.0+ss34[i])/0.008);
	    int yy1 = (int) Math.floor((1.0+ss34[i+1])/0.008);
	    g.drawLine(50+i*3,650-yy,50+(i+1)*3,650-yy1);
		} 
	    }
	    // Experimental layer in blue. Rows are taken as ascending and evenly spaced in whole
	    // degrees, starting at angle[0].
	    if(boolCompare) {
	    	
	    	g.setColor(Color.BLUE);
	    	double ss11Com30 = 0.0;
	    	// Spacing from the first two rows, cut to an int; a step of 0 throws
	    	// ArithmeticException in the division below. Example: angles 0, 10, 20 and so on give
	    	// step 10 and rows 19.
	    	int step = (int)(angle[1]-angle[0]);
	    	int rows = (180/step)+1; 
			// j is the running angle in degrees; each segment starts at x = 50 + 3j.
			int j = (int)angle[0];
			int maxang = (int)angle[0];
			for(int i = 0;i<rows;i++) { 
				if(maxang < (int)angle[i])
					maxang = (int)angle[i];
				// The S11 reference is the row whose angle is exactly 30.0. If there is no such
				// row, ss11Com30 stays 0.0.
				if(angle[i] == 30.0) {
					ss11Com30 = ss11Com[i];
				}
				   
			}
			// The number of intervals from the first to the largest angle. For example,
			// 0..180 in 10-degree steps gives 18.
			int intervals = ((maxang-j)/step);
			double maxValue = 0.0;
		    // Log scale as in the theory block, applied only to rows 0..intervals.
		    if(boollogCompare) {
		    	for(int i = 0;i<=intervals;i++) { 
		    		ss11ComExp[i] = ss11ComExp[i]/ss11Com30; 
		    
		    		ss11ComExp[i] = Math.log10(ss11ComExp[i]) ;
		    	   if(maxValue < Math.abs(ss11ComExp[i]))
		    		   maxValue = Math.abs(ss11ComExp[i]);
		    	}
		    	doubleValue = 0.0f;
				g.setColor(Color.BLACK);
				for (int i = 25; i <= 250; i+=25) {
		            doubleValue += 1.0f;
		             g.drawString(df.format((doubleValue/5.0f-1.0f)*(maxValue)),25,305-i); 
		         } 
		    	g.setColor(Color.BLUE);
		    	for(int i = 0;i<=intervals;i++) { 
		    		ss11ComExp[i] = ss11ComExp[i]/maxValue; 
		    
		    	}
		    	// In compare mode boolTheory is false, so ss1130 is 0.0 and this fires whenever
		    	// ss11Com30 is 0. It hides the window and leaves the rest of the plot undrawn.
		    	if(ss1130 == 0.0 && ss11Com30 == 0.0) {
		    		if(frame != null) {
						   frame.setVisible(false);
						   
					}
		    		JOptionPane.showMessageDialog(null,"Unable plot comparative graph (experimental s11=0.0 at 90 degree)");
		    		return;
		    	}
				// intervals segments join rows 0..intervals, each one step wide in degrees.
				for(int i = 0;i<intervals;i++) {  
			    int yy = (int) Math.floor((1.0+ss11ComExp[i])/(0.008));
			    int yy1 = (int) Math.floor((1.0+ss11ComExp[i+1])/(0.008));
			    g.drawLine(50+j*3,300-yy,50+(j+step)*3,300-yy1);
			    j += step; 
			    
				}
		    } else {
		    	for(int i = 0;i<=intervals;i++) { 
		    		ss11ComExp[i] = ss11ComExp[i]/ss11Com30; 
		    
					   if(maxValue < ss11ComExp[i])
						   maxValue = ss11ComExp[i];
				    }
		    	doubleValue = 0.0f;
				g.setColor(Color.BLACK);
				for (int i = 25; i <= 250; i+=25) {
		            doubleValue += 1.0f;
		            
		             g.drawString(df.format((doubleValue/10.0f)*(maxValue)),25,305-i);  
		         } 
		    	g.setColor(Color.BLUE);
		    	// maxThValue is non-zero only if the theory block ran in this paint; otherwise the
		    	// blue curve is scaled to its own maximum.
		    	double realFact = 0.0;
		    	if(maxThValue == 0.0) {
			    	realFact = maxValue/250.0;
		    	} else {
		    		realFact = Math.max(maxThValue, maxValue)/250.0;
		    	}
		    	if(ss1130 == 0.0 && ss11Com30 == 0.0) {
		    		if(frame != null) {
						   frame.setVisible(false);
						   
					}
		    		JOptionPane.showMessageDialog(null,"Unable plot comparative graph (experimental s11=0.0 at 90 degree)");
		    		return;
		    	}
				for(int i = 0;i<intervals;i++) { 
			    int yy = (int) Math.floor((ss11ComExp[i])/(realFact));
				int yy1 = (int) Math.floor((ss11ComExp[i+1])/(realFact));
			    g.drawLine(50+j*3,300-yy,50+(j+step)*3,300-yy1);
			    j += step;
				}
		    }
		    // j is reset before each panel because the previous loop advanced it to the last
		    // angle.
		    j = (int)angle[0];
		    for(int i = 0;i<intervals;i++) { 
		    	int yy = (int) Math.floor((1.0+ss12Com[i])/0.008);
				int yy1 = (int) Math.floor((1.0+ss12Com[i+1])/0.008);
			    g.drawLine(650+j*3,300-yy,650+(j+step)*3,300-yy1);
			    j += step;
				}
		    j = (int)angle[0];
		    for(int i = 0;i<intervals;i++) { 
		    	int yy = (int) Math.floor((1.0+ss33Com[i])/0.008);
				int yy1 = (int) Math.floor((1.0+ss33Com[i+1])/0.008);
			    g.drawLine(650+j*3,650-yy,650+(j+step)*3,650-yy1);
			    j += step;
				}
		    j = (int)angle[0];
		    for(int i = 0;i<intervals;i++) {
		    	int yy = (int) Math.floor((1.0+ss34Com[i])/0.008);
				int yy1 = (int) Math.floor((1.0+ss34Com[i+1])/0.008);
			    g.drawLine(50+j*3,650-yy,50+(j+step)*3,650-yy1);
			    j += step;
				}
	    }
	    if(boolOverPlot) {
			 // The red theory layer is drawn first, then the blue experimental layer over it.
			 g.setColor(Color.RED);
		     // Overplot takes its theoretical reference from index 30, like boolTheory, and its
		     // experimental reference from the 30-degree row. Both curves then share the larger of
		     // the two maxima.
		     ss1130 = ss11[30];
		     // Reset so the overplot maximum starts fresh in this block.
		     maxThValue = 0.0;
		    	double ss11Com30 = 0.0;
		    	// Same row scan as the compare block, with the 30-degree reference read from
		    	// ss11ComExp.
		    	int step = (int)(angle[1]-angle[0]);
		    	int rows = (180/step)+1; 
				int j = (int)angle[0];
				int maxang = (int)angle[0];
				for(int i = 0;i<rows;i++) { 
					if(maxang < (int)angle[i])
						maxang = (int)angle[i];
					if(angle[i] == 30.0) {
						 ss11Com30 = ss11ComExp[i];
					}
					   
				}
				int intervals = ((maxang-j)/step);
				double maxValue = 0.0;
				double realFact = 0.0;
				 // Log overplot: both curves take log10 of their 30-degree ratio, then share
				 // realFact, the larger maximum magnitude, so one axis fits both.
				 if(boollogOverPlot) {
				    for(int i = 0;i<181;i++) { 
				    	ss11Exp[i] = ss11Exp[i]/ss1130; 
				    
				    	ss11Exp[i] = Math.log10(ss11Exp[i]);
				    	
				    	   if(maxThValue < Math.abs(ss11Exp[i]))
				    		   maxThValue = Math.abs(ss11Exp[i]);
				    }
				    for(int i = 0;i<=intervals;i++) { 
			    		ss11ComExp[i] = ss11ComExp[i]/ss11Com30; 
			    
			    		ss11ComExp[i] = Math.log10(ss11ComExp[i]);
			    		
			    	   if(maxValue < Math.abs(ss11ComExp[i]))
			    		   maxValue = Math.abs(ss11ComExp[i]);
			    	}
				    // Example: theory logs spanning -2..2 and data -1.5..1 give realFact 2, so the
				    // data are drawn within -0.75..0.5.
				    realFact = Math.max(maxThValue, maxValue);
			    	doubleValue = 0.0f;
					g.setColor(Color.BLACK);
					for (int i = 25; i <= 250; i+=25) {
			            doubleValue += 1.0f;
			             g.drawString(df.format((doubleValue/5.0f-1.0f)*(realFact)),25,305-i); 
			           
			         } 
			    	g.setColor(Color.RED);
			    	for(int i = 0;i<181;i++) { 
			    		ss11Exp[i] = ss11Exp[i]/realFact; 
			    	}
			    	for(int i = 0;i<=intervals;i++) { 
		    		ss11ComExp[i] = ss11ComExp[i]/realFact; 
		    	 }
					for(int i = 0;i<180;i++) { 
				    int yy = (int) Math.floor((1.0+ss11Exp[i])/(0.008));
					int yy1 = (int) Math.floor((1.0+ss11Exp[i+1])/(0.008));
				    g.drawLine(50+i*3,300-yy,50+(i+1)*3,300-yy1);
					}
				} else {
				    for(int i = 0;i<181;i++) { 
		    		ss11Exp[i] = ss11Exp[i]/ss1130; 
		    
			   if(maxThValue < ss11Exp[i])
				   maxThValue = ss11Exp[i];
				    }
				    for(int i = 0;i<=intervals;i++) { 
			    		ss11ComExp[i] = ss11ComExp[i]/ss11Com30; 
			    
						   if(maxValue < ss11ComExp[i])
							   maxValue = ss11ComExp[i];
					    }
				    	doubleValue = 0.0f;
						g.setColor(Color.BLACK);
						for (int i = 25; i <= 250; i+=25) {
				            doubleValue += 1.0f;
				             g.drawString(df.format((doubleValue/10.0f)*(Math.max(maxThValue, maxValue))),25,305-i);  
				         } 
				    	g.setColor(Color.RED);
				    	// Pixels per unit for both curves, with the shared maximum at 250 px.
				    	realFact = Math.max(maxThValue, maxValue)/250.0;
						for(int i = 0;i<180;i++) { 
						int yy = (int) Math.floor((ss11Exp[i])/(realFact));
						int yy1 = (int) Math.floor((ss11Exp[i+1])/(realFact));
					    g.drawLine(50+i*3,300-yy,50+(i+1)*3,300-yy1);
						}
				    }
					g.setColor(Color.BLACK); 
				    g.setColor(Color.RED);
					for(int i = 0;i<180;i++) { 
				    int yy = (int) Math.floor((1.0+ss12[i])/0.008);
					int yy1 = (int) Math.floor((1.0+ss12[i+1])/0.008);
				    g.drawLine(650+i*3,300-yy,650+(i+1)*3,300-yy1);
					}
					g.setColor(Color.BLACK);  
					g.setColor(Color.RED);
					for(int i = 0;i<180;i++) { 
				    int yy = (int) Math.floor((1.0+ss33[i])/0.008);
					int yy1 = (int) Math.floor((1.0+ss33[i+1])/0.008);
				    g.drawLine(650+i*3,650-yy,650+(i+1)*3,650-yy1);
					}
					
					g.setColor(Color.BLACK); 
					g.setColor(Color.RED);
					for(int i = 0;i<180;i++) {  
				    int yy = (int) Math.floor((1.0+ss34[i])/0.008);
				    int yy1 = (int) Math.floor((1.0+ss34[i+1])/0.008);
				    g.drawLine(50+i*3,650-yy,50+(i+1)*3,650-yy1);
					}

					g.setColor(Color.BLUE);
				    // Stops only when both references are zero; by then the red layer has already
				    // been drawn.
				    if(ss1130 == 0.0 && ss11Com30 == 0.0) {
			    		if(frame != null) {
							   frame.setVisible(false);
							   
						}
			    		JOptionPane.showMessageDialog(null,"Unable plot comparative graph (experimental s11=0.0 at 90 degree)");
			    		return;
			    	}
				    // Blue S11 uses the same mapping as the red curve: the fixed 0.008 scale after
				    // log normalization, or realFact on the linear scale.
				    if(boollogOverPlot) {
						for(int i = 0;i<intervals;i++) {  
					    int yy = (int) Math.floor((1.0+ss11ComExp[i])/(0.008));
					    int yy1 = (int) Math.floor((1.0+ss11ComExp[i+1])/(0.008));
					    g.drawLine(50+j*3,300-yy,50+(j+step)*3,300-yy1);
					    j += step; 
						}
				    } else {
				    for(int i = 0;i<intervals;i++) {  
				    
				    int yy = (int) Math.floor((ss11ComExp[i])/(realFact));
				    int yy1 = (int) Math.floor((ss11ComExp[i+1])/(realFact));
				    g.drawLine(50+j*3,300-yy,50+(j+step)*3,300-yy1);
				    j += step; 
					}
				    }
				    // Remaining experimental panels on the fixed -1..1 scale, with j restarting at
				    // the first angle for each.
				    j = (int)angle[0];
				    for(int i = 0;i<intervals;i++) { 
				    	int yy = (int) Math.floor((1.0+ss12Com[i])/0.008);
						int yy1 = (int) Math.floor((1.0+ss12Com[i+1])/0.008);
					    g.drawLine(650+j*3,300-yy,650+(j+step)*3,300-yy1);
					    j += step;
						}
				    j = (int)angle[0];
				    for(int i = 0;i<intervals;i++) { 
				    	int yy = (int) Math.floor((1.0+ss33Com[i])/0.008);
						int yy1 = (int) Math.floor((1.0+ss33Com[i+1])/0.008);
					    g.drawLine(650+j*3,650-yy,650+(j+step)*3,650-yy1);
					    j += step;
						}
				    j = (int)angle[0];
				    for(int i = 0;i<intervals;i++) {
				    	int yy = (int) Math.floor((1.0+ss34Com[i])/0.008);
						int yy1 = (int) Math.floor((1.0+ss34Com[i+1])/0.008);
					    g.drawLine(50+j*3,650-yy,50+(j+step)*3,650-yy1);
					    j += step;
						}
	    }
    } 
	/**
	 * Single-sphere calculation: sets the relative index and angle step, runs bhmie, derives g,
	 * radiation pressure, absorption and albedo, and turns S1 and S2 into the ss* arrays.
	 */
	public static void main_Function() {
		int count = 0;
	    // Rebuilt from refre and refim rather than reusing refrelk, so the division by the medium
	    // index happens exactly once per call.
	    refrelk = new Complex(refre,refim);
        refrelk = refrelk.div(refmed);
        // One-degree step, (pi/2)/90.
        dang = PI/2/(nangk-1);
        bhmie();
	    // bhmie has already scaled gscatxt by 4/x^2, so this gives g = gscatxt/qscatxt, and qprtxt
	    // equals qext - g*qsca.
	    gtxt = gscatxt/qscatxt;
		qprtxt	= qexttxt-gscatxt;
		qabstxt = qexttxt-qscatxt;
		albedotxt = qscatxt/qexttxt;
		// Normalizer: S11 at index 1, the forward direction at 0 degrees, so ss11[0] comes out as
		// exactly 1.
		s11nor = 0.5*(Math.pow(s2k[1].mod(), 2.0)+Math.pow(s1k[1].mod(), 2.0));
	    nan = 2*nangk-1;
	    j = 1;
	    while(j<=nan) {
	    	s11 = 0.5*(Math.pow(s2k[j].mod(), 2.0)+Math.pow(s1k[j].mod(), 2.0));
	    	s12 = 0.5*(Math.pow(s2k[j].mod(), 2.0)-Math.pow(s1k[j].mod(), 2.0));
			pol=-s12/s11;
			// S33 and S34 are the real and imaginary parts of S2*conj(S1), divided by the
			// unnormalized S11. s11 is rescaled only after these ratios; doing it first would
			// change them.
			s33=(s2k[j].times(s1k[j].conj())).real();
			s33=s33/s11;
			s34=(s2k[j].times(s1k[j].conj())).imag();
			s34=s34/s11;
			s11=s11/s11nor;
			ang=dang*(j-1.0)*(180.0/PI);
			// count is j-1, so the value for angle j-1 degrees lands at index j-1.
			ss11[count] = s11;
			ss12[count] = pol;
			ss33[count] = s33;
			ss34[count] = s34;
			count++;
			j++;
	    }
	
	}

	/**
	 * Sums the scattering series for a homogeneous sphere with size parameter xk and relative
	 * index refrelk. It fills s1k and s2k at 181 angles and sets qscatxt, qexttxt, qbacktxt and
	 * gscatxt; callers must set xk and refrelk first.
	 */
	public static void bhmie() {
		// The angle arrays use indices 1..nangk, so nangk must stay below 100.
		double[] amu = new double[100];
		double[] theta = new double[100];
		double [] pi = new double [100];
		double [] tau = new double [100];
		double [] pi0 = new double [100];
		double [] pi1 = new double [100];
		// Log-derivative table for indices 1..nmax; nmax must stay below 3000, which limits the
		// usable size parameter.
		Complex[] d = new Complex[3000];
		int j, n, nmax, nn;
		double dx=xk;
		Complex an1 = new Complex(xk,0.0);
		Complex ann = new Complex(0.0,0.0);
		Complex bnn = new Complex(0.0, 0.0);
		Complex an = new Complex(0.0, 0.0);
		Complex bn = new Complex(0.0, 0.0);
		Complex y = an1.times(refrelk);
		gscatxt = 0.0;
		double xstop, nstop;
		// Number of series terms. Example: xk = 1 gives xstop = 1 + 4*1 + 1 = 6, and xk = 10 gives
		// about 10 + 4.5*2.15 + 2 = 21.7.
		if(xk<8.0) {
			xstop=xk+4*Math.pow(xk, 0.333)+1.0;
		} else if(xk<=4200.0) {
			xstop=xk+4.5*Math.pow(xk, 0.333)+2.0;
		} else {
			xstop=xk+4.0*Math.pow(xk, 0.333)+2.0;
		}
		nstop=xstop;
		double ymod=y.mod();
		// The recurrence starts 15 orders beyond the larger of xstop and |m*x|. Example: xk = 1
		// with m = 1.5 gives (int)max(6, 1.5) + 15 = 21.
		nmax=(int) Math.max(xstop, ymod)+15;
		double dang=PI/2/(nangk-1);
		// theta runs from 0 to 90 degrees in one-degree steps, and amu holds cos(theta).
		for(j=1;j<=nangk;j++) {
			theta[j]=(j-1d)*dang;
			amu[j]=Math.cos(theta[j]);
		}
		// Downward recurrence d[k-1] = k/y - 1/(d[k] + k/y) from a zero start at nmax. The error
		// from that start shrinks on the way down, so the extra orders let d[1..nstop] settle.
		d[nmax]=new Complex(0.0,0.0);
		nn=nmax-1;
		for( n=1;n<=nn;n++) {
			double rn=nmax-n+1;
			 an1 = new Complex(rn,0.0);
			Complex an2 = new Complex(1.0,0.0);
			d[nmax-n]=an1.div(y).minus(an2.div((d[nmax-n+1]).plus(an1.div(y))));
		}
		
		// Start values of the angular recurrence for order 1: pi0 = 0 and pi1 = 1.
		for (j=1;j<=nangk;j++) {
			pi0[j]=0;
			pi1[j]=1;
		}
		 nn=2*nangk-1;
		// Clears the amplitudes at all 181 angles, because the series loop adds into them.
		for( j=1;j<=nn;j++) {
			s1k[j]=new Complex(0,0);
			s2k[j]=new Complex(0,0);
		}
		// Riccati-Bessel start values for orders -1 and 0: psi = cos x, sin x and chi = -sin x,
		// cos x. The upward recurrence below builds each order from the two before it.
		double psi0=Math.cos(dx);
		double psi1=Math.sin(dx);
		double chi0=-Math.sin(xk);
		double chi1=Math.cos(xk);
		double apsi1=psi1;
		// xi = psi - i*chi for the previous order.
		Complex xi1=new Complex(apsi1,-chi1);
		double qsca=0;
		n=1;
	boolean flag = true;
	while(flag) {
		double dn=n;
		double rn=n;
		// fn = (2n+1)/(n(n+1)) weights term n in S1 and S2.
		double fn=(2*rn+1)/(rn*(rn+1));
		double psi=(2*dn-1)*psi1/dx-psi0;
		double apsi=psi;
		double chi=(2*rn-1)*chi1/xk-chi0;
		Complex xi=new Complex(apsi,-chi);
		an1=d[n].div(refrelk);
		Complex comp1=new Complex(rn/xk,0.0);
		Complex comp2=new Complex(apsi,0.0);
		Complex comp3=new Complex(apsi1,0.0);
		// Keeps the previous an and bn for the cross term of the g sum.
		if(n>1) {
			ann=an;
			bnn=bn;
		}
		// an = ((d/m + n/x)*psi_n - psi_{n-1}) / ((d/m + n/x)*xi_n - xi_{n-1}).
		an1=an1.plus(comp1);
		an1=an1.times(comp2);
		an1=an1.minus(comp3);
		Complex an2=(d[n].div(refrelk));
		an2=an2.plus(comp1);
		an2=an2.times(xi);
		an2=an2.minus(xi1);
		an=an1.div(an2);
		// bn uses the same form with m*d in place of d/m.
		an1=refrelk.times(d[n]);
		an1=an1.plus(comp1);
		an1=an1.times(comp2);
		an1=an1.minus(comp3);
		an2=refrelk.times(d[n]);
		an2=(an2.plus(comp1));
		an2=an2.times(xi);
		an2=an2.minus(xi1);
		bn=an1.div(an2);
		// Running sum of (2n+1)(|an|^2 + |bn|^2) for the scattering efficiency, scaled by 2/x^2 at
		// the end.
		qsca=(qsca)+(2.0*rn+1.0)*(Math.pow(an.mod(), 2.0)+Math.pow(bn.mod(), 2.0));
		// Two parts of the g sum: the same-order term Re(an*conj(bn)) and, from n = 2, the cross
		// term between orders n-1 and n.
		gscatxt=gscatxt+(2.0*rn+1.0)*(an.times(bn.conj())).real()/((rn+1.0)*rn);
		if(n>1) {
			gscatxt=gscatxt+(rn-1.0)*(rn+1.0)*((ann.times(an.conj())).plus(bnn.times(bn.conj()))).real()/rn;
		}
		for( j=1;j<=nangk;j++) {
			// jj mirrors j about 90 degrees: j = 1 (0 degrees) pairs with jj = 181 (180 degrees),
			// and j = 31 pairs with jj = 151.
			int jj=2*nangk-j;
			pi[j]=pi1[j];
			tau[j]=rn*amu[j]*pi[j]-(rn+1)*pi0[j];
			// At the mirrored angle pi and tau carry signs (-1)^(n-1) and (-1)^n, because
			// cos(theta) changes sign there.
			double p=Math.pow(-1.0, n-1);
			comp1=new Complex(pi[j],0.0);
			comp2=new Complex(tau[j],0.0);
			comp3=new Complex(fn,0);
			 an1=an.times(comp1);
			 an2=bn.times(comp2);
			 an1=comp3.times(an1.plus(an2));
			s1k[j]=s1k[j].plus(an1);
			double t=Math.pow(-1.0, n);
			 an1=an.times(comp2);
			 an2=bn.times(comp1);
			 an1=comp3.times(an1.plus(an2));
			s2k[j]=s2k[j].plus(an1);
			 // At j = nangk (90 degrees) jj equals j, and this guard stops that term from being
			 // added twice.
			 if(j!=jj) {
				 comp1=new Complex(pi[j],0.0);
				 comp2=new Complex(tau[j],0.0);
				 comp3=new Complex(fn,0.0);
				Complex comp4=new Complex(p,0.0);
				Complex comp5=new Complex(t,0);
				s1k[jj]=s1k[jj].plus(comp3.times((an.times(comp1.times(comp4))).plus(bn.times(comp2.times(comp5)))));
				s2k[jj]=s2k[jj].plus(comp3.times((an.times(comp2.times(comp5))).plus(bn.times(comp1.times(comp4)))));
			 }
		}
		// Shifts the Bessel values one order for the next term.
		psi0=psi1;
		psi1=psi;
		apsi1=psi1;
		chi0=chi1;
		chi1=chi;
		xi1=new Complex(apsi1,-chi1);
		n=n+1;
		rn=n;
		// Angular recurrence pi_n = ((2n-1)/(n-1))*mu*pi_{n-1} - (n/(n-1))*pi_{n-2}; pi0 keeps the
		// current value for the next round.
		for(j=1;j<=nangk;j++) {
			pi1[j]=(2.0*rn-1.0)/(rn-1.0)*amu[j]*pi[j];
			pi1[j]=pi1[j]-rn*pi0[j]/(rn-1.0);
			pi0[j]=pi[j];
		}
		// Continues until ceil(nstop) terms are summed. Example: nstop 6 stops after term 6, while
		// nstop 6.3 also runs term 7.
		if(n-1-nstop < 0) {
			flag = true;
			continue;
		}
		// After the last term, the efficiencies come from the sums: extinction from the real part
		// of S1 at 0 degrees, and back-scattering from |S1| at 180 degrees, index 181.
		qsca=(2.0/Math.pow(xk, 2.0))*qsca;
		double qext=(4.0/Math.pow(xk, 2.0))*(s1k[1].real());
		double qback=(4.0/Math.pow(xk, 2.0))*Math.pow(s1k[2*nangk-1].mod(), 2);
		gscatxt=(4.0/Math.pow(xk, 2.0))*gscatxt;
		qscatxt = qsca;
		qexttxt = qext;
		qbacktxt = qback;
		// Ends the loop, so this block runs once per call.
		flag = false;
	}
		
	}

	/**
	 * Number density at radius rad for distribution code dstn: 1 is gamma, 2 is normal and any
	 * other value is lognormal, each scaled by ntot.
	 */
	static double dstn(int ntot ,double radl,double radh,double rad,double step,int dstn,double rc,double alfa ,double sigma ,double rg) {
	      double gama = 1.0,b,a,nr; 
	     if(dstn==1) {
	      double l; 
	      b=alfa/rc;
	      l=alfa;
	      // gama = alfa*(alfa-1)*... down to the last factor that is at least 1, which is alfa!
	      // for a whole alfa. Example: alfa = 3 gives 3*2*1 = 6.
	      while(l >= 1.0) { 
	         gama=gama*l; 
	         l--; 
	      } 
	      // a = ntot*b^(alfa+1)/gama, so for a whole alfa the curve integrates to ntot over
	      // 0..infinity, and its peak lies at rad = alfa/b = rc.
	      a=ntot/(Math.pow(b, -(alfa+1.0)) * gama);
	      nr=a*Math.pow(rad, alfa)*Math.exp(-b*rad);
	   } else if(dstn == 2) {
	      double rad1,rad2,rad3,rad4,nrn;
	      
	      rad1=(rad-rg);
	      rad2=Math.pow(rad1, 2.0);
	      rad3=(rad2)/(2.0*Math.pow(sigma, 2));
	      rad4=1.0/(Math.exp(rad3));
	      nrn=rad4/((Math.pow(2.0*PI, 0.5))*sigma);
	      nr=ntot*nrn;
	   } else {
	      double rad1,rad2,rad3,rad4,nrn;
	      rad1=Math.log(rad/rg);
	      rad2=Math.pow(rad1, 2.0);
	      rad3=rad2/(2*Math.pow(sigma, 2));
	      rad4=1/(Math.exp(rad3));
	      nrn=rad4/(rad*((Math.pow((2.0*PI), 0.5))*sigma));
	      nr=ntot*nrn;
	   } 
	   return nr;
	}
	/**
	 * Size-averaged sphere results: steps the radius from radlk to radhk, runs bhmie at each size,
	 * weights efficiencies by cross-section and S elements by number, and leaves averages in the
	 * q*txt fields and ratios in ss*.
	 */
	public static void extra(double stepk,double radlk, double radhk,int ntotk, double rck,double alfak,int dstnk) {
		// Holds indices 1..181, with index j matching s1k and s2k.
		double [] s11tot = new double[200],s12tot = new double[200],s33tot = new double[200],s34tot = new double[200];
	    for(int i=0;i<s11tot.length;i++) {
	    	s11tot[i] = 0.0;
	    	s12tot[i] = 0.0;
	    	s33tot[i] = 0.0;
	    	s34tot[i] = 0.0;
	    }
		double  nr,radk,sigmak,rgk,ext,sca,back,gr,gsc;
	     // The one sigma/alfa input and the one modal radius feed both the gamma and the
	     // normal/lognormal parameters; dstn uses only those its branch needs.
	     sigmak=alfak;
	      rgk=rck;
	      ext=0.0;
	      sca=0.0;
	      back=0.0;
	      gr=0.0;
	      gsc=0.0;
	      xk=0.0;
	      // radk is a summed double, so there are about (radhk-radlk)/stepk + 1 sizes and the last
	      // may fall just short of radhk. Example: 0.1..1.0 by 0.05 gives about 19 sizes. If radlk
	      // > radhk nothing runs, and the ratios below divide zero by zero.
	      for( radk=radlk;radk<=radhk;radk+=stepk) {
	         nr=dstn(ntotk,radlk,radhk,radk,stepk,dstnk,rck,alfak,sigmak,rgk);
	         // Rectangle-rule weight: density times step gives the particle count in this radius
	         // slice.
	         nr=stepk*nr;
	         // The medium index's real part is 1, so this is 2*pi*r/lambda for this size.
	         xk=2*PI*radk*(refmed.real())/wavel;
	         dang=PI/2/(nangk-1);
	         bhmie();
	         // gr totals the geometric cross-section pi*r^2 per slice, and the sums below weight
	         // each efficiency by the same amount.
	         gr=gr+PI*Math.pow(radk, 2.0)*nr;
	         sca=sca+PI*Math.pow(radk, 2.0)*nr*qscatxt;
	         ext=ext+PI*Math.pow(radk, 2.0)*nr*qexttxt;
	         back=back+PI*Math.pow(radk, 2.0)*nr*qbacktxt;
	         gsc=gsc+PI*Math.pow(radk, 2.0)*nr*gscatxt;
	      
	       // The averages are written inside the loop, overwriting bhmie's per-size values. The
	       // next bhmie call refreshes those values before they are summed again, so after the
	       // loop only the full-range averages remain.
	       qscatxt=sca/gr;
	       qexttxt=ext/gr;
	       qbacktxt=back/gr;
	       gscatxt=gsc/gr;
		    gtxt = gscatxt/qscatxt;
			qprtxt	= qexttxt-gscatxt;
			qabstxt = qexttxt-qscatxt;
			albedotxt = qscatxt/qexttxt;
			nan = 2*nangk-1;
		    // The S elements are weighted by nr only, unlike the efficiencies, which also carry
		    // pi*r^2.
		    for(j=1;j<=nan;j++) {
		    	s11=0.5*(Math.pow(s2k[j].mod(), 2.0)+Math.pow(s1k[j].mod(), 2.0));
		    	s11tot[j]=s11tot[j]+s11*nr;
	            s12=0.5*(Math.pow(s2k[j].mod(), 2.0)-Math.pow(s1k[j].mod(), 2.0));
		        s12tot[j]=s12tot[j]+s12*nr;
		        s33=(s2k[j].times(s1k[j].conj())).real();
		        s33tot[j]=s33tot[j]+s33*nr;
		        s34=(s2k[j].times(s1k[j].conj())).imag();
		        s34tot[j]=s34tot[j]+s34*nr;
		   }
	      }
		    int count = 0;
		   // Final ratios per angle. S11 is divided by the summed forward value s11tot[1], so
		   // ss11[0] is 1.
		   for(j=1;j<=nan;j++) {
			  ang=dang*(j-1.0)*(180.0/PI);  
	          ss11[count] = (s11tot[j])/(s11tot[1]);
	          // ss12 holds -S12/S11, the same quantity main_Function stores.
	          ss12[count] = -s12tot[j]/s11tot[j];
			  ss33[count] = (s33tot[j])/(s11tot[j]); 
			  ss34[count] = (s34tot[j])/(s11tot[j]);
			  count++;
		   }
	}
	/**
	 * Preferred size of the plot panel; the JScrollPane around it uses this to size the scrollable
	 * area.
	 */
	@Override
	  public Dimension getPreferredSize() {
	    return new Dimension(1240, 720);
	  }

}
