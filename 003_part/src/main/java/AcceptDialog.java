/*
 * Shows a modal dialog for adding a query image to the database folder where its matched file
 * ffound lives. The constructor shows the source path and target folder, a "Rename file" check box
 * that enables a name field, and Ok and Cancel buttons; since the dialog is modal, the constructor
 * blocks until it closes. On Ok, actionPerformed writes the fingerprint through I3S.sp, checks the
 * file extension, copies image and fingerprint into the target folder, and may rename the
 * original. It then closes the result windows and refreshes the database. Any failure shows a
 * message and returns with the dialog still open.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *	Title:		AcceptDialog
 */

class AcceptDialog extends JPanel implements ActionListener {

	/**
	 * Static so a new AcceptDialog disposes any dialog still open from an earlier one; dispose()
	 * sets it back to null.
	 */
	static JDialog dialog = null;
	/**
	 * Holds the name for the copy, but it is read only while enabled by the check box; otherwise
	 * the original name is used.
	 */
	JTextField tf;
	/**
	 * Target folder, taken from the folder of the matched database file, so the new image is
	 * stored beside its match.
	 */
	String dir = null;
	String forig = null;			// orginal file name
	String ffound = null;			// name of file found after comparision with database
	
	/**
	 * Constructor
	 * @param forig original file name
	 * @param ffound name of file found in the database
	 */
	public AcceptDialog(String forig, String ffound) {

		this.forig = forig;
		this.ffound = ffound;
		
		if (dialog != null){
			dialog.dispose();
		}
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createRigidArea(new Dimension(10,1)));

		JPanel mainBox = new JPanel();
		mainBox.setLayout(new BoxLayout (mainBox, BoxLayout.Y_AXIS));
		mainBox.add(Box.createRigidArea(new Dimension(1,10)));

		// finds directory tied to found file name
		StringBuffer strBuff = new StringBuffer();
		JPanel northSubPanel = new JPanel();
		northSubPanel.setBorder(BorderFactory.createTitledBorder("Database location"));
		northSubPanel.setLayout(new GridLayout(0,1));
		// strBuff receives any message text ImageFilePair writes; the same buffer serves both
		// calls here.
		String forigfull = ImageFilePair.getImageFilePath(forig, strBuff);
		JLabel flab0 = new JLabel(" Source image:      " + 
				ImageFilePair.shortenFileName(forigfull, 40));
		flab0.setFont(new Font("Arial", Font.PLAIN, 11));
		northSubPanel.add(flab0, BorderLayout.BEFORE_LINE_BEGINS);
		dir = ImageFilePair.getDirectory(ffound);
		JLabel flab = new JLabel(" Database folder:  " + ImageFilePair.shortenFileName(dir, 40));
		flab.setFont(new Font("Arial", Font.PLAIN, 11));
		northSubPanel.add(flab, BorderLayout.BEFORE_LINE_BEGINS);
		mainBox.add(northSubPanel);
		mainBox.add(Box.createRigidArea(new Dimension(1,10)));

		// part 2: check box and text field to rename original file. Default: off
		JPanel southSubPanel1 = new JPanel();
		southSubPanel1.setBorder(BorderFactory.createTitledBorder("Naming of the individual"));
		southSubPanel1.setLayout(new GridLayout(0,1));
		JCheckBox chb = new JCheckBox("Rename file");
		chb.addActionListener(new OptionListener());
		chb.setSelected(false); // initially, rename is off
		southSubPanel1.add(chb);
		// Pre-filled with the original file name so the user edits it rather than typing it, and
		// disabled until the check box is ticked.
		tf = new JTextField(ImageFilePair.getImageFileName(forig), 20);
		tf.setEnabled(false);
		tf.setBounds(30, 50, 250, 20);
		southSubPanel1.add(tf);
		mainBox.add(southSubPanel1);

		// part 3: Ok and Cancel button
		JPanel southSubPanel2 = new JPanel();
		southSubPanel2.setLayout(new BoxLayout (southSubPanel2, BoxLayout.X_AXIS));
		JButton okButton = new JButton("Ok");
		okButton.setMnemonic(KeyEvent.VK_O);
		okButton.addActionListener(this);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.addActionListener(this);
		southSubPanel2.add(okButton);
		southSubPanel2.add(Box.createRigidArea(new Dimension(10,1)));
		southSubPanel2.add(cancelButton);
		mainBox.add(Box.createRigidArea(new Dimension(1,10)));
		mainBox.add(southSubPanel2);
		mainBox.add(Box.createRigidArea(new Dimension(1,10)));

