package br.usp.ime.coed.view;

import br.usp.ime.coed.behaviour.CoedDefaultBehaviour;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentCareTaker;
import br.usp.ime.coed.model.CoedDocumentManager;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This class knows well the actions inside a TabbedPane. This class is a Observer
 * of the DocumentManager to perform actions.
 * 
 */

public class TabbedPane extends JTabbedPane implements Observer {

	/**
	 * Field observed 
	 */
	private CoedDocumentManager documentManager;
	/** 
	 * Field ApplicationView
	 */
	private ApplicationView view;

	/**
	 * Maps each CoedDocument to the JScrollPane holding its tab, so documents can be located by
	 * tab index. Entries are added in addPane and removed on close.
	 */
	private HashMap docToScrollPane;

	public TabbedPane(ApplicationView window, CoedDocumentManager documentManager) {
		super();
		this.documentManager = documentManager;
		this.view = window;
		this.documentManager.addObserver(this);
		this.docToScrollPane = new HashMap();
	}

	public void addPane(String name, GraphicPane graphicPane) {
		// 20 and 30 are the Swing constants for vertical and horizontal scroll bars shown as
		// needed.
		JScrollPane sp = new JScrollPane(graphicPane, 20, 30);
		this.setBorder(new EmptyBorder(0,0,0,5));// 5 dimension for use in the scroll bar
		sp.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		sp.setSize(new Dimension(2048, 2048));
		sp.setPreferredSize(new Dimension(1024, 1024));
		sp.revalidate();
		
		this.addTab(name, sp);
		this.setSelectedComponent(sp);// focus in the new pane
		this.docToScrollPane.put(graphicPane.getDocument(), sp);
	}

	/** 
	 * Observer update 
	 * @param o Object
	 * @param arg Object
	 */

	public void update(Observable o, Object arg) {
		// arg must be a String or null. Any other type throws ClassCastException.
		String operation = (String) arg;
		if (operation == null) {//it have be used for a observable but not give name of operation
			return;
		}

		// Every handler tests its own operation name with ==. Notifiers must therefore pass these
		// same string literals, because an equal but separately built string matches nothing.
		updateNewPane(operation);// action for when was created a new document
		updateClose(operation);
		updateCurrentChanged(operation);
		updateDocumentModified(o, operation);
	}

	private void updateDocumentModified(Observable o, String operation) 
	{
		if (operation == "SET_MODIFIED") {
			// For SET_MODIFIED the observable is the document itself, registered in updateNewPane.
			CoedDocument doc = (CoedDocument) o;
			int index = getIndexAt(doc);
			if (index < 0)
				return;

			updateTitleAt(doc, index);
		}
	}

	private void updateTitleAt(CoedDocument doc, int index) {
		if (doc == null)
			return;

		if (doc.modified()) {
			setTitleAt(
			
			index, "*" + doc.getName());
		} else {
			setTitleAt(index, doc.getName());
		}
	}

	private void updateCurrentChanged(String operation) {
		if (operation == "DOC_MANAGER_CURRENT_CHANGED") {//perfom the action for when was selected another document 
			CoedDocument doc = documentManager.getCurrentDocument();
			int index = getIndexAt(doc);
			if (index < 0) {
				updateTitleAt(null, -1);
				return;
			}
			Component c = getComponentAt(index);
			// setSelectedComponent throws if the component is not a tab. The message goes to the
			// status line.
			try {
				setSelectedComponent(c);
			} catch (Exception e) {
				view.setStatus(e.getMessage());
			}

			if (this.getSelectedIndex() >= 0) {
				updateTitleAt(doc, this.getSelectedIndex());
			}
		}else if (operation == "RENAMED"){
			CoedDocument doc = documentManager.getCurrentDocument();
			int index = getIndexAt(doc);
			if (index < 0) {
				updateTitleAt(null, -1);
				return;
			}
			updateTitleAt(doc, index);
		}
	}

	private int getIndexAt(CoedDocument doc) {
		// A document with no tab maps to null, and indexOfComponent(null) returns -1.
		return indexOfComponent((Component) docToScrollPane.get(doc));
	}

	private void updateClose(String operation) {
		if (operation == "DOC_MANAGER_CLOSE") {//action for when was exclude a document
			try {
				CoedDocumentManager manager =view.getApplicationModel().getDocManager();
	
				// Assumes the manager's current document is the one in the selected tab. The map
				// entry and the tab are removed from these two sources separately.
				CoedDocument doc = manager.getCurrentDocument();
				docToScrollPane.remove(doc);
				removeTabAt(getSelectedIndex());
			
				// When the last tab is closed, getSelectedDocument throws IllegalAccessError. It
				// is caught below and the current document is left unchanged.
				manager.setCurrentDocument(getSelectedDocument());//change the document current
			} catch (IllegalAccessError ie) {
				view.setStatus(ie.getMessage());
			}
		}
	}

	private void updateNewPane(String operation) {
		if (operation == "DOC_MANAGER_NEW" || operation == "DOC_MANAGER_OPEN") {//update for when was created a new document
			CoedDocument doc = documentManager.getCurrentDocument();
			CoedDocumentCareTaker careTaker = documentManager
					.getDocumentCareTaker(doc);
			
			GraphicPane pane = new GraphicPane(view, doc);
			// The tab and its map entry must exist before the document is observed, because
			// SET_MODIFIED events look the tab up by document.
			this.addPane(doc.getName(), pane);
			
			doc.addObserver(this);
			careTaker.addObserver(view.getRedoAction());
			careTaker.addObserver(view.getUndoAction());
			doc.addObserver(view.getStateManager());
			doc.setNotSaved(false);//for that the status of this document must not be asked to the user to save it
			doc.opened();	
			pane.getDrawingElementFinder().setDEFBehaviour(new CoedDefaultBehaviour(view),true);//put in the CoedDefaultBehaviour 		
		}		
	}

	public CoedDocument getSelectedDocument() {
		return getSelectedGraphicPane().getDocument();
	}

	/*
	 * Gets the pane (as a GraphicPane) corresponding to the selected tab
	 */
	public GraphicPane getSelectedGraphicPane() throws IllegalAccessError {
		// getSelectedComponent returns null when no tab is open. The resulting
		// NullPointerException is turned into IllegalAccessError for callers.
		GraphicPane g = null;
		try {
			g = (GraphicPane) ((JScrollPane) (this.getSelectedComponent()))
					.getViewport().getComponent(0);
		} catch (NullPointerException npe) {
			throw new IllegalAccessError("All tab closed");
		}
		return g;
	}

	public CoedDocumentManager getDocumentManager() {
		return documentManager;
	}

	public void setDocumentManager(CoedDocumentManager dm) {
		documentManager = dm;
	}

	public ApplicationView getApplicationView() {
		return view;
	}
}
