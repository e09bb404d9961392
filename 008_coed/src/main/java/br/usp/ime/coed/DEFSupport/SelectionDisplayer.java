package br.usp.ime.coed.DEFSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Displays a {@link DrawingElementSelection}.<br>
 * 
 */
public class SelectionDisplayer
{

    /**
     * Creates a new SelectionDisplayer to display the specified
     * {@link DrawingElementSelection}.
     * @param selector A selector holding Defination elements.
     */
    public SelectionDisplayer(DrawingElementSelection selector)
    {
        this.selector = selector;
        // Starts in dashed mode with corner markers.
        this.fillLine = false;
    }

    /**
     * Draws the selection markers around the specified
     * {@link DrawingElement} on the specified {@link Graphics2D}.
     * 
     * @param g
     *            The {@link Graphics2D} object to render.
     * @param element
     *            The {@link DrawingElement} object that is going to receive the
     *            markers of selection.
     */
    public void drawSelectionOn(Graphics2D g, DrawingElement element)
    {
        Rectangle2D bounds = element.getBounds();

        // Filled mode draws only a thick outline in the chosen color, with no corner markers.
        // filledSelectionColor is set together with fillLine in filledSelection.
        if (fillLine)
        {

            drawOutline(g, bounds, FILLED_SELECTION_STROKE, this.filledSelectionColor);

        }
        else
        {
            drawOutline(g, bounds, SELECTION_STROKE, SELECTION_COLOR);

            // Draw the selector points
            double left = bounds.getMinX() - SELECTOR_POINT_SIZE;
            // Markers are squares of 2 * SELECTOR_POINT_SIZE placed SELECTOR_POINT_SIZE before
            // each corner, so they are centred on the corners. Example: a corner at (100,50) gives
            // a square from (96,46) to (104,54).
            double right = bounds.getMaxX() - SELECTOR_POINT_SIZE;
            double top = bounds.getMinY() - SELECTOR_POINT_SIZE;
            double bottom = bounds.getMaxY() - SELECTOR_POINT_SIZE;

            // selectorPoint is static and shared by every displayer, so marker painting must stay
            // on one thread.
            selectorPoint.x = left;
            selectorPoint.y = top;
            g.fill(selectorPoint);

            selectorPoint.x = left;
            selectorPoint.y = bottom;
            g.fill(selectorPoint);

            selectorPoint.x = right;
            selectorPoint.y = bottom;
            g.fill(selectorPoint);
            selectorPoint.x = right;
            selectorPoint.y = top;
            g.fill(selectorPoint);
        }

    }

    /**
     * This method, it draws a outline, that size is similar to the component.
     * 
     * @param g
     *            The {@link Graphics2D} object to render.
     * @param bounds
     *            The size of the {@link DrawingElement} object.
     * @param newStroke
     *            The new Stroke (The same used to draw rectangle)
     * @param newColor
     *            The new selection color (The same used to draw rectangle)
     */
    public void drawOutline(Graphics2D g, Rectangle2D bounds, Stroke newStroke, Color newColor)
    {
        // Only the stroke is restored afterwards; the Graphics2D keeps newColor.
        g.setColor(newColor);
        Stroke oldStroke = g.getStroke();
        g.setStroke(newStroke);
        // Pads the outline by 2 on every side, because it starts at x - 2 and is 4 wider. Example:
        // bounds (10,10,20,20) give (8,8,24,24).
        g.draw(new Rectangle2D.Double(bounds.getX() - 2, bounds.getY() - 2, bounds.getWidth() + 3 + 1, bounds
                .getHeight()
                + 3 + 1));
        g.setStroke(oldStroke);
    }

    /**
     * Draws the selection markers of all the objects that belong to the
     * selection.
     * 
     * @param g
     *            The {@link Graphics2D} object to render.
     */
    public void drawSelectionOn(Graphics2D g)
    {
        // Iterates a copy, so selection changes made during painting do not disturb this loop.
        for (Iterator i = selector.getSelectedElements().iterator(); i.hasNext();)
        {
            DrawingElement element = (DrawingElement) i.next();
            drawSelectionOn(g, element);
        }
    }
    
    public void filledSelection(Color color){
    	this.fillLine = true;
    	this.filledSelectionColor = color;
    }
    
    public void dashedSelection(){
    	this.fillLine = false;
    }

    // ===========================================================================

    // selected elements are kept in a selection
    private DrawingElementSelection selector;

    // Color used to paint the markers of selection
    public static final Color SELECTION_COLOR = Color.blue.darker().darker();
    
    // Stroke used to paint the markers of selection
    public static final Stroke SELECTION_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 10,
            new float[] { 25, 4, 8, 4 }, 0);
    
    // Stroke used to paint the filled selection    			
    private static final Stroke FILLED_SELECTION_STROKE = new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);

    private Color filledSelectionColor;

    // Sizes to draw the markers of selection
    private static final int SELECTOR_POINT_SIZE = 4;

    // Rectangle(2d) reused every time to paint the markers of selection
    private static Rectangle2D.Double selectorPoint = new Rectangle2D.Double(0, 0, SELECTOR_POINT_SIZE * 2,
            SELECTOR_POINT_SIZE * 2);
    
    // Dash property
    private boolean fillLine;
}
