/*
 * Tests CoedDocumentCareTaker's undo and redo history, each test with a fresh care taker and a new
 * document named TESTE. Mementos go in through addMemento. undo moves one from the undo side to
 * the redo side and returns it, redo moves one back, and clear empties both sides. The tests
 * follow the two sizes through these steps.
 */
package br.usp.ime.coed.test;

import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentCareTaker;
import br.usp.ime.coed.model.CoedDocumentMemento;

import junit.framework.TestCase;

public class CoedDocumentCareTakerTest extends TestCase {

	private CoedDocumentCareTaker careTaker;

	protected void setUp() throws Exception {
		super.setUp();
		careTaker = new CoedDocumentCareTaker();
	}

	/**
	 * After an undo leaves one entry to redo, adding a new memento must empty the redo side. The
	 * sizes go from (undo 0, redo 1) to (undo 1, redo 0).
	 */
	public void testAddMemento() {
		CoedDocument doc = new CoedDocument();
		doc.setName("TESTE");
		assertTrue(careTaker.undoSize() == 0);
		careTaker.addMemento(doc.createMemento());
		assertTrue(careTaker.undoSize() == 1);
		assertTrue(careTaker.redoSize() == 0);
		careTaker.undo(doc);
		assertTrue(careTaker.undoSize() == 0);
		assertTrue(careTaker.redoSize() == 1);
		careTaker.addMemento(doc.createMemento());
		assertTrue(careTaker.undoSize() == 1);
		assertTrue(careTaker.redoSize() == 0);
		
	}

	public void testUndo() {
		CoedDocument doc = new CoedDocument();
		doc.setName("TESTE");
		assertTrue(careTaker.undoSize() == 0);
		careTaker.addMemento(doc.createMemento());
		assertTrue(careTaker.undoSize() == 1);
		assertTrue(careTaker.redoSize() == 0);
		// The returned memento's state must hold a component collection that is a different object
		// from the live document's, yet carry the same name.
		CoedDocumentMemento s = careTaker.undo(doc);
		// Verifica que a TABELA de componentes do estado esta em outro endereco.
		assertTrue(s.getState().getAllComponents() != doc.getAllComponents());
		//Verifica se na altertacao os nomes dos docs sao iguais.
		assertEquals(s.getState().getName(),doc.getName());
		assertTrue(careTaker.undoSize() == 0);
		assertTrue(careTaker.redoSize() == 1);
		
	}

	public void testRedo() {
		CoedDocument doc = new CoedDocument();
		doc.setName("TESTE");
		assertTrue(careTaker.undoSize() == 0);
		careTaker.addMemento(doc.createMemento());
		assertTrue(careTaker.undoSize() == 1);
		assertTrue(careTaker.redoSize() == 0);
		CoedDocumentMemento m = careTaker.undo(doc);
		// Redo receives the state restored by undo. The memento it returns must again hold its own
		// component collection, distinct from that state's.
		CoedDocumentMemento s = careTaker.redo(m.getState());
		// Verifica que a TABELA de componentes do estado esta em outro endereco.
		assertTrue(m.getState().getAllComponents() != s.getState().getAllComponents());
		assertTrue(careTaker.undoSize() == 1);
		assertTrue(careTaker.redoSize() == 0);
		
	}

	public void testRedoSize() {
		CoedDocument doc = new CoedDocument();
		doc.setName("TESTE");
		// clear is called first so the counts start from zero.
		careTaker.clear();
		assertTrue(careTaker.redoSize() == 0);
		careTaker.addMemento(doc.createMemento());
		careTaker.undo(doc);
		assertTrue(careTaker.redoSize() == 1);
		
	}

	public void testUndoSize() {
		CoedDocument doc = new CoedDocument();
		doc.setName("TESTE");
		careTaker.clear();
		assertTrue(careTaker.undoSize() == 0);
		careTaker.addMemento(doc.createMemento());
		assertTrue(careTaker.undoSize() == 1);
		careTaker.undo(doc);
		assertTrue(careTaker.undoSize() == 0);
		assertTrue(careTaker.redoSize() == 1);
		
	}

	public void testClear() {
		CoedDocument doc = new CoedDocument();
		doc.setName("TESTE");
		careTaker.clear();
		assertTrue(careTaker.undoSize() == 0);
		careTaker.addMemento(doc.createMemento());
		assertTrue(careTaker.undoSize() == 1);
		careTaker.undo(doc);
		// clear after an undo empties the redo side as well as the undo side.
		careTaker.clear();
		assertTrue(careTaker.undoSize() == 0);
		assertTrue(careTaker.redoSize() == 0);
		
	}

}
