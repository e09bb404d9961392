package br.usp.ime.collective.decisiontree;

import br.usp.ime.collective.decisiontree.model.DecisionTree;
import br.usp.ime.collective.decisiontree.util.ItemSetReader;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Example: reads zoo.db, builds the decision tree of the animal type, prints it,
 * classifies one new animal, prunes the tree and writes it as a GIF.
 * Argument: path of the GIF (default zoo.gif).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ItemSet zoo = ItemSetReader.read(new InputStreamReader(
				Example.class.getResourceAsStream("/zoo.db"), StandardCharsets.UTF_8));
		DecisionTree tree = new DecisionTree(zoo, zoo.getAttributeSet().lastElement());
		System.out.println(tree);

		// A new animal (a wolf): hair, no feathers, no eggs, milk, ..., four legs and a tail.
		double[] wolf = { 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 4, 1 };
		Map<Attribute, Object> observation = new HashMap<Attribute, Object>();
		for (int i = 0; i < wolf.length; i++)
			observation.put(zoo.getAttributeSet().get(i), wolf[i]);
		System.out.println("wolf -> " + tree.classify(observation).uniqueCounts(tree.getObjetive()));

		tree.prune(1.1);
		System.out.println(tree.toDot());
		String gif = args.length > 0 ? args[0] : "zoo.gif";
		tree.toGIF(gif);
		System.out.println("GIF written to " + gif);
	}
}
