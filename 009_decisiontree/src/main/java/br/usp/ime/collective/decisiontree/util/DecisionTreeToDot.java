package br.usp.ime.collective.decisiontree.util;

import br.usp.ime.collective.decisiontree.model.DecisionNode;
import br.usp.ime.collective.decisiontree.model.DecisionTree;

import java.text.NumberFormat;
import java.util.Map;
import java.util.Vector;

/**
 * Produz uma string no formato do <em>Dot</em>, linguagem de criação de grafos do
 * Graphviz, para uma árvore de decisão.
 * <p>Uso:<p>
 * <pre>
 * DecisionTree dt = new DecisionTree(itemSet, objetive);
 * DecisionTreeToDot dtDot = new DecisionTreeToDot(dt);
 * String decisionTreeDot = dtDot.produce();
 * </pre>
 */
public class DecisionTreeToDot 
{
	/** header para Dot. */
	final static String header = "digraph decision_tree {\n";
	
	/** tailer para Dot. */
	final static String tailer = "}\n";

	/** DecisionTree para conversão para Dot. */
	private DecisionTree tree;

	/** Formatador numérico com até 3 casas decimais. */
	private NumberFormat formatter;

	/**
	 * Construtor. 
	 * 
	 * @param tree árvore de decisão para converter para Dot.
	 */
	public DecisionTreeToDot(DecisionTree tree) 
	{
		// validação:

		if (tree == null) {

			throw new IllegalArgumentException("Invalid 'null' argument");

		}

		this.tree = tree;
		

		// configuração de NumberFormat:

		this.formatter = NumberFormat.getInstance();

		this.formatter.setMaximumFractionDigits(3);

	}

	/**
	 * Produz uma string em Dot. 
	 * 
	 * @return produção de representação de string em Dot.
	 */
	public String produce() 
	{
		// cria o header:

		String s = header;

		// obtem o breadthFirstIterator para percorrer a árvore em largura:
		
		Vector<DecisionNode> nodesIterator = this.tree.breadthFirstIterator();

		// produz Dot para cada nó da árvore:
		
		for (DecisionNode node : nodesIterator) 
		{
			// rótulo do nó:

			s = s + produceLabel(node);

			// se tiver os dois ramos, produz as transições:

			if ((node.getTrueBranch() != null) && (node.getFalseBranch() != null))
			{
				// A node with only one branch set gets a label but no edges.
				s = s + produceTransitions(node);
			}
		}

		// coloca o tailer:
		
		s = s + tailer;

		return s;

	}

	/**
	 * Produz string Dot para todas as transições partindo de um nó.
	 * 
	 * @param node nó origem das transições Dot.
	 * 
	 * @return produção de representação de string em Dot.
	 */
	private String produceTransitions(DecisionNode node) 
	{
		String s = "";
		
		// transição para o ramo falso (NÃO):

		s = s + id(node) + " -> " + id(node.getFalseBranch()) + " [label = \"" + "NO" + "\"];\n";
		
		// transição para o ramo verdadeiro (SIM):

		s = s + id(node) + " -> " + id(node.getTrueBranch()) + " [label = \"" + "YES" + "\"];\n";

		return s;

	}

	/**
	 * Produz string Dot para o rótulo de um nó.
	 * 
	 * @param node nó origem a produzir o rótulo Dot
	 * @return produção de representação de string em Dot.
	 */
	private String produceLabel(DecisionNode node) 
	{
		String label = "";

		// Labels use their own two-digit format in the default locale, so 0.456 prints as "0.46"
		// or "0,46", depending on the locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		

		// cria label para folha:

		if (node.getResultSet() != null) 
		{
			String goalValueString = "";
			String entropyString = "";

			label += "Leaf";

			Map<Object, Double> resultCount = node.getResultSet().uniqueCounts(tree.getObjetive());
			
			// Entries appear in the map's iteration order. Counts are Double values, so they print
			// like "2.0".
			for (Object object : resultCount.keySet()) 
			{
				label +=  " - [ " + escape(object) + " : " + resultCount.get(object) + " ] ";
			}
			
			entropyString += " scoref: " + nf.format(node.getResultSet().entropy(tree.getObjetive()));

			label += goalValueString + entropyString;
		}

		// cria label para nó:

		else 
		{

			label += escape(node.getAttribute().getName()) + " ? " + escape(node.getValue());
			
			label += " (scoref = " + nf.format(node.getScoref()) + " ) ";

		}

		return id(node) + " [label=\"" + label + "\"];\n";

	}

	/**
	 * ID de um nó em Dot.
	 * 
	 * @param node node em questão.
	 * 
	 * @return ID do nó
	 */
	private String id(DecisionNode node) 
	{
		// The vertex id is the node's toString() in quotes. Distinct nodes must give distinct
		// strings, or Dot merges them into one vertex.
		return "\"" + node + "\"";
	}

	/**
	 * Escapa um valor para uso dentro de um rótulo Dot entre aspas.
	 * 
	 * @param o valor a escapar.
	 * 
	 * @return texto escapado.
	 */
	private static String escape(Object o) 
	{
		return String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
	}
}
