package br.usp.ime.collective.decisiontree.model;

import br.usp.ime.collective.decisiontree.Attribute;
import br.usp.ime.collective.decisiontree.ItemSet;
import br.usp.ime.collective.decisiontree.util.DecisionTreeToDot;
import br.usp.ime.collective.decisiontree.util.GraphViz;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Representa uma árvore de decisão a partir de um conjunto de referência do
 * tipo ItemSet, seja ela obtida de um arquivo ou por parâmetro, important
 * ressaltar que para determinar a classificação é utilizado o atributo definido
 * como objetivo para as filhas da raiz.
 * 
 */
public class DecisionTree {
	/** Nó raiz da árvore, usado como ponto de referência para as filhas */
	private DecisionNode rootNode;

	/** Conjunto de atributos para o qual a árvore foi montado */
	private Vector<Attribute> attributeSet;

	/** Atributo meta utilizado para determinar as classificações das folhas */
	private Attribute objetive;

	/** Texto que identifica o tipo de impureza usada para dividir o conteudo */
	private String typeScore;

	/**
	 * Constrói a árvore não podcada a partir de um conjunto de referência
	 * 
	 * @param itemSet
	 *            conjunto de referência
	 * @param attributeObjetive
	 *            atributo alvo
	 * @param typeScore
	 *            tipo de impureza
	 * @return raiz da árvore
	 */
	private DecisionNode Build(ItemSet itemSet, Attribute attributeObjetive,
			String typeScore) {
		// Build recurses, so these checks repeat at every node. An unknown score type fails before
		// any work is done.
		if (!typeScore.equals("ENTROPY") && !typeScore.equals("GINI_ENTROPY")
				&& !typeScore.equals("VARIANCE")) // Tipo de impureza
			throw new IllegalArgumentException(
					"The type score selected is unkown"); // desconhecido
		else if (!itemSet.getAttributeSet().contains(attributeObjetive)) // Se
																			// o
																			// atributo
																			// alvo
																			// não
																			// for
																			// conhecido
																			// pelo
																			// conjunto
																			// ele
																			// não
																			// é
																			// válido
			throw new IllegalArgumentException("Unknown attribute");
		else if (itemSet.size() == 0) // Se o conjunto estiver vazio, retorna
										// um nó vazio
			return new DecisionNode();

		// Starting at 0 means a split is accepted only if it lowers impurity. If no candidate
		// does, the node becomes a leaf.
		double bestGain = 0.0; // Variáveis controle se os resultados mostraram
								// um conjunto de dados menos heterogêneo e
								// também para verificar qual foi o maior
								// ganho
		ItemSet[] bestSets = new ItemSet[2];
		Attribute bestAttribute = null;
		Object bestValue = null;

		double currentScore = 0.0;
		if (typeScore.equals("ENTROPY"))
			currentScore = itemSet.entropy(attributeObjetive);
		else if (typeScore.equals("GINI_ENTROPY"))
			currentScore = itemSet.giniImpurity(attributeObjetive);
		else if (typeScore.equals("VARIANCE"))
			currentScore = itemSet.variance(attributeObjetive);

		for (Attribute attribute : itemSet.getAttributeSet()) // Varre os
																// atributos caso
																// não seja o
																// alvo
		{
			if (attribute.equals(attributeObjetive)) // Percorre apenas os
														// atributos não-alvo
				continue;

			Set<Object> values = itemSet.uniqueCounts(attribute).keySet();

			for (Object value : values) {
				ItemSet[] splitItemSet = itemSet.split(attribute, value);

				// p is the true side's share of the set. For example, 6 of 16 items on the true
				// side gives p = 0.375, so gain = currentScore - 0.375·score(true) -
				// 0.625·score(false).
				double p = ((double) splitItemSet[1].size()) / itemSet.size();
				double gain = currentScore;

				if (typeScore.equals("ENTROPY"))
					gain = gain - p
							* splitItemSet[1].entropy(attributeObjetive)
							- (1 - p)
							* splitItemSet[0].entropy(attributeObjetive);
				else if (typeScore.equals("GINI_ENTROPY"))
					gain = gain - p
							* splitItemSet[1].giniImpurity(attributeObjetive)
							- (1 - p)
							* splitItemSet[0].giniImpurity(attributeObjetive);
				else if (typeScore.equals("VARIANCE"))
					gain = gain - p
							* splitItemSet[1].variance(attributeObjetive)
							- (1 - p)
							* splitItemSet[0].variance(attributeObjetive);
				// A split is taken only if it beats the best so far and leaves both sides
				// non-empty, so a one-sided split never becomes a node. Ties keep the first
				// attribute and value found.
				if (gain > bestGain && splitItemSet[1].size() > 0
						&& splitItemSet[0].size() > 0) {
					bestGain = gain;
					bestAttribute = attribute;
					bestValue = value;
					bestSets[0] = splitItemSet[0];
					bestSets[1] = splitItemSet[1];
				}
			}
		}
		// A positive gain implies bestSets were filled by a non-degenerate split. Otherwise the
		// whole set is kept as one leaf.
		if (bestGain > 0) {
			DecisionNode toReturn = new DecisionNode();
			DecisionNode falseBranch = null;
			DecisionNode trueBranch = null;

			// Fixed to false, so both branches are always built recursively.
			boolean debug = false;

			if (!debug)
				falseBranch = Build(bestSets[0], attributeObjetive, typeScore); // Constrói
																				// o
																				// ramo
																				// falso
			else {
				// Depuração: o ramo vira folha com o subconjunto
				falseBranch = new DecisionNode();
				falseBranch.setResultSet(bestSets[0]);
			}

			if (!debug)
				trueBranch = Build(bestSets[1], attributeObjetive, typeScore); // Constrói
																				// o
																				// ramo
																				// verdadeiro
			else {
				// Depuração: o ramo vira folha com o subconjunto
				trueBranch = new DecisionNode();
				trueBranch.setResultSet(bestSets[1]);
			}

			toReturn.setAttribute(bestAttribute);
			toReturn.setValue(bestValue);
			// The node stores the impurity of its own set before the split, not the gain.
			toReturn.setScoref(currentScore);
			toReturn.setFalseBranch(falseBranch);
			toReturn.setTrueBranch(trueBranch);

			return toReturn;
		} else {
			DecisionNode toReturn = new DecisionNode();
			toReturn.setResultSet(itemSet);
			return toReturn;
		}
	}

