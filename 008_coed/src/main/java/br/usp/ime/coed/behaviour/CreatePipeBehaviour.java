/*
 * Two-click mode that joins two component icons with a pipe. The first left click picks a source
 * with no outgoing pipe. Moving the pointer then previews an animated pipe to any eligible target.
 * A second left click on a target builds the pipe, records an undo memento, adds the pipe to the
 * document and leaves the mode. Any other button cancels through finish. The fields from and to
 * carry the progress between clicks.
 */
package br.usp.ime.coed.behaviour;

import br.usp.ime.coed.DEFSupport.DEFBehaviour;
import br.usp.ime.coed.ProgramColors;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicPane;
import br.usp.ime.coed.view.GraphicalIconElement;
import br.usp.ime.coed.view.Pipe;
import br.usp.ime.coed.view.PipeFormat;

import java.awt.event.MouseEvent;

public class CreatePipeBehaviour implements DEFBehaviour {
    ApplicationView view;
    ApplicationModel model; 
    GraphicPane gp;
    GraphicalIconElement from, to;
    Pipe tempPipe;
    
    public CreatePipeBehaviour(ApplicationView view, GraphicPane gp){
        this.view=view;
        this.gp=gp;
        this.model=view.getApplicationModel();
        // Hovered icons are outlined in the animation line colour at width 4.
        gp.getHighlighter().setHighlight(PipeFormat.getAnimationFormat().getLineColor(),4.0f);
        view.setAllActionEnable(false);
    }
    
    
    
    
    public void mouseClicked (MouseEvent event){
       if(event.getButton()==MouseEvent.BUTTON1){
            GraphicalIconElement gie=null;         
            
            try{
                // Clicks on elements that are not icons, or with no container, are ignored.
                gie=(GraphicalIconElement)gp.getContainer().searchElementAt(event.getPoint());
            }catch(ClassCastException cce){
                return;
            }catch(NullPointerException np){
                return;
            }
            // A click on empty canvas finds no element and is ignored too.
            if (gie==null) return;
            if (from==null && gie.getComponent().getNextComponents().size()>0){
                //already has an outgoing pipe.
                return;
            }
            // Only a component with no incoming pipe, not already in the source's pipe, can be a
            // target; a pipe back into the source's own pipe would make a loop.
            if (from!=null && to==null && (gie.getComponent().getPreviousComponents().size()>0
                    || from.getComponent().containsComponentInSamePipe(gie.getComponent()))){
                return;
            }

            // The clicked icon has passed both checks, so it joins the filled selection.
            gp.filledSelection(ProgramColors.getSelectionColor());
            // First valid click: the source is stored and shown as clicked, and the mode stays
            // active for the second click.
            if(from==null){
                from=gie;
                gp.drawingElementClicked(from,event);
                return;
            }else if (to==null && gie!=from){
                to=gie;
                new Pipe(from,to,PipeFormat.getDefaultFormat());
                model.getDocManager().getDocumentCareTaker(gp.getDocument()).addMemento(gp.getDocument().createMemento());                
                gp.getDocument().addPipe(from.getComponent(),to.getComponent());
                finish(event);
            }
        }else finish(event);


    }
    /**
     * Leaves the mode after a pipe is made or on any non-left click. It resets from and to,
     * restores the default behaviour, clears the clicked element, selection style, preview pipe
     * and status, re-enables actions and asks the document manager to update its observers.
     */
    private void finish(MouseEvent event){
        from=null;
        to=null;  
        gp.getDrawingElementFinder().setDEFBehaviour(new CoedDefaultBehaviour(view),true);        
        gp.drawingElementClicked(null,event);
        gp.dashedSelection();
        gp.setTemporaryPipe(null);
        view.setStatus(" ");
        view.setAllActionEnable(true);
        view.getApplicationModel().getDocManager().updateObserver();

    }

    public void mouseReleased (MouseEvent event){

    }
    
    public void mouseDragged (MouseEvent event){
        
    }
    
    public void mouseMoved (MouseEvent event){
        GraphicalIconElement gie=null;        
        
        
        try{
            // Only ClassCastException is caught here, so hovering over a non-icon element returns
            // early and leaves the preview as it was.
            gie=(GraphicalIconElement)gp.getContainer().searchElementAt(event.getPoint());
        }catch(ClassCastException cce){
            return;
        }
        
        
        // Any earlier preview is removed before deciding whether to draw a new one.
        if (tempPipe!=null){
            gp.setTemporaryPipe(null);
        }

        // A preview is drawn only toward a different icon that has no incoming pipe and is not in
        // the source's pipe, the same rule the click applies. Before a source is picked, any
        // hovered icon is highlighted; otherwise highlighting is cleared.
        if ( from !=null && gie!=null && from!=gie && gie.getComponent().getPreviousComponents().size()<=0 && !from.getComponent().containsComponentInSamePipe(gie.getComponent())){
            gp.drawingElementFliedOver(gie);

            tempPipe= new Pipe(from,gie,PipeFormat.getAnimationFormat());
            gp.setTemporaryPipe(tempPipe);
        }else if (from==null){
            gp.drawingElementFliedOver(gie);            
        }else gp.drawingElementFliedOver(null); 
    }
    
    public void mouseEntered (MouseEvent event){
        
    }

    public void mouseExited (MouseEvent event){
        
    }
    public void mousePressed (MouseEvent event){
        
    }

}
