/*
 * Draws one CoedDocument as a canvas of component icons joined by pipes, and keeps that picture in
 * step with the document. It observes the document, and update changes its drawing state according
 * to the notification. A new component becomes a GraphicalIconElement, registered with the base
 * drawing client and recorded in a component-to-element map. A new pipe finds both of its ends
 * through that map, and an undo or redo rebuilds everything from the document. Selection changes
 * from the base class are followed by refreshing the Clear, Copy and Cut actions, and right clicks
 * open a context menu suited to the clicked element.
 */
package br.usp.ime.coed.view;

import br.usp.ime.coed.DEFSupport.AbstractDrawingElementFinderClient;
import br.usp.ime.coed.DEFSupport.DrawingElement;
import br.usp.ime.coed.DEFSupport.DrawingElementSelection;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.Component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * This panel is responsible to capture and show the components and the
 * relational element in the CoedDocument.
 */
public class GraphicPane extends AbstractDrawingElementFinderClient
                                                    implements Observer {

    private ApplicationView view;
    private CoedDocument document;
    private Pipe temporaryPipe;

    private ArrayList pipelist = new ArrayList();;
    /**
     * Maps each document Component to its icon element. A pipe can only find ends that are already
     * in this map.
     */
    private HashMap componentTOGraphicalIconElement = new HashMap();

    private boolean showPipelineName;

    public GraphicPane(ApplicationView view, CoedDocument document) {
        this.document = document;
        this.view = view;
        document.addObserver(this);

        componentTOGraphicalIconElement = new HashMap();

        setSize(new Dimension(800, 600));
        
        setPreferredSize(new Dimension(1024,1024));
}

    public CoedDocument getDocument() {
        return document;
    }

    /**
     * Moves the observer registration so that only the new document notifies this pane. The map
     * and the pipes are not rebuilt here.
     */
    public void setDocument(CoedDocument document) {
        this.document.deleteObserver(this);
        this.document = document;
        this.document.addObserver(this);
    }

    /**
     * Paint order: the base class draws its elements first, then the pipe being dragged, then the
     * stored pipes, and finally the name label on top.
     */
    public void paint(Graphics g) {

        super.paint(g);

        if (temporaryPipe != null) {
            temporaryPipe.paintOn((Graphics2D) g);
        }

        Iterator it = pipelist.iterator();
        while( it.hasNext() ) {
            ((Pipe)it.next()).paintOn((Graphics2D) g);
        }
        
        // There is a pipeline name, so put the nice frame with it.
        if (!getDocument().getPipelineName().equals("")) {
            if (showPipelineName) {
                Graphics2D g2 = (Graphics2D) g;
                
                Font font = new Font("Courier", Font.BOLD, 11);
        
                FontRenderContext context = g2.getFontRenderContext();
                TextLayout layout = new TextLayout(getDocument().getPipelineName(), font, context);
                // Cloned so that resizing border does not also change r2d.
                Rectangle2D border = (Rectangle2D)layout.getBounds().clone();
                Rectangle2D r2d = layout.getBounds();
        
                double height = r2d.getHeight();
                double width = r2d.getWidth();
                
                // The inner box sits at (5,5) with 8 points of padding and the outer box at (4,4)
                // with 10, leaving a one-point black edge. For text 60 wide and 9 high, the inner
                // box is 68 by 17 and the outer box 70 by 19.
                r2d.setRect(5,5,width + 8, height + 8);
                
                border.setRect(4,4,width + 10, height + 10);
        
                g2.setColor(new Color(0,0,0));
                g2.draw(border);
                g2.fill(border);
        
                g2.setColor(new Color(0xff,0xef,0xdb));
                g2.draw(r2d);
                g2.fill(r2d);
        
        
                g2.setColor(new Color(0,0,0));
                // x works out to 4 + (width+8)/2 - width/2 = 8, so the text starts 8 points from
                // the left edge. The baseline is at 5 + height + 4.
                layout.draw(g2,(float)(4+r2d.getWidth()/2 - width/2),
                              (float)(r2d.getY()+height+4));
            }
        }
            
    }

    public void showPipelineName(boolean b) {
        showPipelineName = b;
        repaint();
    }

    /**
     * Update the graphic pane. This happens when ever the coed document changes
     * and informs the view.
     */
    public void update(Observable obs, Object arg) {
        // The options are compared by identity, so the notifier must pass these literal strings.
        // Any other argument, including null, only causes a repaint.
        String option = ((String) arg);
        if (option == "ADD_COMPONENT") {
            addComponent();
        } else if (option == "ADD_PIPE") {
            addPipe();
        } else if (option == "SET_MEMENTO") {
            setMemento();
        }
        repaint();
    }

    /**
     * This operation puts the appropriate graphics data to the components and
     * pipes when the user is changing the state of the coed document using the 
     * undo and redo actions.
     */
    private void setMemento() {
        // Discards all pipes, drawn elements and map entries, then rebuilds them from the
        // document's current components, since the restored state may differ in any way.
        pipelist.clear();
        deleteElements();
        
        componentTOGraphicalIconElement.clear();

        Iterator iterator = document.getAllComponents().iterator();

        // Cleared so that a later ADD_COMPONENT notification does not add an already rebuilt
        // component a second time.
        document.setLastComponentAdded(null);
        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();

            GraphicalIconElement element = new GraphicalIconElement (component, this);
            addDrawingElement (element);
            componentTOGraphicalIconElement.put(component, element);
        }


        // Second pass: every element exists by now, so each link from a component to its next
        // components can find both ends in the map. Every rebuilt pipe gets the default format.
        Iterator it = componentTOGraphicalIconElement.keySet().iterator();

        while (it.hasNext()) {
            Component c = (Component) it.next();
            Iterator next = c.getNextComponents().iterator();

            GraphicalIconElement fromElement =
                (GraphicalIconElement) componentTOGraphicalIconElement.get(c);
            while (next.hasNext()) {
                GraphicalIconElement toElement =
                    (GraphicalIconElement) componentTOGraphicalIconElement.get(next.next());

                pipelist.add(new Pipe(fromElement,toElement,PipeFormat.getDefaultFormat()));
            }

        }
        view.getApplicationModel().
                                      getDocManager().
                                      getDocumentCareTaker(document);
    }

    /**
     * Search for the components in the hash map and create the generated pipe
     * between then.
     */
    private void addPipe() {
        // Reads the document's last from and to components, so the document must set them before
        // sending ADD_PIPE.
        GraphicalElement from =
            (GraphicalElement) componentTOGraphicalIconElement.get(
                                            document.getLastFrom());
        GraphicalElement to =
            (GraphicalElement) componentTOGraphicalIconElement.get(
                                            document.getLastTo());

        pipelist.add(new Pipe(from, to, PipeFormat.getDefaultFormat()));
    }

    /**
     * Add a new component to the graphics pane, redesigning it.
     */
    private void addComponent() {
        // The null check and the reset mean a repeated ADD_COMPONENT with no new component adds
        // nothing.
        Component compo = document.getLastComponentAdded();
        if (compo != null) {
            document.setLastComponentAdded(null);
            GraphicalIconElement element = new GraphicalIconElement(compo, this);
            addDrawingElement (element);
            componentTOGraphicalIconElement.put(compo, element);
        }
    }

    public void setTemporaryPipe(Pipe pipe) {
        temporaryPipe = pipe;
        repaint();
    }

    public void selectAll() {
        super.selectAll();
        updateEditActions ();
    }
    
    /**
     * Clear, Copy and Cut are enabled exactly when at least one element is in the base class's
     * selection.
     */
    private void updateEditActions () {
        if (selection.getSelectedElements ().size () > 0) {
            view.getEditMenuActions ().getClear().setEnabled (true);
            view.getEditMenuActions ().getCopy ().setEnabled (true);
            view.getEditMenuActions ().getCut ().setEnabled (true);
        } else {
            view.getEditMenuActions ().getClear().setEnabled (false);
            view.getEditMenuActions ().getCopy ().setEnabled (false);
            view.getEditMenuActions ().getCut ().setEnabled (false);
        }    
    }

    /* (non-Javadoc)
     * @see br.usp.ime.coed.DEFSupport.AbstractDrawingElementFinderClient#selectAll(java.util.Set)
     */
    public void selectAll(Set drawingElements) {
        super.selectAll(drawingElements);
        updateEditActions ();  
    }

    public void clearSelection() {
        super.clearSelection();
        updateEditActions ();
    }
        
    /**
     * The base class updates the selection first, so the edit actions already reflect the click
     * before any menu is shown.
     */
    public void drawingElementClicked (DrawingElement element, MouseEvent mouseEvent) {
        super.drawingElementClicked (element, mouseEvent);
        updateEditActions ();
        // display icon menu
        if (mouseEvent.getButton () == MouseEvent.BUTTON3) {
            // On a right click, a single icon gets its own menu and a multiple selection gets
            // DrawingElementSelectionMenu. Either menu has all its actions enabled before it is
            // shown at the click point.
            if (element instanceof GraphicalIconElement) {
                GraphicalIconElementMenu m = GraphicalIconElementMenu.getInstance (view, element);
                m.setAllActionsEnable (true);
                m.show (mouseEvent.getComponent (), (int) mouseEvent.getPoint ().getX (), (int) mouseEvent.getPoint ().getY ());
                ((GraphicalIconElement)element).getComponent ().isSelected (false);
                updateEditActions ();
            } else if (element instanceof DrawingElementSelection) {
                DrawingElementSelectionMenu m = DrawingElementSelectionMenu.getInstance (view, element);
                m.setAllActionsEnable (true);
                m.show (mouseEvent.getComponent (), (int) mouseEvent.getPoint ().getX (), (int) mouseEvent.getPoint ().getY ());
                updateEditActions ();
            }
        }
    }
    
    public void drawingElementEndDrag () {
        super.drawingElementEndDrag ();
        updateEditActions ();
    }
}
