/*
 * Shows a modal dialog that files the currently open image under a new or existing individual's
 * folder in the current database directory. The constructor builds the form, disposes any earlier
 * dialog held in the shared static field, and blocks in setVisible until the dialog is closed. On
 * Ok, actionPerformed runs in this order: write the fingerprint, check the individual name, create
 * the folder if needed, check the file extension, copy the files with ImageFilePair.copyBoth,
 * optionally rename the originals, then close the open image and refresh the database view. The
 * two inner listeners tie the file-name field to the name field, but only while renaming is
 * ticked.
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
import java.io.File;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//**************************** insert in db from disk (modal dialog) *************************

class InsertDatabase extends JPanel implements ActionListener
{
    /**
     * Static so that a new instance can dispose a dialog left by an earlier one; the constructor
     * assigns it and both close paths set it back to null.
     */
    private static JDialog dialog = null;
    // name of the individual last warned about as already existing, so the warning is not repeated
    private static String lastWarning=null;
    private JTextField tf, dirTf;
    /**
     * forig is the source reference given to the constructor; ext is its extension, which is
     * appended to the typed name while renaming is enabled.
     */
    private String forig=null, ext=null;

    public InsertDatabase(String forig)
    {
	StringBuffer msg = new StringBuffer();
        this.forig = forig;
        // extension of the original file
        ext = ImageFilePair.getImageFileExtension(forig, msg);
        // a dialog already exists?
        if (dialog!=null) dialog.dispose();
        // create new dialog
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createRigidArea(new Dimension(10,1)));
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(Box.createRigidArea(new Dimension(1,10)));
        JPanel p1 = new JPanel();
            p1.setBorder(BorderFactory.createTitledBorder("Database location"));
            p1.setLayout(new GridLayout(0,1));        
            String fname = ImageFilePair.getImageFilePath(forig, msg);
            JLabel titre = new JLabel(" Source image: "+ImageFilePair.shortenFileName(fname,40));
            titre.setFont(new Font("Arial", Font.PLAIN, 11));
            p1.add(titre, BorderLayout.BEFORE_LINE_BEGINS);
            // The placeholder text is rejected on Ok, because actionPerformed refuses any name
            // starting with "Insert " or made only of blanks.
            dirTf = new JTextField("Insert individual id name here", 30);
                dirTf.getDocument().addDocumentListener(new TextFieldListener());
            p1.add(dirTf);
            p.add(p1);
            p.add(Box.createRigidArea(new Dimension(1,10)));
        JPanel p0 = new JPanel();
            p0.setBorder(BorderFactory.createTitledBorder("Naming of the file"));
            p0.setLayout(new GridLayout(0,1));
                JCheckBox but0 = new JCheckBox("Rename file");
                    but0.addActionListener(new OptionListener());
                    but0.setSelected(false);
                p0.add(but0);
                // Starts with the original file name and stays disabled, so the original name is
                // kept unless the Rename box is ticked.
                tf = new JTextField(ImageFilePair.getImageFileName(forig), 30);
                    tf.setEnabled(false);
                p0.add(tf);
            p.add(p0);
            JPanel p2 = new JPanel();
                p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
                JButton but1 = new JButton("Ok"); but1.setMnemonic(KeyEvent.VK_O);
                    but1.addActionListener(this);
                JButton but2 = new JButton("Cancel"); but2.setMnemonic(KeyEvent.VK_C);
                    but2.addActionListener(this);
                p2.add(but1);
                p2.add(Box.createRigidArea(new Dimension(10,1)));
                p2.add(but2);
            p.add(Box.createRigidArea(new Dimension(1,10)));
            p.add(p2);
        p.add(Box.createRigidArea(new Dimension(1,10)));
        add(p);
        add(Box.createRigidArea(new Dimension(10,1)));
        dialog = new JDialog(I3S.frame, "I3S Pattern+: New individual in database");
        ImageIcon icone = new ImageIcon(getClass().getResource("images/i3sppicon.gif"));
        dialog.setIconImage(icone.getImage());
        dialog.setContentPane(this);
        // Because the dialog is modal, the setVisible call below does not return until the dialog
        // is disposed.
        dialog.setModal(true);

        // Closing by the window frame goes through dispose() so the static field is cleared as
        // well.
        dialog.addWindowListener(new WindowAdapter() {
                                    public void windowClosing(WindowEvent e)
                                    { InsertDatabase.this.dispose(); }
                                    });
        dialog.pack();
        dialog.setLocation(200,100);
        dialog.setResizable(false);
        dialog.setVisible(true);
    }

    private void dispose()
    {
        if (dialog!=null) dialog.dispose();
        dialog=null;
    }

    /**
     * Cancel is recognised by the button's text; any other button runs the insert. Each failed
     * step returns with the dialog still open, so the user can correct the fields and press Ok
     * again.
     */
    public void actionPerformed(ActionEvent ev)
    {
        // if any error, display an error message
        if (((JButton) ev.getSource()).getText()=="Cancel")
        { dispose(); return; }

	StringBuffer msg = new StringBuffer();
	// The fingerprint is written before any field is checked; if writing fails, nothing is copied.
	if (!I3S.sp.writeFingerprint(msg))
	{
	    JOptionPane.showMessageDialog(I3S.frame, "Could not write fingerprint file! Check disk space or write permission.\nFile not copied.");
	    return;
	}
	
	// sanity checks: name of individual OK, file extension OK
	if (dirTf.getText().startsWith("Insert ") || dirTf.getText().trim().length()==0)
	{
	    JOptionPane.showMessageDialog(I3S.frame, "Please choose a proper name for the new individual in the first text field");
	    return;
	}
	// fileName must end with the source extension, as checked case-sensitively with endsWith
	// further down.
	String fileName = tf.getText();
	String path = I3S.getCurrentDir()+File.separator+dirTf.getText();
	File fpath = new File(path);
	// Asks only once per name: lastWarning keeps the last name asked about, even when the answer
	// was No. Example: Ok with existing "A12" asks; pressing Ok again with "A12" skips the
	// question and adds to that folder; changing the name to another existing "B7" asks again.
	if (fpath.exists() && (lastWarning==null || !lastWarning.contentEquals(dirTf.getText())))
	{
	    lastWarning = new String(dirTf.getText());
	    if (JOptionPane.showConfirmDialog(null,
		"This individual already exists. Do you want to add the file to an existing individual?","Individual already exists",JOptionPane.YES_NO_OPTION)==JOptionPane.NO_OPTION)
	    {
		return;
	    }
	}
	// individual does not exist, try to create dir
	if (!fpath.exists())
	{
	    // mkdir creates only the last path level, so the database directory itself must already
	    // exist.
	    if (!fpath.mkdir())
	    {
		JOptionPane.showMessageDialog(I3S.frame, "Could not create a new directory in the database. Please check whether you have sufficient rights.");
		return;
	    }
	}
	// check extension
	if (!fileName.endsWith(ext))
	{
	    JOptionPane.showMessageDialog(I3S.frame, "Please add proper file extension in the second text field ("+ext+")");
	    return;
	}
	String sourceLink = ImageFilePair.getImageFilePath(forig, msg);
	if (sourceLink==null)
	{
	    JOptionPane.showMessageDialog(I3S.frame, "Unexpected error in InsertDatabase. "+msg);
	    System.err.println("InsertDatabase::actionPerformed: Unexpected error in InsertDatabase. "+msg);
	    return;
	}
	if (!ImageFilePair.copyBoth(sourceLink, path, fileName, msg))
	{
	    JOptionPane.showMessageDialog(I3S.frame, "Unexpected error in InsertDatabase. "+msg);
	    System.err.println("InsertDatabase::actionPerformed: Unexpected error in InsertDatabase. "+msg);
	    return;
	}
	// rename source before closing image (if user OKs)
	if (fileName.compareTo(ImageFilePair.getImageFileName(forig))!=0)
	{
	    // Asked only when the chosen name differs from the original name; if renameBoth fails, its
	    // message is shown but the image is still closed and the dialog still disposed.
	    if (JOptionPane.showConfirmDialog(I3S.frame, "Do you want to rename the original file as well?", "Rename original?", JOptionPane.YES_NO_OPTION)
			==JOptionPane.YES_OPTION)
	    {
		if (!ImageFilePair.renameBoth(sourceLink, fileName, msg))
		    JOptionPane.showMessageDialog(I3S.frame, msg);
	    }
	}
	// close image, update database JTree. All open result windows must be discarded.
	I3S.sp.killResultWindows();
	I3S.sp.close();
	// Refreshes the database tree so a newly created folder and copied file appear.
	I3S.updateDatabase();
	// close panel
        dialog.dispose();
        dialog=null;
    }

    /**
     * Each of the three callbacks sets tf to the typed name plus ext, e.g. "A12" becomes "A12"
     * followed by ext. Nothing is copied while tf is disabled, so a name typed before ticking
     * Rename reaches tf only on the next edit.
     */
    class TextFieldListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent evt)
        {
            if (tf.isEnabled())
                tf.setText(dirTf.getText()+ext);
        }

        public void insertUpdate(DocumentEvent evt)
        {
            if (tf.isEnabled())
                tf.setText(dirTf.getText()+ext);
        }
        
        public void removeUpdate(DocumentEvent evt)
        {
            if (tf.isEnabled())
                tf.setText(dirTf.getText()+ext);
        }
    }

    /**
     * Ticking the box enables tf; unticking disables it but leaves whatever name it already holds,
     * which is still used on Ok.
     */
    class OptionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JCheckBox cb = (JCheckBox)e.getSource();
            tf.setEnabled(cb.isSelected());
        }
    }
}
