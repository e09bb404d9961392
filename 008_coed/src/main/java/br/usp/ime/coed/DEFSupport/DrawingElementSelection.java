package br.usp.ime.coed.DEFSupport;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Selection of {@link DrawingElement} objects.
 * 
 */
public class DrawingElementSelection implements DrawingElement

{
    /**
     * Creates a new empty selection.
     */
    public DrawingElementSelection() {
        selectionListeners = new HashSet();
    }

    /**
     * Adds the element if absent and removes it if present. Exactly one selection event is fired
     * either way.
     */
    public void toggleSelectionStateFor(DrawingElement element)
    {
        if (selectedElements.contains(element))
        {
            selectedElements.remove(element);
        }
        else
        {
            selectedElements.add(element);
        }
        fireSelectionEvent();
    }

    /**
     * Añade {@link DrawingElement} a la selección
     * 
     * @param element
     *            El elemento que se va a añadir a la selección.
     */
    public void addToSelection(DrawingElement element)
    {
        selectedElements.add(element);
        fireSelectionEvent();
    }

    /**
     * Quita {@link DrawingElement} de la selección
     * 
     * @param element
     *            El elemento que se va a quitar de la selección.
     */
    public void removeFromSelection(DrawingElement element)
    {
        selectedElements.remove(element);
        fireSelectionEvent();
    }

    /**
     * Quita todos los elementos de la selección.
     */
    public void clearSelection()
    {
        selectedElements.clear();
        fireSelectionEvent();
    }

    /**
     * Borra la selección actual y añade a la nueva selección. <br>
     * Siempre genera un evento de selección.
     * 
     * @param element
     *            El elemento que se va a añadir a la nueva selección.
     */
    public void setAsNewSelection(DrawingElement element)
    {
        // Listeners get three events from this call: one from clearing, one from adding and one
        // below. Only the last two see a non-empty selection.
        clearSelection();
        addToSelection(element);
        fireSelectionEvent();
    }

    /**
     * Determina de un elemento está o no selecionado.
     * 
     * @param element
     *            El elemento a testear.
     * @return <code>true</code> si el elemento está en la selección. De lo
     *         contrário retorna <code>false</code>.
     */
    public boolean isSelected(DrawingElement element)
    {
        return selectedElements.contains(element);
    }

    /**
     * Get the elements that are currently selected..
     * 
     * @return A set of {@link DrawingElement} objects.
     */
    public Set getSelectedElements()
    {
        // Returns a copy, so callers may change or iterate the set without affecting the
        // selection. The elements themselves are shared.
        return new HashSet(selectedElements);
    }

    /**
     * Devuelve la coordenada x, ubicado la más a izquierda posible de todos los
     * {@link DrawingElement} que pertenecen a la selección. Si no hay ningún
     * elemento en la selección, esta función devuelve <code>0</code>.
     * 
     * @return La coordenada X que se refiere al elemento que está a la
     *         izquierda.
     */
    public double getX()
    {
        // Returns 0 when no element has an x below Double.MAX_VALUE, which includes the empty
        // selection.
        boolean elementFound = false;
        double leftMostX = Double.MAX_VALUE;
        for (Iterator i = selectedElements.iterator(); i.hasNext();)
        {
            DrawingElement element = (DrawingElement) i.next();
            if (element.getX() < leftMostX)
            {
                leftMostX = element.getX();
                elementFound = true;
            }
        }
        return elementFound ? leftMostX : 0;
    }

    /**
     * Devuelve la coordenada y, ubicado la más arriba posible de todos los
     * {@link DrawingElement} que pertenecen a la selección. Si no hay ningún
     * elemento en la selección, esta función devuelve <code>0</code>.
     * 
     * @return La coordenada y que se refiere al elemento que está por arriba.
     */
    public double getY()
    {
        // Same rule as getX: 0 when no element has a y below Double.MAX_VALUE, including the empty
        // selection.
        boolean elementFound = false;
        double topMostY = Double.MAX_VALUE;
        for (Iterator i = selectedElements.iterator(); i.hasNext();)
        {
            DrawingElement element = (DrawingElement) i.next();
            if (element.getY() < topMostY)
            {
                topMostY = element.getY();
                elementFound = true;
            }
        }
        return elementFound ? topMostY : 0;
    }

