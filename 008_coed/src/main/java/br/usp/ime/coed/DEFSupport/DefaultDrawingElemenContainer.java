package br.usp.ime.coed.DEFSupport;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents a container for the drawing elements
 */
public class DefaultDrawingElemenContainer implements DrawingElementContainer {

	private List contents;
	
	public DefaultDrawingElemenContainer(List aList) {
		contents = aList;
	}

	/**
	 * Find an element located in a specified point.
	 * @param aPoint
	 * @return DrawingElement
	 */	
	public DrawingElement searchElementAt(Point2D aPoint) {
		
		// Searches from last to first, so the element painted on top wins. Returns null when no
		// element contains the point.
		ListIterator iter = contents.listIterator(contents.size());
		
		DrawingElement te = null; 
		DrawingElement tmp;					
				
		while (iter.hasPrevious() && te ==null) {
			tmp = (DrawingElement) iter.previous();		
			if (tmp.contains(aPoint))
				te = tmp;					
		}
		return te;
		
	}
}
