/*
 * Pipeline model being edited: components linked by next and previous pipes, tracked in two sets,
 * plus a name, a file path, a pipeline name and a modified flag. Each mutator marks the document
 * changed and notifies observers with a string tag so views can react. Removals send SET_MEMENTO,
 * which asks observers to reload the whole state. Undo works through mementos: createMemento
 * snapshots the document, and setMemento copies a snapshot's fields back.
 */
package br.usp.ime.coed.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

/**
 * Observable pipeline document; each change notifies observers with one of the string constants
 * below. firstComponents holds the components with no incoming pipe, and allComponents holds every
 * component.
 */
public class CoedDocument extends Observable{
    private HashSet firstComponents;
    private HashSet allComponents;
    private String name;    
    private boolean modified=false;
    private String path;    
    public static final String ADD_COMPONENT="ADD_COMPONENT";
    public static final String ADD_PIPE="ADD_PIPE";
    public static final String SET_MEMENTO="SET_MEMENTO";
    public static final String SET_MODIFIED="SET_MODIFIED";
    public static final String RENAMED="RENAMED";
    public static final String FIRST_COMPONENT_CHANGED="FIRST_COMPONENT_CHANGED";
    
    /**
     * lastFrom, lastTo and lastComponentAdded record the latest change, so observers handling
     * ADD_PIPE or ADD_COMPONENT can find what was added.
     */
    private Component lastFrom;
    private Component lastTo;
    private Component lastComponentAdded;
    /**
     * The component where toString starts walking the pipeline.
     */
    private Component firstComponent;
    private String pipelineName;
    
    public CoedDocumentMemento createMemento(){
        CoedDocumentMemento cdm=new CoedDocumentMemento();
        cdm.setState(this);
        return cdm;
    }
    
    /**
     * A null memento is ignored. Only firstComponent, both sets, name, pipelineName and the
     * modified flag are copied back; path and the last-change fields keep their current values.
     */
    public void setMemento(CoedDocumentMemento cdm){
        if ( cdm==null){
            return;
        }
        CoedDocument temp = cdm.getState();
        firstComponent=temp.getFirstComponent();
        firstComponents=temp.getFirstComponents();        
        allComponents=temp.getAllComponents();
        name=temp.getName();
        pipelineName=temp.getPipelineName();
        modified=temp.modified();
        setChanged();
        notifyObservers(SET_MEMENTO);
    }
    
    public CoedDocument(){
        firstComponents=new HashSet();
        allComponents=new HashSet();
        pipelineName="";
    }
    
    public CoedDocument(String name){
        this();
        this.name=name;
    }

    public String getName() {
        return name;
    }
    
    /**
     * 
     * @param c The component to be added.
     */
    public void addComponent (Component c){
        // A new component has no pipes yet, so it starts among the first components.
        firstComponents.add(c);
        allComponents.add(c);
        lastComponentAdded=c;
        // setNotSaved notifies with SET_MODIFIED, so observers receive SET_MODIFIED followed by
        // ADD_COMPONENT.
        setNotSaved(true);
        setChanged();
        notifyObservers(ADD_COMPONENT);

    }   
    
    public void addPipe (Component from, Component to){
        // A null end makes this a no-op with no notification.
        if(from==null || to==null) return;
        // The target now has an incoming pipe, so it is no longer a first component; the link is
        // then stored on both ends.
        firstComponents.remove(to);        
        from.addNextComponent(to);
        to.addPreviousComponent(from);
        lastFrom=from;
        lastTo=to;
        setNotSaved(true);
        setChanged();
        notifyObservers(ADD_PIPE);        
    }
    
    public boolean isFirstElement(Component c){
        return firstComponents.contains(c);
    }
    /**
     * Returns the live set, so a caller that changes it bypasses notification.
     */
    public HashSet getFirstComponents() {
        return firstComponents;
    }
    
    public void setFirstComponents(HashSet firstComponents) {
        this.firstComponents = firstComponents;
    }

    public HashSet getAllComponents() {
        return allComponents;
    }
    
    public Component getLastComponentAdded() {
        return lastComponentAdded;
    }
    
    public void setLastComponentAdded(Component lastComponentAdded) {
        this.lastComponentAdded = lastComponentAdded;
    }
    