    /**
     * Changes the position of all DrawingElements, keeping the same relative
     * position between them. <br>Calls {@link #getX()} and {@link #getY()} to
     * calculate the relative position.
     * @param newX
     * @param newY
     */
    public void setPosition(double newX, double newY)
    {
        // The offset is computed once, before any element moves, because moving elements changes
        // getX() and getY(). Example: elements at x 10 and 30 with newX 50 give an offset of 40,
        // so they move to 50 and 70. An empty selection moves nothing.
        double initialRelativeX = newX - getX();
        double initialRelativeY = newY - getY();

        for (Iterator i = selectedElements.iterator(); i.hasNext();)
        {
            DrawingElement element = (DrawingElement) i.next();
            element.setPosition(element.getX() + initialRelativeX, element.getY() + initialRelativeY);
        }
    }

    /**
     * Spans from the leftmost and topmost origin to the farthest right and bottom edge. Example:
     * elements (10,20,w5,h5) and (30,5,w10,h10) give x 10 and y 5, a max point of (40,25), and so
     * width 30 and height 20. An empty selection gives (0,0,0,0).
     */
    public Rectangle2D getBounds()
    {
        Point2D maxPoint = getMaxPoint();
        double x = getX();
        double y = getY();
        return new Rectangle2D.Double(x, y, (maxPoint.getX() - x), (maxPoint.getY() - y));
    }

    private Point2D getMaxPoint()
    {
        // Both maxima start at 0, so the max point is never negative on either axis.
        double maxX = 0;
        double maxY = 0;

        for (Iterator i = selectedElements.iterator(); i.hasNext();)
        {
            DrawingElement element = (DrawingElement) i.next();

            // The right edge is the element's getX() plus its bounds width, not bounds.getMaxX().
            double elementMaxCoordX = element.getX() + element.getBounds().getWidth();
            if (maxX < elementMaxCoordX)
            {
                maxX = elementMaxCoordX;
            }

            double elementMaxCoordY = element.getY() + element.getBounds().getHeight();
            if (maxY < elementMaxCoordY)
            {
                maxY = elementMaxCoordY;
            }

        }
        return new Point2D.Double(maxX, maxY);
    }

    /**
     * True if any selected element contains the point. An empty selection contains nothing.
     */
    public boolean contains(Point2D point)
    {
        boolean contained = false;
        for (Iterator i = selectedElements.iterator(); i.hasNext();)
        {
            DrawingElement element = (DrawingElement) i.next();
            if (element.contains(point))
            {
                contained = true;
                break;
            }
        }
        return contained;
    }

    /**
     * This method does nothing. <br>
     * It is implemented only so that the
     * {@link br.usp.ime.coed.DEFSupport.DrawingElement} interface is implemented.
     * @param g
     */
    public void paintOn(Graphics2D g)
    {
        // Do nothing
    }

    /**
     * Determina si <b>no </b> hay elementos en la selección.
     * 
     * @return <code>true</code> si no hay elementos en la selección. De lo
     *         contrario retorna <code>false</code>.
     */
    public boolean isEmpty()
    {
        return selectedElements.isEmpty();
    }

    /**
     * Listeners are kept in a HashSet, so a listener added twice is notified once.
     */
    public void addSelectionListener(SelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener)
    {
        selectionListeners.remove(listener);
    }

    private void fireSelectionEvent()
    {
        // The event records emptiness after the change. Listeners are called in HashSet order,
        // which is unspecified.
        SelectionEvent event = new SelectionEvent(this, isEmpty());
        for (Iterator i = selectionListeners.iterator(); i.hasNext();)
        {
            SelectionListener listener = (SelectionListener) i.next();
            listener.selectionChanged(event);
        }
    }

    // =============================================================================================

    private Set selectionListeners;

    // Set of selected elements
    private Set selectedElements = new HashSet();
}
