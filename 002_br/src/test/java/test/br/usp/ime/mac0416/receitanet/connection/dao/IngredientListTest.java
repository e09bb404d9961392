/*
 * Checks that IngredientListParser.splitedIgredients turns a comma-separated text of "quantity
 * name" entries into one row per entry.
 */
package test.br.usp.ime.mac0416.receitanet.connection.dao;

import br.usp.ime.mac0416.receitanet.util.IngredientListParser;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class IngredientListTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testsplitedIgredients() {
		 String testText = "1 ovo, 2.3 agua, 1.0 cocÃ´ mole";
		 
		 // Each row holds the quantity as text first, then the rest of the entry, so a name with a
		 // space stays whole; the strings must match exactly, characters included.
		 String[][] expected = { {"1", "ovo"} , { "2.3", "agua"},{  "1.0", "cocÃ´ mole"} };
		 
		 IngredientListParser parser = new IngredientListParser();
		 String[][] splitedIgredients = parser.splitedIgredients(testText);
		 
		 Assert.assertArrayEquals("nÃ£o Ã© igual o split", expected, splitedIgredients);
	}

}
