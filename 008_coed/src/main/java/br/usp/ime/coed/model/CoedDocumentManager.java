package br.usp.ime.coed.model;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Observable;

/**
 * This class handles the creation/saving of documents and previews
 * made of observable objects (notifying the listeners passively) and
 * containing undo/redo mechanisms among other features (independently
 * from the GUI). This class carries a set of CoedDocuments, each
 * one containing an specific pipeline structure, and another set of
 * CoedDocumentCareTaker, each one containing a set of mementos of
 * each CoedDocument, which allow it to store its states and undo
 * modifications made to it.
 */

public class CoedDocumentManager extends Observable {

	/**
	 * The CoedDocument objects being handled, by name
	 */
	HashMap documents = new HashMap();
	/**
	 * The document most recently created, opened or chosen; every save and state method acts on
	 * it, so one of those must have set it first.
	 */
	private CoedDocument currentDocument;

	/**
	 * The relation between these two objects from the
	 * Memento pattern
	 */
	private HashMap documentsToDocumentCareTaker = new HashMap();

	/**
	 * The possible notifications sent
	 */
	public static final String CURRENT_CHANGED = "DOC_MANAGER_CURRENT_CHANGED";

	public static final String SAVE = "DOC_MANAGER_SAVE";

	public static final String NEW = "DOC_MANAGER_NEW";

	public static final String OPEN = "DOC_MANAGER_OPEN";

	public static final String CLOSE = "DOC_MANAGER_CLOSE";

	//Closes the document previously opened
	public void closeDocument() {
		if (currentDocument == null)
			return;
		// Open documents are keyed by name, so a document's name must not change without re-keying
		// this map.
		documents.remove(currentDocument.getName());
		// This must run before the caretaker mapping is removed on the next line, or
		// getDocumentCareTaker would return null.
		this.getDocumentCareTaker(currentDocument).clear();
		this.documentsToDocumentCareTaker.remove(currentDocument);
		// Observable only delivers a notification after setChanged, so each notifyObservers in
		// this class is preceded by it.
		setChanged();
		notifyObservers(CoedDocumentManager.CLOSE);
	}

	/**
	 * Creates a new pipeline document
	 */
	public void newDocument(String pipelineDirectory, String pipelineName)
			throws IllegalStateException {
		if (!documents.containsKey(pipelineName)) {
			CoedDocument document = new CoedDocument(pipelineName);
			document.setPath(pipelineDirectory);
			CoedDocumentCareTaker careTaker = new CoedDocumentCareTaker();
			documents.put(pipelineName, document);
			this.documentsToDocumentCareTaker.put(document, careTaker);
			currentDocument = document;
			setChanged();
			notifyObservers(CoedDocumentManager.NEW);
		} else
			throw new IllegalStateException("The document " + pipelineName
					+ " is already opened !");
	}

	/**
	 * Opens a pipeline
	 */
	public void openDocument(String path, String name) throws Exception {
		StringBuffer buffer = new StringBuffer();
		// Create file
		File file = new File(path + "/" + name);
		// The whole file is read before the duplicate-name check below. Each line is re-joined
		// with "\r\n" whatever the file's own line endings were.
		LineNumberReader l = new LineNumberReader(new FileReader(file));
		String line;
		// Read file
		while ((line = l.readLine()) != null) {
			buffer.append(line).append("\r\n");
		}

		l.close();

		if (!documents.containsKey(name)) {
			CoedDocumentMemento memento = new CoedDocumentMemento();
			// The text is parsed as the Coed XML format, and parse errors are handled inside the
			// memento.
			memento.setState(buffer.toString());
			CoedDocument document = new CoedDocument();
			documents.put(name, document);
			this.documentsToDocumentCareTaker.put(document,
					new CoedDocumentCareTaker());
			document.setMemento(memento);
			document.setName(name);
			document.setPath(path);
			currentDocument = document;
			setChanged();
			notifyObservers(CoedDocumentManager.OPEN);
		} else
			throw new IllegalStateException("The document " + name
					+ " is already opened !");
	}

