/*
 * Checks ApplicationModel's getters and setters. Each test gets a model built after Main's shared
 * instance is pointed at test/test.cnf. The setter tests store a value and read it back, and where
 * the original was saved first, they put it back.
 */
package br.usp.ime.coed.test;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.model.ComponentType;
import br.usp.ime.coed.model.TransferAreaManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import junit.framework.TestCase;

public class ApplicationModelTest extends TestCase {

	private ApplicationModel model;
	
	protected void setUp() throws Exception {
		super.setUp();
		// This is set before the model is created. The expected name and the two component types
		// asserted below are values that file must supply.
		Main.getInstance().setConfigurationFile("test/test.cnf");
		model = new ApplicationModel();
	}

	public void testGetIcon() {
		assertNotNull(model.getIcon());
	}

	public void testSetIcon() {
		ImageIcon icone = new ImageIcon();
		model.setIcon(icone);
		assertEquals(icone,model.getIcon());
	}

	public void testGetName() {
		assertEquals(model.getName(),"EGene configuration editor");
	}

	public void testSetName() {
		String name = "BLAH";
		model.setName(name);
		assertEquals(model.getName(),name);
		
	}

	/**
	 * Asserts there are exactly two component types, each named teste1 or teste2, in any order.
	 */
	public void testGetComponentTypeList() {
		//Em test.cnf possuirá estritamente dois tipos de conjuntos de componentes, um teste1 e um teste2
		assertTrue(model.getComponentsType().size() == 2);
		Iterator<ComponentType> it = model.getComponentsType().iterator();
		while (it.hasNext()) {
			ComponentType ct = it.next();
			String name = ct.getName(); 
			assertTrue(name.equals("teste1") || name.equals("teste2"));
		}
	}

	/**
	 * The identity comparison (==) requires the setter to keep the given list object, not a copy.
	 * The original list is restored afterwards.
	 */
	public void testSetComponentTypeList() {
		List<ComponentType> a = new ArrayList<ComponentType>();
		List<ComponentType> b = model.getComponentsType();
		model.setComponentsType(a);
		assertTrue(model.getComponentsType() == a);
		model.setComponentsType(b);
		assertTrue(model.getComponentsType() == b);
	}

	public void testGetDocManager() {
		assertTrue(model.getDocManager() != null);
	}

	/**
	 * Null is accepted and read back as null before the original manager is restored; the
	 * transfer-area test below follows the same steps.
	 */
	public void testSetDocManager() {
		CoedDocumentManager a = model.getDocManager();
		model.setDocManager(null);
		assertNull(model.getDocManager());
		model.setDocManager(a);
		assertNotNull(model.getDocManager());
	}

	public void testGetTransferArea() {
		assertNotNull(model.getTransferAreaManager());
	}

	public void testSetTransferArea() {
		TransferAreaManager t = model.getTransferAreaManager();
		model.setTransferAreaManager(null);
		assertNull(model.getTransferAreaManager());
		model.setTransferAreaManager(t);
		assertNotNull(model.getTransferAreaManager());
	}
}
