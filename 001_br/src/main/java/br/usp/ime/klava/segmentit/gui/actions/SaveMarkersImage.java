/*
 * Saves the active document's markers image to a file the user picks. The action opens a save
 * dialog limited to marker formats, with a name built from the document name. It forces the chosen
 * filter's extension onto the path and asks before replacing an existing file. It then writes
 * through ImageIO, using that extension as the format name, and sends write errors to the
 * container's error display.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.formats.ImageFileFormats;
import br.usp.ime.klava.segmentit.formats.MarkerFormat;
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

public class SaveMarkersImage extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getInstance and reused afterwards, so every menu item or button bound to
     * this action shares one object and its enabled state.
     */
    private static SaveMarkersImage singleton = null;

    protected SaveMarkersImage() {
        super(Messages.getSaveMarkersImage());
    }

    public static SaveMarkersImage getInstance() {
        if (singleton == null) {
            singleton = new SaveMarkersImage();
        }
        return singleton;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser filechooser = FileChooser.getMarkerFormatFileChooser();
        // The suggested name is the document name with a mark_ prefix, e.g. a document named foo
        // suggests mark_foo.
        filechooser.setSelectedFile(new File("mark_" + SegmentationContainer.getInstance().getActiveDocument().getDocumentName()));
        if (filechooser.showSaveDialog(SegmentationContainer.getInstance()) == JFileChooser.APPROVE_OPTION) {

            File selectedFile = filechooser.getSelectedFile();
            String fileExtension = ImageFileFormats.getExtension(selectedFile);
            String explicitExtension = ((MarkerFormat) filechooser.getFileFilter()).getExtension();
            // The filter's extension wins: mark_foo under a png filter becomes mark_foo.png, and
            // png also becomes the write format, so the saved contents match the name.
            if (!explicitExtension.equals(fileExtension)) {
                selectedFile = new File(selectedFile.getAbsolutePath() + "." + explicitExtension);
                fileExtension = explicitExtension;
            }
            if (selectedFile.exists()) {
                // Any answer but yes, including no, cancel or closing the prompt, returns without
                // writing.
                if (JOptionPane.showConfirmDialog(SegmentationContainer.getInstance(),
                    Messages.getConfirmFileOverloading(selectedFile.getName())) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                ImageIO.write(SegmentationContainer.getInstance().getActiveDocument().getMarkersImage(), fileExtension, selectedFile);
            }
            catch (IOException e1) {
                SegmentationContainer.getInstance().error(Messages.getErrorWritingFile(selectedFile.getName()));
            }
        }
    }

}
