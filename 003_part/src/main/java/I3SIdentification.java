/*
 * Modal dialog that asks for a new file name for the image open in the shared panel and renames it
 * on Ok. The constructor builds the layout and shows the dialog, and because the dialog is modal
 * the call returns only after the dialog closes. On Ok the panel's fingerprint is written first,
 * then the new name is checked to end in the original extension, and the image and its paired file
 * are renamed together before the panel's result windows and image are closed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class I3SIdentification extends JPanel implements ActionListener {
	/**
	 * Static, so at most one such dialog exists at a time; a new instance disposes any open one
	 * first.
	 */
	private static JDialog dialog = null;
	private JTextField tf;
	/**
	 * Path of the current file, used both for the displayed name and for resolving the original
	 * image path and extension.
	 */
	private String forig = null;
	
	//----------------------------------------------------------------------
	
	public I3SIdentification(String forig, boolean rename) {
		this.forig = forig;
		
		if (dialog != null) dialog.dispose();
	
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add( Box.createRigidArea(new Dimension(10,1)));
		
		JPanel p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
		p1.add(Box.createRigidArea(new Dimension(1,10)));
		
		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout(0,0));
		// Shows only the image file name derived from the stored path.
		JLabel lab = new JLabel("Current name:" + "  " + ImageFilePair.getImageFileName(this.forig));
		lab.setFont(new Font("Arial", Font.PLAIN, 12));
		p2.add(lab, BorderLayout.BEFORE_LINE_BEGINS);
		p1.add(p2);
		
		p1.add(Box.createRigidArea(new Dimension(1, 10)));
		
		JPanel p3 = new JPanel();
		p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
		JLabel lab2 = new JLabel("New name:" + "  ");
		lab2.setFont(new Font("Arial", Font.PLAIN, 12));
		p3.add(lab2, BorderLayout.BEFORE_LINE_BEGINS);
		tf = new JTextField("", 20);
		p3.add(tf);
		p3.add( Box.createRigidArea(new Dimension(50,1)));
		p1.add(p3);
		
		// Both buttons share this listener, which tells them apart by their text.
		JButton changeButton = new JButton("Ok");
		changeButton.setMnemonic(KeyEvent.VK_O);
		changeButton.addActionListener(this);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.addActionListener(this);
		
		JPanel p4 = new JPanel();
		p4.setLayout(new BoxLayout(p4, BoxLayout.X_AXIS));
		p4.add(changeButton);
		p4.add(Box.createRigidArea(new Dimension(10,1)));
		p4.add(cancelButton);
		
		p1.add(Box.createRigidArea(new Dimension(1,10)));
		p1.add(p4);
		
		p1.add(Box.createRigidArea(new Dimension(1,10)));
		this.add(p1);
		
		//--------------------------------
		
		if (rename)
			dialog = new JDialog(I3S.frame, "I3S Pattern+: Rename");
		else
			dialog = new JDialog(I3S.frame, "I3S Pattern+: Identify");
		ImageIcon img = new ImageIcon( this.getClass().getResource( I3S.icon ) );
		dialog.setIconImage( img.getImage() );
		dialog.setContentPane(this);
		// Modality makes setVisible below block until the dialog is disposed.
		dialog.setModal(true);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing (WindowEvent e) {
				// Calls the enclosing class's dispose, which also clears the static field.
				dispose();
			}
		});
		dialog.pack();
		dialog.setLocation(200, 100);
		dialog.setResizable(false);
		// The rename flag only changes the dialog title; Ok behaves the same in both modes.
		dialog.setVisible(true);
	}
	
	//----------------------------------------------------------------------
	
	private void dispose() {
		// Clearing the field lets the next constructor see that no dialog is open.
		dialog.dispose();
		dialog = null;
	}
					
	//----------------------------------------------------------------------
					
	@Override
	public void actionPerformed(ActionEvent e) {
		if (((JButton)e.getSource()).getText() == "Cancel")
			{ dispose(); return; }
		
		StringBuffer sb = new StringBuffer("");
		
		// The fingerprint is written before the name is checked, so it is saved even when the new
		// name is rejected afterwards.
		if (!I3S.sp.writeFingerprint(sb)) {
			JOptionPane.showMessageDialog(I3S.frame, "Could not write fingerprint file! Check disk space or write permission.");
			return;
		}
		
		String name = tf.getText();
		// The new name must end with the original extension; for an original ending in ".jpg", the
		// name "A12" is refused and "A12.jpg" is accepted.
		String ext = ImageFilePair.getImageFileExtension(forig, sb);
		if (!name.endsWith(ext)) {
			JOptionPane.showMessageDialog(I3S.frame, "Please, add proper file extension in text field (" + ext + ")");
			return;
		}
		
		// Resolves the full path of the original image; a null result or a failed rename shows the
		// message collected in sb and leaves the dialog open.
		String origimgfile = ImageFilePair.getImageFilePath(forig, sb);
		if (origimgfile == null) {
			JOptionPane.showMessageDialog(I3S.frame, "Unexpected error in I3SIdentification. " + sb);
			System.err.println("I3SIdentification::actionPerformed: Unexpected error in I3SIdentification. " + sb);
			return;
		}
		
		// The image and its paired file are renamed together to the new name.
		if (!ImageFilePair.renameBoth(origimgfile, name, sb)) {
			JOptionPane.showMessageDialog(I3S.frame, "Unexpected error in I3SIdentification. " + sb);
			System.err.println("I3SIdentification::actionPerformed: Unexpected error in I3SIdentification. " + sb);
			return;
		}
		
		// The panel's result windows and current image are closed, since they still refer to the
		// old file name.
		I3S.sp.killResultWindows();
		I3S.sp.close();
		
		dialog.dispose();
	}
      
	//----------------------------------------------------------------------
	
}
