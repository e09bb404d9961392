package br.usp.ime.coed.DEFSupport;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Set up a default behavior for the drawing element listener
 */
public class DefaultDEFBehaviour implements DEFBehaviour {

	private DrawingElement draggedElement;				
	private Point2D initialDragPoint;				
	private Point2D initialElementDragPosition;	
	private DrawingElement fliedOverElement;
	private DrawingElementContainer container;
	private AbstractDrawingElementFinderClient client;
	
	/**
	 * Set up the client's behavior
	 * @param client
	 */	
	public DefaultDEFBehaviour(AbstractDrawingElementFinderClient client) {
		this.client = client;
		// The container is captured once. It stays current because it wraps the client's live
		// list.
		container = client.getContainer();
		draggedElement = null;					
		initialElementDragPosition = new Point2D.Float();
		// Replaces the highlighter's color and width for this client with red at 2 pixels.
		client.getHighlighter().setHighlight( Color.red, 2.0f);
	}

	/**
	 * Process mouse clicked event in case the mouse click in a drawing element
	 */
	public void mouseClicked(MouseEvent e) {

		DrawingElement clickedElement = container.searchElementAt(e.getPoint());
		client.drawingElementClicked(clickedElement,e);		
	}
	
	/**
	  * Process mouse pressed event
	  */
	public void mousePressed(MouseEvent e) {
		// A press during an unfinished drag throws. mouseReleased is what clears the dragged
		// element.
		if (draggedElement == null ) {
			Point p = e.getPoint();
			draggedElement = container.searchElementAt(p);			
			if (draggedElement != null) {
				initialDragPoint = p;				
				// The element moves by the mouse delta, not to the mouse position. Example:
				// element at (100,50), pressed at (110,60), mouse now at (130,65) gives (120,55).
				initialElementDragPosition.setLocation(draggedElement.getX(), draggedElement.getY());
			} else {
				client.startDragging(e);
			}
		} else {
			throw new RuntimeException("** Unexpected error: mousePressed when already exist a draggedElement.");
		}
	}

	/**
	  * Unused method
	  */
	public void mouseEntered( MouseEvent e) {
	}
		
	/**
	  * Unused method
	  */
	public void mouseExited( MouseEvent e ) {
	}
		
	/**
	  * Process mouse released event: clears the drag state and ends the drag
	  */
	public void mouseReleased(MouseEvent e) {		
		// Cleared on every release, even when nothing was dragged.
		draggedElement = null;
		initialDragPoint = null;
		client.drawingElementEndDrag();
	 }

	/**
	  * Process mouse dragged event
	  */
	public void mouseDragged(MouseEvent e) {
		Point2D currentDragPoint = e.getPoint();
		
		if (draggedElement == null ) {
			client.drawingElementDragged(null,e);
		} else {
			draggedElement.setPosition (
				initialElementDragPosition.getX()+ (currentDragPoint.getX()-initialDragPoint.getX()),
				initialElementDragPosition.getY() + (currentDragPoint.getY() - initialDragPoint.getY()));

			client.drawingElementDragged(draggedElement,e);
		}
	}

	/**
	  * Process drawing element fly over: to set the drawing element over per or null
	  * to client
	  */
	public void mouseMoved(MouseEvent e) {
		DrawingElement clickedElement = container.searchElementAt(e.getPoint());
				
		// The client is told only when the hovered element changes, including leaving onto empty
		// space, so plain motion causes no repaint.
		if (clickedElement==null) {
			if (fliedOverElement==null) {
				return;
			} else {
				fliedOverElement = null;
			}
		} else {
			if (fliedOverElement==null) {
				fliedOverElement = clickedElement;
			} else {
				if (fliedOverElement==clickedElement) {
					return;
				} else {
					fliedOverElement = clickedElement;
				}
			}
		}
		
		client.drawingElementFliedOver(fliedOverElement);
	}		
}
