/*
 * Holds a process syntax tree by its root together with a list of current nodes, and checks,
 * resets, copies and prints that tree. The constructor runs updateParallelNodes from the root,
 * which marks the nodes that sit below real-parallel operators. Both copy methods build a fresh
 * root and give the new tree a shallow copy of the current-node list. They then walk the original
 * recursively, creating child nodes, copying each node's flags and remapping each current-node
 * entry to its clone. The two copies differ only in whether visit statuses are carried over.
 */
package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.Operator;
import br.usp.ime.nptool.entities.Rule;

import java.util.ArrayList;

/**
 * <p>Classe que define e implementa a árvore sintática de um processo.</p><br>
 * <p><em>ExpressionTree</em> define e implementa a árvore sintática de um processo. Os nós internos
 * são operadores e as folhas são os operandos da expressão. A árvore guarda também a lista dos nós
 * atuais e permite gerar cópias, com ou sem os estados de visita dos nós.
 * </p>
 * @see br.usp.ime.nptool.entities.Rule
 * @see br.usp.ime.nptool.entities.Process
 *
 */
public class ExpressionTree {
	private ExpressionTreeNode root;
    /**
     * Nodes marked as current. ExpressionTreeNode does not override equals, so the lookups on this
     * list compare by identity. The copy methods remap its entries by position.
     */
    private ArrayList<ExpressionTreeNode> actualNodes;

	protected ExpressionTree(ExpressionTreeNode root) {
		this.root = root;
		this.actualNodes = new ArrayList();
		if (this.root!=null) {
			// This only reaches nodes already linked under root. The copy methods call the
			// constructor before any children exist, so there it only sets the root's flag to
			// false, and the children take their flags from the original nodes.
			root.updateParallelNodes();
                }
	} // ExpressionTree;

	protected ExpressionTreeNode getRoot() {
		return this.root;
	}

	protected void setRoot(ExpressionTreeNode root) {
            this.root = root;
	}

        protected boolean isValidExpression() {
            return isComplete(this.root);
        }

        // um operador precisa de dois filhos completos; um operando tem de ser folha
        private boolean isComplete (ExpressionTreeNode node){
            // A null node counts as incomplete, so an empty tree, or an operator lacking a child,
            // is invalid. Example: an operator with a leaf on the left and null on the right gives
            // true && false = false.
            if (node==null) return false;
            // The test is on the exact class. Any element that is not precisely an Operator,
            // subclasses included, is treated as an operand and must be a leaf.
            if (node.getElement().getClass() != Operator.class) {
                if ( (node.getLeft()==null) && (node.getRight()==null) )
                    return true;
                else
                    return false;
            }
            else {
                return ( isComplete(node.getLeft()) && isComplete(node.getRight()) );
            }
        }



    protected boolean isEmpty() {
        return (this.root == null);
    }

    protected void clearVisitedNodeStatus() {
        ExpressionTreeNode node = this.getRoot();
        this.clearVisited(node);
    }

    /**
     * método para limpar os estados de visitados de uma árvore.
     * @see br.usp.ime.nptool.services.ExpressionTreeNode
     */
    protected void clearVisited(ExpressionTreeNode node) {
        // Pre-order walk that resets every node of the subtree, operators included, to
        // NOT_VISITED. A null node ends that branch.
        if (node == null) return;
        node.setStatus(ExpressionTreeNode.NOT_VISITED);
        this.clearVisited(node.getLeft());
        this.clearVisited(node.getRight());
    }

    protected ArrayList<ExpressionTreeNode> getActualNodes() {
        return actualNodes;
    }

    protected void setActualNodes(ArrayList<ExpressionTreeNode> actualNodes) {
        this.actualNodes = actualNodes;
    }

	private ArrayList<ExpressionTreeNode> copyActualNodesStructure() {
		ArrayList<ExpressionTreeNode> newActualNodes=new ArrayList();
		// This is a shallow copy: the new list holds the original nodes until the clone walk
		// replaces each reachable entry with its counterpart.
		newActualNodes.addAll(this.actualNodes);
		return newActualNodes;
	} // copyActualNodeStructure

