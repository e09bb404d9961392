package br.usp.ime.coed.DEFSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * A class used to select several {@link DrawingElement}at once.<br>
 * It's AbstractDrawingElementFinderClient table that holds element references related to the
 * component. 
 * 
 *  
 */
public class DrawingElementSelector
{
    /**
     * Create a new selector to operate upon the specified AbstractDrawingElementFinderClient.
     * @param client
     */
    public DrawingElementSelector(AbstractDrawingElementFinderClient client)
    {
        this.client = client;
        // Dashed outline 2.5 wide, 8 on and 8 off, with a dash phase of 2.
        selectionStroke = new BasicStroke(2.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, new float[] { 8, 8 },
                2);
    }

    /**
     * Initialize the selection.
     * @param start
     */
    public void startSelection(Point start)
    {
        this.start = start;
        client.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    /**
     * Update the selection. The diagram will not be updated within this method.
     * @param end
     */
    public void keepSelecting(Point end)
    {
        previousEnd = this.end;
        this.end = end;
    }

    /**
     * Paint this selector.
     * 
     * @param g
     */
    public void drawSelectionOn(Graphics2D g)
    {
        // start and end must be set by startSelection and keepSelecting first. The color and
        // stroke are restored at the end so later painting is unaffected.
        Color originalColor = g.getColor();
        Stroke originalStroke = g.getStroke();

        g.setColor(SelectionDisplayer.SELECTION_COLOR);
        g.setStroke(selectionStroke);

        // Four rectangles so that every drag direction gets drawn
        g.drawRect(start.x, start.y, end.x - start.x, end.y - start.y);
        // drawRect draws nothing for a negative width or height, so only the rectangle matching
        // the drag direction appears.
        g.drawRect(start.x, end.y, end.x - start.x, start.y - end.y);
        g.drawRect(end.x, start.y, start.x - end.x, end.y - start.y);
        g.drawRect(end.x, end.y, start.x - end.x, start.y - end.y);

        g.setColor(originalColor);
        g.setStroke(originalStroke);
    }

    /**
     * Mark the end of the selection and add drawing elements contained on the
     * selected area to the selection in client's selection set.
     */
    public void endSelection()
    {
        // Normalised so that left <= right and top <= bottom whatever the drag direction.
        double selLeft = Math.min(start.x, end.x);
        double selRight = Math.max(start.x, end.x);

        double selTop = Math.min(start.y, end.y);
        double selBottom = Math.max(start.y, end.y);

        // Refresh to clear the selection rectangle
        client.repaint();

        for (Iterator elements = client.getDrawingElements(); elements.hasNext();)
        {
            DrawingElement element = (DrawingElement) elements.next();

            Rectangle2D bounds = element.getBounds();
            double elementLeft = bounds.getMinX();
            double elementRight = bounds.getMaxX();
            double elementTop = bounds.getMinY();
            double elementBottom = bounds.getMaxY();

            // Selects elements that intersect the area on both axes, touching edges included: an
            // element edge lies inside the area, or the area lies inside the element. Full
            // containment is not required. Matches are added without clearing the current
            // selection.
            if (((selLeft <= elementLeft && selRight >= elementLeft) || (selLeft <= elementRight && selRight >= elementRight) || (selLeft >= elementLeft && selRight <= elementRight))
                    && ((selTop <= elementTop && selBottom >= elementTop) || (selTop <= elementBottom && selBottom >= elementBottom) || (selTop >= elementTop && selBottom <= elementBottom)))
            {
                client.select(element);
            }
        }

        // Clearing start and end makes isSelecting false until a new point is supplied.
        start = null;
        end = null;
        client.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public boolean isSelecting()
    {
        // True only after both startSelection and keepSelecting have supplied a point.
        return start != null && end != null;
    }

    // --------------------------------------------------------------------------------------

    // The AbstractDrawingElementFinderClient (diagram) that owns this selector
    private AbstractDrawingElementFinderClient client;

    // The stroke we'll use
    private Stroke selectionStroke;

    // Selector's start, previous end and end coordinates
    private Point start, end, previousEnd;

}