    public Component getLastFrom() {
        return lastFrom;
    }
    
    public void setLastFrom(Component lastFrom) {
        this.lastFrom = lastFrom;
    }
    
    public Component getLastTo() {
        return lastTo;
    }
    
    public void setLastTo(Component lastTo) {
        this.lastTo = lastTo;
    }
    
    public boolean modified() {
        return modified;
    }
    /**
     * Stores the flag as given: true marks the document modified and false marks it saved.
     * Observers get SET_MODIFIED either way.
     */
    public void setNotSaved(boolean modified) {
        this.modified = modified;
        setChanged();
        notifyObservers(SET_MODIFIED);
    } 
   
    public void setName(String name) {
        this.name = name;
        setChanged();
        notifyObservers(RENAMED);
    }
    
    public String getPath(){
        return path;
    }
    
    public void setPath(String path){
        this.path=path;
    }
    
    /**
     * Sends SET_MEMENTO so observers rebuild their view after a document is loaded.
     */
    public void opened(){
        setChanged();
        notifyObservers(SET_MEMENTO);
    }
    
    /**
     * The removed component's successors become first components, and the links are dropped on the
     * neighbours' side before it leaves both sets. Example: in A→B→C, removing B empties A's next
     * set, removes B from C's previous set and adds C to firstComponents.
     */
    public void removeComponent(Component c){
        firstComponents.addAll(c.getNextComponents());
        Component temp;
        for(Iterator it=c.getPreviousComponents().iterator();it.hasNext();){
            temp=(Component)it.next();
            temp.getNextComponents().remove(c);
        }
        for(Iterator it=c.getNextComponents().iterator();it.hasNext();){
            temp=(Component)it.next();
            temp.removePreviousComponent(c);
        }
        
        allComponents.remove(c);
        firstComponents.remove(c);
        setNotSaved(true);
        setChanged();
        notifyObservers(SET_MEMENTO);
    }
    
    /**
     * Cuts every pipe leaving c. Its targets become first components and lose c as a predecessor,
     * then c's next set is emptied.
     */
    public void removeOutcomePipe(Component c){
        firstComponents.addAll(c.getNextComponents());
        Component temp;

        for(Iterator it=c.getNextComponents().iterator();it.hasNext();){
            temp=(Component)it.next();
            temp.removePreviousComponent(c);
        }
        
        c.getNextComponents().clear();
        setNotSaved(true);
        setChanged();
        notifyObservers(SET_MEMENTO);

    }
    
    /**
     * Cuts every pipe entering c. c becomes a first component, each predecessor drops c from its
     * next set, then c's previous set is emptied.
     */
    public void removeIncomePipe(Component c){
        firstComponents.add(c);
        Component temp;

        for(Iterator it=c.getPreviousComponents().iterator();it.hasNext();){
            temp=(Component)it.next();
            temp.getNextComponents().remove(c);
        }
        
        c.getPreviousComponents().clear();
        setNotSaved(true);
        setChanged();
        notifyObservers(SET_MEMENTO);
    }

    public Component getFirstComponent() {
        return firstComponent;
    }

    public void setFirstComponent(Component firstComponent) {
        this.firstComponent = firstComponent;
        setChanged();
        notifyObservers(FIRST_COMPONENT_CHANGED);
    }

    public String getPipelineName() {
        return pipelineName;
    }
    public void setPipelineName(String pipelineName) {
        this.pipelineName = pipelineName;
    }

    /**
     * Writes a header with PIPELINE= and the pipeline name. It then appends the text of
     * firstComponent and of each component reached by taking the first element of the next set,
     * stopping at a component with none; firstComponent must be set.
     */
    public String toString(){
        StringBuffer result = new StringBuffer();
        Component c;
        result.append("#***********************************************************************************\n#\n");
        result.append("PIPELINE=").append(pipelineName);
        result.append("\n#\n#***********************************************************************************\n\n");
        c=firstComponent;
        result.append(c.toString());
        while (c.getNextComponents().size()>0){
            c=(Component)c.getNextComponents().iterator().next();
            result.append(c.toString());
        }
        return result.toString();
        
    }
}
