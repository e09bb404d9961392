package br.usp.ime.coed.DEFSupport;

import java.util.EventListener;

/**
 * Listener that observes the choices of {@link DrawingElement} made.
 * 
 * 
 */
public interface SelectionListener extends EventListener {
    /**
     * Called synchronously after every selection change, even when the set's contents stayed the
     * same.
     */
    public void selectionChanged(SelectionEvent event);
}
