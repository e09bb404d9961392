package br.usp.ime.coed.DEFSupport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Represents a client for defining a new Drawing Element Find mechanism
 */
public abstract class AbstractDrawingElementFinderClient extends JPanel {
	
	//Set up a default selector working with the client
	private DrawingElementSelector selector;
	
	//Set up a default selection working with the client
	protected DrawingElementSelection selection;
	
	//Set up a default highlighter working with the client
	private DrawingElementHighlighter highlighter;
	
	//Set up a selection displayer working with the client
	private SelectionDisplayer selectionDisplayer;
	
	//Set up a drag process displayer working with the client
	private DragProcessDisplayer dragDisplayer;
	
	//Set up a default drawing element finder working with the client
	private DrawingElementFinder finder;

	//	Initialize a list for the drawing elements to be added
	protected LinkedList elements;
	
	
	/**
	 * Order matters. The highlighter, elements and selection must exist before the finder, because
	 * the default behaviour reads this client's container and highlighter in its constructor. The
	 * finder also registers the mouse listeners on this panel.
	 */
	public AbstractDrawingElementFinderClient() {
		elements = new LinkedList();
		
		selection 		= new DrawingElementSelection();
		highlighter 	= new DrawingElementHighlighter(this);		
		finder			= new DrawingElementFinder(this);
		selectionDisplayer	= new SelectionDisplayer(selection);
		dragDisplayer		= new DragProcessDisplayer(this);
		selector 	= new DrawingElementSelector(this);
	}
	
	/**
	 * Add a Drawing Element to this client
	 * @param drawingElement The drawing element that will be added to the client.
	 */
	public void addDrawingElement(DrawingElement drawingElement) {
		// The element is clamped into the panel and appended last, so it is painted on top and
		// found first by the container search.
		elements.addLast(correctPosition(drawingElement));
	}
	
	/**
	 * Remove the specified drawing element for this client
	 * @param drawingElement The drawing element to be removed from this client.
	 */
	public boolean removeDrawingElement(DrawingElement drawingElement) {
		return elements.remove(drawingElement);
	}
	
	/**
	 * Return an iterator for this client drawing element.
	 */
	public Iterator getDrawingElements() {
		// This is a live iterator, so changing the elements while iterating throws
		// ConcurrentModificationException.
		return elements.iterator();
	}

	/**
	 * Remove all drawing elements from this client
	 */
	public void deleteElements() {
		elements.clear();
	}
	
	//Hook called before the elements are painted
	public void doPrePaintComponent(Graphics2D g2d) {
		
	}
	
	/**
	 * Draws the client
	 * @param g The graphics to be used to draw the drawing elements
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		super.paintComponent(g2d);
		
		drawGrid(g2d);
		
		doPrePaintComponent(g2d);
		
		DrawingElement element;
		// List order is paint order. Each element's highlight and selection are drawn right after
		// it, so a later element can cover them.
		ListIterator iter = elements.listIterator();
		
		//For drawing each element, the selection and the highlight
		while (iter.hasNext()) {			
			element = (DrawingElement)iter.next();
			
			element.paintOn(g2d);
			
			if (highlighter.isHighlighting(element))
				highlighter.paintOn(g2d);
			if (selection.isSelected(element))
				selectionDisplayer.drawSelectionOn(g2d,element);
		}
		//For drawing the selection
		if (selector.isSelecting())
			selector.drawSelectionOn(g2d);		
	}
	
	private void drawGrid(Graphics2D g2d) {
		g2d.setColor(Color.gray);
		
		Dimension size = getSize();	
		// Grid points every 15 pixels. Where both coordinates are multiples of 60, a 2x2 square is
		// drawn, which is every fourth point. Elsewhere a single pixel is drawn.
		for (int i = 0; i < size.width; i+=15)
			for (int j = 0; j < size.height; j+=15) {
				if (i % 60 == 0 && j% 60 == 0)
					g2d.fillRect(i,j,2, 2);
				else
					g2d.drawLine(i, j,i,j);
			}
	
		
	}

		
	/**
	 * Intends to select all drawing elements of this client
	 */
	public void selectAll() {
		// Every toggle starts from a cleared selection.
		selection.clearSelection();
		DrawingElement element; 
		Iterator iter;
		
		iter = elements.iterator();
		while (iter.hasNext()) {
			element = (DrawingElement) iter.next();
			selection.toggleSelectionStateFor(element);
		}
		repaint();
	}
	
	/**
	 * Clears the selection of this client
	 */
	public void clearSelection() {
		selection.clearSelection();
		repaint();
	}
	
	/**
	 * Return the selection drawing element set for the client
	 */
	public DrawingElementSelection getSelection() {
		return selection;
	}
	
