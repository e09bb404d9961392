/*
 * Tests the document life cycle in CoedDocumentManager: new, open from a .gen file, open from an
 * EGene configuration, save, save as, switching the current document, and closing. Main's shared
 * instance is set to the working directory and conf/egene.cnf before every manager is created, and
 * the files read live under test/. closeDocument works on the current document, so the tests pick
 * that document with setCurrentDocument before closing. Tests that write files delete them at the
 * end, and the not-found test expects the exception message to name a missing file.
 */
package br.usp.ime.coed.test;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentManager;

import java.io.File;

import junit.framework.TestCase;

public class CoedDocumentManagerTest extends TestCase {

	CoedDocumentManager manager;

	protected void setUp() throws Exception {
		super.setUp();
		Main m = Main.getInstance();
		// The directory and configuration must be set before the manager is built. The relative
		// paths resolve against the directory the tests run in.
		m.setEgeneDir(".");
		m.setConfigurationFile("conf/egene.cnf");
		manager = new CoedDocumentManager();
	}

	public void testCloseDocument() {
		String name = "test/";
		String doc = "pipe_teste.gen";
		try {
			// Any exception while opening fails the test, because test/pipe_teste.gen is expected
			// to exist.
			manager.openDocument(name,doc);
		} catch (Exception e) {
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc);
		assertTrue(manager.containsDocument(doc));
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc));
	}
	
	public void testCloseDocument2() {
		try {
			// The count is read once, before the loop, because each close shrinks the list.
			// Re-reading size() in the loop condition would stop early: with four documents open,
			// it would close only two.
			int docsTotal = manager.getDocuments().size();
			for (int i = 0; i < docsTotal; i++) {
				manager.closeDocument();
			}
			// Se tentar fechar um vazio nao tenha problema
			manager.closeDocument();
			assertTrue(manager.getDocuments().size() == 0);
		} catch (Exception e) {
			fail();
		}
	}

	public void testNewDocument() {
		String name = "test/";
		String doc = "new.gen";
		manager.newDocument(name,doc);
		assertEquals(manager.getCurrentDocument().getName(),doc);
		assertTrue(manager.containsDocument(doc));
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc));
	}

	public void testOpenDocument() {
		String name = "test/";
		String doc = "pipe_teste.gen";
		try {
			manager.openDocument(name,doc);
		} catch (Exception e) {
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc);
		assertTrue(manager.containsDocument(doc));
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc));
	}
	
	public void testOpenDocumentNotFound() {
		String name = "test/";
		// testa a abertura de um arquivo inexistente
		String doc = "qiwueqwiouiow.gen";
		//testa a combinacao nao existe name+doc;
		try {
			manager.openDocument(name,doc);
			fail();
		} catch (Exception e) {
			assertNotNull(e.getMessage());
			// matches needs the whole message to fit the pattern, hence the .* on both sides of
			// the expected text.
			assertTrue(e.getMessage().matches(".*No such file or directory.*"));
		}
		doc = "qiwueqwiouiow.cnf";
		//testa a combinacao nao existe name+doc;
		try {
			manager.openEGeneDocument(name,doc);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().matches(".*No such file or directory.*"));
		}
	}

	public void testOpenEGeneDocument() {
		String name = "test/";
		String doc = "pipe_teste.cnf";
		try {
			manager.openEGeneDocument(name,doc);
		} catch (Exception e) {
			fail();
		}
		// A document opened from an EGene configuration takes the file name with .gen appended,
		// here pipe_teste.cnf.gen.
		assertEquals(manager.getCurrentDocument().getName(),doc+".gen");
		assertTrue(manager.containsDocument(doc+".gen"));
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc+".gen"));
	}

	public void testSaveAsDocument() {
		String name = "test/";
		String doc = "pipe_teste.cnf";
		String doc2 = "lixo.gen";
		try {
			manager.openEGeneDocument(name,doc);
		} catch (Exception e) {
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc+".gen");
		assertTrue(manager.containsDocument(doc+".gen"));
		try {
			manager.saveAsDocument(name,doc2);
		} catch (Exception e) {
//			 qualquer mensagem de excecao nestes casos e errado
			e.printStackTrace();
			fail();
		}
		// Save as renames the open document: the old name leaves the manager and the new name
		// becomes the current document's name.
		assertFalse(manager.containsDocument(doc+".gen"));
		assertTrue(manager.containsDocument(doc2));
		assertEquals(manager.getCurrentDocument().getName(),doc2);
		try {
			// Reopening the written file shows it exists and can be read back. It is deleted
			// afterwards so runs don't leave it behind.
			manager.openEGeneDocument(name,doc2);
		} catch (Exception e) {
//			 qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		File f = new File(name+doc2);
		f.delete();
	}

	public void testSaveDocument() {
		String name = "test/";
		String doc = "new.gen";
		manager.newDocument(name,doc);
		assertEquals(manager.getCurrentDocument().getName(),doc);
		assertTrue(manager.containsDocument(doc));
		try {
			manager.saveDocument();
		} catch (Exception e) {
//			 qualquer mensagem de excecao nestes casos e errado
			e.printStackTrace();
			fail();
		}
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc));
		try {
			// The saved new document is reopened through the EGene path to show the file was
			// written.
			manager.openEGeneDocument(name,doc);
		} catch (Exception e) {
//			 qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		File f = new File(name+doc);
		f.delete();
	}

	public void testSetCurrentDocument() {
		String name = "test/";
		String doc = "new.gen";
		manager.newDocument(name,doc);
		assertEquals(manager.getCurrentDocument().getName(),doc);
		CoedDocument newDoc = manager.getCurrentDocument();
		assertTrue(manager.containsDocument(doc));
		
		String doc2 = "pipe_teste.cnf";
		try {
			manager.openEGeneDocument(name,doc2);
		} catch (Exception e) {
//			qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc2+".gen");
		CoedDocument doc2Doc = manager.getCurrentDocument();
		assertTrue(manager.containsDocument(doc2+".gen"));
		
		//testa a mudanca de docs
		manager.setCurrentDocument(newDoc);
		// closeDocument targets the current document, so switching to newDoc first makes the next
		// close remove new.gen while pipe_teste.cnf.gen stays open.
		assertTrue(manager.containsDocument(doc));
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc));
		
		manager.setCurrentDocument(doc2Doc);
		manager.closeDocument();
		assertFalse(manager.containsDocument(doc2+".gen"));
	}

	public void testGetDocumentCareTaker() {
		String name = "test/";
		String doc = "new.gen";
		manager.newDocument(name,doc);
		assertEquals(manager.getCurrentDocument().getName(),doc);
		CoedDocument newDoc = manager.getCurrentDocument();
		assertTrue(manager.containsDocument(doc));
		
		String doc2 = "pipe_teste.cnf";
		try {
			manager.openEGeneDocument(name,doc2);
		} catch (Exception e) {
			//qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc2+".gen");
		CoedDocument doc2Doc = manager.getCurrentDocument();
		assertTrue(manager.containsDocument(doc2+".gen"));
		
		//testa a mudanca de docs
		manager.setCurrentDocument(newDoc);
		// A care taker exists for each open document and becomes null once that document is
		// closed.
		assertNotNull(manager.getDocumentCareTaker(newDoc));
		assertTrue(manager.containsDocument(doc));
		manager.closeDocument();
		assertNull(manager.getDocumentCareTaker(newDoc));
		assertFalse(manager.containsDocument(doc));
		
		manager.setCurrentDocument(doc2Doc);
		assertNotNull(manager.getDocumentCareTaker(doc2Doc));
		manager.closeDocument();
		assertNull(manager.getDocumentCareTaker(doc2Doc));
		assertFalse(manager.containsDocument("pipe_teste.gen"));
	}

	public void testContainsDocument() {
		String name = "test/";
		String doc = "new.gen";
		manager.newDocument(name,doc);
		assertEquals(manager.getCurrentDocument().getName(),doc);
		CoedDocument newDoc = manager.getCurrentDocument();
		assertTrue(manager.containsDocument(doc));
		
		String doc2 = "pipe_teste.cnf";
		try {
			manager.openEGeneDocument(name,doc2);
		} catch (Exception e) {
			//qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc2+".gen");
		CoedDocument doc2Doc = manager.getCurrentDocument();
		assertTrue(manager.containsDocument(doc2+".gen"));
		
		//testa a mudanca de docs
		manager.setCurrentDocument(newDoc);
		assertTrue(manager.containsDocument(doc));
		manager.closeDocument();
		assertNull(manager.getDocumentCareTaker(newDoc));
		assertFalse(manager.containsDocument(doc));
		
		manager.setCurrentDocument(doc2Doc);
		assertNotNull(manager.getDocumentCareTaker(doc2Doc));
		manager.closeDocument();
		assertFalse(manager.containsDocument("pipe_teste.gen"));
	}

	public void testGetDocuments() {
		assertNotNull(manager.getDocuments());
	}

	public void testSaveAsEGeneDocument() {
		String name = "test/";
		String doc = "pipe_teste.cnf";
		String doc2 = "lixo.cnf";
		try {
			manager.openEGeneDocument(name,doc);
		} catch (Exception e) {
			//qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc+".gen");
		assertTrue(manager.containsDocument(doc+".gen"));
		try {
			manager.saveAsEGeneDocument(name,doc2);
		} catch (Exception e) {
//			 qualquer mensagem de excecao nestes casos e errado
			e.printStackTrace();
			fail();
		}
		manager.closeDocument();
		try {
			manager.openEGeneDocument(name,doc2);
		} catch (Exception e) {
			//qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		File f = new File(name+doc2);
		f.delete();
	}

	public void testSaveCurrentDocumentState() {
		String name = "test/";
		String doc = "pipe_teste.cnf";
		try {
			manager.openEGeneDocument(name,doc);
		} catch (Exception e) {
			//qualquer mensagem de excecao nestes casos e errado
			fail();
		}
		assertEquals(manager.getCurrentDocument().getName(),doc+".gen");
		assertTrue(manager.containsDocument(doc+".gen"));
		
		// One saved state must give an undo size of exactly one, which holds only if opening left
		// the undo history empty.
		manager.saveCurrentDocumentState();
		assertTrue(manager.getDocumentCareTaker(manager.getCurrentDocument()).undoSize() == 1);
		
		manager.closeDocument();
	}

}
