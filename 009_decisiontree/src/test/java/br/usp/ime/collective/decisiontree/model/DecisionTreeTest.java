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

import org.junit.Before;
import org.junit.Test;

public class DecisionTreeTest {
	ItemSet itemSet;
	Vector<Attribute> attributeSet = new Vector<Attribute>();
	DecisionTree decisionTree = null;

	@Before
	public void setUp() throws Exception {
		// Preparando o conjunto de dados
		this.attributeSet = new Vector<Attribute>();
		this.attributeSet.add(new Attribute("referente"));
		this.attributeSet.add(new Attribute("localizacao"));
		this.attributeSet.add(new Attribute("faq"));
		this.attributeSet.add(new Attribute("paginas", Double.class));
		this.attributeSet.add(new Attribute("servico"));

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

		ItemSet itemSet = this.decisionTree.classify(observation);

		for (int i = 0; i < itemSet.size(); i++) {
			Object[] item = itemSet.item(i).toArray();
			System.out.print("item: ");
			for (Object object : item)
				System.out.print(object + "-");
			System.out.println("");
		}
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

		Map<Object, Double> result = decisionTree.mdClassify(observation);

		for (Object object : result.keySet())
			System.out.println(object + " - " + result.get(object));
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
	}

	@Test
	public void testBuildFromFile() {
		// The relative path resolves against the working directory of the test run.
		String dbFileName = "resources/zoo.db";
		ItemSet itemSetFromFile = null;
		try {
			itemSetFromFile = ItemSetReader.read(new FileReader(dbFileName));
		} catch (FileNotFoundException e) {
			System.err.println("File not found : " + dbFileName + ".");
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FileFormatException e) {
			e.printStackTrace();
		}

		decisionTree = new DecisionTree(itemSetFromFile, itemSetFromFile
				.getAttributeSet().lastElement());
		
		System.out.println(this.decisionTree.toString());
		System.out.println(this.decisionTree.toDot());
		this.decisionTree.toGIF("/home/demo/Desktop/teste.gif");
		// Pruning between the two exports lets the images show the tree before and after.
		this.decisionTree.prune(1.1);
		this.decisionTree.toGIF("/home/demo/Desktop/teste2.gif");
		System.out.println(this.decisionTree.toDot());
	}
}
