package br.usp.ime.coed.test;

import junit.framework.TestCase;

/**
 * The test methods have empty bodies, so they always pass.
 */
public class CoedDocumentMementoTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testGetState() {

	}

	public void testXmlString() {

	}

	public void testSetStateFromEGeneFile() {

	}

	public void testSetStateString() {

	}

}
