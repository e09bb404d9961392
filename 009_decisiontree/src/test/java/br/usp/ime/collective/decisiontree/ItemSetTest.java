/*
 * Builds a fifteen-row, five-column table and checks how ItemSet splits it, counts values and
 * scores impurity. JUnit makes a new test instance for each test, so the attribute vector starts
 * empty and setUp refills it each time. The split tests check that every row lands on the side
 * that Attribute.isTrue picks and that no row is lost. The count and score tests use the last
 * column.
 */
package br.usp.ime.collective.decisiontree;

import java.util.Map;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ItemSetTest {

	ItemSet itemSet;

	Vector<Attribute> attributeSet = new Vector<Attribute>();

	@Before
	public void setUp() throws Exception {
		attributeSet.add(new Attribute("referente"));
		attributeSet.add(new Attribute("localizacao"));
		attributeSet.add(new Attribute("faq"));
		attributeSet.add(new Attribute("paginas", Double.class));
		attributeSet.add(new Attribute("servico"));

		itemSet = new ItemSet(attributeSet);

		Object[][] values = {
				{ "Slashdot", "EUA", "Sim", 18, "Nenhuma" },
				{ "Google", "França", "Sim", 23, "Premium" },
				{ "Digg", "EUA", "Sim", 24, "Básico" },
				{ "Kiwitobes", "França", "Sim", 23, "Básico" },
				{ "Google", "Reino Unido", "Não", 21, "Premium" },
				{ "(direto)", "Nova Zelânda", "Não", 12, "Nenhuma" },
				{ "(direto)", "Reino Unido", "Não", 21, "Básico" },
				{ "Google", "EUA", "Não", 24, "Premium" },
				{ "Slashdot", "França", "Sim", 19, "Nenhuma" },
				{ "Digg", "EUA", "Não", 18, "Nenhuma" },
				{ "Google", "Reino Unido", "Não", 18, "Nenhuma" },
				{ "Kiwitobes", "Reino Unido", "Não", 19, "Nenhuma" },
				{ "Digg", "Nova Zelânda", "Sim", 12, "Básico" },
				{ "Google", "Reino Unido", "Sim", 18, "Básico" },
				{ "Kiwitobes", "França", "Sim", 19, "Básico" } };

		Item item;
		for (Object[] value : values) {
			item = new Item(value);
			itemSet.add(item);
		}
	}

	@Test
	public void testSplit() {
		// A String threshold makes isTrue compare with equals, so rows with "Sim" go to index 1
		// and all other rows go to index 0.
		ItemSet[] itemSet = this.itemSet.split(attributeSet.get(2), "Sim");

		ItemSet itemSetFalse = itemSet[0];
		for (Item item : itemSetFalse.items) {
			Assert.assertEquals("Não", item.valueOf(2));
		}

		ItemSet itemSetTrue = itemSet[1];
		for (Item item : itemSetTrue.items) {
			Assert.assertEquals("Sim", item.valueOf(2));
		}

		// The two sizes must add up to fifteen, so no row is dropped or added by the split.
		Assert.assertEquals(this.itemSet.size(), itemSetFalse.size()
				+ itemSetTrue.size(), 0.0);
	}

	@Test
	public void testSplitNumeric() {
		// An Integer threshold makes isTrue parse each value's text as an Integer and send values
		// of 20 or more to index 1. For example, 23 goes to the true side and 19 to the false
		// side.
		ItemSet[] itemSet = this.itemSet.split(attributeSet.get(3), 20);

		ItemSet itemSetFalse = itemSet[0];
		for (Item item : itemSetFalse.items) {
			Assert.assertTrue((Integer) item.valueOf(3) < 20);
		}

		ItemSet itemSetTrue = itemSet[1];
		for (Item item : itemSetTrue.items) {
			Assert.assertTrue((Integer) item.valueOf(3) >= 20);
		}

		Assert.assertEquals(this.itemSet.size(), itemSetFalse.size()
				+ itemSetTrue.size(), 0.0);
	}

	@Test
	public void testUniqueCounts() {
		Map<Object, Double> hashUniqueCounts = itemSet.uniqueCounts(attributeSet
				.get(4));

		// The column holds 6 "Básico", 3 "Premium" and 6 "Nenhuma" across the fifteen rows.
		Assert.assertEquals(6, hashUniqueCounts.get("Básico"), 0);
		Assert.assertEquals(3, hashUniqueCounts.get("Premium"), 0);
		Assert.assertEquals(6, hashUniqueCounts.get("Nenhuma"), 0);
	}

	/**
	 * Need to be teste more theoretically
	 */
	@Test
	public void testEntropy() {
		double entropy = itemSet.entropy(itemSet.getAttributeSet().get(4));

		// The probabilities are 0.4, 0.2 and 0.4, and base-2 entropy for them is about 1.522.
		Assert.assertEquals(1.52, entropy, 0.01);
	}

	/**
	 * Need to be teste more theoretically
	 */
	@Test
	public void testGiniImpurity() {
		double gini_impurity = itemSet.giniImpurity(itemSet.getAttributeSet()
				.get(4));

		// Gini is 1 - (0.16 + 0.04 + 0.16) = 0.64.
		Assert.assertEquals(0.64, gini_impurity, 0.01);
	}

	@Test
	public void testVariance() {
	}
}