	/**
	 * Opens a pipeline previously created in EGene, with a slightly different
	 * format than the one used on Coed
	 */
	public void openEGeneDocument(String path, String origName)
			throws Exception {
		StringBuffer buffer = new StringBuffer();
		// Create file
		File file = new File(path + "/" + origName);
		LineNumberReader l = new LineNumberReader(new FileReader(file));
		String line;
		// Read file
		while ((line = l.readLine()) != null) {
			buffer.append(line).append("\r\n");
		}

		l.close();
		// The document is keyed and later saved as origName plus ".gen", so saveDocument writes a
		// new file beside the EGene one rather than over it.
		String name = origName + ".gen";
		if (!documents.containsKey(name)) {
			CoedDocumentMemento memento = new CoedDocumentMemento();
			memento.setStateFromEGeneFile(buffer.toString());
			CoedDocument document = new CoedDocument();
			documents.put(name, document);
			this.documentsToDocumentCareTaker.put(document,
					new CoedDocumentCareTaker());
			document.setMemento(memento);
			document.setName(name);
			document.setPath(path);
			currentDocument = document;
			setChanged();
			notifyObservers(CoedDocumentManager.OPEN);
		} else
			throw new IllegalStateException("The document " + name
					+ " is already opened !");
	}

	/**
	 * Saves the document with a new name
	 */
	public void saveAsDocument(String path, String name) throws Exception {
		// The file is written before anything is renamed, so if writing throws, the document keeps
		// its old name, path and map entry.
		String s = currentDocument.createMemento().xmlString();
		BufferedOutputStream l = new BufferedOutputStream(
				new FileOutputStream(path + "/" + name));
		l.write(s.getBytes());
		l.close();
		// The old key must be removed before setName, since removal uses the current name.
		documents.remove(currentDocument.getName());
		currentDocument.setName(name);
		currentDocument.setPath(path);
		currentDocument.setNotSaved(false);
		documents.put(currentDocument.getName(), currentDocument);
		setChanged();
		notifyObservers(CoedDocumentManager.SAVE);
	}

	/**
	 * Saves the document
	 */
	public void saveDocument() throws Exception {
		String s = currentDocument.createMemento().xmlString();
		BufferedOutputStream l = new BufferedOutputStream(
				new FileOutputStream(currentDocument.getPath() + "/"
						+ currentDocument.getName()));
		l.write(s.getBytes());
		l.close();
		currentDocument.setNotSaved(false);
		setChanged();
		notifyObservers(CoedDocumentManager.SAVE);
	}

	/**
	 * Gets the current document
	 */
	public CoedDocument getCurrentDocument() {
		return currentDocument;
	}

	public void setCurrentDocument(CoedDocument document) {
		currentDocument = document;
		setChanged();
		notifyObservers(CoedDocumentManager.CURRENT_CHANGED);
	}

	public CoedDocumentCareTaker getDocumentCareTaker(CoedDocument document) {
		return (CoedDocumentCareTaker) this.documentsToDocumentCareTaker
				.get(document);
	}

	public boolean containsDocument(String documentName) {
		return this.documents.containsKey(documentName);
	}

	public HashMap getDocuments() {
		return documents;
	}

	/**
	 * Lets code that changed the current document directly broadcast CURRENT_CHANGED.
	 */
	public void updateObserver() {
		setChanged();
		notifyObservers(CoedDocumentManager.CURRENT_CHANGED);
	}

	/**
	 * Saves the document as a pipeline previously created in EGene, with a
	 * slightly different format than the one used on Coed
	 */
	public void saveAsEGeneDocument(String path, String name) throws Exception {
		// This writes the EGene text form. Unlike the Coed saves, it keeps the name, path and
		// unsaved flag and sends no notification.
		String s = currentDocument.toString();
		BufferedOutputStream l = new BufferedOutputStream(
				new FileOutputStream(path + "/" + name));
		l.write(s.getBytes());
		l.close();
	}

	/**
	 * Saves the current state on the caretaker
	 */
	public void saveCurrentDocumentState() {
		CoedDocument document = this.getCurrentDocument();
		// Each call pushes a snapshot onto the current document's undo history, so the current
		// document must have been registered by newDocument or an open method.
		this.getDocumentCareTaker(document).addMemento(
				document.createMemento());
	}

}
