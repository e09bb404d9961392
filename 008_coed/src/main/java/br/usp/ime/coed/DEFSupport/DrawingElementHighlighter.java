package br.usp.ime.coed.DEFSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Represents a drawing element highlighter
 */
public class DrawingElementHighlighter  {

	private DrawingElement client;
	private Color flyOverColor;
	private DrawingElement lastHighlighted = null;
	private	Stroke 	flyOverStroke = new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL);	
	
	private JComponent clientComponent;

	/**
	 * Build up a default drawing element highliter
	 * @param aClient
	 */
	public DrawingElementHighlighter(JComponent aClient) {
		// The default line width is the 2.0 stroke set on the field.
		this(aClient, Color.red);
	}
		
	/**
	 * Build up a drawing element highliter
	 * @param aClient
	 * @param aFlyOverColor
	 */	
	public DrawingElementHighlighter(JComponent aClient, Color aFlyOverColor) {
		clientComponent = aClient;	
		flyOverColor = aFlyOverColor;
	} 

	/**
	 * Build up a drawing element highlighter
	 * @param aClient
	 * @param aFlyOverColor
	 * @param aWidth
	 */	
	public DrawingElementHighlighter(JComponent aClient, Color aFlyOverColor, float aWidth) {
		clientComponent = aClient;		
		setHighlight(aFlyOverColor, aWidth);
	} 
		
	/**
	 * Sets the drawing element to be highlighted
	 * @param aDrawingElement
	 */	
	public void setClient(DrawingElement aDrawingElement) {
		// Both the old and the new area are repainted, so the old outline is erased and the new
		// one is drawn.
		lastHighlighted = client;
		client = aDrawingElement;
		if (lastHighlighted != null) {
			clientComponent.repaint(getClipBoundsFor(lastHighlighted.getBounds()));
		}
		if (client != null) {
			clientComponent.repaint(getClipBoundsFor(client.getBounds()));
		}
	} 
		
	/**
	 * Verify if there is an immediate client to be set as selected
	 */		
	public boolean hasClient() {
		return (client != null);
	} 

	/**
	 * Verify if the specified drawing element is the client.
	 * @param aDrawingElement
	 */	
	public boolean isHighlighting(DrawingElement aDrawingElement) {
		return (client == aDrawingElement);
	}
		
	/**
	 * Gets the graphical boundaries of the highlighted element, or null if there is none.  
	 */		
	public Rectangle2D getClipBounds() {		
		// Null when no element is highlighted.
		Rectangle clip = null;
		if (client !=null) {
			clip = getClipBoundsFor(client.getBounds());		
		}
		return clip;
	}
	
	
	/**
	 * Gets the graphical boundaries of the new geometric figure.  
	 * @param aRectangle2D
	 */
	public static Rectangle getClipBoundsFor(Rectangle2D aRectangle2D) {
		// Grows the bounds by 20 pixels on each side, with the int casts truncating. Example:
		// (100,50,30,20) gives (80,30,70,60).
		return new Rectangle( 
				 (int) aRectangle2D.getX()-20,
				 (int) aRectangle2D.getY()-20,
				 (int) aRectangle2D.getWidth()+40,
				 (int) aRectangle2D.getHeight()+40
				 );		
	}
		  
	/**
	 * Redraws a highlight selection element
	 * @param g2d
	 */								
	public void paintOn(Graphics2D g2d) {
		if (client != null) {
			Rectangle2D b = client.getBounds();
			g2d.setColor(flyOverColor);
			Stroke tmp;
			tmp = g2d.getStroke();
			g2d.setStroke(flyOverStroke);
			// The outline starts 2 pixels outside the top left and is 4 pixels wider and taller,
			// so it encloses the element. The stroke is restored afterwards so later painting is
			// unaffected.
			g2d.draw(new Rectangle2D.Double(
						b.getX() -2.0,
						b.getY() -2.0,
						b.getWidth() + 3.0 + 1.0,
						b.getHeight() + 3.0 + 1.0 
						));
			g2d.setStroke(tmp);
		}
	}

		
	/**
	 * Allow to adjust the highlighter color and line
	 * @param aFlyOverColor
	 * @param lineWidth
	 */			
	public void setHighlight(Color aFlyOverColor, float lineWidth) {
		flyOverColor = aFlyOverColor;
		flyOverStroke = 
			new BasicStroke(lineWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_BEVEL);					
	}

}
