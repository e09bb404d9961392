package br.usp.ime.coed.test;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Collects the model tests. Each test class is loaded by name on first use and its Class object is
 * kept in a static field.
 */
public class AllTests  { 

	public static Test suite() { 
		TestSuite suite = new TestSuite("Test for br.usp.ime.coed.model.test"); 
		//$JUnit-BEGIN$
		suite.addTestSuite(applicationModelTestClass == null ? (applicationModelTestClass = loadClass("br.usp.ime.coed.test.ApplicationModelTest")) : applicationModelTestClass); //$NON-NLS-1$
		suite.addTestSuite(careTakerTestClass == null ? (careTakerTestClass = loadClass("br.usp.ime.coed.test.CoedDocumentCareTakerTest")) : careTakerTestClass); //$NON-NLS-1$
		suite.addTestSuite(documentManagerTestClass == null ? (documentManagerTestClass = loadClass("br.usp.ime.coed.test.CoedDocumentManagerTest")) : documentManagerTestClass); //$NON-NLS-1$
		suite.addTestSuite(mementoTestClass == null ? (mementoTestClass = loadClass("br.usp.ime.coed.test.CoedDocumentMementoTest")) : mementoTestClass); //$NON-NLS-1$
		//$JUnit-END$
		return suite; 
	} 

	/**
	 * The cached class objects.
	 */
	static Class applicationModelTestClass;
	static Class careTakerTestClass;
	static Class documentManagerTestClass;
	static Class mementoTestClass;

	/**
	 * Return the Class object associated with the class or interface with the
	 * given string name.
	 *
	 * @param string
	 *            name of the wanted class
	 * @return the corresponding class
	 */
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			// A missing test class is rethrown as an Error, so suite() needs no checked exception
			// and the whole run stops.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
