/*
 * Checks that a CoedDocument comes back intact after passing through text. Each test builds a
 * document by hand or reads a file from test/ and loads the text with CoedDocumentMemento.setState
 * or setStateFromEGeneFile. It then takes the rebuilt document from getState and finds its
 * components by phase through byPhase. Names, values, the first component and the pipes are
 * compared against what was put in.
 */
package br.usp.ime.coed.test;

import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentMemento;
import br.usp.ime.coed.model.Component;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * Coed XML written and read back, and the EGene text import. The configuration is
 * conf/egene.cnf of the working directory.
 */
public class CoedDocumentMementoTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Linear search over every component, returning the first one whose phase equals the given
	 * text, or null when none does; calling equals on the argument keeps a component with a null
	 * phase from throwing.
	 */
	private static Component byPhase(CoedDocument doc, String phase) {
		for (Iterator it = doc.getAllComponents().iterator(); it.hasNext();) {
			Component c = (Component) it.next();
			if (phase.equals(c.getPhase()))
				return c;
		}
		return null;
	}

	/**
	 * The pipeline name, a phase and an optional value hold &, < and >, so the round trip shows
	 * these characters return unchanged from the XML text.
	 */
	public void testXmlString() {
		CoedDocument doc = new CoedDocument("p&q.gen");
		doc.setPipelineName("P & Q");
		Component a = new Component(null), b = new Component(null);
		a.setPhase("a<1>");
		a.getOptionalValues().put("title", "x & y");
		b.setPhase("b");
		doc.addComponent(a);
		doc.addComponent(b);
		doc.addPipe(a, b);
		doc.setFirstComponent(a);

		CoedDocumentMemento memento = new CoedDocumentMemento();
		memento.setState(doc.createMemento().xmlString());
		CoedDocument read = memento.getState();
		assertEquals("P & Q", read.getPipelineName());
		Component ra = byPhase(read, "a<1>");
		assertSame(ra, read.getFirstComponent());
		assertEquals("x & y", ra.getOptionalValues().get("title"));
		// The read a must point to the very object found as the read b, so pipes are rebuilt as
		// links between the new components.
		assertSame(byPhase(read, "b"), ra.getNextComponents().iterator().next());
	}

	/**
	 * Component a forks to b and c, and the count of 2 shows both targets are written, not only
	 * one.
	 */
	public void testXmlStringKeepsEveryNext() {
		CoedDocument doc = new CoedDocument("fork.gen");
		Component a = new Component(null), b = new Component(null), c = new Component(null);
		a.setPhase("a");
		b.setPhase("b");
		c.setPhase("c");
		doc.addComponent(a);
		doc.addComponent(b);
		doc.addComponent(c);
		doc.addPipe(a, b);
		doc.addPipe(a, c);

		CoedDocumentMemento memento = new CoedDocumentMemento();
		memento.setState(doc.createMemento().xmlString());
		assertEquals(2, byPhase(memento.getState(), "a").getNextComponents().size());
	}

	public void testSetStateFromEGeneFile() throws Exception {
		CoedDocumentMemento memento = new CoedDocumentMemento();
		// The EGene text is decoded with the platform default charset, while the .gen test below
		// decodes UTF-8 explicitly.
		memento.setStateFromEGeneFile(new String(Files.readAllBytes(new File("test/pipe_teste.cnf").toPath())));
		CoedDocument doc = memento.getState();
		assertEquals("pipe teste", doc.getPipelineName());
		Component trim = byPhase(doc, "trim"), search = byPhase(doc, "search");
		assertSame(trim, doc.getFirstComponent());
		assertSame(search, trim.getNextComponents().iterator().next());
		assertEquals("blast", search.getType().getName());
		assertEquals("nt", search.getMandatoryValues().get("database"));
		assertEquals("25", trim.getOptionalValues().get("min_score"));
		// a key the configuration does not list for the program is dropped
		assertFalse(search.getOptionalValues().containsKey("unknown_key"));
	}

	public void testSetStateString() throws Exception {
		CoedDocumentMemento memento = new CoedDocumentMemento();
		memento.setState(new String(Files.readAllBytes(new File("test/pipe_teste.gen").toPath()), "UTF-8"));
		CoedDocument doc = memento.getState();
		assertEquals("P & Q", doc.getPipelineName());
		// Exactly 3 components, trim, search and report, so nothing is duplicated on load.
		assertEquals(3, doc.getAllComponents().size());
		Component report = byPhase(doc, "report");
		assertEquals("Hits <1e-5> & more", report.getOptionalValues().get("title"));
		assertEquals("report", report.getType().getName());
		assertSame(report, byPhase(doc, "search").getNextComponents().iterator().next());
		assertSame(byPhase(doc, "trim"), doc.getFirstComponent());
	}

}
