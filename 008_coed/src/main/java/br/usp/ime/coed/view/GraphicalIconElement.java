package br.usp.ime.coed.view;

import br.usp.ime.coed.model.Component;
import br.usp.ime.coed.model.ComponentType;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * A box that represents the component, the user will be able to click various
 * actions using this box.
 */
public class GraphicalIconElement extends GraphicalElement implements Observer {

    /**
     * The box follows this component: both constructors register it as an observer, and update
     * moves the box to the component's coordinates.
     */
    private Component component;
    public static int FIRST_HALF =1;
    public static int SECOND_HALF=2;
    private HashSet pipelist;
    private GraphicPane pane;

    /**
     * Creates the box for a new component of the given type.
     * 
     * @param x initial position of X
     * @param y initial position of Y
     * @param t component type
     * @param pane pane that shows this box
     */
    public GraphicalIconElement(int x, int y,ComponentType t,GraphicPane pane){
      	super(Color.black,x,y);
      	pipelist = new HashSet();
      	this.component = new Component(t);
        this.component.setX(x);
        this.component.setY(y);
      	// The box takes the size of the component type's icon, so the frame drawn in paintOn
      	// matches the icon.
      	setHeight(this.component.getType().getIcon().getIconHeight());
      	setWidth(this.component.getType().getIcon().getIconWidth());
      	this.getComponent().addObserver(this);
        this.pane = pane;
    }

    /**
     * Creates the box for an existing component.
     * 
     * @param c component shown by this box
     * @param pane pane that shows this box
     */
    public GraphicalIconElement(Component c,GraphicPane pane){
        // The component's coordinates are cast to int for the superclass, which drops any
        // fractional part.
        super(Color.black,(int)c.getX(),(int)c.getY());
        pipelist = new HashSet();
        this.component = c;
        setHeight(this.component.getType().getIcon().getIconHeight());
        setWidth(this.component.getType().getIcon().getIconWidth());
        this.getComponent().addObserver(this);
        this.pane = pane;
    }

    /**
     * Method that paints the box and their texts
     */
    public void paintOn(Graphics2D g){
      	String phase = this.getComponent().getPhase();
        String cStringPhase = this.getComponent().getPhase();
      	super.paintOn(g);
      	g.setColor(mainColor);
      	g.draw(bounds);
      	Font font = new Font("Courier",Font.PLAIN,11);

    		component.getType().getIcon().paintIcon(new Canvas(),g,new Double(getX()).intValue()
          ,new Double(getY()).intValue());
      	// Phase labels longer than 11 characters become the first 10 characters plus "...", so
      	// "normalization" (13) is shown as "normalizat...".
      	if (cStringPhase.length() > 11) {
      		cStringPhase = cStringPhase.substring(0,10)+"...";
      	}
      	FontRenderContext frc = g.getFontRenderContext();
      	// The label height comes from a "|" so it does not depend on the phase text
      	TextLayout textLayout = new TextLayout("|", font, frc);
      	Rectangle2D r = textLayout.getBounds();
      	double h = r.getHeight();
      	TextLayout txtlout = new TextLayout(cStringPhase,font,frc);
      	r = txtlout.getBounds();
      	double w = r.getWidth();       
      	// The badge sits above the icon, with its top at y - 1.75h and height 1.5h, so its bottom
      	// is 0.25h above the box. It is as wide as the box.
      	r.setRect(this.getX(), (this.getY() - 1.75*h), this.bounds.getWidth() ,  1.5*h );
      	g.draw(r);
        //component badge color comparasion
        if(pane.getDocument().getFirstComponent()==this.getComponent())
          g.setColor(new Color(200,50,50));
        else
          g.setColor(new Color(255,239,219));//papaya
	      g.fill(r);  
        if(pane.getDocument().getFirstComponent()==this.getComponent())
          g.setColor(new Color(255,255,255));
        else
          g.setColor(new Color(58,95,205));//marin blue   
	      // Centres the text: x = boxX + boxWidth/2 - textWidth/2. The baseline at y - 0.65h falls
	      // inside the badge, which spans y - 1.75h to y - 0.25h.
	      txtlout.draw(g,(float)(this.getX() + 0.5*this.bounds.getWidth()  - 0.5*w),(float)(this.getY() - 0.65 * h));
 	      // Restores the frame colour for any drawing done after this call.
 	      g.setColor(mainColor);
        pipelist.iterator();
    }

    /**
     * Set the position X e Y of the box and its component
     */
    public void setPosition(double x, double y){
      	super.setPosition(this.component.getX(), this.component.getY());
      	this.component.setPosition(x,y);
    }

    /**
     * Moves the box to the component position and updates the selection.
     */
    public void update(Observable o, Object arg) {
      	super.setPosition(this.component.getX(),this.component.getY());
      	// These are reference comparisons, so only String instances identical to these literals
      	// match. An equal string built at run time does not.
      	if (arg == "COMPONENT_SELECTED"){
          pane.getSelection().addToSelection(this);
        }else if(arg == "COMPONENT_DESELECTED"){
          pane.getSelection().removeFromSelection(this);
        }
        // Repaints on every notification, including those that only moved the component.
        pane.repaint();
	    
    }
    /**
     * Return the current Component
     */
    public Component getComponent() {
        return component;
    }
    /**
     * Set the current Component
     * @param c
     */
    public void setComponent(Component c) {
        this.component = c;
    }
	/**
	 * @return pipelist
	 */
	public HashSet getPipelist() {
		return pipelist;
	}

	/**
	 * @param pipelist
	 */
	public void setPipelist(HashSet pipelist) {
		this.pipelist = pipelist;
	}

}//class
