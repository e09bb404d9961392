/*
 * Node of a binary syntax tree. It holds an element (an Operator for inner nodes in a tree that
 * isComplete accepts), links to its left child, right child and parent, and a one-character visit
 * status. It also carries repetition, condition and parallelism flags, plus an optional Function
 * and Rule. Parent links are set by the code that attaches a child, and isLeftChild, isRightChild
 * and setParallelNodes depend on them. updateParallelNodes walks a subtree top-down to derive
 * underParallelism from the ancestors. copyBranch builds a detached deep copy of a subtree that
 * shares only the element objects.
 */
package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.Operator;
import br.usp.ime.nptool.entities.Rule;

/**
 * <p>Classe que implementa os nós da árvore sintática de um processo.</p><br>
 * <p><em>ExpressionTreeNode</em> implementa os nós da árvore sintática de um processo. Os estados
 * de um nó podem ser Started, Executed, Deadlock, Canceled ou Not visited. Esta classe é composta dos dados de uma
 * regra/função associada, e dados da expressão sintática como os operadores e quantidade de repetições.</p>
 * @see ExpressionTree
 * @see br.usp.ime.nptool.entities.Rule
 * @see br.usp.ime.nptool.entities.Process
 *
 */
public class ExpressionTreeNode {
	/**
	 * One-character visit states kept in status. New nodes start as NOT_VISITED, and getLeftStatus
	 * and getRightStatus also report NOT_VISITED for an absent child.
	 */
	protected static char STARTED = 'S';
	protected static char EXECUTED = 'E';
        protected static char DEADLOCK = 'D';
        protected static char CANCELED = 'C';
	protected static char NOT_VISITED = 'N';
	private ExpressionTreeNode left=null;
	private ExpressionTreeNode right=null;
	/**
	 * setLeft and setRight do not touch the child's parent, so code that attaches a child also
	 * calls setParent, as the clone methods do.
	 */
	private ExpressionTreeNode parent=null;
	/**
	 * Stored by reference. Each copy in this class and in ExpressionTree hands the same object to
	 * the new node.
	 */
	private Object element;
	private char status; // visitado, exec, start...
	private boolean sequentialRepeated;
	private boolean repeated;
	/**
	 * setNumberOfRepetitions clamps negative input to zero; for example, -3 is stored as 0.
	 */
	private int numberOfRepetitions; // nunca negativo
	private Function associatedFunction;
	private Rule rule;
        private boolean notCondition;
        private boolean specialRecursive;
        private boolean underParallelism;
        private boolean repetitionExpansion;
        private boolean oldRepetitionExpansion;

	/**
	 * A new node has no links, no Function or Rule, zero repetitions, every flag false and status
	 * NOT_VISITED.
	 */
	protected ExpressionTreeNode(Object element) {
		this.element = element;
		this.repeated = false;
		this.sequentialRepeated = false;
		this.numberOfRepetitions = 0;
                this.notCondition = false;
                this.specialRecursive = false;
		this.status = NOT_VISITED;
                this.underParallelism = false;
                this.repetitionExpansion = false;
                this.oldRepetitionExpansion = false;
	}

    protected ExpressionTreeNode getLeft() {
        return this.left;
    }

    protected void setLeft(ExpressionTreeNode left) {
        this.left = left;
    }

        protected ExpressionTreeNode getRight() {
            return this.right;
        }

        protected void setRight(ExpressionTreeNode right) {
            this.right = right;
        }

        protected ExpressionTreeNode getParent() {
            return this.parent;
        }

        protected void setParent(ExpressionTreeNode parent) {
            this.parent = parent;
        }

        protected Object getElement() {
            return this.element;
        }

        protected void setElement(Object element) {
            this.element = element;
        }

        /**
         * Compares by reference against the parent's left link. A node without a parent is neither
         * a left nor a right child.
         */
        protected boolean isLeftChild() {
            if (this.parent==null)
                return false;
            return (this.parent.getLeft() == this);
        }

        protected boolean isRightChild() {
            if (this.parent==null)
                return false;
            return (this.parent.getRight() == this);
        }

	protected char getStatus() {
		return this.status;
	}

	protected void setStatus(char status) {
		this.status = status;
	}

	/**
	 * Returns NOT_VISITED when there is no left child, so a caller cannot distinguish an absent
	 * child from an unvisited one.
	 */
	protected char getLeftStatus() {
		if (this.left!=null)
			return this.left.getStatus();
		return NOT_VISITED;
	}

	/**
	 * Has no effect when there is no left child.
	 */
	protected void setLeftStatus(char status) {
		if (this.left!=null)
			this.left.setStatus(status);
	}


	protected void setRightStatus(char status) {
		if (this.right!=null)
			this.right.setStatus(status);
	}


	protected char getRightStatus() {
		if (this.right!=null)
			return this.right.getStatus();
		return NOT_VISITED;
	}

	protected int getNumberOfRepetitions() {
		return this.numberOfRepetitions;
	}

	/**
	 * Example: 5 is stored as given, while -1 becomes 0, which keeps the count non-negative for
	 * every reader.
	 */
	protected void setNumberOfRepetitions(int number) {
		if (number < 0)
			this.numberOfRepetitions = 0;
		else
			this.numberOfRepetitions = number;
	}

	protected boolean isRepeated() {
		return this.repeated;
	}