	/**
	 * Returns null for an empty tree. Clone nodes keep the NOT_VISITED status their constructor
	 * gives them. Flags, repetition count, Function and Rule are copied, while the element objects
	 * are shared between both trees.
	 */
	protected ExpressionTree createClearCopy() {
		if (this.root==null)
			return null;
                else {
                    ExpressionTreeNode root = new ExpressionTreeNode(this.root.getElement());
                    ExpressionTree newTree = new ExpressionTree(root);
                    // The list must be set before the walk, because the walk writes into it by
                    // index with set, which would throw on an empty list.
                    newTree.setActualNodes(copyActualNodesStructure());
                    this.clearClone(this.root, newTree, root);
                        return newTree;
                }
	} // createClearCopy

	private void clearClone(ExpressionTreeNode node, ExpressionTree tree, ExpressionTreeNode clonedNode) {
		if (node == null) return;
		else {
			// aqui os nós clonados ficam sem o estado de visita

			 if (node.getLeft() != null) {
				ExpressionTreeNode leftNode = new ExpressionTreeNode(node.getLeft().getElement());
				clonedNode.setLeft(leftNode);
				leftNode.setParent(clonedNode);
				this.clearClone(node.getLeft(),tree,leftNode);
			 }
			 if (node.getRight() != null) {
				ExpressionTreeNode rightNode = new ExpressionTreeNode(node.getRight().getElement());
				clonedNode.setRight(rightNode);
				rightNode.setParent(clonedNode);
				this.clearClone(node.getRight(),tree,rightNode);
			 }
			// Function and Rule are rebuilt from their id, description and execution call, so the
			// copy does not share these objects with the original.
			if (node.getAssociatedFunction()==null)
			   clonedNode.setAssociatedFunction(null);
			else
			   clonedNode.setAssociatedFunction( new Function(node.getAssociatedFunction().getId(), node.getAssociatedFunction().getDescription(), node.getAssociatedFunction().getExecutionCall()));
			if (node.getRule()==null)
			   clonedNode.setRule(null);
			else
			   clonedNode.setRule(new Rule(node.getRule().getId(), node.getRule().getDescription(), node.getRule().getExecutionCall()));
			clonedNode.setRepeated(node.isRepeated());
			clonedNode.setSequentialRepeated(node.isSequentialRepeated());
                        clonedNode.setNumberOfRepetitions(node.getNumberOfRepetitions());
                        clonedNode.setNotCondition(node.isNotCondition());
                        clonedNode.setSpecialRecursive(node.isSpecialRecursive());
                        clonedNode.setUnderParallellism(node.isUnderParallelism());
                        clonedNode.setRepetitionExpansion(node.isRepetitionExpansion());
                        clonedNode.setOldRepetitionExpansion(node.isOldRepetitionExpansion());
			// indexOf finds only the first equal entry. Example: with actualNodes [L, R] holding
			// the root's two leaves, the new list ends as [L', R']. A node listed twice has only
			// its first entry replaced, and a node outside this tree stays as the original
			// reference.
			int nodeIndex = this.actualNodes.indexOf(node);
			if (nodeIndex>=0)
			  tree.getActualNodes().set(nodeIndex,clonedNode);
		}
	}

        /**
         * Same as createClearCopy, except that each clone also takes the original's visit status,
         * so the copy reflects how far the original was visited.
         */
        protected ExpressionTree createCopy() {
            if (this.root==null)
                return null;
            else {
                ExpressionTreeNode root = new ExpressionTreeNode(this.root.getElement());
                ExpressionTree newTree = new ExpressionTree(root);
                newTree.setActualNodes(copyActualNodesStructure());
                this.clone(this.root, newTree, root);
                return newTree;
            }
        } // createCopy


