/*
 * Default pointer behaviour for a pane. It keeps the base behaviour but, when a press lands on an
 * element, first saves an undo memento of the document and marks it unsaved, so a drag that
 * follows can be undone.
 */
package br.usp.ime.coed.behaviour;

import br.usp.ime.coed.DEFSupport.DefaultDEFBehaviour;
import br.usp.ime.coed.DEFSupport.DrawingElement;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicPane;

import java.awt.event.MouseEvent;

public class CoedDefaultBehaviour extends DefaultDEFBehaviour {

    ApplicationView view;
    public CoedDefaultBehaviour (ApplicationView view){
        super(view.getTabPane().getSelectedGraphicPane());
        this.view=view;
    }
    public void mouseClicked (MouseEvent event){
        super.mouseClicked(event);
        // Clears any status text left by an earlier mode.
        view.setStatus(" ");
    }
    public void mousePressed (MouseEvent event){
        DrawingElement de=null;
        GraphicPane gp=view.getTabPane().getSelectedGraphicPane();
        // A non-element hit or a missing container leaves de null, so no memento is taken.
        try{
            de=gp.getContainer().searchElementAt(event.getPoint());
        }catch(ClassCastException cce){
            
        }catch(NullPointerException np){
            
        }
        // The snapshot is taken before super.mousePressed so it holds the state from before the
        // move.
        if (de!=null){
            CoedDocument doc = view.getTabPane().getSelectedDocument();
            view.getApplicationModel().getDocManager().getDocumentCareTaker(doc).addMemento(doc.createMemento());            
            doc.setNotSaved(true);
        }
        super.mousePressed(event);
    }
}
