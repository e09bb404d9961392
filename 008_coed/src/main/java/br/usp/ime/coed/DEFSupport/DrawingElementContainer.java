/*
 * Finds which drawing element, if any, lies under a point.
 */
package br.usp.ime.coed.DEFSupport;

import java.awt.geom.Point2D;

public interface DrawingElementContainer {
	DrawingElement searchElementAt(Point2D aPoint);
}