	protected boolean isSequentialRepeated() {
		return this.sequentialRepeated;
	}

	protected void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}

	protected void setSequentialRepeated(boolean sequentialRepeated) {
		this.sequentialRepeated = sequentialRepeated;
	}

	protected Function getAssociatedFunction() {
		return this.associatedFunction;
	}

	protected void setAssociatedFunction(Function function) {
	    this.associatedFunction = function;
	}

	protected Rule getRule() {
		return this.rule;
	}

	protected void setRule(Rule rule) {
	    this.rule = rule;
	}

    protected void setNotCondition(boolean notCondition) {
        this.notCondition = notCondition;
    }

    protected boolean isNotCondition() {
        return this.notCondition;
    }


    protected boolean isSpecialRecursive() {
        return specialRecursive;
    }

    protected void setSpecialRecursive(boolean specialRecursive) {
        this.specialRecursive = specialRecursive;
    }

    protected void setUnderParallellism(boolean value) {
        this.underParallelism = value;
    }

    protected boolean isUnderParallelism() {
        return this.underParallelism;
    }

    /**
     * The copy's root has no parent, so it can be attached anywhere. clone(this, newNode) also
     * copies this node's own status and flags, not only those of its descendants.
     */
    protected ExpressionTreeNode copyBranch() {
        ExpressionTreeNode newNode = new ExpressionTreeNode(this.element);
        newNode.setParent(null);
        this.clone(this,newNode);
        return newNode;
    } // copyBranch

	private void clone(ExpressionTreeNode originalNode, ExpressionTreeNode clonedNode) {
		if (originalNode == null) return;
		else {

			 if (originalNode.getLeft() != null) {
				ExpressionTreeNode leftNode = new ExpressionTreeNode(originalNode.getLeft().getElement());
				clonedNode.setLeft(leftNode);
				leftNode.setParent(clonedNode);
				this.clone(originalNode.getLeft(),leftNode);
			 }
			 if (originalNode.getRight() != null) {
				ExpressionTreeNode rightNode = new ExpressionTreeNode(originalNode.getRight().getElement());
				clonedNode.setRight(rightNode);
				rightNode.setParent(clonedNode);
				this.clone(originalNode.getRight(),rightNode);
			 }
			// The status is copied, unlike in ExpressionTree.createClearCopy, so the branch keeps
			// its visit state.
			clonedNode.setStatus(originalNode.getStatus());
			if (originalNode.getAssociatedFunction()==null)
			   clonedNode.setAssociatedFunction(null);
			else
						   clonedNode.setAssociatedFunction( new Function(originalNode.getAssociatedFunction().getId(), originalNode.getAssociatedFunction().getDescription(), originalNode.getAssociatedFunction().getExecutionCall()));
						if (originalNode.getRule()==null)
			   clonedNode.setRule(null);
			else
						   clonedNode.setRule(new Rule(originalNode.getRule().getId(), originalNode.getRule().getDescription(), originalNode.getRule().getExecutionCall()));

			clonedNode.setRepeated(originalNode.isRepeated());
					clonedNode.setSequentialRepeated(originalNode.isSequentialRepeated());
					clonedNode.setNumberOfRepetitions(originalNode.getNumberOfRepetitions());
                    		clonedNode.setNotCondition(originalNode.isNotCondition());
                                clonedNode.setSpecialRecursive(originalNode.isSpecialRecursive());
                                    clonedNode.setUnderParallellism(originalNode.isUnderParallelism());
                                    clonedNode.setRepetitionExpansion(originalNode.isRepetitionExpansion());
                                    clonedNode.setOldRepetitionExpansion(originalNode.isOldRepetitionExpansion());
		}
	}

	/**
	 * Recomputes underParallelism for this node and each of its descendants. This node's own flag
	 * is derived from its current parent.
	 */
	protected void updateParallelNodes() {
            this.setParallelNodes(this);
	}

    // um nó está sob paralelismo se o pai estiver, ou se o pai for um operador de paralelismo real
    private void setParallelNodes(ExpressionTreeNode node) {
        if (node==null) return;
        // The walk is pre-order, so a parent's flag is settled before its children read it. A node
        // is marked if its parent is marked, or if its parent's element is exactly an Operator of
        // type REAL_PARALLEL_COMPOSITION_OPERATOR. Example: a root '||' with leaves A and B gives
        // the root false (it has no parent), while A, B and all their descendants get true.
        ExpressionTreeNode node2 = node.getParent();
        if (node2==null)
            node.setUnderParallellism(false);
        else if (node2.isUnderParallelism() || ((node2.getElement().getClass() == Operator.class) && (((Operator) node2.getElement()).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR)))
            node.setUnderParallellism(true);
        else
            node.setUnderParallellism(false);
        if (node.getLeft()!=null) setParallelNodes(node.getLeft());
        if (node.getRight()!=null) setParallelNodes(node.getRight());
    }

    protected boolean isRepetitionExpansion() {
        return repetitionExpansion;
    }

    protected void setRepetitionExpansion(boolean repetitionExpansion) {
        this.repetitionExpansion = repetitionExpansion;
    }

    protected boolean isOldRepetitionExpansion() {
        return oldRepetitionExpansion;
    }

    protected void setOldRepetitionExpansion(boolean oldRepetitionExpansion) {
        this.oldRepetitionExpansion = oldRepetitionExpansion;
    }

}