		add(mainBox);
		add(Box.createRigidArea(new Dimension(10,1)));

		dialog = new JDialog(I3S.frame, "I3S Pattern+: Include in database");
	    ImageIcon img = new ImageIcon(getClass().getResource("images/i3sppicon.gif"));
	    dialog.setIconImage(img.getImage());
		dialog.setContentPane(this);
		dialog.setModal(true);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				// Closing the window acts like Cancel: the dialog is discarded and nothing is
				// written.
				dispose();
			}
		});
		dialog.pack();
		dialog.setLocation(200, 100);
		dialog.setResizable(false);
		dialog.setVisible(true);
	} // end of constructor

	/**
	 *	Disposes dialog
	 */
	void dispose() {
		dialog.dispose();
		dialog = null;
	}

	/**
	 *	Does actual adding of individual or closes dialog (if Cancel pressed)
 	 * @param ev button event
 	 */
	public void actionPerformed(ActionEvent ev) { // ok or cancel was pressed
		// if cancel was pressed
		if (((JButton) ev.getSource()).getText() == "Cancel") {
			dispose();
			return;
		}

		StringBuffer strBuff = new StringBuffer();
		//	store fingerprint to disk (only if Ok was pressed)
		if (I3S.sp.writeFingerprint(strBuff) == false) {
			JOptionPane.showMessageDialog(I3S.frame,
			    "Could not write fingerprint file! Check disk space or write permission. \n" +
			    "File not copied.");
			System.err.println("AcceptDialog::actionPerformed: Could not write fingerprint " +
					"file! Check disk space or write permission.");
			return;
		}

		String ext = ImageFilePair.getImageFileExtension(forig, strBuff);
		// A null extension means ImageFilePair put the reason in strBuff, which is shown as it is.
		if  (ext == null) {
			JOptionPane.showMessageDialog(I3S.frame, strBuff);
			return;
		}

		// With the check box off, the copy keeps the original file name.
		String filename = tf.isEnabled() ? tf.getText() : ImageFilePair.getImageFileName(forig);
		// For an original named a.jpg, typing b is rejected here while b.jpg passes.
		if (filename.endsWith(ext) == false) {
			JOptionPane.showMessageDialog(I3S.frame, "Please add a proper file extension in " +
					"text field (" + ext + ")");
			return;
		}

		String fnorigfull = ImageFilePair.getImageFilePath(forig, strBuff);
		if (fnorigfull == null) {
			JOptionPane.showMessageDialog(I3S.frame,
					"Unexpected error in AcceptDialog. " + strBuff);
			System.err.println("Unexpected error in AcceptDialog. " + strBuff);
			return;
		}
		
		// copy both image and fingerprint
		if (ImageFilePair.copyBoth(fnorigfull, dir, filename, strBuff) == false) {
			JOptionPane.showMessageDialog(I3S.frame,
					"Unexpected error in AcceptDialog. " + strBuff);
			System.err.println("Unexpected error in AcceptDialog. " + strBuff);
			return;
		}

		// The rename prompt appears only when the copy's name differs from the original's.
		if (filename.compareTo(ImageFilePair.getImageFileName(forig)) != 0)  {
			// will return int; 0 = Yes, 1 = No
			int ret = JOptionPane.showConfirmDialog(I3S.frame,
					"Do you want to rename the original file as well?", "Rename original?",
			    	JOptionPane.YES_NO_OPTION);
			// renameBoth runs only on Yes; if it fails the method returns with the copy already
			// made and the dialog still open.
			if (ret == JOptionPane.YES_OPTION && !ImageFilePair.renameBoth(fnorigfull, filename, strBuff)) {
					JOptionPane.showMessageDialog(I3S.frame, strBuff);
					return;
			}
		}

		// Reached only after a successful copy; result windows and the current search are closed,
		// then the database is reloaded so it includes the new entry.
		I3S.sp.killResultWindows();
		I3S.sp.close();

		I3S.updateDatabase();

		dialog.dispose();
		dialog = null;
	}

	/**
	 *	Listens to Rename original check box
	 */
	class OptionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			JCheckBox button = (JCheckBox) event.getSource();
			// Ticking the box enables the field, and actionPerformed uses that enabled state to
			// choose which name to use.
			tf.setEnabled(button.isSelected());
		}
	}
}
