package br.usp.ime.coed.test;

import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.Component;

import junit.framework.TestCase;

/**
 * The rule add pipe rests on: a target already in the source's pipe would close a loop.
 */
public class ComponentTest extends TestCase {

	public void testSamePipeLooksBackwardsOnly() {
		CoedDocument doc = new CoedDocument("d.gen");
		Component a = new Component(null), b = new Component(null), c = new Component(null);
		doc.addComponent(a);
		doc.addComponent(b);
		doc.addComponent(c);
		doc.addPipe(a, b);
		doc.addPipe(b, c);
		assertTrue(c.containsComponentInSamePipe(a));
		assertTrue(b.containsComponentInSamePipe(b));
		assertFalse(a.containsComponentInSamePipe(c));
		assertFalse(doc.isFirstElement(b));
	}
}
