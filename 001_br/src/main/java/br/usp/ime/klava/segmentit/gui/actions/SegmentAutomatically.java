/*
 * Menu action that switches the segment tool on or off by toggling the enabled flag of that tool's
 * action; it keeps no state of its own besides the shared instance.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.Tool;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SegmentAutomatically extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static SegmentAutomatically singleton = null;

    protected SegmentAutomatically() {
        super(Messages.getSegmentAutomatically());
        this.putValue(SHORT_DESCRIPTION, Messages.getSegmentAutomaticallyDescription());
    }

    public static SegmentAutomatically getInstance() {
        if (SegmentAutomatically.singleton == null) {
            SegmentAutomatically.singleton = new SegmentAutomatically();
        }
        return SegmentAutomatically.singleton;
    }

    public void actionPerformed(ActionEvent e) {
        // Each trigger flips the flag, so two triggers in a row restore the original state.
        Tool.SEGMENT.getAction().setEnabled(!Tool.SEGMENT.getAction().isEnabled());
    }
}
