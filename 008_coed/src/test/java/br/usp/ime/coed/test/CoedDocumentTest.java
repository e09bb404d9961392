package br.usp.ime.coed.test;

import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.Component;
import br.usp.ime.coed.model.ComponentType;

import junit.framework.TestCase;

/**
 * Export: the EGene text walks the pipe from the first component, one PHASE per component.
 */
public class CoedDocumentTest extends TestCase {

	public void testExportWritesPhasesInPipeOrder() {
		CoedDocument doc = new CoedDocument("d.gen");
		doc.setPipelineName("P & Q");
		Component a = new Component(new ComponentType(ComponentType.PERL, "quality", "qual"));
		Component b = new Component(new ComponentType(ComponentType.LOOK, "report", "report"));
		a.getMandatoryValues().put("input_dir", "/in");
		b.getOptionalValues().put("title", "");
		doc.addComponent(b);
		doc.addComponent(a);
		doc.addPipe(a, b);
		doc.setFirstComponent(a);

		String text = doc.toString();
		assertTrue(text.contains("PIPELINE=P & Q\n"));
		int first = text.indexOf("PHASE=quality\nprogram = quality.pl\n");
		assertTrue(first > 0 && text.indexOf("PHASE=report\nprogram = report.pl\n") > first);
		assertTrue(text.contains("input_dir = /in\n"));
		// an empty optional value is left out
		assertFalse(text.contains("title"));
	}
}
