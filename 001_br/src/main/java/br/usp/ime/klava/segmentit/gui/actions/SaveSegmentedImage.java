/*
 * Saves the active document's segmented image to a user-chosen file. The action opens a save
 * dialog restricted to writable formats, with a segm_-prefixed document name. It appends the
 * selected filter's extension when the typed name lacks it and confirms before overwriting. It
 * then hands the image to ImageIO with that extension as the format name and reports IO failures
 * through the container.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.formats.ImageFileFormats;
import br.usp.ime.klava.segmentit.formats.WriteFormat;
import br.usp.ime.klava.segmentit.gui.FileChooser;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveSegmentedImage extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Built on the first getInstance call and returned on every later one, so all components bound
     * to this action share one object.
     */
    private static SaveSegmentedImage singleton = null;

    protected SaveSegmentedImage() {
        super(Messages.getSaveSegmentedImage());
    }

    public static SaveSegmentedImage getInstance() {
        if (singleton == null) {
            singleton = new SaveSegmentedImage();
        }
        return singleton;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser filechooser = FileChooser.getWriteFormatsFileChooser();
        filechooser.setSelectedFile(new File("segm_" + SegmentationContainer.getInstance().getActiveDocument().getDocumentName()));
        if (filechooser.showSaveDialog(SegmentationContainer.getInstance()) == JFileChooser.APPROVE_OPTION) {

            File selectedFile = filechooser.getSelectedFile();
            String fileExtension = ImageFileFormats.getExtension(selectedFile);
            String explicitExtension = ((WriteFormat) filechooser.getFileFilter()).getExtension();
            // A name whose extension differs from the filter's gets the filter's appended:
            // report.jpg under a png filter becomes report.jpg.png, and png is the format written.
            if (!explicitExtension.equals(fileExtension)) {
                selectedFile = new File(selectedFile.getAbsolutePath() + "." + explicitExtension);
                fileExtension = explicitExtension;
            }
            if (selectedFile.exists()) {
                // Only an explicit yes continues; any other answer leaves the existing file
                // untouched.
                if (JOptionPane.showConfirmDialog(SegmentationContainer.getInstance(),
                    Messages.getConfirmFileOverloading(selectedFile.getName())) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                ImageIO.write(SegmentationContainer.getInstance().getActiveDocument().getSegmentedImage(), fileExtension, selectedFile);
            }
            catch (IOException e1) {
                SegmentationContainer.getInstance().error(Messages.getErrorWritingFile(selectedFile.getName()));
            }
        }
    }

}
