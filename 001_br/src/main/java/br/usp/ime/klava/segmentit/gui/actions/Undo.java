/*
 * Undo action that routes the request to whichever undo history is current: the hierarchical
 * segmentation's while that mode is active, otherwise the active document's.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentViaHierarchy;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class Undo extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static Undo singleton = null;

    protected Undo() {
        super(Messages.getUndo());
    }

    public static Undo getInstance() {
        if (singleton == null) {
            singleton = new Undo();
        }
        return singleton;
    }

    public void actionPerformed(ActionEvent e) {
        // The hierarchy check comes first, so an undo during hierarchical segmentation never
        // reaches the document's own history.
        if (SegmentViaHierarchy.isActiveNow()) {
            SegmentViaHierarchy.undo();
        }
        else {
            SegmentationDocument doc = SegmentationContainer.getInstance().getActiveDocument();
            // With no active document the action does nothing.
            if (doc != null) {
                doc.undo();
            }
        }
    }

}
