import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 *	Title:		AboutI3S
 *	Description:	Displays About I3S Pattern box
 */


public class AboutI3S extends JPanel {

	/**
	 * Shared by all instances so that a new instance can dispose the previous dialog; set back to
	 * null when the window is closed.
	 */
	static JDialog dialog = null;
	/**
	 * Background image cache, loaded on the first paint and reused by every later paint and
	 * instance.
	 */
	static Image img = null;

	/**
	 *	Constructor
 	 */
	public AboutI3S() {
		if (dialog != null){
			dialog.dispose();
		}
		dialog = new JDialog(I3S.frame,
			  "About I3S Pattern+");
		dialog.setContentPane(this);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				dialog.dispose();
				dialog = null;
			}
		});
		dialog.setSize(new Dimension(800,600));
		// Because the dialog is modal, setVisible(true) at the end blocks the constructor until
		// the box is closed, so all setup must come before it.
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.setLocation(200,200);
 	    ImageIcon img = new ImageIcon(getClass().getResource("images/i3sppicon.gif"));
	    dialog.setIconImage(img.getImage());
		dialog.setVisible(true);
	} // end of constructor


	/**
	 *	Paints all components:
	 *	background image + font strings
 	 * @param g Graphics object
 	 */
	public void paintComponent(Graphics g) {

		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		// set background
		g2.setColor(new Color(255, 255, 192)); 
		if (img == null)
			img = new ImageIcon(getClass().getResource("images/i3sppbg800x600.jpg")).getImage();
		// The size drawn matches the dialog size set in the constructor, so the image fills the
		// panel.
		g.drawImage(img, 0, 0, 800, 600, null, this);

		// print title
		g2.setFont(new Font("Arial", Font.BOLD, 24));
		// X positions are fixed pixel offsets, not computed from font metrics, so changing a
		// string or font can misalign it.
		g2.drawString("Interactive Individual Identification System", 160, 60);
		g2.setFont(new Font("Arial", Font.PLAIN, 16));
		g2.drawString("Pattern+ v4.1, January 2016", 275, 90);

		// copyright info
		g2.setColor(new Color(20, 20, 192));
		g2.setFont(new Font("Arial", Font.ITALIC, 16));
		g2.drawString("Copyright (C) 2004 - 2016 by Alex Doe and Sam Roe", 160,160);
		g2.setFont(new Font("Arial", Font.PLAIN, 16));
		g2.drawString("Please send bug reports, comments, and questions to i3s@support.example", 160,240);
		g2.drawString("This program is free software and distributed under", 215,285);
		g2.drawString("the GNU General Public License (v2, 1991)", 245,305);
		g2.drawString("For details, see the copy of the GPL distributed with the software", 175,325);

		// acknowledgements
		g2.setFont(new Font("Arial", Font.BOLD, 16));
		g2.drawString("I3S Pattern has been developed with support from the SOS Foundation", 110,380);
		g2.drawString("The feature extraction is based on software from the OpenCV platform", 115,405);
		g2.drawString("Test data was provided by the University of Eastern Finland", 121,430);

	} // end of paintComponent()


} // end of class
