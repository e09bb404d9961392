package br.usp.ime.coed.test;

import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.Component;
import br.usp.ime.coed.model.TransferAreaManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.TestCase;

/**
 * Edit copy, cut and paste through the transfer area.
 */
public class TransferAreaManagerTest extends TestCase {

	public void testCutThenPasteKeepsPipeAndValues() {
		CoedDocument source = new CoedDocument("a.gen");
		Component a = new Component(null), b = new Component(null), c = new Component(null);
		a.setPhase("a");
		b.setPhase("b");
		c.setPhase("c");
		a.setPosition(10, 20);
		a.getMandatoryValues().put("input_dir", "/in");
		source.addComponent(a);
		source.addComponent(b);
		source.addComponent(c);
		source.addPipe(a, b);
		source.addPipe(b, c);

		Set<Component> cut = new HashSet<Component>();
		cut.add(a);
		cut.add(b);
		TransferAreaManager area = new TransferAreaManager();
		source.setNotSaved(false);
		area.cut(cut, source);
		assertEquals(1, source.getAllComponents().size());
		// the cut marks the document modified, so Save and the questions on closing see it
		assertTrue(source.modified());
		// c lost its incoming pipe, so it is a first component again
		assertTrue(source.isFirstElement(c) && c.getPreviousComponents().isEmpty());

		CoedDocument target = new CoedDocument("b.gen");
		area.paste(target);
		area.paste(target);
		assertEquals(4, target.getAllComponents().size());
		for (Iterator it = target.getAllComponents().iterator(); it.hasNext();) {
			Component p = (Component) it.next();
			if (p.getPhase().equals("a")) {
				assertEquals(1, p.getNextComponents().size());
				assertEquals("b", ((Component) p.getNextComponents().iterator().next()).getPhase());
				assertEquals("/in", p.getMandatoryValues().get("input_dir"));
				assertTrue(p.getX() == 15 || p.getX() == 20);
			}
		}
	}
}
