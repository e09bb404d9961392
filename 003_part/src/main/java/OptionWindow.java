/*
 * Builds a modal options dialog with one of two pages, chosen by the constructor argument. Choice
 * 0 covers result display (logging, file or folder, all or best match, top 50, batch count, window
 * size, focus percentage); choice 1 covers expert mode, update checks, drawing colors, line width
 * and thread count. The constructor builds the widgets, readOptions fills them from I3S_Prefs, and
 * createAndShowGUI shows the dialog, blocking until it closes. The Close button runs writeOptions,
 * disposes the dialog and may offer to recreate thumbnails; color buttons open a ColorChooser
 * given this window, and the public setters store a chosen color and redraw its swatch.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OptionWindow extends JPanel implements ActionListener, PropertyChangeListener {
	
	private static final String
		LoggingTag = "Logging";

	/**
	 * Shared by every instance: createAndShowGUI disposes any dialog still held here before making
	 * a new one, and the window-closing handler sets it back to null.
	 */
	private static JDialog dialog = null;
	/**
	 * Only the widgets of the page picked by choice are created, so the other page's fields stay
	 * null; readOptions and writeOptions guard by choice, and propertyChange guards by null
	 * checks.
	 */
	private JRadioButton loggingOn = null, loggingOff = null;
	private JRadioButton showFile = null, showFolder = null;
	private JRadioButton showAllMatches = null, showBestMatch = null;
	private JRadioButton expModeOn = null, expModeOff = null;
	private JFormattedTextField batchTop = null;
	private JFormattedTextField nrThreads = null;
	private JComboBox resSz = null;
	private JComboBox focusPerc = null;
	private JComboBox lineWidth = null;
	private JRadioButton updateCheckAsk = null;
	private JRadioButton updateCheckAuto = null;
	private JRadioButton updateCheckNever = null;
	private JRadioButton showTop50 = null, showAll = null;
	private JButton ref = null, region = null, circle = null, center = null, bgPix = null, fgPix = null, overlay = null, control = null;
	/**
	 * Current drawing colors, loaded by readOptions, replaced by the setters and saved by
	 * writeOptions; they stay null on page 0.
	 */
	private Color circleColor = null;
	private Color bgPixColor = null;
	private Color fgPixColor = null;
	private Color overlayColor = null;
	private Color centerColor = null;
	private Color controlColor = null;
	private Color refColor = null;
	private Color regionColor = null;
	/**
	 * 0 builds the results page and 1 the general page; any other value builds only the Close
	 * button, and readOptions and writeOptions then do nothing.
	 */
	private int choice = 0;
	/**
	 * Set by writeOptions when the focus percentage changed, and checked after the dialog is
	 * disposed.
	 */
	private boolean redoThumbnails = false;
	
	public OptionWindow(int choice) {
		setLayout(new TableLayout(1, "C", 10, 10));
		JPanel p = null;
		JPanel p2 = new JPanel(new GridLayout(0, 1));
		this.choice = choice;
		if (this.choice == 0) {
			loggingOff = new JRadioButton("Logging off");
			loggingOff.setActionCommand("Logging off");
			loggingOn = new JRadioButton("Logging on");
			loggingOn.setActionCommand("Logging on");
			ButtonGroup bg = new ButtonGroup();
			bg.add(loggingOff);
			bg.add(loggingOn);
			JPanel log = new JPanel(new GridLayout(0, 1));
			log.add(loggingOff);log.add(loggingOn);
			log.setBorder(BorderFactory.createTitledBorder("Logging results"));
			add(log);
			showFile = new JRadioButton("Show file name");
			showFile.setActionCommand("Show file name");
			showFolder = new JRadioButton("Show folder name");
			showFolder.setActionCommand("Show folder name");
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(showFile); bg2.add(showFolder);
			JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(showFile); panel.add(showFolder);
			panel.setBorder(BorderFactory.createTitledBorder("File or folder in results window"));
			add(panel);
			showAllMatches = new JRadioButton("Show all matches of an individual");
			showBestMatch = new JRadioButton("Show best match of individual only");
			ButtonGroup bg3 = new ButtonGroup();
			bg3.add(showAllMatches); bg3.add(showBestMatch);
			JPanel panel2 = new JPanel(new GridLayout(0, 1));
			panel2.add(showAllMatches);
			panel2.add(showBestMatch);
			panel2.setBorder(BorderFactory.createTitledBorder("All or best individual match"));
			add(panel2);
			showTop50 = new JRadioButton("Show Top 50");
			showTop50.setActionCommand("Show Top 50");
			showAll = new JRadioButton("Show all");
			showAll.setActionCommand("Show all");
			ButtonGroup bg4 = new ButtonGroup();
			bg4.add(showTop50); bg4.add(showAll);
			JPanel panel3 = new JPanel(new GridLayout(0, 1));
			panel3.add(showTop50); panel3.add(showAll);
			panel3.setBorder(BorderFactory.createTitledBorder("Show results"));
			add(panel3);
			batchTop = new JFormattedTextField();
			// Placeholder only; readOptions overwrites it with the stored batch count before the
			// dialog is shown.
			batchTop.setValue(new Integer(20));
			batchTop.setColumns(5);
			// Listening to the "value" property makes propertyChange run whenever a committed
			// number changes, so it can clamp the entry.
			batchTop.addPropertyChangeListener("value", this);
			JPanel panel4 = new JPanel(new GridLayout(0, 1));
			panel4.add(batchTop);
			panel4.setBorder(BorderFactory.createTitledBorder("Number of batch results"));
			add(panel4);
			resSz = new JComboBox();
			resSz.addItem("Tiny");
			resSz.addItem("Small");
			resSz.addItem("Medium");
			resSz.addItem("Large");
			resSz.addItem("As big as possible");
			// Prefs store the size as 1 to 5 while combo indices run 0 to 4; a stored 3 selects
			// "Medium", and writeOptions adds the 1 back.
			resSz.setSelectedIndex(I3S_Prefs.getResWindowSize()-1);
			JPanel panel5 = new JPanel(new GridLayout(0, 1));
			panel5.add(resSz);
			panel5.setBorder(BorderFactory.createTitledBorder("Result window size"));
			add(panel5);
			focusPerc = new JComboBox();
			focusPerc.addItem("0% (no focus, entire image)");
			focusPerc.addItem("10%");
			focusPerc.addItem("20%");
			focusPerc.addItem("30%");
			focusPerc.addItem("40%");
			focusPerc.addItem("50%");
			focusPerc.addItem("60%");
			focusPerc.addItem("70%");
			focusPerc.addItem("80%");
			focusPerc.addItem("90%");
			focusPerc.addItem("100% (only annotated area)");
			// The index maps straight to tens of percent, e.g. index 4 selects "40%", so the
			// stored value is used as the index unchanged.
			focusPerc.setSelectedIndex(I3S_Prefs.getResFocusPercentage());
			JPanel panel6 = new JPanel(new GridLayout(0, 1));
			panel6.add(focusPerc);
			panel6.setBorder(BorderFactory.createTitledBorder("Focus results on annotated area"));
			add(panel6);
		}
		if (this.choice == 1) {
			expModeOff = new JRadioButton("Expert mode off");
			// Both expert buttons share the command "expert", so actionPerformed reads
			// expModeOn.isSelected() to learn the state instead of telling them apart by command.
			expModeOff.setActionCommand("expert");
			expModeOff.addActionListener(this);
			expModeOn = new JRadioButton("Expert mode on");
			expModeOn.setActionCommand("expert");
			expModeOn.addActionListener(this);
			ButtonGroup bg = new ButtonGroup();
			bg.add(expModeOff);
			bg.add(expModeOn);
			JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(expModeOn);
			panel.add(expModeOff);
			panel.setBorder(BorderFactory.createTitledBorder("Expert mode"));
			add(panel);
			updateCheckAsk = new JRadioButton("Ask to check for updates");
			updateCheckAuto = new JRadioButton("Automatically check for updates");
			updateCheckNever = new JRadioButton("Never check for updates");
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(updateCheckAsk); bg2.add(updateCheckAuto); bg2.add(updateCheckNever);
			JPanel panel2 = new JPanel(new GridLayout(0, 1));
			panel2.add(updateCheckAuto); panel2.add(updateCheckAsk); panel2.add(updateCheckNever);
			panel2.setBorder(BorderFactory.createTitledBorder("Checking for updates"));
			add(panel2);
			// The 80x20 size matches the ColorIcon swatches set on these buttons, so each swatch
			// fills its button.
			ref = new JButton();
			ref.setPreferredSize(new Dimension(80, 20));
			ref.setActionCommand("reference");
			ref.addActionListener(this);
			region = new JButton();
			region.setPreferredSize(new Dimension(80, 20));
			region.setActionCommand("region");
			region.addActionListener(this);
			circle = new JButton();
			circle.setActionCommand("circle");
			circle.setPreferredSize(new Dimension(80, 20));
			circle.addActionListener(this);
			fgPix = new JButton();
			fgPix.setActionCommand("fgPix");
			fgPix.setPreferredSize(new Dimension(80, 20));
			fgPix.addActionListener(this);
			bgPix = new JButton();
			bgPix.setActionCommand("bgPix");
			bgPix.setPreferredSize(new Dimension(80, 20));
			bgPix.addActionListener(this);
			overlay = new JButton();
			overlay.setActionCommand("overlay");
			overlay.setPreferredSize(new Dimension(80, 20));
			overlay.addActionListener(this);
			center = new JButton();
			center.setActionCommand("center");
			center.setPreferredSize(new Dimension(80, 20));
			center.addActionListener(this);
			control = new JButton();
			control.setActionCommand("control");
			control.setPreferredSize(new Dimension(80, 20));
			control.addActionListener(this);
			lineWidth = new JComboBox();
			lineWidth.addItem("1.0");
			lineWidth.addItem("1.5");
			lineWidth.addItem("2.0");
			// Placeholder; readOptions selects the stored line width index.
			lineWidth.setSelectedIndex(0);
			JPanel panel3 = new JPanel(new TableLayout(2, "W", 10, 10));
			panel3.add(new JLabel("Reference:"));
			panel3.add(ref);
			panel3.add(new JLabel("Region:"));
			panel3.add(region);
			panel3.add(new JLabel("Circle:"));
			panel3.add(circle);
			panel3.add(new JLabel("Center:"));
			panel3.add(center);
			panel3.add(new JLabel("Foreground:"));
			panel3.add(fgPix);
			panel3.add(new JLabel("Background:"));
			panel3.add(bgPix);
			panel3.add(new JLabel("Overlay:"));
			panel3.add(overlay);
			panel3.add(new JLabel("Control:"));
			panel3.add(control);
			panel3.add(new JLabel("Line width:"));
			panel3.add(lineWidth);
			panel3.setBorder(BorderFactory.createTitledBorder("Drawing settings"));
			add(panel3);
			nrThreads = new JFormattedTextField();
			// Placeholder; readOptions replaces it with the stored thread count.
			nrThreads.setValue(new Integer(2));
			nrThreads.setColumns(2);
			nrThreads.addPropertyChangeListener("value", this);
			JPanel panel4 = new JPanel(new GridLayout(0, 1));
			panel4.add(nrThreads);
			panel4.setBorder(BorderFactory.createTitledBorder("Number of threads to use"));
			add(panel4);
		}
		// Widens every panel added so far to the widest one (at least 150 pixels) so they line up;
		// it runs before the Close button is added, so the button keeps its own width.
		resizeColumn(this, 0, 1);
		JButton button = new JButton("Close");
		button.setActionCommand("close");
		button.addActionListener(this);
		add(button);
		// Must come before createAndShowGUI: the dialog is modal, so setVisible blocks and the
		// constructor only returns once the dialog is closed.
		readOptions();
		createAndShowGUI();
	}
	/**
	 * Each event checks both fields whatever its source, clamping batchTop to 1..1000 and
	 * nrThreads to 1..twice the available processors. With 4 processors, entering 12 threads sets
	 * 8 and shows a message; the setValue calls fire this method again, which then finds the value
	 * in range and changes nothing.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (batchTop != null) {
			int value = ((Number) batchTop.getValue()).intValue();
			if (value < 1) batchTop.setValue(new Integer(1));
			if (value > 1000) batchTop.setValue(new Integer(1000));
		}
		if (nrThreads != null) {
			int value = ((Number) nrThreads.getValue()).intValue();
			if (value < 1) nrThreads.setValue(new Integer(1));
			if (value > Runtime.getRuntime().availableProcessors() * 2) {
				nrThreads.setValue(new Integer(Runtime.getRuntime().availableProcessors() * 2));
				JOptionPane.showMessageDialog(I3S.frame, "The maximum number allowed is twice the number of cores available to Java.\n" +
					"Value is set to " + Runtime.getRuntime().availableProcessors() * 2);
			}
		}
	}
	/**
	 * Commands are tested one after another; the repaint at the end runs after every action, Close
	 * included.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("close".equals(e.getActionCommand())) {
			// Saving comes first because writeOptions is what sets redoThumbnails, which is tested
			// after the dialog is gone.
			writeOptions();
			dialog.dispose();
			if (redoThumbnails) askForRedoingThumbnails();
		}
		if ("circle".equals(e.getActionCommand())) {
			// Each color button passes its current color, a title and this window to ColorChooser.
			new ColorChooser(circleColor, "Choose spot color", this);
		}
		if ("fgPix".equals(e.getActionCommand())) {
			new ColorChooser(fgPixColor, "Choose color of foreground pixels", this);
		}
		if ("bgPix".equals(e.getActionCommand())) {
			new ColorChooser(bgPixColor, "Choose color of background pixels", this);
		}
		if ("overlay".equals(e.getActionCommand())) {
			new ColorChooser(overlayColor, "Choose overlay color", this);
		}
		if ("center".equals(e.getActionCommand())) {
			new ColorChooser(centerColor, "Choose center color", this);
		}
		if ("control".equals(e.getActionCommand())) {
			new ColorChooser(controlColor, "Choose control color", this);
		}
		if ("reference".equals(e.getActionCommand())) {
			new ColorChooser(refColor, "Choose reference color", this);
		}
		if ("region".equals(e.getActionCommand())) {
			new ColorChooser(regionColor, "Choose region color", this);
		}
		if ("expert".equals(e.getActionCommand())) {
			// Expert mode is stored and the menu rebuilt as soon as a button is clicked, not only
			// on Close.
			I3S_Prefs.putExpertMenu(expModeOn.isSelected());
			I3S.renewMenu();
		}
		I3S.sp.repaint();
	}
	
	// find the maximum width of the components in the column and set them all to that
	// same width
	private void resizeColumn(JPanel panel, int start, int step) {
		Component[] p = panel.getComponents();
		double maxWidth = 150; // minimum width
		for (int i=start;i<p.length;i+=step) {
			if (maxWidth < p[i].getMinimumSize().getWidth()) maxWidth = p[i].getMinimumSize().getWidth();
			if (maxWidth < p[i].getPreferredSize().getWidth()) maxWidth = p[i].getPreferredSize().getWidth();
		}
		for (int i=start;i<p.length;i+=step) {
			p[i].setMinimumSize(new Dimension((int)maxWidth, (int)p[i].getMinimumSize().getHeight()));
			p[i].setPreferredSize(new Dimension((int)maxWidth, (int)p[i].getPreferredSize().getHeight()));
		}
	}
	/**
	 * Each setter stores the color for writeOptions and redraws the 80x20 swatch on its button.
	 */
	public void setRefColor(Color color) {
		refColor = color;
		ref.setIcon(new ColorIcon(80, 20, color));
	}
	public void setRegionColor(Color color) {
		regionColor = color;
		region.setIcon(new ColorIcon(80, 20, color));
	}
	public void setCircleColor(Color color) {
		circleColor = color;
		circle.setIcon(new ColorIcon(80, 20, color));
	}
	public void setFgPixColor(Color color) {
		fgPixColor = color;
		fgPix.setIcon(new ColorIcon(80, 20, color));
	}
	public void setBgPixColor(Color color) {
		bgPixColor = color;
		bgPix.setIcon(new ColorIcon(80, 20, color));
	}
	public void setOverlayColor(Color color) {
		overlayColor = color;
		overlay.setIcon(new ColorIcon(80, 20, color));
		// The overlay color is also pushed to I3S.sp at once, while the other setters only store
		// the color and icon here.
		I3S.sp.resetOverlayColor(color.getRGB()|0xff000000); // force a fully opaque alpha channel
	}
	public void setCenterColor(Color color) {
		centerColor = color;
		center.setIcon(new ColorIcon(80, 20, color));
	}
	public void setControlColor(Color color) {
		controlColor = color;
		control.setIcon(new ColorIcon(80, 20, color));
	}
	/**
	 * Copies stored preferences into the widgets of the current page. Paired radio buttons are set
	 * as opposites; a stored fileOrFolder of true selects the folder option.
	 */
	private void readOptions() {
		if (choice==0) {
			boolean allOrBest = I3S_Prefs.getAllOrBest();
			showAllMatches.setSelected(allOrBest);
			showBestMatch.setSelected(!allOrBest);
			boolean top50 = I3S_Prefs.getTop50();
			showTop50.setSelected(top50);
			showAll.setSelected(!top50);
			boolean logging = I3S_Prefs.getLogging();
			loggingOn.setSelected(logging);
			loggingOff.setSelected(!logging);
			boolean fileOrFolder = I3S_Prefs.getFileOrFolder();
			showFile.setSelected(!fileOrFolder);
			showFolder.setSelected(fileOrFolder);
			int nrBatchResults = I3S_Prefs.getNrBatchResults();
			batchTop.setValue(new Integer(nrBatchResults));
			resSz.setSelectedIndex(I3S_Prefs.getResWindowSize()-1);
			focusPerc.setSelectedIndex(I3S_Prefs.getResFocusPercentage());
		}
		if (choice==1) {
			boolean expertMenu = I3S_Prefs.getExpertMenu();
			expModeOn.setSelected(expertMenu);
			expModeOff.setSelected(!expertMenu);
			int updateCheck = I3S_Prefs.getUpdateCheck();
			updateCheckAuto.setSelected(false); updateCheckAsk.setSelected(false); updateCheckNever.setSelected(false);
			// Stored values 2 and 3 both show Never; any other value leaves none of the three
			// selected.
			switch (updateCheck) {
				case 0: updateCheckAuto.setSelected(true); break;
				case 1: updateCheckAsk.setSelected(true); break;
				case 2:
				case 3: updateCheckNever.setSelected(true);
			}
			// Each color is rebuilt from three separate red, green and blue preferences, giving an
			// opaque Color.
			int red = I3S_Prefs.getCircleRed();
			int green = I3S_Prefs.getCircleGreen();
			int blue = I3S_Prefs.getCircleBlue();
			circleColor = new Color(red, green, blue);
			circle.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getFgRed();
			green = I3S_Prefs.getFgGreen();
			blue = I3S_Prefs.getFgBlue();
			fgPixColor = new Color(red, green, blue);
			fgPix.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getBgRed();
			green = I3S_Prefs.getBgGreen();
			blue = I3S_Prefs.getBgBlue();
			bgPixColor = new Color(red, green, blue);
			bgPix.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getOverlayRed();
			green = I3S_Prefs.getOverlayGreen();
			blue = I3S_Prefs.getOverlayBlue();
			overlayColor = new Color(red, green, blue);
			overlay.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getCenterRed();
			green = I3S_Prefs.getCenterGreen();
			blue = I3S_Prefs.getCenterBlue();
			centerColor = new Color(red, green, blue);
			center.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getControlRed();
			green = I3S_Prefs.getControlGreen();
			blue = I3S_Prefs.getControlBlue();
			controlColor = new Color(red, green, blue);
			control.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getRefRed();
			green = I3S_Prefs.getRefGreen();
			blue = I3S_Prefs.getRefBlue();
			refColor = new Color(red, green, blue);
			ref.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			red = I3S_Prefs.getRegionRed();
			green = I3S_Prefs.getRegionGreen();
			blue = I3S_Prefs.getRegionBlue();
			regionColor = new Color(red, green, blue);
			region.setIcon(new ColorIcon(80, 20, new Color(red, green, blue)));
			lineWidth.setSelectedIndex(I3S_Prefs.getLineWidth());
			int nrOfThreads = I3S_Prefs.getNrOfThreads();
			nrThreads.setValue(new Integer(nrOfThreads));
		}
	}
	/**
	 * Saves the current page's widget state into I3S_Prefs.
	 */
	private void writeOptions() {
		if (choice==0) {
			I3S_Prefs.putTop50(showTop50.isSelected());
			I3S_Prefs.putAllOrBest(showAllMatches.isSelected());
			I3S_Prefs.putLogging(loggingOn.isSelected());
			I3S_Prefs.putFileOrFolder(showFolder.isSelected());
			I3S_Prefs.putNrBatchResults(((Number) batchTop.getValue()).intValue());
			I3S_Prefs.putResWindowSize(resSz.getSelectedIndex()+1);
			// The stored value is compared before it is overwritten; reversing these steps would
			// always find them equal and never ask to recreate thumbnails.
			if (I3S_Prefs.getResFocusPercentage() != focusPerc.getSelectedIndex())
				redoThumbnails = true;
			I3S_Prefs.putResFocusPercentage(focusPerc.getSelectedIndex());
		}
		if (choice==1) {
			I3S_Prefs.putExpertMenu(expModeOn.isSelected());
			if (updateCheckAuto.isSelected()) I3S_Prefs.putUpdateCheck(0);
			else if (updateCheckAsk.isSelected()) I3S_Prefs.putUpdateCheck(1);
			else if (updateCheckNever.isSelected()) {if (I3S_Prefs.getUpdateCheck()<2) I3S_Prefs.putUpdateCheck(2);}
			I3S_Prefs.putRefRed(refColor.getRed());
			I3S_Prefs.putRefGreen(refColor.getGreen());
			I3S_Prefs.putRefBlue(refColor.getBlue());
			I3S_Prefs.putRegionRed(regionColor.getRed());
			I3S_Prefs.putRegionGreen(regionColor.getGreen());
			I3S_Prefs.putRegionBlue(regionColor.getBlue());
			I3S_Prefs.putCircleRed(circleColor.getRed());
			I3S_Prefs.putCircleGreen(circleColor.getGreen());
			I3S_Prefs.putCircleBlue(circleColor.getBlue());
			I3S_Prefs.putFgRed(fgPixColor.getRed());
			I3S_Prefs.putFgGreen(fgPixColor.getGreen());
			I3S_Prefs.putFgBlue(fgPixColor.getBlue());
			I3S_Prefs.putBgRed(bgPixColor.getRed());
			I3S_Prefs.putBgGreen(bgPixColor.getGreen());
			I3S_Prefs.putBgBlue(bgPixColor.getBlue());
			I3S_Prefs.putOverlayRed(overlayColor.getRed());
			I3S_Prefs.putOverlayGreen(overlayColor.getGreen());
			I3S_Prefs.putOverlayBlue(overlayColor.getBlue());
			I3S_Prefs.putCenterRed(centerColor.getRed());
			I3S_Prefs.putCenterGreen(centerColor.getGreen());
			I3S_Prefs.putCenterBlue(centerColor.getBlue());
			I3S_Prefs.putControlRed(controlColor.getRed());
			I3S_Prefs.putControlGreen(controlColor.getGreen());
			I3S_Prefs.putControlBlue(controlColor.getBlue());
			// The combo index (0, 1 or 2 for widths 1.0, 1.5, 2.0) is stored, not the width.
			I3S_Prefs.putLineWidth(lineWidth.getSelectedIndex());
			I3S_Prefs.putNrOfThreads(((Number) nrThreads.getValue()).intValue());
		}
	}
	
	/**
	 * Only a Yes answer starts recreation for the current database; No leaves the thumbnails as
	 * they are.
	 */
	private void askForRedoingThumbnails() {
		if (JOptionPane.showConfirmDialog(I3S.frame, "You have changed the result focus setting. To take effect, I3S needs to recreate the\n" +
				"thumbnail images for the entire database. This may take a second per image.\n\n" +
				"You can also do this manually by selecting \"Recreate thumbnails\" from the Database menu.\n" +
				"If you have other databases, you will need to do it manually for those.\n\n"+
				"Do you want to recreate thumbnails for the current database now?", "Recreate thumbnail images?",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			I3S.redoThumbnails();
		}
	}

	/**
	 * Makes a new dialog owned by I3S.frame with this panel as content, sized by pack, at a fixed
	 * position and not resizable.
	 */
	private void createAndShowGUI() {
		if (dialog!=null) dialog.dispose();
		dialog = new JDialog(I3S.frame, "I3S Pattern+: Options");
		dialog.setContentPane(this);
		// Closing with the window's close control disposes the dialog without writeOptions, so
		// only expert mode and the overlay color, which were applied immediately, survive.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dialog.dispose();
				dialog = null;
			}
		});
		dialog.setLocation(200, 150);
        dialog.setModal(true);
		dialog.pack();
        dialog.setResizable(false);
		// The icon is loaded from the classpath relative to this class's package.
		ImageIcon icon = new ImageIcon(getClass().getResource("images/i3sppicon.gif"));
		dialog.setIconImage(icon.getImage());
		// Must come last: the dialog is modal, so this call blocks until it is closed.
		dialog.setVisible(true);
	}
	
}
