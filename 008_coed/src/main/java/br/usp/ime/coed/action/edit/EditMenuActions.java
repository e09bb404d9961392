/*
 * Builds the seven edit actions for one view and places them on a toolbar or menu. The getters let
 * actions such as Copy, Cut and Paste toggle each other's enabled state through the view.
 */
package br.usp.ime.coed.action.edit;

import br.usp.ime.coed.view.ApplicationView;

import javax.swing.JMenu;
import javax.swing.JToolBar;

public class EditMenuActions {
	
	private UndoAction undo;
	private RedoAction redo;
	private CopyAction copy;
	private CutAction cut;
	private PasteAction paste;
	private ClearSelectionAction clear;
	private SelectAllAction selectAll;
	
	public EditMenuActions(ApplicationView view){
		undo = new UndoAction(view);
		redo = new RedoAction(view);
		copy = new CopyAction(view);
		cut = new CutAction(view);
		paste = new PasteAction(view);
		clear = new ClearSelectionAction(view);
		selectAll = new SelectAllAction(view);
	}
	
	/**
	 * The toolbar gets only copy, cut, paste, undo and redo; clear and select all appear only in
	 * the menu.
	 */
	public void addTo(JToolBar bar){
		bar.addSeparator();
		copy.addTo(bar);
		cut.addTo(bar);
		paste.addTo(bar);
		bar.addSeparator();
		undo.addTo(bar);
		redo.addTo(bar);
	}
	
	public void addTo(JMenu menu){
		copy.addTo(menu);
		cut.addTo(menu);
		paste.addTo(menu);
		undo.addTo(menu);
		redo.addTo(menu);
		menu.addSeparator();
		clear.addTo(menu);
		selectAll.addTo(menu);
	}

	public ClearSelectionAction getClear() {
		return clear;
	}

	public CopyAction getCopy() {
		return copy;
	}

	public CutAction getCut() {
		return cut;
	}

	public PasteAction getPaste() {
		return paste;
	}

	public RedoAction getRedo() {
		return redo;
	}

	public SelectAllAction getSelectAll() {
		return selectAll;
	}

	public UndoAction getUndo() {
		return undo;
	}

	/**
	 * Sets all seven actions alike, including undo and redo, whose state otherwise follows their
	 * caretaker updates.
	 */
	public void setAllEnable(boolean b) {
		copy.setEnabled(b);
		cut.setEnabled(b);
		paste.setEnabled(b);
		undo.setEnabled(b);
		redo.setEnabled(b);
		clear.setEnabled(b);
		selectAll.setEnabled(b);
	}
		
}
