/*
 * Contract for items placed on the finder client: position, bounds for hit tests and clamping, and
 * painting.
 */
package br.usp.ime.coed.DEFSupport;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface DrawingElement {
	double getX();
	double getY();
	void setPosition(double x, double y);                      
	Rectangle2D getBounds();                             
	boolean contains(Point2D aPoint);
	void paintOn(Graphics2D g2d);
}