	/**
	 * This methods intends to process a drawing element mouse click.
	 * The drawing element is brought to the top of the client and its
	 * selection state is toggled if the event was a simple click
	 */
	public void drawingElementClicked(DrawingElement draggedElement, MouseEvent event) {
		if (draggedElement!=null) {
			// The selection is itself a drawing element and is skipped here. Only single clicks
			// act; a double click just repaints.
			if (event.getClickCount() == 1 && draggedElement!= selection) {
				bringToTop(draggedElement);
				selection.toggleSelectionStateFor(draggedElement);
			} 
		} else {
			selection.clearSelection();
		}		
		repaint();
	}	
	
	/**
	 * Intends to clear the client selection and then to start the drag
	 */
	public void startDragging(MouseEvent event) {
		selection.clearSelection();
		// Only the left button starts a rubber-band selection. Other buttons just clear the
		// selection.
		if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
			selector.startSelection(event.getPoint());
	}
	
	/**
	 * Intends to bring a drawing element to the top of the collection
	 */
	public void bringToTop(DrawingElement drawingElement) {
		// Throws if the element is not in this client. Re-appending it makes it painted last and
		// hit first.
		if (!elements.remove(drawingElement))
			throw new RuntimeException("** UnexpectedError: can't find DrawingElement.");
		
		elements.add(drawingElement);	
		
	}
	
	/**
	 * Sets the drawing element the mouse is over as the highlighter client
	 */
	public void drawingElementFliedOver(DrawingElement drawingElement) {
		highlighter.setClient(drawingElement);
	}
	

	/**
	 * This method intends to organize the highlights and selections if necesary for 
	 * dragging a drawing element
	 */
	public void drawingElementDragged(DrawingElement draggedElement, MouseEvent event) {
		// Dragging a selected element shows feedback for the whole selection. Whichever is shown
		// is clamped into the panel first.
		if ( draggedElement != null ) {
			if (selection.isSelected(draggedElement))
				dragDisplayer.drawingElementDragged(correctPosition(selection));
			else
				dragDisplayer.drawingElementDragged(correctPosition(draggedElement));
		} else {
			// No element under the press means the drag extends the rubber-band selection.
			selector.keepSelecting(event.getPoint());
			repaint();
		}			
	}

	/**
	 * To process correctly the dragging End
	 */
	public void drawingElementEndDrag() {
		dragDisplayer.drawingElementEndDrag();
		if (selector.isSelecting())
			selector.endSelection();
	}
	
	/**
	 * Return a drawing element container for this client
	 */
	public DrawingElementContainer getContainer() {
		// A new container is made each call, but it works over the live elements list, so it sees
		// later additions.
		return new SelectionAwareDrawingElemenContainer(elements,selection);
	}
	
	/**
	 * Return this client current highliter
	 */
	public DrawingElementHighlighter getHighlighter() {
		return highlighter;
	}
	
	/**
	 * Makes the selection be displayed filled with the given color
	 */
	public void filledSelection(Color color) {
		selectionDisplayer.filledSelection(color);
	}
	
	/**
	 * Makes the selection be displayed dashed
	 */
	public void dashedSelection() {
		selectionDisplayer.dashedSelection();
	}
	/**
	 * Returns a drawing element finder for this client
	 */
	public DrawingElementFinder getDrawingElementFinder() {
		return finder;
	}
	
	/**
	 * Allow to do not let the drawing elements outside of the client device context
	 */
	protected DrawingElement correctPosition(DrawingElement drawingElement) {
		double x = drawingElement.getBounds().getX();
		double y = drawingElement.getBounds().getY();
		// Example: a panel 400 wide and an element 50 wide clamp x to 0..350. If the element is
		// wider than the panel, maxX is negative and x is set to it.
		double maxX = getWidth()-drawingElement.getBounds().getWidth();
		double maxY = getHeight()-drawingElement.getBounds().getHeight();
		
		if (x < 0)
			drawingElement.setPosition(0.0,y);
		else if (x > maxX)
				drawingElement.setPosition(maxX,y);
		
		// X is read again because the step above may already have moved the element.
		if (y < 0) 
			drawingElement.setPosition(drawingElement.getBounds().getX(),0.0);
		else if (y > maxY)
			drawingElement.setPosition(drawingElement.getBounds().getX(),maxY);				
				
		return drawingElement;
	}
	
	/**
	 * Adds an element to the client selection
	 */
	protected void select(DrawingElement e) {
		selection.addToSelection(e);
	}
	
	/**
	 * Replaces the selection with the given elements, bringing each to the top
	 */
	public void selectAll(Set components) {
		selection.clearSelection();

		Iterator iterator = components.iterator();
		DrawingElement de;
		while (iterator.hasNext()) {
			de = (DrawingElement) iterator.next(); 
			
			// Elements are brought to the top in the set's iteration order. bringToTop throws for
			// an element not in this client.
			if (de != selection) {
				bringToTop(de);
				selection.addToSelection(de);
			}
		}
		repaint();
	}
	

}