	/**
	 * Classifica uma observação de acordo com parâmetro do nó de decisão
	 * 
	 * @param observation
	 *            observação a ser classificada Ex: <br>
	 * 			   Key -> Attribute Object: Value -> "Europe"
	 * @param node
	 *            nó a ser analizado
	 * @return o conjunto de referência deste nó
	 */
	private ItemSet classify(Map<Attribute, Object> observation,
			DecisionNode node) {
		// A non-null resultSet marks a leaf. Classification ends there and returns the leaf's
		// whole item set.
		if (node.resultSet != null)
			return node.resultSet;
		else {
			// A missing attribute reads as null here and is passed to Attribute.isTrue as is,
			// unlike mdClassify, which follows both branches.
			Object valueTest = observation.get(node.attribute);
			if (Attribute.isTrue(valueTest, node.value)) {
				return this.classify(observation, node.trueBranch);
			} else {
				return this.classify(observation, node.falseBranch);
			}
		}
	}

	/**
	 * Classifica uma observação cujo parâmetro do nó de decisão não é conhecida
	 * 
	 * @param observation
	 *            observação a ser classificada Ex: <br>
	 * 			   Key -> Attribute Object: Value -> "Europe"
	 * @param node
	 *            nó a ser analizado
	 * @return o conjunto de referência deste nó
	 */
	private Map<Object, Double> mdClassify(Map<Attribute, Object> observation,
			DecisionNode node) {
		if (node.resultSet != null) {
			// At a leaf, the class distribution is the leaf's counts of the target attribute.
			return node.resultSet.uniqueCounts(objetive);
		} else {
			Object valueTest = observation.get(node.attribute);
			if (valueTest == null) {
				// When the observation lacks the tested attribute, both branches are followed.
				// Their class counts are merged, each scaled by its branch's share of the total.
				// For example, true counts summing to 3 and false counts summing to 1 give weights
				// 0.75 and 0.25, so a true count of 2 becomes 1.5.
				Map<Object, Double> trueMapItemSet = this.mdClassify(
						observation, node.trueBranch);
				Map<Object, Double> falseMapItemSet = this.mdClassify(
						observation, node.falseBranch);

				Map<Object, Double> toReturn = new HashMap<Object, Double>();

				double trueFrecuency = 0;
				double falseFrecuency = 0;

				for (Object object : trueMapItemSet.keySet())
					trueFrecuency += trueMapItemSet.get(object);

				for (Object object : falseMapItemSet.keySet())
					falseFrecuency += falseMapItemSet.get(object);

				double totalFrecuency = trueFrecuency + falseFrecuency;
				trueFrecuency = trueFrecuency / totalFrecuency;
				falseFrecuency = falseFrecuency / totalFrecuency;

				for (Object object : trueMapItemSet.keySet())
					toReturn.put(object, trueMapItemSet.get(object)
							* trueFrecuency);

				for (Object object : falseMapItemSet.keySet())
					toReturn.put(object, toReturn.getOrDefault(object, 0.0)
							+ falseMapItemSet.get(object) * falseFrecuency);

				return toReturn;
			} else {
				if (Attribute.isTrue(valueTest, node.value)) {
					return this.mdClassify(observation, node.trueBranch);
				} else {
					return this.mdClassify(observation, node.falseBranch);
				}
			}
		}
	}