	private void clone(ExpressionTreeNode node, ExpressionTree tree, ExpressionTreeNode clonedNode) {
            if (node == null) return;
            else {
                if (node.getLeft() != null) {
                    ExpressionTreeNode leftNode = new ExpressionTreeNode(node.getLeft().getElement());
                    clonedNode.setLeft(leftNode);
                    leftNode.setParent(clonedNode);
                    this.clone(node.getLeft(), tree, leftNode);
                }
                if (node.getRight() != null) {
                    ExpressionTreeNode rightNode = new ExpressionTreeNode(node.getRight().getElement());
                    clonedNode.setRight(rightNode);
                    rightNode.setParent(clonedNode);
                    this.clone(node.getRight(), tree, rightNode);
                }
		// This status copy is the only step that differs from clearClone.
		clonedNode.setStatus(node.getStatus());
                if (node.getAssociatedFunction()==null)
                   clonedNode.setAssociatedFunction(null);
                else
                   clonedNode.setAssociatedFunction( new Function(node.getAssociatedFunction().getId(), node.getAssociatedFunction().getDescription(), node.getAssociatedFunction().getExecutionCall()));
                if (node.getRule()==null)
                   clonedNode.setRule(null);
                else
                   clonedNode.setRule(new Rule(node.getRule().getId(), node.getRule().getDescription(), node.getRule().getExecutionCall()));

                clonedNode.setRepeated(node.isRepeated());
                clonedNode.setSequentialRepeated(node.isSequentialRepeated());
                clonedNode.setNumberOfRepetitions(node.getNumberOfRepetitions());
                clonedNode.setNotCondition(node.isNotCondition());
                clonedNode.setSpecialRecursive(node.isSpecialRecursive());
                clonedNode.setUnderParallellism(node.isUnderParallelism());
                clonedNode.setRepetitionExpansion(node.isRepetitionExpansion());
                clonedNode.setOldRepetitionExpansion(node.isOldRepetitionExpansion());
                int nodeIndex = this.actualNodes.indexOf(node);
                if (nodeIndex>=0)
                    tree.getActualNodes().set(nodeIndex,clonedNode);
            }
	}

	public String toString() {
                String s = " >>> Árvore: \n" + this.print(this.root,0);
                s += "\n -----------";
		return s;
	}

        public String toString2(ArrayList<ExpressionTreeNode> nos) {
                String s = " >>> Árvore: \n" + this.print2(this.root,0, nos);
                s += "\n -----------";
		return s;
	}

	private String print(ExpressionTreeNode node, int h) {
		int i;
		// The indentation is built before the null check: h+1 pairs of spaces, so the root line
		// starts with two spaces and each deeper level adds two more.
		String s=""; for (i=0;i<=h;i++) s+="  ";
		if (node == null) return "";
		else {
			// Leaves and inner nodes print the same line: element, repetitionExpansion, then
			// status. Inner nodes then append the left subtree and the right subtree, which gives
			// a pre-order listing.
			if ( (node.getLeft()==null) && (node.getRight()==null) )
				return s + node.getElement().toString() + " >>> "+ node.isRepetitionExpansion() + " >>> " + node.getStatus() + "\n";
			else {
				String sl = this.print(node.getLeft(),h+1);
				String sr = this.print(node.getRight(),h+1);
				return s + node.getElement().toString() +  " >>> "+ node.isRepetitionExpansion() + " >>> " + node.getStatus() + "\n" + sl+sr;
			}
		}
	} // print

        private String print2(ExpressionTreeNode node, int h, ArrayList<ExpressionTreeNode> nos) {
	int i;
		String s=""; for (i=0;i<=h;i++) s+="  ";
		if (node == null) return "";
		else {
			if ( (node.getLeft()==null) && (node.getRight()==null) ) {
                                String s2 = s + node.getElement().toString() +
                                        " >>> " + node.getStatus();
                                // Each node found in nos gets the ' >>> NÓ ATUAL ' mark. contains
                                // relies on equals, which here is identity, so only the exact node
                                // objects in the list are marked. Unlike print, this listing omits
                                // repetitionExpansion.
                                if (nos.contains(node)) s2 += " >>> NÓ ATUAL ";
                                return s2 + "\n";
                        }
			else {
				String sl = this.print2(node.getLeft(),h+1, nos);
				String sr = this.print2(node.getRight(),h+1, nos);
                                String s2 = s + node.getElement().toString() +
                                        " >>> " + node.getStatus();
                                if (nos.contains(node)) s2 += " >>> NÓ ATUAL ";
                                return s2 + "\n" + sl+sr;
                        }
		}
	} // print2

}
