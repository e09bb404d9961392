/*
 * Lets the user pick the colour used to draw watershed lines in the active document, through a
 * modal Swing colour chooser that starts at the document's current colour.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;

public class WatershedColor extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static WatershedColor singleton = null;

    protected WatershedColor() {
        super(Messages.getWatershedLinesColor());
    }

    public static WatershedColor getInstance() {
        if (singleton == null) {
            singleton = new WatershedColor();
        }
        return singleton;
    }

    /** Shows a color dialog to change the watershed lines color */
    public void actionPerformed(ActionEvent e) {
        SegmentationDocument doc = SegmentationContainer.getInstance().getActiveDocument();
        // Because the chooser starts from the current colour, accepting it unchanged just stores
        // the same value again.
        Color color = JColorChooser.showDialog(SegmentationContainer.getInstance(),
            Messages.getChangeWatershedColor(),
            doc.getWatershedColor());
        // showDialog returns null when the user cancels, and in that case the document keeps its
        // colour.
        if (color != null) {
            doc.setWatershedColor(color);
        }
    }

}
