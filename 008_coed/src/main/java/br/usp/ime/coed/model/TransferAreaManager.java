/*
 * Keeps a private CoedDocument as a clipboard for the editor's copy, cut and paste. copy rebuilds
 * the chosen components and the pipes among them inside that document. cut calls copy and then
 * removes the originals from the caller's document. paste rebuilds the stored components and pipes
 * in a target document. Both copy and paste work in two passes: first every component is
 * duplicated and recorded in an old-to-new map, then pipes are recreated by looking up both ends
 * in that map, so a pipe is joined only after both its ends exist.
 */
package br.usp.ime.coed.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Manager of the transfer area. Cut, copy paste and so on.
 * 
 */
public class TransferAreaManager {

	/**
	 * Clipboard storage. Its components are the copies kept between a copy or cut and any number
	 * of pastes, because paste never empties it.
	 */
	private CoedDocument document;

	public TransferAreaManager() {
		this.document = new CoedDocument();
	}

	/**
	 * Copies the given components, and the pipes between them, into the
	 * transfer area.
	 * 
	 * @param documentsList components to copy
	 */
	public void copy(Set<Component> documentsList) {
		// Emptying both collections makes each copy replace the previous clipboard content instead
		// of adding to it.
		document.getAllComponents().clear();
		document.getFirstComponents().clear();

		Iterator<Component> i = documentsList.iterator();
		HashMap<Component, Component> map = new HashMap<Component, Component>();
		while (i.hasNext()) {
			Component oldComponent = (Component) i.next();
			Component newComponent = new Component(
					oldComponent.getType());
			// The phase is duplicated into a new String, so a null phase makes this constructor
			// call throw NullPointerException.
			newComponent.setPhase(new String(oldComponent.getPhase()));
			newComponent.setX(oldComponent.getX());
			newComponent.setY(oldComponent.getY());
			document.addComponent(newComponent);
			map.put(oldComponent, newComponent);

			// The casts require both value maps to be HashMap instances. Entries go into fresh
			// maps so that editing the copy's values leaves the original's maps untouched; the
			// immutable String values themselves are shared.
			HashMap<String, String> mandValues = (HashMap<String, String>) oldComponent
					.getMandatoryValues();
			HashMap<String, String> newMandValues = new HashMap<String, String>();
			Iterator<String> j = mandValues.keySet().iterator();
			while (j.hasNext()) {
				String key = (String) j.next();
				newMandValues.put(key, mandValues.get(key));
			}

			HashMap<String, String> optValues = (HashMap<String, String>) oldComponent
					.getOptionalValues();
			HashMap<String, String> newOptValues = new HashMap<String, String>();
			j = optValues.keySet().iterator();
			while (j.hasNext()) {
				String key = (String) j.next();
				newOptValues.put(key, optValues.get(key));
			}
			newComponent.setMandatoryValues(newMandValues);
			newComponent.setOptionalValues(newOptValues);

		}

		// Second pass: each original's outgoing pipes are replayed between the copies. A
		// destination outside the copied set has no map entry, so map.get yields null for it.
		Iterator<Component> k = map.keySet().iterator();
		while (k.hasNext()) {
			Component oldComponent = (Component) k.next();
			Iterator<Component> l = oldComponent.getNextComponents().iterator();
			while (l.hasNext()) {
				Component destination = (Component) l.next();
				document.addPipe((Component) map.get(oldComponent),
						(Component) map.get(destination));
			}
		}
	}

	/**
	 * Pastes the components of the transfer area into the given document,
	 * selecting only the pasted ones.
	 *
	 */
	public void paste(CoedDocument currentDoc) {
		// Clearing the target's selection first leaves only the components pasted below selected.
		Iterator<Component> it = currentDoc.getAllComponents().iterator();
		while (it.hasNext()) {
			((Component) it.next()).isSelected(false);
		}

		Iterator<Component> i = document.getAllComponents().iterator();
		HashMap<Component, Component> map = new HashMap<Component, Component>();
		while (i.hasNext()) {
			Component oldComponent = (Component) i.next();
			Component newComponent = new Component(
					oldComponent.getType());
			newComponent.setPhase(new String(oldComponent.getPhase()));
			//							offset, so it doesnt paste in the same place
			oldComponent.setX(oldComponent.getX() + 5);
			oldComponent.setY(oldComponent.getY() + 5);

			// The stored component's own position was shifted above, so the offset accumulates
			// from paste to paste. A copy stored at (10, 20) is pasted at (15, 25), then at (20,
			// 30) on the next paste.
			newComponent.setX(oldComponent.getX());
			newComponent.setY(oldComponent.getY());

			currentDoc.addComponent(newComponent);
			newComponent.isSelected(true);

			map.put(oldComponent, newComponent);

			// Values again go into fresh maps, so repeated pastes never share a map with the
			// clipboard or with each other.
			HashMap<String, String> mandValues = (HashMap<String, String>) oldComponent
					.getMandatoryValues();
			HashMap<String, String> newMandValues = new HashMap<String, String>();
			Iterator<String> j = mandValues.keySet().iterator();
			while (j.hasNext()) {
				String key = (String) j.next();
				newMandValues.put(key, mandValues.get(key));
			}

			HashMap<String, String> optValues = (HashMap<String, String>) oldComponent
					.getOptionalValues();
			HashMap<String, String> newOptValues = new HashMap<String, String>();
			j = optValues.keySet().iterator();
			while (j.hasNext()) {
				String key = (String) j.next();
				newOptValues.put(key, optValues.get(key));
			}
			newComponent.setMandatoryValues(newMandValues);
			newComponent.setOptionalValues(newOptValues);
		}

		// Pipes are rebuilt between the pasted copies by mapping both ends through map, as in
		// copy.
		Iterator<Component> k = map.keySet().iterator();
		while (k.hasNext()) {
			Component oldComponent = (Component) k.next();
			Iterator<Component> l = oldComponent.getNextComponents().iterator();
			while (l.hasNext()) {
				Component destination = (Component) l.next();
				currentDoc.addPipe((Component) map
						.get(oldComponent), (Component) map
						.get(destination));
			}
		}
	}

	/**
	 * Erases all the copies from the transfer area, copies the given 
	 * components in it and removes them from the document.
	 *
	 */
	public void cut(Set<Component> components, CoedDocument document) {
		// copy must read the originals' pipes before they leave the document. The parameter
		// document hides the field, so removal acts on the caller's document, not the clipboard.
		copy(components);
		Iterator<Component> i = components.iterator();
		while (i.hasNext()) {
			Component c = i.next();
			c.isSelected(false);
			document.removeComponent(c);
		}
	}
}
