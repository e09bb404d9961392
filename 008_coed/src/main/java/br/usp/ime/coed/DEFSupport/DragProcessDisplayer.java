/*
 * Shows a drag in progress by drawing filled rectangles straight onto the client component's
 * graphics in XOR mode against its background. The bounds drawn last are kept so that the next
 * call can erase that outline, and drawingElementEndDrag repaints the component and forgets them.
 */
package br.usp.ime.coed.DEFSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * This class is to make the drag process drawing
 */
public class DragProcessDisplayer {
					
	private JComponent clientComponent;
	private Rectangle2D lastBoundsDisplayed;
	
	private static final Stroke DRAG_STROKE 	= new BasicStroke(3f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL);		
	private static final Color  DRAG_COLOR	= Color.gray.brighter();

	public DragProcessDisplayer(JComponent aComponent) {
		clientComponent = aComponent;
		lastBoundsDisplayed = null;
	}

	/**
	 * Redraws a selection when it is being dragged
	 * @param aDrawingElement
	 */	
	public void drawingElementDragged(DrawingElement aDrawingElement) {
		Rectangle2D currentBounds = null;

		
		if (aDrawingElement != null) {
			currentBounds = aDrawingElement.getBounds();
			Graphics2D g2d; 
			g2d=(Graphics2D)clientComponent.getGraphics();
			g2d.setXORMode(clientComponent.getBackground());

			g2d.setColor(DRAG_COLOR);
			// Drawing the same XOR rectangle a second time restores the pixels, so this erases the
			// outline of the previous call before the new one is drawn.
			if (lastBoundsDisplayed != null) {
    				g2d.fill3DRect( (int) lastBoundsDisplayed.getX(),
    					            (int) lastBoundsDisplayed.getY(),
    					            (int) lastBoundsDisplayed.getWidth(),
    					            (int) lastBoundsDisplayed.getHeight(),true);
    		}
			g2d.fill3DRect( (int) currentBounds.getX(),
			(int) currentBounds.getY(),
   				(int) currentBounds.getWidth(),
    			(int) currentBounds.getHeight(),true);
    		g2d.setPaintMode();
    		g2d.dispose();
   		}
		// A null element draws nothing and clears the stored bounds, so the next call erases
		// nothing; otherwise a clone is kept.
		lastBoundsDisplayed =( currentBounds == null)? null: (Rectangle2D) currentBounds.clone(); 		
	}
		
	/**
	 * Repaints the client and forgets the last dragged bounds.
	 */		
	public void drawingElementEndDrag() {
		clientComponent.repaint();
		lastBoundsDisplayed = null;
	}	
}
