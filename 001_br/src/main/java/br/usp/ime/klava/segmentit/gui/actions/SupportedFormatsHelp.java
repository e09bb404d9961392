/*
 * Help action that shows the list of supported image formats from ImageFileFormats in an
 * information dialog over the main container. The dialog's title is the same message used as the
 * action's label.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.formats.ImageFileFormats;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SupportedFormatsHelp extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static SupportedFormatsHelp singleton = null;

    protected SupportedFormatsHelp() {
        super(Messages.getSupportedFormats());
    }

    public static SupportedFormatsHelp getInstance() {
        if (singleton == null) {
            singleton = new SupportedFormatsHelp();
        }
        return singleton;
    }

    public void actionPerformed(ActionEvent e) {
        // The message dialog is modal, so this call returns only after the user dismisses it.
        JOptionPane.showMessageDialog(SegmentationContainer.getInstance(),
            ImageFileFormats.getSupportedFormats(),
            Messages.getSupportedFormats(),
            JOptionPane.INFORMATION_MESSAGE);
    }

}
