/*
 * Placement mode for a new icon of a given component type. Entering the pane creates a preview
 * icon off-screen at (-50,-50), and moving drags it under the pointer. A click restores the
 * default behaviour, builds the real icon at the click point and opens IconValuesForm for its
 * values. mouseMoved depends on mouseEntered having run first, because gie starts out null.
 */
package br.usp.ime.coed.behaviour;

import br.usp.ime.coed.DEFSupport.DEFBehaviour;
import br.usp.ime.coed.ReadEgeneConfiguration;
import br.usp.ime.coed.model.ComponentType;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicPane;
import br.usp.ime.coed.view.GraphicalIconElement;
import br.usp.ime.coed.view.IconValuesForm;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

public class CreateIconBehaviour implements DEFBehaviour {
    GraphicPane gp;
    GraphicalIconElement gie;
    ComponentType ct;
    ApplicationView view;
    public CreateIconBehaviour (ApplicationView view, ComponentType ct){
        this.gp=view.getTabPane().getSelectedGraphicPane();
        this.ct=ct;
        this.view=view;
    }

    public void mouseClicked (MouseEvent event){
        // The preview drag is ended and the default behaviour restored first, so the mode is left
        // even when the type is rejected below.
        gp.drawingElementEndDrag();
        gp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        gp.getDrawingElementFinder().setDEFBehaviour(new CoedDefaultBehaviour(view),true);        
        gp.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // This local icon is a new one built at the click point, separate from the preview held in
        // the field.
        GraphicalIconElement gie=new GraphicalIconElement(event.getX(),event.getY(),ct,gp);

        // A component whose type is the configured null type cannot be used. The user is told, and
        // the wait cursor is cleared before returning.
        if (gie.getComponent().getType()==ReadEgeneConfiguration.getInstance().getNullType()){
            JOptionPane.showMessageDialog(view,"Invalid component type, delete it and put a valid one.");
            view.setStatus("Action canceled. Invalid component type, delete it and put a valid one.");
            gp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        new IconValuesForm(gie,view);
        gp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    public void mouseReleased (MouseEvent event){
        
    }
    public void mouseDragged (MouseEvent event){
        
    }
    public void mouseMoved (MouseEvent event){
        Point2D pt=event.getPoint();
        gie.setPosition(pt.getX(),pt.getY());
        gp.drawingElementDragged(gie,event);
    }
    public void mouseEntered (MouseEvent event){
        gie = new GraphicalIconElement (-50,-50, ct, gp);
    }

    public void mouseExited (MouseEvent event){
        
    }
    public void mousePressed (MouseEvent event){
        
    }

}
