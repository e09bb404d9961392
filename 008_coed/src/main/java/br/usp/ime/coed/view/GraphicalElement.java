/*
 * Base drawable element: a coloured rectangle with a position, size and centre, plus one flag per
 * side that records whether a line is attached there. paintOn draws nothing itself; it only resets
 * the four side flags. Flags set later through setLineAtSide last until the next paintOn.
 */
package br.usp.ime.coed.view;

import br.usp.ime.coed.DEFSupport.DrawingElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GraphicalElement implements DrawingElement {
    
    public static int LEFT   = 0;
    public static int RIGHT  = 1;
    public static int TOP    = 2;
    public static int BOTTOM = 3;

    /**
     * Indexed by LEFT, RIGHT, TOP and BOTTOM, that is 0 to 3; all start false.
     */
    protected boolean[] sides;

    protected Rectangle2D bounds;
    protected Color mainColor;

    public GraphicalElement(Color mainColor, int x, int y) {
        this.mainColor = mainColor;
        // Default value
        this.bounds = new Rectangle2D.Float(x, y, 50, 50);

        sides = new boolean[4];
    }

    public GraphicalElement(Color color, int x, int y, int width, int height) {
        
        this.mainColor = color;
        bounds = new Rectangle2D.Float(x,y,width,height);

        sides = new boolean[4];
        
    }

    public double getX() {
        return bounds.getX();
    }

    public double getY() {
        return bounds.getY();
    }

    public void setPosition(double x, double y) {
        bounds.setRect(x, y, bounds.getWidth(), bounds.getHeight());
    }

    public Rectangle2D getBounds() {
        return  bounds;
    }
    
    public boolean contains(Point2D p) {
        return bounds.contains(p);
    }

    
    public void paintOn(Graphics2D g) {
        sides[LEFT]   = false;
        sides[RIGHT]  = false;
        sides[TOP]    = false;
        sides[BOTTOM] = false;
    }

    public Point getPosition() {
        // Rectangle2D.getBounds gives the enclosing integer rectangle, so x 10.6 becomes 10.
        return bounds.getBounds().getLocation();
    }

    public void setWidth(int w) {
        bounds.setRect(getX(), getY(), w, bounds.getHeight());
    }

    public void setHeight(int h) {
        bounds.setRect(getX(), getY(), bounds.getWidth(), h);
    }

    public void setMainColor(Color color) {
        mainColor = color;
    }

    public Color getMainColor()
    {
        return mainColor;
    }

    public int getCenterX()
    {
        // The cast truncates, so a centre of 12.5 becomes 12.
        return (int) bounds.getCenterX();
    }

    public int getCenterY()
    {
        return (int) bounds.getCenterY();
    }

    public Point getCenter()
    {
        return new Point((int) bounds.getCenterX(), (int)bounds.getCenterY());
    }

    /**
     * Any side outside 0 to 3 is reported as an IllegalArgumentException instead of the array
     * index error.
     */
    public boolean lineAtSide(int side) {
        try {
            return sides[side];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

    public void setLineAtSide(int side) {
        try {
            sides[side] = true;
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }        
    }
}
