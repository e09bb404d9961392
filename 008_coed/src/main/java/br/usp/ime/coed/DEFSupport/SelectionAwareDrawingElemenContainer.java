package br.usp.ime.coed.DEFSupport;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * A drawing elements container that knows about its selection.<br>
 * The selection is tested first when looking for a {@link DrawingElement}
 * object at a certain point.
 * 
 *  
 */
public class SelectionAwareDrawingElemenContainer extends DefaultDrawingElemenContainer
{
    /**
     * @param elements
     * @param selection
     */
    public SelectionAwareDrawingElemenContainer(List elements, DrawingElementSelection selection)
    {
        super(elements);
        // The selection must not be null, because every search calls contains on it.
        this.selection = selection;
    }

    /**
     * Returns the selection if it contains the point, otherwise the element
     * found by the default search.
     */
    public DrawingElement searchElementAt(Point2D point)
    {
        // A hit on any selected element returns the selection itself, so callers act on the whole
        // group. The default search runs only when no selected element is hit.
        if (selection.contains(point)) return selection;
        return super.searchElementAt(point);
    }

    // ========================================================================

    private DrawingElementSelection selection;
}
