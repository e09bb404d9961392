package br.usp.ime.coed.DEFSupport;

import java.util.EventObject;

/**
 * This event is launched by the {@link DrawingElementSelection} when the 
 * selection is changed.
 * 
 * 
 */
public class SelectionEvent extends EventObject {
    /**
     * Snapshot of whether the selection was empty when the event was created, after the change.
     */
    boolean selectionEmpty;

    /**
     * Creates a new selection event.
     * 
     * @param source
     * @param selectionEmpty
     */
    public SelectionEvent(DrawingElementSelection source, boolean selectionEmpty) {
        super(source);
        this.selectionEmpty = selectionEmpty;
    }

    public boolean isSelectionEmpty() {
        return selectionEmpty;
    }
}