	/**
	 * Realiza a poda na árvore
	 * 
	 * @param set
	 *            nó ao qual deve-se aplicar a poda
	 * @param attributeObjective
	 *            objetivo da divisão
	 * @param minGain
	 *            ganho mínimo para manter os ramos
	 * @param typeScore
	 *            tipo de impureza
	 */
	private DecisionNode prune(DecisionNode set, Attribute attributeObjective,
			double minGain, String typeScore) {
		if (!typeScore.equals("ENTROPY") && !typeScore.equals("GINI_ENTROPY")
				&& !typeScore.equals("VARIANCE")) // Tipo de impureza
			throw new IllegalArgumentException(
					"The type score selected is unkown"); // desconhecido
		else if (set == null) // Se o nó não existir
			throw new IllegalArgumentException("Unknown attribute");
		// A leaf is returned unchanged. Only internal nodes are candidates for merging.
		if (set.trueBranch == null && set.falseBranch == null)
			return set;
		else {
			// Se os ramos não forem folhas então os mesmos devem ser podados
			// primeiro
			if (set.trueBranch.resultSet == null)
				prune(set.trueBranch, attributeObjective, minGain, typeScore);
			if (set.falseBranch.resultSet == null)
				prune(set.falseBranch, attributeObjective, minGain, typeScore);

			ItemSet itemTrue = set.trueBranch.resultSet;
			ItemSet itemFalse = set.falseBranch.resultSet;

			// Se ambos os ramos forem folhas, estes devem ser analizados
			// para verificar se devem ser excluidos da árvore
			if (itemTrue != null && itemFalse != null) {
				// The merged set takes its attribute set from the true leaf and holds every item
				// of both leaves.
				Vector<Attribute> attributeSet = set.trueBranch.resultSet
						.getAttributeSet();
				ItemSet currentItemSet = new ItemSet(attributeSet);

				// Um novo conjunto a partir do conjunto de dados Verdadeiro
				for (int i = 0; i < itemTrue.size(); i++)
					currentItemSet.add(itemTrue.item(i));
				// Um novo conjunto a partir do conjunto de dados Falso
				for (int j = 0; j < itemFalse.size(); j++)
					currentItemSet.add(itemFalse.item(j));

				// Delta is the merged set's impurity minus the plain mean of the two leaves'
				// impurities, not a size-weighted mean. For example, merged 1.0 with leaves 0.5
				// and 0.3 gives 1.0 - 0.4 = 0.6.
				double delta = 0.0;

				if (typeScore.equals("ENTROPY"))
					delta = currentItemSet.entropy(attributeObjective)
							- (itemTrue.entropy(attributeObjective) + itemFalse
									.entropy(attributeObjective)) / 2;
				else if (typeScore.equals("GINI_ENTROPY"))
					delta = currentItemSet.giniImpurity(attributeObjective)
							- (itemTrue.giniImpurity(attributeObjective) + itemFalse
									.giniImpurity(attributeObjective)) / 2;
				else if (typeScore.equals("VARIANCE"))
					delta = currentItemSet.variance(attributeObjective)
							- (itemTrue.variance(attributeObjective) + itemFalse
									.variance(attributeObjective)) / 2;

				// The two leaves are folded back into this node when the impurity they remove is
				// below minGain. A larger minGain therefore prunes more.
				if (delta < minGain) {
					set.trueBranch = null;
					set.falseBranch = null;
					set.resultSet = currentItemSet;
				}

				// The same node object is mutated in place and returned. The recursive calls above
				// ignore the return value and rely on this.
				return set;
			} else
				return set;
		}
	}

	/**
	 * Imprime o conteúdo desta árvore em uma String
	 * 
	 * @param decisionNode
	 *            nó ao qual deve-se usar como raiz para iniciar a impressão
	 * @param identar
	 *            identação do texto de acordo com a distância à raiz
	 * @return conteúdo em String
	 */
	private String print(DecisionNode decisionNode, String identar) {
		String toReturn = "";
		if (decisionNode.resultSet != null) {
			for (int i = 0; i < decisionNode.resultSet.size(); i++) {
				Object[] item = decisionNode.resultSet.item(i).toArray();
				toReturn += identar + "item: ";
				for (Object object : item)
					toReturn += object + "-";
				toReturn += "\n";
			}
			toReturn += "\n";
			return toReturn;
		}

		// An internal node is expected to carry an attribute to print.
		toReturn += "\n" + identar + decisionNode.getAttribute().getName()
				+ " ? " + decisionNode.getValue();

		toReturn += "\n" + identar + "True -> ";
		toReturn += print(decisionNode.trueBranch, identar + "     ");

		toReturn += "\n" + identar + "False -> ";
		toReturn += print(decisionNode.falseBranch, identar + "     ");

		return toReturn;
	}

