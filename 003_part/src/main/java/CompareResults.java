import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 
 * <p>
 * Title: CompareResults
 * </p>
 * <p>
 * Description: CompareResults shows the comparison results of an
 * I3S identification for two identifications. CompareResults extends JPanel 
 * and implements an ActionListener.
 * </p>
 */
class CompareResults extends JPanel implements ActionListener {

	static final int MIN_WIDTH = 900;
	static final int MIN_HEIGHT = 600;

	/**
	 * Static, so only one compare dialog exists at a time. buildGUI disposes any earlier one.
	 */
	static JDialog dialog = null;
	BufferedImage unknownImStnd = null;
	BufferedImage unknownImZoom = null;
	BufferedImage knownImStnd = null;
	BufferedImage knownImZoom = null;
	JTabbedPane tabbedPane;
	JButton autoZoom;
	JButton insertInDB;
	JButton newInDB;
	JButton identifyShark;
	String funknown;
	String unknown;
	String ffound;
	String found;
	double score;
	int selectedIndex = 0;
	int tabWidth;
	int tabHeight;

	/**
	 * Constructor for the I3S comparison results window.
	 * 
	 * @param unknown
	 *            Unknown identification in the system
	 * @param found
	 *            Found identification in the system
	 * @param score
	 *            Score of the similarity
	 */
	public CompareResults(String unknown, String found, double score) {

		StringBuffer path = new StringBuffer();

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.funknown = unknown;
		this.ffound = found;
		this.score = score;

		/* 
		 * Read the FingerPrint objects to setup the fields of the panels with
		 * identification that have been compared. Check for correct file formats
		 * is not performed.
		 */
		FingerPrint fpUnknown = new FingerPrint();
		fpUnknown.read(this.funknown, true, path);
		FingerPrint fpFound = new FingerPrint();
		fpFound.read(this.ffound, true, path);
		this.unknown = ImageFilePair.getImageFilePath(this.funknown, path);
		this.found = ImageFilePair.getImageFilePath(this.ffound, path);

		// Read image files
		try {
			// On a read failure the constructor returns before makePanels and buildGUI, so no
			// dialog is shown.
			this.unknownImStnd = ImageIO.read(new File(this.unknown));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(I3S.frame,
					"Unexpected error in CompareResults: " + ex.getMessage());
			System.err.println("Unexpected error in CompareResults: "
					+ ex.getMessage());
			return;
		}
		// Both the standard and the auto-zoomed images are kept, so toggling auto zoom only
		// rebuilds the panels and does not read the files again.
		this.unknownImZoom = autoZoom(this.unknownImStnd, fpUnknown);

		try {
			this.knownImStnd = ImageIO.read(new File(this.found));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(I3S.frame,
					"Unexpected error in CompareResults: " + ex.getMessage());
			System.err.println("Unexpected error in CompareResults: "
					+ ex.getMessage());
			return;
		}
		this.knownImZoom = autoZoom(this.knownImStnd, fpFound);

		// Compute default tab size
		this.tabWidth = MIN_WIDTH
				+ (int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - MIN_WIDTH)
						* (I3S_Prefs.getResWindowSize() - 1) * 0.25) - 10;
		// A size setting of 1 gives the minimum, and each step above adds a quarter of the spare
		// screen. The 10 and 60 pixels taken off here are added back when placing the dialog.
		// Example: a 1920x1080 screen with setting 3 gives 900 + 510 - 10 = 1400 wide and 600 +
		// 240 - 60 = 780 high.
		this.tabHeight = MIN_HEIGHT
				+ (int) ((Toolkit.getDefaultToolkit().getScreenSize()
						.getHeight() - MIN_HEIGHT)
						* (I3S_Prefs.getResWindowSize() - 1) * 0.25) - 60;

