/*
 * Tests a decision tree built over a 16-row table of visitors, where referente, localizacao, faq
 * and paginas describe each row and servico is the class to predict. setUp rebuilds the attributes
 * and rows before each test, and each test builds its own DecisionTree from them, so pruning in
 * one test does not reach another. The tests cover tree shape under the scoring options, leaf
 * lookup for full observations, weighted counts for observations with gaps, pruning, and loading
 * zoo.db with DOT and GIF export.
 */
package br.usp.ime.collective.decisiontree.model;

import br.usp.ime.collective.decisiontree.Attribute;
import br.usp.ime.collective.decisiontree.Item;
import br.usp.ime.collective.decisiontree.ItemSet;
import br.usp.ime.collective.decisiontree.util.ItemSetReader;
import br.usp.ime.collective.decisiontree.util.exception.FileFormatException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DecisionTreeTest {
	ItemSet itemSet;
	Vector<Attribute> attributeSet = new Vector<Attribute>();
	/**
	 * Stays null until a test builds a tree.
	 */
	DecisionTree decisionTree = null;

	@Before
	public void setUp() throws Exception {
		// Preparando o conjunto de dados
		this.attributeSet = new Vector<Attribute>();
		this.attributeSet.add(new Attribute("referente"));
		this.attributeSet.add(new Attribute("localizacao"));
		this.attributeSet.add(new Attribute("faq"));
		// paginas is the only attribute given a type, Double. The other four use the one-argument
		// constructor.
		this.attributeSet.add(new Attribute("paginas", Double.class));
		this.attributeSet.add(new Attribute("servico"));

		// The ItemSet takes the attribute vector first. Each Item added later is read by position
		// against that order.
		this.itemSet = new ItemSet(attributeSet);

		// Each row follows the attribute order above. The last column, servico, is the target
		// passed as lastElement in every test.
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
				{ "Slashdot", "Reino Unido", "Não", 21, "Nenhuma" },
				{ "Google", "Reino Unido", "Sim", 18, "Básico" },
				{ "Kiwitobes", "França", "Sim", 19, "Básico" } };

		for (Object[] value : values) {
			Item item = new Item(value);
			this.itemSet.add(item);
		}
	}

	@Test
	public void testBuildEntropy() {
		decisionTree = new DecisionTree(this.itemSet, this.itemSet
				.getAttributeSet().lastElement());

		// These tests print their output for inspection rather than comparing it with expected
		// values.
		System.out.println(decisionTree.toString());
		System.out.println(decisionTree.toDot());

		// assertSame checks identity, so the root node must hold the very Attribute object created
		// in setUp.
		Assert.assertSame(this.attributeSet.get(0), decisionTree.getRootNode().getAttribute());
		Assert.assertEquals("Google", decisionTree.getRootNode().getValue());
		// The collection from breadthFirstIterator must hold 13 elements for this data.
		Assert.assertEquals(13, decisionTree.breadthFirstIterator().size());
	}

	@Test
	public void testBuildGiniAndVariance() throws Exception {
		// The Gini score must give the same root value and the same element count as the test
		// above.
		decisionTree = new DecisionTree(this.itemSet, this.attributeSet.lastElement(), ItemSet.GINI_IMPURITY);
		Assert.assertEquals("Google", decisionTree.getRootNode().getValue());
		Assert.assertEquals(13, decisionTree.breadthFirstIterator().size());

		// Variance needs a Double target: the number of legs in zoo.db.
		ItemSet zoo = ItemSetReader.read(new FileReader("src/main/resources/zoo.db"));
		Attribute legs = zoo.getAttributeSet().get(10);
		decisionTree = new DecisionTree(zoo, legs, ItemSet.VARIANCE);
		// Copies every attribute value of zoo row 6 into the map, then drops the target so
		// classify cannot read the answer.
		Map<Attribute, Object> chicken = new HashMap<Attribute, Object>();
		for (int i = 0; i < zoo.getAttributeSet().size(); i++)
			chicken.put(zoo.getAttributeSet().get(i), zoo.item(6).valueOf(i));
		chicken.remove(legs);
		ItemSet leaf = decisionTree.classify(chicken);
		// Zero variance means every item in the reached leaf shares one legs value, and the first
		// item shows that value is 2.0.
		Assert.assertEquals(0.0, leaf.variance(legs), 1e-9);
		Assert.assertEquals(2.0, leaf.value(0, legs));

		try {
			// Assert.fail is reached only if the constructor returns, so an unrecognised score
			// name must throw IllegalArgumentException.
			new DecisionTree(this.itemSet, this.attributeSet.lastElement(), "MEDIAN");
			Assert.fail("unknown score type accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void testClassify() {
		this.decisionTree = new DecisionTree(this.itemSet, this.itemSet
				.getAttributeSet().lastElement());

		Map<Attribute, Object> observation = new HashMap<Attribute, Object>();

		observation.put(this.itemSet.getAttributeSet().get(0), "(direto)");
		observation.put(this.itemSet.getAttributeSet().get(1), "EUA");
		observation.put(this.itemSet.getAttributeSet().get(2), "Sim");
		// The target attribute servico is left out. Classification only reads attributes tested by
		// nodes on the path.
		observation.put(this.itemSet.getAttributeSet().get(3), 5);

		// This local itemSet hides the field. It holds the rows of the leaf reached by the
		// observation.
		ItemSet itemSet = this.decisionTree.classify(observation);

		for (int i = 0; i < itemSet.size(); i++) {
			Object[] item = itemSet.item(i).toArray();
			System.out.print("item: ");
			for (Object object : item)
				System.out.print(object + "-");
			System.out.println("");
		}
		// get returns a Double that is unboxed here. If no Básico row reached the leaf it returns
		// null, and unboxing throws NullPointerException instead of failing the assertion.
		Assert.assertEquals(4, itemSet.uniqueCounts(this.attributeSet.lastElement()).get("Básico"), 0);

		// A training row lands in the leaf that holds it: paginas 23 passes the "paginas ? 21" test.
		observation.put(this.itemSet.getAttributeSet().get(0), "Google");
		observation.put(this.itemSet.getAttributeSet().get(1), "França");
		observation.put(this.itemSet.getAttributeSet().get(3), 23);
		Map<Object, Double> counts = this.decisionTree.classify(observation).uniqueCounts(this.attributeSet.lastElement());
		Assert.assertEquals(1, counts.size());
		Assert.assertEquals(3, counts.get("Premium"), 0);
	}

	@Test
	public void testPrune() {
		decisionTree = new DecisionTree(this.itemSet, this.itemSet
				.getAttributeSet().lastElement());

		// With entropy, a threshold of 1.0 merges any pair of leaves whose split removes less than
		// one unit of impurity.
		this.decisionTree.prune(1.0);

		System.out.println("----------------------------------------------------");
		System.out.println(this.decisionTree.toString());

		DecisionNode root = this.decisionTree.getRootNode();
		// The root splits the 16 rows on referente "Google", so the false side starts with 11
		// rows. The prune collapses that whole side into one leaf of 11 rows.
		Assert.assertEquals(11, root.getFalseBranch().getResultSet().size());
		// A null result set marks an internal node, so the Google side survives the prune as a
		// subtree.
		Assert.assertNull(root.getTrueBranch().getResultSet());
		Assert.assertEquals(7, this.decisionTree.breadthFirstIterator().size());
	}

	@Test
	public void testMdClassifity() {
		decisionTree = new DecisionTree(this.itemSet, this.itemSet
				.getAttributeSet().lastElement(), "ENTROPY");

		Map<Attribute, Object> observation = new HashMap<Attribute, Object>();

		observation.put(itemSet.getAttributeSet().get(0), "Google");
		// localizacao and paginas are absent, so any node testing them sends mdClassify down both
		// branches with weighted counts.
		observation.put(itemSet.getAttributeSet().get(2), "Sim");

		// The counts can be fractional because each branch of a missing attribute adds its counts
		// scaled by a weight. Here the total is 2.5, not a whole row count.
		Map<Object, Double> result = decisionTree.mdClassify(observation);

		for (Object object : result.keySet())
			System.out.println(object + " - " + result.get(object));
		Assert.assertEquals(2, result.size());
		Assert.assertEquals(2.25, result.get("Premium"), 1e-9);
		Assert.assertEquals(0.25, result.get("Básico"), 1e-9);
	}

	@Test
	public void testMdClassifity2() {
		decisionTree = new DecisionTree(this.itemSet, this.itemSet
				.getAttributeSet().lastElement());

		Map<Attribute, Object> observation = new HashMap<Attribute, Object>();

		observation.put(itemSet.getAttributeSet().get(0), "Google");
		// Here faq and paginas are absent, covering a different set of missing-value paths than
		// the previous test.
		observation.put(itemSet.getAttributeSet().get(1), "França");

		Map<Object, Double> result = decisionTree.mdClassify(observation);

		for (Object object : result.keySet())
			System.out.println(object + " - " + result.get(object));
		Assert.assertEquals(0.125, result.get("Nenhuma"), 1e-9);
		Assert.assertEquals(0.125, result.get("Básico"), 1e-9);
		Assert.assertEquals(2.25, result.get("Premium"), 1e-9);

		// Both branches of a missing attribute hold class X: their weighted counts add up.
		ItemSet small = new ItemSet(new String[] { "a", "class" });
		small.add(new Item(new Object[] { "p", "X" }));
		small.add(new Item(new Object[] { "p", "X" }));
		small.add(new Item(new Object[] { "q", "X" }));
		small.add(new Item(new Object[] { "q", "Y" }));
		// An empty observation leaves the single split on "a" unresolved, so both branches
		// contribute. Each side holds two of the four rows, giving weight 0.5: X = 2×0.5 + 1×0.5 =
		// 1.5 and Y = 1×0.5 = 0.5.
		result = new DecisionTree(small, small.getAttributeSet().lastElement()).mdClassify(new HashMap<Attribute, Object>());
		Assert.assertEquals(1.5, result.get("X"), 1e-9);
		Assert.assertEquals(0.5, result.get("Y"), 1e-9);
	}

	@Test
	public void testBuildFromFile() throws Exception {
		// The relative path resolves against the working directory of the test run.
		String dbFileName = "src/main/resources/zoo.db";
		// Stays null unless the read succeeds. A missing file fails the test at once.
		ItemSet itemSetFromFile = null;
		try {
			itemSetFromFile = ItemSetReader.read(new FileReader(dbFileName));
		} catch (FileNotFoundException e) {
			System.err.println("File not found : " + dbFileName + ".");
			org.junit.Assert.fail("File not found : " + dbFileName + ".");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FileFormatException e) {
			e.printStackTrace();
		}

		decisionTree = new DecisionTree(itemSetFromFile, itemSetFromFile
				.getAttributeSet().lastElement());
		
		System.out.println(this.decisionTree.toString());
		System.out.println(this.decisionTree.toDot());
		// Writes the unpruned tree. The later toGIF call writes the pruned one, and both files are
		// checked at the end.
		this.decisionTree.toGIF("target/teste.gif");
		// Pruning between the two exports lets the images show the tree before and after.
		this.decisionTree.prune(1.1);
		this.decisionTree.toGIF("target/teste2.gif");
		System.out.println(this.decisionTree.toDot());

		Assert.assertEquals(7, this.decisionTree.breadthFirstIterator().size());
		// The match is on the exact label text, spacing included, so any change to the node label
		// format breaks this check.
		Assert.assertTrue(this.decisionTree.toDot().contains("[label=\"Leaf - [ bird : 4.0 ]  scoref: 0\"]"));
		for (String gif : new String[] { "target/teste.gif", "target/teste2.gif" }) {
			// copyOf pads with zeros when the file is shorter than four bytes, so a truncated file
			// fails the comparison rather than throwing. "GIF8" is the prefix shared by the GIF87a
			// and GIF89a signatures.
			byte[] header = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(gif)), 4);
			Assert.assertEquals("GIF8", new String(header, "US-ASCII"));
		}
	}
}