	public void setRootNode(DecisionNode rootNode) {
		this.rootNode = rootNode;
	}

	public DecisionNode getRootNode() {
		return rootNode;
	}

	public void setAttributeSet(Vector<Attribute> attributeSet) {
		this.attributeSet = attributeSet;
	}

	public Vector<Attribute> getAttributeSet() {
		return attributeSet;
	}

	public void setObjetive(Attribute objetive) {
		this.objetive = objetive;
	}

	public Attribute getObjetive() {
		return objetive;
	}

	public void setTypeScore(String typeScore) {
		this.typeScore = typeScore;
	}

	public String getTypeScore() {
		return typeScore;
	}

	/**
	 * Construtor para a árvore de decisão recebendo o conjunto de referência e
	 * o atributo objetivo com o tipo de impureza como entropia
	 * 
	 * @param dataSet
	 *            conjunto de referência
	 * @param objetive
	 *            atributo objetivo
	 */
	public DecisionTree(ItemSet dataSet, Attribute objetive) {
		this.attributeSet = dataSet.getAttributeSet();
		this.objetive = objetive;
		this.typeScore = "ENTROPY";
		// The stored attribute set is the one taken from dataSet.
		this.rootNode = Build(dataSet, objetive, this.typeScore);
	}

	/**
	 * Contrutor para a árvore de decisão recebendo o conjunto de referência, o
	 * atributo objetivo e o tipo de impureza
	 * 
	 * @param dataSet
	 *            conjunto de referência
	 * @param objetive
	 *            atributo objetivo
	 * @param typeScore
	 *            tipo de impureza
	 */
	public DecisionTree(ItemSet dataSet, Attribute objetive, String typeScore) {
		this.attributeSet = dataSet.getAttributeSet();
		this.objetive = objetive;
		this.typeScore = typeScore;
		// An unrecognised typeScore makes Build throw IllegalArgumentException, so the tree is not
		// constructed.
		this.rootNode = Build(dataSet, objetive, typeScore);
	}

	/**
	 * Poda a árvore a partir da raiz
	 * 
	 * @param minGain
	 *            ganho mínimo para manter os ramos
	 */
	public void prune(double minGain) {
		// Pruning uses the objective and score type the tree was built with.
		this.rootNode = prune(this.rootNode, this.objetive, minGain,
				this.typeScore);
	}

	/**
	 * Classifica uma observação para a árvore atual
	 * 
	 * @param observation
	 *            observação a ser classificada Ex: <br>
	 * 			   Key -> Attribute Object: Value -> "Europe"
	 * @return o conjunto de itens <b> Nota: </b> Um conjunto de itens de tamanho
	 *         maior que 1 indica que não houve uma classificação certa.
	 */
	public ItemSet classify(Map<Attribute, Object> observation) {
		return classify(observation, this.rootNode);
	}

	/**
	 * Classifica uma observação de forma probabilística para a árvore atual
	 * 
	 * @param observation
	 *            observação a ser classificada Ex: <br>
	 * 			   Key -> Attribute Object: Value -> "Europe"
	 * @return a frequença de cada classficação de acordo com os conjuntos de
	 *         itens absortidos
	 *         <ul>
	 * 
	 *         <li>Map Key -> Classification</li>
	 * 
	 *         <li>Map Value -> Frequency</li>
	 * 
	 */
	public Map<Object, Double> mdClassify(Map<Attribute, Object> observation) {
		return mdClassify(observation, this.rootNode);
	}

	/**
	 * Produz a exportação da árvore gerada para formato DOT. Este pode ser
	 * vizualizado no editor visual do <a
	 * href="http://graphviz.org/">GraphViz</a> ou converter para outros
	 * formatos como GIF (converter para imagem) através de biblioteca do
	 * mesmo.
	 * 
	 * @return conteúdo em String no formato DOT
	 */
	public String toDot() {
		DecisionTreeToDot treeToDot = new DecisionTreeToDot(this);
		return treeToDot.produce();
	}

	/**
	 * Cria um iterator para acessar os nós da árvore atual em largura
	 * 
	 * @return iterator em largura para esta árvore
	 */
	public Vector<DecisionNode> breadthFirstIterator() {
		return this.rootNode.breadthIterator();
	}

	/**
	 * Salva a imagem criada a partir do conteúdo da árvore na saída DOT no path
	 * especificado
	 * 
	 * @param path
	 *            endereço físico do arquivo na máquina
	 */
	public void toGIF(String path) {
		String stringToDot = this.toDot();
		GraphViz gv = new GraphViz();
		File out = new File(path);
		gv.writeGraphToFile(gv.getGraph(stringToDot), out);
	}

	@Override
	public String toString() {
		return print(this.rootNode, "");
	}
}