		makePanels();
		buildGUI();

	}

	/**
	 * Generates the contents of this component, which is used as content pane 
	 * within the JDialog instance. Creates tab panels, buttons, and their action
	 * listeners.
	 */
	private void makePanels() {
		
		BufferedImage selectedUnknownImage = null;
		BufferedImage selectedKnownImage = null;

		if (I3S_Prefs.getAutoZoomOn()) {
			selectedUnknownImage = this.unknownImZoom;
			selectedKnownImage = this.knownImZoom;
		} else {
			selectedUnknownImage = this.unknownImStnd;
			selectedKnownImage = this.knownImStnd;
		}
		
		// Generate tabs for the individuals
		this.tabbedPane = new JTabbedPane();
		// Tab indexes 0 to 3 follow insertion order and must match the setMnemonicAt calls and the
		// saved selectedIndex.
		this.tabbedPane.addTab("Images", null,
				new ComparePane(this.unknown, selectedUnknownImage, this.found,
						selectedKnownImage, this.score, this.tabWidth, this.tabHeight),
						"Shows the images of both individuals together with the identification features");
		this.tabbedPane.setMnemonicAt(0, KeyEvent.VK_M);
		this.tabbedPane.addTab("Unknown individual", null,
				new ShowImagePane(this.unknown, selectedUnknownImage,
						this.tabWidth, this.tabHeight),
						"Shows the image of the unknown individual");
		this.tabbedPane.setMnemonicAt(1, KeyEvent.VK_U);
		this.tabbedPane.addTab("Found individual", null,
				new ShowImagePane(this.found, selectedKnownImage, this.tabWidth,
						this.tabHeight), "Shows the image of the found individual");
		this.tabbedPane.setMnemonicAt(2, KeyEvent.VK_F);
		this.tabbedPane.addTab("Point cloud", null, new PointCloud(this.funknown,
				this.ffound, this.tabWidth, this.tabHeight),
				"Shows the matching points of both individuals in a single normalized space");
		this.tabbedPane.setMnemonicAt(3, KeyEvent.VK_S);
		this.tabbedPane.setSelectedIndex(selectedIndex);
		this.tabbedPane.setPreferredSize(new Dimension(this.tabWidth, this.tabHeight));
		this.add(this.tabbedPane);

		// Provide buttons at bottom of dialog for selecting to
		// accept the comparison or stop.
		if (I3S_Prefs.getAutoZoomOn()) {
			// The icon shows the current preference: autozoom.png when on and autozoomD.png when
			// off.
			this.autoZoom = new JButton(new ImageIcon(this.getClass()
					.getResource("images/autozoom.png")));
		} else {
			this.autoZoom = new JButton(new ImageIcon(this.getClass()
					.getResource("images/autozoomD.png")));
		}
		this.autoZoom.setToolTipText("Toggle auto zoom. Auto zoom on will only show the annotated area of an image.");
		this.autoZoom.setMargin(new Insets(0, 0, 0, 0));
		this.autoZoom.setBackground(new Color(204, 204, 204));
		this.autoZoom.setMnemonic(KeyEvent.VK_A);
		this.autoZoom.addActionListener(this);

		this.insertInDB = new JButton("Include in database");
		this.insertInDB
				.setToolTipText("Accept the found individual as the correct match and add the new individual to the I3S database");
		this.insertInDB.setMnemonic(KeyEvent.VK_I);
		this.insertInDB.addActionListener(this);

		this.newInDB = new JButton("New individual");
		this.newInDB
				.setToolTipText("The unknown individual is new and will be added as reference to the I3S database");
		this.newInDB.setMnemonic(KeyEvent.VK_N);
		this.newInDB.addActionListener(this);

		this.identifyShark = new JButton("Only identification");
		this.identifyShark
				.setToolTipText("The current individual is renamed but not inserted in the database");
		this.identifyShark.setMnemonic(KeyEvent.VK_O);
		this.identifyShark.addActionListener(this);

		JButton close = new JButton("Close");
		close.setToolTipText("Close this window");
		close.setMnemonic(KeyEvent.VK_C);
		close.addActionListener(this);

		// Compose all buttons in a subpanel and
		// add to the dialog together with correct spacing
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

		buttons.add(this.autoZoom);
		buttons.add(Box.createRigidArea(new Dimension(10, 1)));
		buttons.add(this.insertInDB);
		buttons.add(Box.createRigidArea(new Dimension(10, 1)));
		buttons.add(this.newInDB);
		buttons.add(Box.createRigidArea(new Dimension(10, 1)));
		buttons.add(this.identifyShark);
		buttons.add(Box.createRigidArea(new Dimension(10, 1)));
		buttons.add(close);

		this.add(Box.createRigidArea(new Dimension(1, 7)));
		this.add(buttons);
		this.add(Box.createRigidArea(new Dimension(1, 7)));
		
	}

	/**
	 * Updates the dialog box after toggling the auto zoom, keeping the selected tab.
	 */
	private void redraw() {
		// Remove all previous panels
		this.selectedIndex = this.tabbedPane.getSelectedIndex();
		// The selected index is saved just above, because removeAll and makePanels replace the
		// tabbed pane. The rebuilt ComparePane starts again with default zoom and no locks.
		this.removeAll();
		// Generate new content pane
		makePanels();
		// Insert new content pane in frame
		CompareResults.dialog.setContentPane(this);
		// Update dialog box
		CompareResults.dialog.pack();
		CompareResults.dialog.validate();
	}

	/**
	 * Initializes the dialog box for showing the CompareResults contents.
	 */
	private void buildGUI() {

		// Disposes a dialog left from an earlier comparison before replacing the static reference.
		if (CompareResults.dialog != null) {
			CompareResults.dialog.dispose();
		}
		CompareResults.dialog = new JDialog(I3S.frame,
				"I3S Pattern+: Compare results");

		// Set new window icon
		ImageIcon icon = new ImageIcon(this.getClass().getResource(
				"images/i3sppicon.gif"));
		CompareResults.dialog.setIconImage(icon.getImage());
		CompareResults.dialog.setContentPane(this);

		CompareResults.dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				// Goes through the static dispose so the reference is cleared as well as the
				// window closed.
				CompareResults.dispose();
			}
		});

		CompareResults.dialog.pack();
		// A modal dialog blocks in setVisible below until it is closed, so the constructor returns
		// only after that.
		CompareResults.dialog.setModal(true);
		
		// Adjust location when not enough screen size is available
		int x = 0;
		int y = 0;
		// The dialog is assumed to be tabWidth + 10 wide. If it does not fit right of x = 200, x
		// shifts it left so its right edge lands on the screen edge. The vertical check does the
		// same against y = 50 and tabHeight + 60.
		if ((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth()
				- (this.tabWidth + 10) - 200 > 0) {
			x = 0;
		} else {
			x = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth()
					- (this.tabWidth + 10) - 200;
		}
		if ((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()
				- (this.tabHeight + 60) - 50 > 0) {
			y = 0;
		} else {
			y = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()
					- (this.tabHeight + 60) - 50;
		}
		CompareResults.dialog.setLocation(200 + x, 50 + y);

		CompareResults.dialog.setResizable(false);
		CompareResults.dialog.setVisible(true);
	}

	/**
	 * Disposes the dialog box instance, if any, and clears the reference to it.
	 */
	public static void dispose() {
		if (CompareResults.dialog != null) {
			CompareResults.dialog.dispose();
		}
		// Cleared even when already null, so a later buildGUI does not dispose a closed dialog.
		CompareResults.dialog = null;
	}

	/**
	 * Computes a zoomed image based on the images annotation points.
	 * 
	 * @param srcIm
	 *            BufferedImage to be zoomed
	 * @param fp
	 *            FingerPrint holding the image information
	 * @return BufferedImage Zoomed image
	 */
	private BufferedImage autoZoom(BufferedImage srcIm, FingerPrint fp) {

		double[] bbox = new double[4];
		fp.calcBoundingBox(bbox);

		// The box width is bbox[2] - bbox[0] and its height is bbox[3] - bbox[1].
		return ImageProc.autoZoom(srcIm, bbox, 0.8,
				(int) (bbox[2] - bbox[0]), (int) (bbox[3] - bbox[1]));
	}

	/**
	 * Defines the responses to various button actions.
	 */
	public void actionPerformed(ActionEvent event) {

		// Only the buttons made in makePanels register this listener. The final else therefore
		// handles the Close button, which has no field.
		if ((JButton) event.getSource() == this.insertInDB) {
			// via the accept dialog we can insert images in the database.

			new AcceptDialog(this.funknown, this.ffound);

		} else if ((JButton) event.getSource() == this.identifyShark) {
			// rename the unknown individual.
			new I3SIdentification(this.funknown, false);

		} else if ((JButton) event.getSource() == this.newInDB) {
			// add the unknown individual as a new individual in the database.

			new InsertDatabase(this.funknown);
		} else if ((JButton) event.getSource() == this.autoZoom) {
			
			// redraw panels (and its buttons) after toggling autoZoom
			I3S_Prefs.putAutoZoomOn(!I3S_Prefs.getAutoZoomOn());
			// The preference is flipped first, because makePanels chooses the image set and the
			// button icon from it.
			redraw();
			
		} else {
			CompareResults.dispose();
		}
	}
}
