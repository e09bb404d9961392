/*
 * Undo and redo stacks of snapshots of a document, each stack used from its tail. Every change to
 * the stacks notifies observers with CHANGED so undo and redo controls can update.
 */
package br.usp.ime.coed.model;

import java.util.LinkedList;
import java.util.Observable;

public class CoedDocumentCareTaker extends Observable {
    private LinkedList undos;
    private LinkedList redos;
    public static final String CHANGED="CARE_TAKER_CHANGED";
    
    public CoedDocumentCareTaker (){
        undos= new LinkedList();
        redos= new LinkedList();        
    }
    
    /**
     * A new edit makes the redo history obsolete.
     */
    public void addMemento(CoedDocumentMemento cdm){
        undos.add(cdm);
        redos.clear();
        setChanged();
        notifyObservers(CHANGED);
    }
    
    /**
     * Pops the latest snapshot and pushes the document's current state onto redo so redo can
     * return to it. The caller applies the returned memento; null means nothing to undo.
     */
    public CoedDocumentMemento undo(CoedDocument doc) {
        if (undos.size()<=0) return null;
        CoedDocumentMemento cdm = (CoedDocumentMemento)undos.removeLast();
        redos.add( doc.createMemento());
        doc.setNotSaved(true);
        setChanged();
        notifyObservers(CHANGED);

        return cdm;
    }
    
    
    /**
     * Mirror of undo: the current state goes to the undo stack before the redo snapshot is
     * returned.
     */
    public CoedDocumentMemento redo(CoedDocument doc) {
        if (redos.size()<=0) return null;
        CoedDocumentMemento cdm = (CoedDocumentMemento)redos.removeLast();
        undos.add( doc.createMemento());
        doc.setNotSaved(true);
        setChanged();
        notifyObservers(CHANGED);
        
        return cdm;
    }
       
    public int redoSize() {
        return redos.size();
    }
    
    public int undoSize() {
        return undos.size();
    }
    
    /**
     * Notifies without changing the stacks, so observers refresh when this document's tab becomes
     * active.
     */
    public void notifyActive(){
        setChanged();
        notifyObservers(CHANGED);
    }
    
    public void clear(){
        undos.clear();
        redos.clear(); 
        setChanged();
        notifyObservers(CHANGED);
    }
}
