package br.usp.ime.nptool.services;

import br.usp.ime.nptool.database.NPDataAccessor;
import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Deadlock;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.Operator;
import br.usp.ime.nptool.entities.Process;
import br.usp.ime.nptool.entities.ProcessInstance;
import br.usp.ime.nptool.entities.Rule;
import br.usp.ime.nptool.exceptions.CanceledProcessInstanceException;
import br.usp.ime.nptool.exceptions.InvalidActualActionException;
import br.usp.ime.nptool.exceptions.InvalidActualFunctionException;
import br.usp.ime.nptool.exceptions.InvalidActualRuleException;
import br.usp.ime.nptool.exceptions.InvalidExecutionInstanceLogException;
import br.usp.ime.nptool.exceptions.InvalidLogEntryToRemove;
import br.usp.ime.nptool.exceptions.InvalidProcessChange;
import br.usp.ime.nptool.exceptions.InvalidProcessDefinition;
import br.usp.ime.nptool.exceptions.NPDLInvalidExpressionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is responsible for managing a process execution.
 * It higher layers interfaces the runner and the tracker modules on the process
 * execution session.
 * Internal data abstraction is made throw the internal database data accessor.
 *
 */
public class NPExecutionMonitor extends NPExecutionBase {
	
	/**
	 * Constants to represent the traverse direction.
	 */
	private static char DIRECTION_UP = 'U', DIRECTION_LEFT_DOWN = 'L', DIRECTION_RIGHT_DOWN = 'R';
	
	/** Flag that indicates if actions navigation has just been started or not. */
	private boolean firstNavigation = true;
	
	/** Object that abstracts a process instance execution log. */
	private LogExpression logExpression;
	
	/** The navigation tree to be used on the execution navigation. */
	private ExpressionTree navigationTree = prefixExpression.getExpressionTree();
	
	/**
	 * The possible nodes from which the actual toList is being retrieved. They
	 * may not actually be in the actual toList. And differently from the
	 * actual toList, this one may hold duplicated elements.
	 */
	private ArrayList<ExpressionTreeNode> possibleActualNodes;
	
	/**
	 * The actual nodes from which the toList of possible actual nodes is being
	 * retrieved. They may not return the actions to be presented to the user.
	 */
	private ArrayList<ExpressionTreeNode> actualNodes;
	
	/**
	 * The actual actions which represents the possible actions to be executed
	 * on this moment.
	 */
	private ArrayList<Action> actualActions;
	
	/**
	 * Indicates if an action was executed on the actual step. It is used to
	 * check the process integrity upon tries to start an action.
	 */
	private boolean actualActionExecuted;
	
	/**
	 * Indicates if the actual process has a recursion structure that is a
	 * special situation of the infinite recursive processes.
	 */
	private boolean specialRecursiveProcess;
	
	/**
	 * The rules that are required to be started or executed on the actual
	 * state.
	 */
	private ArrayList<Rule> requiredRules;
	
	/**
	 * The nodes that are associated to the required rules of the actual state.
	 */
	private ArrayList<ExpressionTreeNode> requiredRulesNodes;
	
	/**
	 * The functions that are required to be executed on the actual
	 * state.
	 */
	private ArrayList<Function> requiredFunctions;
	
	/**
	 * The nodes that are associated to the required functions of the actual
	 * state.
	 */
	private ArrayList<ExpressionTreeNode> requiredFunctionsNodes;
	
	/** The alternative composition nodes previously visited. */
	private ArrayList<ExpressionTreeNode> visitedAlternativeOps;

	/** The actions that have been logged. */
	private HashMap<Long, Action> logActions;
	
	/** The nodes that represent actions that were logged as started. */
	private HashMap<Long, ArrayList<ExpressionTreeNode>> startedNodeActions;
	
	/** The rules that were logged as started. */
	private HashMap<Long, Rule> startedRules;
	
	/** The nodes that represent rules that were logged as started. */
	private HashMap<Long, ArrayList<ExpressionTreeNode>> startedNodeRules;
	
	/** The functions that were logged as started. */
	private HashMap<Long, Function> startedFunctions;
	
	/** The nodes that represent functions that were logged as started. */
	private HashMap<Long, ArrayList<ExpressionTreeNode>> startedNodeFunctions;
	
	/** Indicates that the instance being monitored has been canceled. */
	private boolean processInstanceCanceled;
    
    /** The last execution step created. */
    private NPExecutionStep executionStep;

    /**
	 * Constructor for the monistoring process.
	 * @param dataAcc
	 * @param processInstance
	 * @throws InvalidExecutionInstanceLogException
	 * @throws SQLException
	 * @throws CanceledProcessInstanceException
     * @throws InvalidProcessDefinition 
	 */
	public NPExecutionMonitor(NPDataAccessor dataAcc,
			ProcessInstance processInstance)
			throws InvalidExecutionInstanceLogException, SQLException,
			CanceledProcessInstanceException, InvalidProcessDefinition {
		// The superclass gets an internal accessor on the same connection; navigationTree is read
		// from the prefix expression it sets up.
		super(new NPInternalDataAccessor(dataAcc.getConnection()),
				processInstance);
		// Checked before verifyProcessDefinition, which reads the root.
		if (navigationTree == null || navigationTree.getRoot() == null)
			throw new InvalidProcessDefinition();
		verifyProcessDefinition();
		specialRecursiveProcess = false;
		actualActions = new ArrayList<Action>();
		possibleActualNodes = new ArrayList<ExpressionTreeNode>();
		actualNodes = new ArrayList<ExpressionTreeNode>();
		requiredRules = new ArrayList<Rule>();
		requiredFunctions = new ArrayList<Function>();
		requiredRulesNodes = new ArrayList<ExpressionTreeNode>();
		requiredFunctionsNodes = new ArrayList<ExpressionTreeNode>();
		visitedAlternativeOps = new ArrayList<ExpressionTreeNode>();
		logActions = new HashMap<Long, Action>();
		startedNodeActions = new HashMap<Long, ArrayList<ExpressionTreeNode>>();
		startedRules = new HashMap<Long, Rule>();
		startedNodeRules = new HashMap<Long, ArrayList<ExpressionTreeNode>>();
		startedFunctions = new HashMap<Long, Function>();
		startedNodeFunctions = new HashMap<Long, ArrayList<ExpressionTreeNode>>();
		// reset runs last because it uses every collection above; it replays the log and builds
		// the first step.
		reset();
	}
	
	/**
	 * Gets the actions that compose the first step of a process instance 
	 * navigation.
	 * @return
	 * @throws SQLException
	 */
	private NPExecutionStep getNextActionsFirst() throws SQLException {
		requiredRules.clear();
		requiredFunctions.clear();
		requiredRulesNodes = new ArrayList<ExpressionTreeNode>();
		requiredFunctionsNodes = new ArrayList<ExpressionTreeNode>();
		boolean recursivePossible = false;
		actualActions.clear();
		possibleActualNodes.clear();
		if (getNextActions(navigationTree.getRoot(),
				DIRECTION_UP)) {
			// When the walk passed the root in a special recursive process, another recursion
			// level is grafted and the walk restarts from the current nodes it provides.
			if (specialRecursiveProcess) {
				recursivePossible = true;
				expandRecursionLevel();
			}
			if (recursivePossible) {
				actualActions.clear();
				possibleActualNodes.clear();
				for (int i = 0; i < actualNodes.size(); i++)
					getNextActions(actualNodes.get(i),
							getDownDirection(actualNodes
									.get(i)));
				// Pending rules or functions hide the actions: they must be resolved before any
				// action is offered.
				if (requiredRules.size() > 0 || requiredFunctions.size() > 0)
					actualActions.clear();
			}
		}
		// The flag is cleared only when something is offered, so an empty result is recomputed on
		// the next call.
		if (actualActions.size() != 0)
			actualActionExecuted = false;
        executionStep = new NPExecutionStep(this, actualActions,
				getRequiredRules(),
				getRequiredFunctions());
        npDataAccessor
				.updateProcessInstanceActualSteps(processInstance.getInstanceId(),
						executionStep);
        // The stored, persisted step and the returned one are built from the same lists.
        return new NPExecutionStep(this, actualActions,
                getRequiredRules(),
                getRequiredFunctions());
	}
	
	/**
	 * Gets the actual possible actions that are available for execution.
	 * @return The NPExecutionStep object that represents the actual actions
	 * available for execution.
	 * @throws SQLException
	 * @throws CanceledProcessInstanceException
	 */
	public NPExecutionStep getNextActions() throws SQLException, CanceledProcessInstanceException {
		if (isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		if (firstNavigation) { // Navigation is being started
			firstNavigation = false;
			return getNextActionsFirst();
		}
		boolean recursivePossible = false;
		// Recomputes only after an action, rule or function was recorded and nothing is pending.
		// getRequiredRules returns null only for an empty list; a list holding only started rules
		// yields an empty array, so the cached step is returned until those rules finish.
		if (actualActionExecuted && getRequiredRules() == null && getRequiredFunctions() == null) {
			requiredRules.clear();
			requiredFunctions.clear();
			requiredRulesNodes.clear();
			requiredFunctionsNodes.clear();
			actualActions.clear();
			possibleActualNodes.clear();
			boolean out = false;
			for (int i = 0; i < actualNodes.size(); i++) {
				boolean ret = getNextActions(actualNodes.get(i),
						getDownDirection(actualNodes
								.get(i)));
				out = out || ret;
			}
			if (out && specialRecursiveProcess) {
				recursivePossible = true;
				if (specialRecursiveProcess) {
					expandRecursionLevel();
				}
				if (recursivePossible) {
					actualActions.clear();
					possibleActualNodes.clear();
					for (int i = 0; i < actualNodes.size(); i++)
						getNextActions(actualNodes.get(i),
								DIRECTION_LEFT_DOWN);
					if (requiredRules.size() > 0
							|| requiredFunctions.size() > 0)
						actualActions.clear();
				}				
			}
			if (actualActions.size() != 0)
				actualActionExecuted = false;
            executionStep = new NPExecutionStep(this, actualActions,
                    getRequiredRules(),
                    getRequiredFunctions());
            npDataAccessor
                    .updateProcessInstanceActualSteps(processInstance.getInstanceId(),
                            executionStep);
        }
		return executionStep;
	}

	/**
	 * Verifies the next actions. This method is the low-level verification
	 * method for next actions.
	 * @param node The node to be used as start point for the search.
	 * @param directionFrom The direction the search was started.
	 * @return
	 * @throws SQLException
	 */
	private boolean getNextActions(ExpressionTreeNode node, char directionFrom)
			throws SQLException {
		// Returns true when the walk passed above the root or reached a node whose element a
		// rewrite cleared, without stopping at a pending action, rule or function. Parallels
		// combine branch results with AND, alternatives with OR. Offered actions, rules and
		// functions are collected into the fields as a side effect.
		if (node == null)
			return true;
		Object nodeElement = node.getElement();
		if (nodeElement == null)
			return true;
		// An executed node is passed by: the walk climbs to its parent, telling it which side it
		// came from.
		if (node.getStatus() == ExpressionTreeNode.EXECUTED) {
			return getNextActions(node.getParent(),
					getDownDirection(node));
		}
		// A guard rule stops the walk until executed; only a rule not yet started is added to the
		// required list, a started one just waits.
		if (node.getRule() != null) {
			Rule r = node.getRule();
			if (r.getStatus() != Rule.EXECUTED) {
				if (r.getStatus() == Rule.NOT_STARTED) {
					requiredRules.add(r); // Not started nor executed
					requiredRulesNodes.add(node);
				}
				return false;
			}
			// The guard passes when the return value differs from the negation flag; it is then
			// removed so later walks skip it.
			if (r.isReturnValue()) {
				if (node.isNotCondition()) {
					return false;
				}
				node.setRule(null); // Rule was excuted and its value is true
			} else {
				if (!node.isNotCondition()) {
					return false;
				}
				node.setRule(null); // Rule was excuted and its value is false
			}
			// The guarded branch was never entered, so it is entered from its top.
			directionFrom = DIRECTION_UP;
		}
		if (node.isSequentialRepeated()) {
			return treatSequentialRepetition(node);
		} else if (node.isRepeated()) {
			// Count 0 with no function means unbounded repetition; a count above 1 means that many
			// occurrences; any other nonzero count, including -1, is a single occurrence and the
			// repetition settings are dropped.
			if ((node.getNumberOfRepetitions() == 0)
					&& (node.getAssociatedFunction() == null)) {
				return treatRepetition(node);
			} else if (node.getNumberOfRepetitions() != 0) {
				if (node.getNumberOfRepetitions() > 1) {
					return treatLimitedRepetion(node);
				} else {
					node.setRepeated(false);
					node.setNumberOfRepetitions(-1);
					node.setAssociatedFunction(null);
				}
			} else {
				// Count 0 with a function: its return value gives the count, and a pending
				// function stops the walk. A return of 0 or 1 falls through to ordinary handling.
				if (node.getAssociatedFunction() != null) {
					Function f = node.getAssociatedFunction();
					if (f.getStatus() != Function.EXECUTED) {
						if (f.getStatus() == Function.NOT_STARTED) {
							requiredFunctions.add(f); // Not started nor executed
							requiredFunctionsNodes.add(node);
						}
						return false;
					}
					if (f.getReturnValue() > 1) {
						node.setNumberOfRepetitions(f.getReturnValue());
						return treatLimitedRepetion(node);
					}
				}
			}
		}
		if (nodeElement != null) {
			if (nodeElement.getClass() == Process.class) {
				return treatRecursion(node);
			} else if (nodeElement.getClass() == Operator.class) {
				if (((Operator) nodeElement).getType() == Operator.SEQUENTIAL_COMPOSITION_OPERATOR) {
					// Entered from the parent: go left while the node is unvisited or its left
					// side is started, otherwise go right.
					if (directionFrom == DIRECTION_UP) {
						if ((node.getStatus() == ExpressionTreeNode.NOT_VISITED)
								|| (node.getLeftStatus() == ExpressionTreeNode.STARTED))
							return getNextActions(
									node.getLeft(), DIRECTION_UP);
						return getNextActions(node.getRight(),
								DIRECTION_UP);
					} else if (directionFrom == DIRECTION_LEFT_DOWN) {
						if (node.getLeftStatus() == ExpressionTreeNode.EXECUTED) {
							getNextActions(node.getRight(), DIRECTION_UP);
						}
					}
					return getNextActions(node.getParent(),
							getDownDirection(node));
				} else if (((Operator) nodeElement).getType() == Operator.ALTERNATIVE_COMPOSITION_OPERATOR) {
					if (directionFrom == DIRECTION_UP) {
						// An unvisited alternative offers both branches; once a branch has
						// started, only that one is followed.
						if (node.getStatus() == ExpressionTreeNode.NOT_VISITED) {
							boolean ret1 = false, ret2 = false;
							ret1 = getNextActions(node.getLeft(),
									DIRECTION_UP);
							ret2 = getNextActions(node.getRight(),
									DIRECTION_UP);
							return ret1 || ret2;
						}
						if (node.getLeftStatus() == ExpressionTreeNode.STARTED)
							return getNextActions(node.getLeft(),
									DIRECTION_UP);
						return getNextActions(node.getRight(),
								DIRECTION_UP);
					}
					return getNextActions(node.getParent(),
							getDownDirection(node));
				} else if (((Operator) nodeElement).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR) {
					// A parallel offers both pending sides and passes only when both report true;
					// an already executed side counts as true.
					if (directionFrom == DIRECTION_UP) {
						boolean ret1 = false, ret2 = false;
						ret1 = node.getLeftStatus() == ExpressionTreeNode.EXECUTED;
						ret2 = node.getRightStatus() == ExpressionTreeNode.EXECUTED;
						if (node.getLeftStatus() == ExpressionTreeNode.NOT_VISITED
								|| node.getLeftStatus() == ExpressionTreeNode.STARTED)
							ret1 = getNextActions(node.getLeft(),
									DIRECTION_UP);
						// Else just propagate the already executed
						if(node.isRepetitionExpansion()) {
							// In a repetition expansion the right copy opens only after the left
							// one was visited, and the flag is cleared when it opens.
							if(node.getLeftStatus() != ExpressionTreeNode.NOT_VISITED) {
								node.setRepetitionExpansion(false);
								ret2 = getNextActions(node.getRight(),
										DIRECTION_UP);
							} else
								ret2 = false;
						} else {
							if (node.getRightStatus() == ExpressionTreeNode.NOT_VISITED
									|| node.getRightStatus() == ExpressionTreeNode.STARTED)
								ret2 = getNextActions(node.getRight(),
										DIRECTION_UP);
							// Else just propagate the already executed
						}
						return ret1 && ret2;
					}
					// Coming up from the right side, the left side is offered again if pending,
					// otherwise the right side if pending; the walk then climbs.
					if (directionFrom == DIRECTION_RIGHT_DOWN
							&& (node.getLeftStatus() == ExpressionTreeNode.NOT_VISITED
							|| node.getLeftStatus() == ExpressionTreeNode.STARTED))
						getNextActions(node.getLeft(), DIRECTION_UP);
					else if (node.getRightStatus() == ExpressionTreeNode.NOT_VISITED
							|| node.getRightStatus() == ExpressionTreeNode.STARTED)
						getNextActions(node.getRight(), DIRECTION_UP);
					return getNextActions(node.getParent(),
							getDownDirection(node));
				} else if (((Operator) nodeElement).getType() == Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR) {
					return preTreatInterleavedParallelism(node);
				} else if (((Operator) nodeElement).getType() == Operator.MULTI_MERGE_COMPOSITION_OPERATOR) {
					return preTreatMultiMerge(node);
				} else if (((Operator) nodeElement).getType() == Operator.DISCRIMINATOR_COMPOSITION_OPERATOR) {
					return preTreatDiscriminator(node);
				}
			}
		}
		// A deadlock point offers nothing and stops the walk, so the instance never ends there.
		if (nodeElement.getClass() == Deadlock.class) {
			node.setStatus(ExpressionTreeNode.DEADLOCK);
			return false;
		}
		// A started action stops a descending walk until it is executed; arriving from a child,
		// the walk keeps climbing.
		if (node.getStatus() == ExpressionTreeNode.STARTED) {
			if (directionFrom == DIRECTION_UP)
				return false;
			return getNextActions(node.getParent(), getDownDirection(node));
		} else {
			// possibleActualNodes and actualActions grow together, so index i of one belongs to
			// index i of the other; setActionStatusStarted and setLogActionStatusExecuted rely on
			// this. The same action may be added again through a different node, e.g. a || a
			// yields two entries.
			if (!possibleActualNodes.contains(node)) {
				possibleActualNodes.add(node);
				actualActions.add((Action) node.getElement());
			}
			return false;
		}
	}
	
	/**
	 * Gets the direction down in the tree.
	 * @param node The child node to get the parents direction.
	 * @return The direction down in the tree.
	 */
	private char getDownDirection(ExpressionTreeNode node) {
		// Names the side the walk arrives from at a parent: DIRECTION_LEFT_DOWN means it climbs
		// out of the left child, DIRECTION_RIGHT_DOWN out of the right one. DIRECTION_UP is used
		// for the opposite move, entering a node from its parent.
		if (node.isLeftChild())
			return DIRECTION_LEFT_DOWN;
		return DIRECTION_RIGHT_DOWN;
	}
	
	/**
	 * Treatment of interleaved parallel composition operators.
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean treatInterleavedParallelism(ExpressionTreeNode node) throws SQLException {
		// Rewrites x ||| y into (x ; y) + (y ; x), an alternative between the two orders, each
		// branch built from fresh copies so no node is shared. The old node leaves the tree: its
		// repetition settings are cleared, it is dropped from actualNodes and its element set to
		// null, so a stale reference ends a walk with true.
		ExpressionTreeNode sequential1 = new ExpressionTreeNode(
				Operator.getSequentialOpInstance());
		ExpressionTreeNode sequential2 = new ExpressionTreeNode(
				Operator.getSequentialOpInstance());
		ExpressionTreeNode alternative = new ExpressionTreeNode(
				Operator.getAlternativeOpInstance());
		node.setAssociatedFunction(null);
		node.setNumberOfRepetitions(-1);
		node.setRepeated(false);
		node.setSequentialRepeated(false);
		actualNodes.remove(node);
		ExpressionTreeNode c11 = node.getLeft().copyBranch();
		ExpressionTreeNode c12 = node.getLeft().copyBranch();
		ExpressionTreeNode c21 = node.getRight().copyBranch();
		ExpressionTreeNode c22 = node.getRight().copyBranch();
		alternative.setParent(node.getParent());
		if (node.getRule() != null)
			alternative.setRule(node.getRule());
		if (node.getParent() == null)
			navigationTree.setRoot(alternative);
		else if (node.isLeftChild())
			node.getParent().setLeft(alternative);
		else
			node.getParent().setRight(alternative);
		alternative.setLeft(sequential1);
		alternative.setRight(sequential2);
		sequential1.setParent(alternative);
		sequential2.setParent(alternative);
		sequential1.setLeft(c11);
		sequential1.setRight(c21);
		c11.setParent(sequential1);
		c21.setParent(sequential1);
		sequential2.setLeft(c22);
		sequential2.setRight(c12);
		c12.setParent(sequential2);
		c22.setParent(sequential2);
		node.setElement(null);
		return getNextActions(alternative, DIRECTION_UP);
	}
	
	/**
	 * Pre-treatment of multi-merge composition operators.
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean preTreatMultiMerge(ExpressionTreeNode node)
			throws SQLException {
		// First pre-process. It creates a special node structure
		ExpressionTreeNode nsq;
		// Only an alternative or real parallel on the left is distributed: (a + b) MM c becomes (a
		// ; c) + (b ; c), and (a || b) MM c becomes (a ; c) || (b ; c). Any other left operand
		// turns the node into a plain sequential composition.
		if (node.getLeft().getElement().getClass() == Operator.class
				&& (((Operator) node.getLeft().getElement()).getType() == Operator.ALTERNATIVE_COMPOSITION_OPERATOR || ((Operator) node
						.getLeft().getElement()).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR)) {
			ExpressionTreeNode right = null;
			nsq = node.getLeft();
			if (node.getParent() == null)
				navigationTree.setRoot(nsq);
			else if (node.isLeftChild())
				node.getParent().setLeft(nsq);
			else
				node.getParent().setRight(nsq);
			// The left operand takes the merge node's place, including its guard rule and negation
			// flag; the right operand is detached and used only as a template for copies.
			nsq.setParent(node.getParent());
			nsq.setRule(node.getRule());
			nsq.setNotCondition(node.isNotCondition());
			node.setParent(null);
			right = node.getRight();
			right.setParent(null);
			node = null;
			treatMultiMerge(nsq.getRight(), right);
			treatMultiMerge(nsq.getLeft(), right);
			nsq.updateParallelNodes();
			return getNextActions(nsq, DIRECTION_UP);
		}
		node.setElement(Operator.getSequentialOpInstance());
		node.updateParallelNodes();
		return getNextActions(node, DIRECTION_UP);
	}
	
	/**
	 * Recursive method that treats multi-merge composition operators.
	 * @param node
	 * @param seqBranch
	 * @throws SQLException
	 */
	private void treatMultiMerge(ExpressionTreeNode node,
			ExpressionTreeNode seqBranch) throws SQLException {
		// Descends through real parallels and through alternatives nested directly under an
		// alternative; every other node becomes node ; copy of seqBranch. Each wrap gets its own
		// copy, so the merged branch runs once per completed operand. The node must have a parent,
		// whose slot is replaced.
		int type = -1, parentType = -1;
		if (node.getElement().getClass() == Operator.class) {
			type = ((Operator) node.getElement()).getType();
			if (node.getParent() != null)
				parentType = ((Operator) node.getParent().getElement())
						.getType();
			if ((type == Operator.ALTERNATIVE_COMPOSITION_OPERATOR && type == parentType)
					|| (type == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR)) {
				treatMultiMerge(node.getLeft(), seqBranch);
				treatMultiMerge(node.getRight(), seqBranch);
				return;
			}
		}
		ExpressionTreeNode nsq = new ExpressionTreeNode(
				Operator.getSequentialOpInstance());
		nsq.setRight(seqBranch.copyBranch());
		nsq.setLeft(node);
		if (node.isLeftChild())
			node.getParent().setLeft(nsq);
		else
			node.getParent().setRight(nsq);
		nsq.setParent(node.getParent());
		nsq.getLeft().setParent(nsq);
		nsq.getRight().setParent(nsq);
	}
	
	/**
	 * Pre-treatment of discriminate composition operators. 
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean preTreatDiscriminator(ExpressionTreeNode node)
			throws SQLException {
		// First pre-process. It creates a special node structure
		ExpressionTreeNode nsq;
		// Same distribution as multi-merge, except that real parallels are split so the following
		// branch runs once: (a || b) D c becomes ((a ; c) || b) + (a || (b ; c)).
		if (node.getLeft().getElement().getClass() == Operator.class
				&& (((Operator) node.getLeft().getElement()).getType() == Operator.ALTERNATIVE_COMPOSITION_OPERATOR || ((Operator) node
						.getLeft().getElement()).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR)) {
			boolean isLeft = false;
			ExpressionTreeNode right = null, parent = null;
			nsq = node.getLeft();
			parent = node.getParent();
			if (node.getParent() == null)
				navigationTree.setRoot(nsq);
			else if (node.isLeftChild()) {
				node.getParent().setLeft(nsq);
				isLeft = true;
			} else
				node.getParent().setRight(nsq);
			nsq.setParent(node.getParent());
			nsq.setRule(node.getRule());
			nsq.setNotCondition(node.isNotCondition());
			node.setParent(null);
			right = node.getRight();
			right.setParent(null);
			node = null;
			// With a parallel on top, treatDiscriminator replaces nsq itself by a new alternative,
			// so nsq no longer sits in the slot; the slot is read again from the root or from the
			// parent and side saved before detaching.
			if(((Operator) nsq.getElement()).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR) {
				treatDiscriminator(nsq, right);
				nsq.updateParallelNodes();
				if(parent == null) {
					navigationTree.getRoot().updateParallelNodes();
					return getNextActions(navigationTree.getRoot(), DIRECTION_UP);
				} else if(isLeft) {
					parent.getLeft().updateParallelNodes();
					return getNextActions(parent.getLeft(), DIRECTION_UP);
				} else {
					parent.getRight().updateParallelNodes();
					return getNextActions(parent.getRight(), DIRECTION_UP);
				}
			}
			treatDiscriminator(nsq.getRight(), right);
			treatDiscriminator(nsq.getLeft(), right);
			nsq.updateParallelNodes();
			return getNextActions(nsq, DIRECTION_UP);
		}
		node.setElement(Operator.getSequentialOpInstance());
		node.updateParallelNodes();
		return getNextActions(node, DIRECTION_UP);
	}
	
	/**
	 * Recursive method to treat discriminate composition operators.
	 * @param node
	 * @param seqBranch
	 * @throws SQLException
	 */
	private void treatDiscriminator(ExpressionTreeNode node,
			ExpressionTreeNode seqBranch) throws SQLException {
		int type = -1, parentType = -1;
		if (node.getElement().getClass() == Operator.class) {
			type = ((Operator) node.getElement()).getType();
			if (node.getParent() != null)
				parentType = ((Operator) node.getParent().getElement())
						.getType();
			// Alternatives nested directly under an alternative are descended into; each leaf
			// operand then gets its own copy of the following branch.
			if (type == Operator.ALTERNATIVE_COMPOSITION_OPERATOR
					&& type == parentType) {
				treatDiscriminator(node.getLeft(), seqBranch);
				treatDiscriminator(node.getRight(), seqBranch);
				return;
			} else if (type == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR) {
				// A parallel becomes an alternative between a copy of itself and itself; in the
				// copy the following branch is appended to the left side, in the original to the
				// right side. When both sides are parallels, all four grandchildren are treated
				// instead.
				ExpressionTreeNode nsq = new ExpressionTreeNode(
						Operator.getAlternativeOpInstance());
				nsq.setLeft(node.copyBranch());
				nsq.setRight(node);
				if (node.getParent() == null)
					navigationTree.setRoot(nsq);
				else if (node.isLeftChild())
					node.getParent().setLeft(nsq);
				else
					node.getParent().setRight(nsq);
				node.setParent(nsq);
				nsq.getLeft().setParent(nsq);
				Object left = node.getLeft().getElement();
				Object right = node.getRight().getElement();
				if (left.getClass() == Operator.class && ((Operator) left).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR
						&& right.getClass() == Operator.class && ((Operator)right).getType() == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR) {
					treatDiscriminator(nsq.getLeft().getLeft(), seqBranch);
					treatDiscriminator(nsq.getLeft().getRight(), seqBranch);
					treatDiscriminator(nsq.getRight().getLeft(), seqBranch);
					treatDiscriminator(nsq.getRight().getRight(), seqBranch);
				} else {
					treatDiscriminator(nsq.getLeft().getLeft(), seqBranch);
					treatDiscriminator(nsq.getRight().getRight(), seqBranch);
				}
				return;
			}
		}
		ExpressionTreeNode nsq = new ExpressionTreeNode(
				Operator.getSequentialOpInstance());
		nsq.setRight(seqBranch.copyBranch());
		nsq.setLeft(node);
		if (node.isLeftChild())
			node.getParent().setLeft(nsq);
		else
			node.getParent().setRight(nsq);
		nsq.setParent(node.getParent());
		nsq.getLeft().setParent(nsq);
		nsq.getRight().setParent(nsq);
	}
	
	/**
	 * Treatment of surface interleaved parallel composition operators.
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean preTreatInterleavedParallelism(ExpressionTreeNode node)
			throws SQLException {
		// First pre-process. It creates a special node structure
		boolean rightIP = false, leftIP = false;
		// When a child is itself |||, the groupings of operands are enumerated first so every
		// pairing is offered.
		Object o = node.getRight().getElement();
		if (o.getClass() == Operator.class
				&& ((Operator) o).getType() == Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR)
			rightIP = true;
		o = node.getLeft().getElement();
		if (o.getClass() == Operator.class
				&& ((Operator) o).getType() == Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR)
			leftIP = true;
		// Both are surface
		if (rightIP && leftIP) {

			// Processing left tree
			ExpressionTreeNode nsq1 = node.copyBranch();
			ExpressionTreeNode aux = nsq1.getRight().getRight();
			// Example for (a ||| b) ||| (c ||| d): this copy swaps b and d, giving (a ||| d) |||
			// (c ||| b); the second copy below gives (a ||| c) ||| (b ||| d); the untouched node
			// keeps (a ||| b) ||| (c ||| d).
			nsq1.getRight().setRight(nsq1.getLeft().getRight());
			nsq1.getRight().getRight().setParent(nsq1.getRight());
			nsq1.getLeft().setRight(aux);
			aux.setParent(nsq1.getLeft());

			// Processing right tree
			ExpressionTreeNode nsq2 = node.copyBranch();
			aux = nsq2.getRight().getLeft();
			nsq2.getRight().setLeft(nsq2.getLeft().getRight());
			nsq2.getRight().getLeft().setParent(nsq2.getRight());
			nsq2.getLeft().setRight(aux);
			aux.setParent(nsq2.getLeft());

			// Create two new operators
			ExpressionTreeNode nsq1_2 = new ExpressionTreeNode(
					Operator.getAlternativeOpInstance());
			// The three groupings become nsq2 + (nsq1 + node); the guard rule moves to the new
			// top.
			nsq1_2.setRight(node);
			nsq1_2.setLeft(nsq1);
			ExpressionTreeNode nsq_final = new ExpressionTreeNode(
					Operator.getAlternativeOpInstance());
			nsq_final.setRight(nsq1_2);
			nsq_final.setLeft(nsq2);
			if (node.getRule() != null)
				nsq_final.setRule(node.getRule());

			if (node.getParent() == null)
				navigationTree.setRoot(nsq_final);
			else if (node.isLeftChild())
				node.getParent().setLeft(nsq_final);
			else
				node.getParent().setRight(nsq_final);
			nsq_final.setParent(node.getParent());
			node.setParent(nsq1_2);
			nsq1.setParent(nsq1_2);
			nsq1_2.setParent(nsq_final);
			nsq2.setParent(nsq_final);
			// Call for all three subtrees
			boolean ret0 = treatInterleavedParallelism(node);
			boolean ret1 = treatInterleavedParallelism(nsq1);
			boolean ret2 = treatInterleavedParallelism(nsq2);
			return ret0 || ret1 || ret2;
		}
		// Both are not surface
		else if (!rightIP && !leftIP)
			return treatInterleavedParallelism(node);
		// One is and the other is not surface
		ExpressionTreeNode treeToProcess = node.copyBranch();
		ExpressionTreeNode nsq1 = null, nsq2 = null;
		// Preparing right tree to process
		if (rightIP) {
			// Rotating tree
			nsq1 = treeToProcess.getRight();
			treeToProcess.setParent(nsq1);
			treeToProcess.setRight(nsq1.getLeft());
			nsq1.getLeft().setParent(treeToProcess);
			nsq1.setLeft(treeToProcess);
		} else {
			// Rotating tree
			nsq1 = treeToProcess.getLeft();
			treeToProcess.setParent(nsq1);
			treeToProcess.setLeft(nsq1.getRight());
			nsq1.getRight().setParent(treeToProcess);
			nsq1.setRight(treeToProcess);
		}
		// Surface check
		o = nsq1.getRight().getElement();
		if (o.getClass() == Operator.class
				&& ((Operator) o).getType() == Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR)
			rightIP = true;
		else
			rightIP = false;
		o = nsq1.getLeft().getElement();
		if (o.getClass() == Operator.class
				&& ((Operator) o).getType() == Operator.INTERLEAVED_PARALLEL_COMPOSITION_OPERATOR)
			leftIP = true;
		else
			leftIP = false;
		// Transformation
		if (rightIP && leftIP) {
			if (node.getRule() != null)
				nsq1.setRule(node.getRule());
			// Both children interleaved after rotation: the rotated tree replaces the node and is
			// pre-treated again as the two-sided case.
			if (node.getParent() == null)
				navigationTree.setRoot(nsq1);
			else if (node.isLeftChild())
				node.getParent().setLeft(nsq1);
			else
				node.getParent().setRight(nsq1);
			nsq1.setParent(node.getParent());
			node.setParent(null);
			return preTreatInterleavedParallelism(nsq1);
		} else {
			// Create two new operators
			nsq2 = new ExpressionTreeNode(Operator.getAlternativeOpInstance());
			if (node.getRule() != null)
				nsq2.setRule(node.getRule());
			if (node.getParent() == null)
				navigationTree.setRoot(nsq2);
			else if (node.isLeftChild())
				node.getParent().setLeft(nsq2);
			else
				node.getParent().setRight(nsq2);
			nsq2.setLeft(node);
			nsq2.setRight(nsq1);
			node.setParent(nsq2);
			nsq1.setParent(nsq2);
			// Call for both sub-trees
			boolean ret0 = treatInterleavedParallelism(node);
			boolean ret1 = treatInterleavedParallelism(nsq1);
			return ret0 || ret1;
		}
	}
	
	/**
	 * Treats replication operators.
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean treatRepetition(ExpressionTreeNode node) throws SQLException {
		// Node becomes an alternative and a new node is created for the parallel operator
		node.setRepeated(false);
		ExpressionTreeNode alt = new ExpressionTreeNode(Operator.getAlternativeOpInstance()),
			par1 = new ExpressionTreeNode(Operator.getRealParallelOpInstance());
		// Both new operators are marked as repetition expansions: the real parallel then opens its
		// right copy only after the left one was visited, and findParallelismSourceNode stops at
		// it.
		par1.setRepetitionExpansion(true);
		alt.setRepetitionExpansion(true);
		if(node.getParent() == null)
			navigationTree.setRoot(alt);
		else {
			if(node.isLeftChild())
				node.getParent().setLeft(alt);
			else
				node.getParent().setRight(alt);
		}
		alt.setParent(node.getParent());
		alt.setLeft(node);
		node.setParent(alt);
		alt.setRight(par1);
		par1.setParent(alt);
		par1.setLeft(copyBranch(node));
		par1.getLeft().setParent(par1);
		par1.setRight(copyBranch(node));
		par1.getRight().setParent(par1);
		par1.getRight().setRepeated(true);
		// A node already in progress keeps its new ancestors started.
		if(node.getStatus() == ExpressionTreeNode.STARTED) {
			alt.setStatus(ExpressionTreeNode.STARTED);
			par1.setStatus(ExpressionTreeNode.STARTED);
		}
		alt.updateParallelNodes();
		// The walk offers the original and the first copy; the repeated copy is not entered here.
		return getNextActions(alt.getLeft(), DIRECTION_UP) || getNextActions(par1.getLeft(), DIRECTION_UP);
	}
	
	/**
	 * Treats treats sequential replication operators.
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean treatSequentialRepetition(ExpressionTreeNode node) throws SQLException {
		// Node becomes an alternative and a new node is created for the sequential operator
		node.setSequentialRepeated(false);
		// x becomes x + (x1 ; x2) with only x2 still sequentially repeated, so each pass can add
		// one more occurrence after the previous one. The flag is cleared before copying.
		ExpressionTreeNode alt = new ExpressionTreeNode(Operator.getAlternativeOpInstance()),
			seq1 = new ExpressionTreeNode(Operator.getSequentialOpInstance());
		seq1.setRepetitionExpansion(true);
		alt.setRepetitionExpansion(true);
		if(node.getParent() == null)
			navigationTree.setRoot(alt);
		else {
			if(node.isLeftChild())
				node.getParent().setLeft(alt);
			else
				node.getParent().setRight(alt);
		}
		alt.setParent(node.getParent());
		alt.setLeft(node);
		node.setParent(alt);
		alt.setRight(seq1);
		seq1.setParent(alt);
		seq1.setLeft(copyBranch(node));
		seq1.getLeft().setParent(seq1);
		seq1.setRight(copyBranch(node));
		seq1.getRight().setParent(seq1);
		seq1.getRight().setSequentialRepeated(true);
		if(node.getStatus() == ExpressionTreeNode.STARTED) {
			alt.setStatus(ExpressionTreeNode.STARTED);
			seq1.setStatus(ExpressionTreeNode.STARTED);
		}
		// Here the sequential node itself is entered, so its left copy is offered first.
		return getNextActions(alt.getLeft(), DIRECTION_UP) || getNextActions(seq1, DIRECTION_UP);
	}

	/**
	 * Treats limited replication operators.
	 * @param node
	 * @return
	 * @throws SQLException
	 */
	private boolean treatLimitedRepetion(ExpressionTreeNode node) throws SQLException {
		// A count n becomes a right-leaning chain of n - 1 real parallels holding n occurrences,
		// the original node last. Example with n = 3: x1 || (x2 || x); with n = 2: x1 || x.
		ExpressionTreeNode n1 = new ExpressionTreeNode(Operator.getRealParallelOpInstance()),
			n = n1;
		int numRep = node.getNumberOfRepetitions();
		// First repetition
		node.setAssociatedFunction(null);
		node.setRepeated(false);
		// Repetition settings are cleared on the node before any copy is made, so no occurrence
		// expands again.
		node.setNumberOfRepetitions(-1);
		ExpressionTreeNode c1 = node.copyBranch();
		c1.setAssociatedFunction(null);
		c1.setRepeated(false);
		c1.setNumberOfRepetitions(-1);
		if(node.getParent() == null)
			navigationTree.setRoot(n1);
		else {
			if(node.isLeftChild())
				node.getParent().setLeft(n1);
			else
				node.getParent().setRight(n1);
		}
		n1.setParent(node.getParent());
		n1.setLeft(c1);
		c1.setParent(n1);
		// For each repetition
		numRep--;
		// Runs n - 2 times; n1 always points at the deepest parallel built so far.
		while(numRep > 1) {
			ExpressionTreeNode nsq = new ExpressionTreeNode(Operator.getRealParallelOpInstance());
			n1.setRight(nsq);
			nsq.setParent(n1);
			ExpressionTreeNode cn = node.copyBranch();
			nsq.setLeft(cn);
			cn.setParent(nsq);
			n1 = nsq;
			numRep--;
		}
		n1.setRight(node);
		node.setParent(n1);
		n.updateParallelNodes();
		return getNextActions(n, DIRECTION_UP);
	}
	
	/**
	 * Treats recursion nodes.
	 * @param node
	 * @return The return of the recursive call to get next actions.
	 * @throws SQLException 
	 */
	private boolean treatRecursion(ExpressionTreeNode node) throws SQLException {
		// A process call is replaced by the root of that process's tree. The first use loads and
		// caches the plan and uses its tree directly; later uses take createClearCopy from the
		// cache so each call site has its own nodes.
		Object o = node.getElement();
		long processID = ((Process) o).getId();
		PrefixExpression px = getExpressionFromCache(processID);
		ExpressionTreeNode n1 = null;
		if(px == null) {
			px = npDataAccessor
					.getProcessNavigationPlan(processID).getPrefixExpression();
			if (px == null || px.getExpressionTree() == null)
				throw new SQLException("Process \"" + ((Process) o).getDescription() +
						"\" must be defined before being used.");
			addExpressionToCache(px);
			n1 = px.getExpressionTree().getRoot();
		} else
			n1 = px.getExpressionTree().createClearCopy().getRoot();
		// Repetition flags move to the substituted root so a repeated call is still expanded after
		// substitution.
		n1.setParent(node.getParent());
		if(node.isRepeated()) {
			n1.setRepeated(true);
		}
		if(node.isRepetitionExpansion()) {
			n1.setRepetitionExpansion(true);
		}
		if(node.isSequentialRepeated()) {
			n1.setSequentialRepeated(true);
		}
		// The call node leaves the tree; a null element ends any walk that still reaches it.
		node.setElement(null);
		if(node.getParent() == null)
			navigationTree.setRoot(n1);
		else if(node.isLeftChild())
			node.getParent().setLeft(n1);
		else
			node.getParent().setRight(n1);
		n1.updateParallelNodes();
		return getNextActions(n1, DIRECTION_UP);
	}
	
	/**
	 * Expands the next level os special recursion nodes.
	 * @throws SQLException
	 */
	private void expandRecursionLevel() throws SQLException {
		// Builds the next level of a special recursive process: a copy of the whole tree becomes
		// the new root, the live tree is pasted at the first special recursive node in preorder
		// and fresh copies at the others, so work done so far stays inside the new level. With no
		// such node, indexing element 0 throws ArrayIndexOutOfBoundsException.
		ExpressionTree t1 = navigationTree.createClearCopy();
		// Paste first
		ExpressionTreeNode[] recursiveNodes = getRecursiveNodes(t1.getRoot());
		ExpressionTreeNode nsq = recursiveNodes[0].getParent();
		ExpressionTree nsqT = navigationTree,
			nsqE = navigationTree;
		ExpressionTreeNode n1 = nsqE.getRoot();
		if (recursiveNodes[0].isLeftChild()) {
			nsq.setLeft(n1);
			n1.setParent(nsq);
		} else {
			nsq.setRight(n1);
			n1.setParent(nsq);
		}
		// Ancestor statuses of the pasted tree are recomputed in its new position, and its current
		// nodes join actualNodes so the following walk starts from them.
		updateNodeStatus(n1);
		visitedAlternativeOps.clear();
		actualNodes.addAll(nsqT.getActualNodes());
		// Paste others
		for (int i = 1; i < recursiveNodes.length; i++) {
			nsq = recursiveNodes[i].getParent();
			nsqE = navigationTree.createCopy();
			n1 = nsqE.getRoot();
			if (recursiveNodes[i].isLeftChild()) {
				nsq.setLeft(n1);
				n1.setParent(nsq);
			}
			else {
				nsq.setRight(n1);
				n1.setParent(nsq);
			}
			updateNodeStatus(n1);
			actualNodes.addAll(nsqE.getActualNodes());
		}
		// The root switches last, because every copy in the loop is taken from the live tree
		// through navigationTree.
		navigationTree.setRoot(t1.getRoot());
	}

	/**
	 * Sets a rule as executed using exact log source information. 
	 * @param rule The executed rule.
	 * @throws InvalidActualRuleException
	 */
	private void setExecutedLogRule(Rule rule)
			throws InvalidActualRuleException {
		// Replay of an executed rule: every pending occurrence equal to it is marked executed with
		// the logged return value, and its node becomes current so the next walk resumes there. A
		// rule not pending means the log does not fit the tree.
		int idx = requiredRules.indexOf(rule);
		if (idx < 0)
			throw new InvalidActualRuleException();
		while (idx > -1) {
			Rule rr = requiredRules.remove(idx);
			rr.setStatus(Rule.EXECUTED);
			rr.setReturnValue(rule.isReturnValue());
			ExpressionTreeNode auxNode = requiredRulesNodes.remove(idx);
			if (!actualNodes.contains(auxNode))
				actualNodes.add(auxNode);
			idx = requiredRules.indexOf(rule);
		}
		actualActionExecuted = true;
	}

	/**
	 * Sets a function as executed using exact log source information. 
	 * @param function The executed function.
	 * @throws InvalidActualFunctionException
	 */
	private void setExecutedLogFunction(Function function)
			throws InvalidActualFunctionException {
		// Same as for rules; status and return value are copied from the logged function.
		int idx = requiredFunctions.indexOf(function);
		if (idx < 0)
			throw new InvalidActualFunctionException();
		while (idx > -1) {
			Function rr = requiredFunctions.remove(idx);
			ExpressionTreeNode auxNode = requiredFunctionsNodes.remove(idx);
			idx = requiredFunctions.indexOf(function);
			rr.setStatus(function.getStatus());
			rr.setReturnValue(function.getReturnValue());
			if (!actualNodes.contains(auxNode))
				actualNodes.add(auxNode);
		}
		actualActionExecuted = true;
	}

	/**
	 * Sets an action as started using exact log source information.
	 * @param action The action to operate.
	 * @param logId The log identification of the operation.
	 * @throws InvalidActualActionException
	 */
	private void setActionStatusStarted(Action action, Long logId)
			throws InvalidActualActionException {
		// Collects every node that offered an equal action in the current step; one start covers
		// all of them. The list is stored under logId, so setExecutedAction later finishes exactly
		// these nodes.
		boolean foundIt = false;
		ArrayList<ExpressionTreeNode> auxNodes = new ArrayList<ExpressionTreeNode>();
		for (int i = 0; i < actualActions.size(); i++)
			if (action.equals(actualActions.get(i))) {
				if (!foundIt)
					foundIt = true;
				if (!auxNodes.contains(possibleActualNodes.get(i)))
					auxNodes.add(possibleActualNodes.get(i));
			}
		if (!foundIt)
			throw new InvalidActualActionException();
		// The list is edited in place: grouped duplicates are replaced by the occurrences tracked
		// in each version. The returned list is not used.
		treatReplicatedNodesUnderParalellism(action, auxNodes);
		for (int i = 0; i < auxNodes.size(); i++) {
			ExpressionTreeNode aux = auxNodes.get(i);
			aux.setStatus(ExpressionTreeNode.STARTED);
			updateNodeStatus(aux);
		}
		// The record of alternatives marked executed lasts only for one batch of status updates.
		visitedAlternativeOps.clear();
		actualNodes.clear();
		actualNodes.addAll(auxNodes);
		startedNodeActions.put(logId, auxNodes);
		actualActionExecuted = true;
	}
	
	/**
	 * Treats parallelism containing nodes that represent the same action and 
	 * are replicated. It replicates the entire branch containing replicated
	 * nodes of this same action in replication structure to avoid node 
	 * execution errors.
	 * @param action The action that is represented by duplicated nodes.
	 * @param nodes The list of nodes that represent the action.
	 * @return The list of replicated nodes that represent the same action.
	 */
	private ArrayList<ExpressionTreeNode> treatReplicatedNodesUnderParalellism(
			Action action, ArrayList<ExpressionTreeNode> nodes) {
		HashMap<ExpressionTreeNode, ArrayList<ExpressionTreeNode>>
			replicatedNodes =
				new HashMap<ExpressionTreeNode, ArrayList<ExpressionTreeNode>>();
		ArrayList<ExpressionTreeNode> replicatedSources =
				new ArrayList<ExpressionTreeNode>();
		// Groups the occurrences of the action by the nearest ancestor not flagged as under
		// parallelism; occurrences below a repetition expansion parallel are skipped. Only groups
		// of two or more are split by replicateBranch.
		for (int i = 0; i < nodes.size(); i++) {
			if (action.equals(nodes.get(i).getElement())) {
				ExpressionTreeNode replSource =
						findParallelismSourceNode(nodes.get(i));
				if (replSource == null)
					continue;
				if (!replicatedSources.contains(replSource))
					replicatedSources.add(replSource);
				ArrayList<ExpressionTreeNode> aux =
						replicatedNodes.get(replSource);
				if (aux == null) {
					aux = new ArrayList<ExpressionTreeNode>();
					replicatedNodes.put(replSource, aux);
				}
				aux.add(nodes.get(i));
			}
		}
		ArrayList<ExpressionTreeNode> ret =
				new ArrayList<ExpressionTreeNode>();
		for (ExpressionTreeNode rsNode : replicatedSources) {
			ArrayList<ExpressionTreeNode> aux =
					replicatedNodes.get(rsNode);
			if (aux != null && aux.size() > 1) {
				replicateBranch(rsNode, aux.size(), aux, nodes);
				ret.add(aux.get(0));
			}
		}
		return ret;
	}
	
	/**
	 * Replicates branches containing more than one action that is the same.
	 * It only replicates the first duplicate of each duplicated action.
	 * @param n1 The source node.
	 * @param repetitions The repetitions of the duplicated action.
	 * @param replicatedNodes The duplicated nodes.
	 * @param allNodes The possible nodes.
	 */
	private void replicateBranch(ExpressionTreeNode n1, int repetitions,
			ArrayList<ExpressionTreeNode> replicatedNodes,
			ArrayList<ExpressionTreeNode> allNodes){
		// Turns the source branch into an alternative of k versions, one per choice of which
		// duplicate was started. Example with occurrences o1, o2, o3: the first copy tracks o3,
		// the second o2, and the original branch, placed last, has o1 marked started. The tracked
		// node of each version replaces the duplicates in allNodes.
		ExpressionTreeNode path = new ExpressionTreeNode(
				Operator.getAlternativeOpInstance());
		ExpressionTreeNode[] copyNodes = new ExpressionTreeNode[replicatedNodes
				.size()];
		ExpressionTreeNode aux = copySpecialBranch(n1, replicatedNodes,
				copyNodes);
		ExpressionTreeNode aux2 = null;
		for (ExpressionTreeNode node : replicatedNodes)
			allNodes.remove(node);
		if (n1.getParent() == null)
			navigationTree.setRoot(path);
		else if (n1.isLeftChild())
			n1.getParent().setLeft(path);
		else
			n1.getParent().setRight(path);
		path.setParent(n1.getParent());
		path.setLeft(aux);
		aux.setParent(path);
		// repetitions doubles as the index into copyNodes of the occurrence this copy tracks.
		repetitions--;
		aux2 = copyNodes[repetitions];
		if (!allNodes.contains(aux2))
			allNodes.add(aux2);
		while (repetitions > 1) {
			ExpressionTreeNode aux3 = new ExpressionTreeNode(Operator.getAlternativeOpInstance());
			path.setRight(aux3);
			aux3.setParent(path);
			copyNodes = new ExpressionTreeNode[replicatedNodes
			    				.size()];
			aux = copySpecialBranch(n1, replicatedNodes,
		    			copyNodes);
			aux3.setLeft(aux);
			aux.setParent(aux3);
			path = aux3;
			repetitions--;
			aux2 = copyNodes[repetitions];
			if (!allNodes.contains(aux2))
				allNodes.add(aux2);
		}
		path.setRight(n1);
		n1.setParent(path);
		aux2 = replicatedNodes.get(0);
		aux2.setStatus(ExpressionTreeNode.STARTED);
		if (!allNodes.contains(aux2))
			allNodes.add(aux2);
	}

	/**
	 * Sets an action as executed using exact log source information.
	 * @param action The action to operate.
	 * @throws InvalidActualActionException
	 */
	private void setLogActionStatusExecuted(Action action)
			throws InvalidActualActionException {
		boolean foundIt = false;
		ArrayList<ExpressionTreeNode> auxNodes = new ArrayList<ExpressionTreeNode>();
		for (int i = 0; i < actualActions.size(); i++) {
			if (action.equals(actualActions.get(i))) {
				if (!foundIt)
					foundIt = true;
				if (!auxNodes.contains(possibleActualNodes.get(i)))
					auxNodes.add(possibleActualNodes.get(i));
			}
		}
		if (!foundIt)
			throw new InvalidActualActionException();
		treatReplicatedNodesUnderParalellism(action, auxNodes);
		for (int i = 0; i < auxNodes.size(); i++) {
			ExpressionTreeNode aux = auxNodes.get(i);
			aux.setStatus(ExpressionTreeNode.EXECUTED);
			updateNodeStatus(aux);
		}
		visitedAlternativeOps.clear();
		actualNodes.clear();
		actualNodes.addAll(auxNodes);
		actualActionExecuted = true;
	}

	/**
	 * Creates a copy of a branch from a node. Only the nodes of interest are
	 * copied.
	 * @param origin
	 * @param nodesToSearch
	 * @param copyNodes
	 * @return The copied node.
	 */
	private ExpressionTreeNode copySpecialBranch(ExpressionTreeNode origin,
			ArrayList nodesToSearch, ExpressionTreeNode[] copyNodes) {
		// Unlike copyBranch, clones of started nodes are not added to startedNodeActions.
		ExpressionTreeNode ret = new ExpressionTreeNode(origin.getElement());
		ret.setParent(null);
		specialCopy(origin, ret, nodesToSearch, copyNodes);
		return ret;
	}
	
	/**
	 * Creates a copy of a branch from a node. All nodes are copied.
	 * @param branch
	 * @return The copied node.
	 */
	private ExpressionTreeNode copyBranch(ExpressionTreeNode branch) {
		ExpressionTreeNode ret = new ExpressionTreeNode(branch.getElement());
		ret.setParent(null);
		copyNode(branch, ret);
		return ret;
	}

	/**
	 * Method used by copySpecialBranch which really copies the nodes.
	 * @param original
	 * @param clone
	 * @param nodesToSearch The nodes only which are to be copied.
	 * @param copyNodes
	 */
	private void specialCopy(ExpressionTreeNode original, ExpressionTreeNode clone, ArrayList nodesToSearch, ExpressionTreeNode[] copyNodes) {
		if (original == null)
			return;
		if(original.getLeft() != null) {
			ExpressionTreeNode nsq = new ExpressionTreeNode(original.getLeft().getElement());
			clone.setLeft(nsq);
			nsq.setParent(clone);
			specialCopy(original.getLeft(), nsq, nodesToSearch, copyNodes);
		}
		if(original.getRight() != null) {
			ExpressionTreeNode nsq = new ExpressionTreeNode(original.getRight().getElement());
			clone.setRight(nsq);
			nsq.setParent(clone);
			specialCopy(original.getRight(), nsq, nodesToSearch, copyNodes);
		}
		clone.setStatus(original.getStatus());
		// Rules and functions are rebuilt from id, description and execution call, so the clone
		// does not share the original's objects.
		if (original.getAssociatedFunction() == null)
			clone.setAssociatedFunction(null);
		else
			clone.setAssociatedFunction(new Function(original
					.getAssociatedFunction().getId(), original
					.getAssociatedFunction().getDescription(), original
					.getAssociatedFunction().getExecutionCall()));
		if (original.getRule() == null)
			clone.setRule(null);
		else
			clone.setRule(new Rule(original.getRule().getId(), original
					.getRule().getDescription(), original.getRule()
					.getExecutionCall()));
		clone.setRepeated(original.isRepeated());
		clone.setSequentialRepeated(original.isSequentialRepeated());
		clone.setNumberOfRepetitions(original.getNumberOfRepetitions());
		clone.setNotCondition(original.isNotCondition());
		clone.setSpecialRecursive(original.isSpecialRecursive());
		clone.setUnderParallellism(original.isUnderParallelism());
		clone.setRepetitionExpansion(original.isRepetitionExpansion());
		clone.setOldRepetitionExpansion(original.isOldRepetitionExpansion());
		// Matching is by identity, so copyNodes[i] ends up holding the clone of nodesToSearch[i];
		// an entry stays null if that node is not in the branch.
		for (int i = 0; i < nodesToSearch.size(); i++)
			if (((ExpressionTreeNode) nodesToSearch.get(i)) == original)
				copyNodes[i] = clone;
	}
	
	/**
	 * Method used by copyBranch which really copies the nodes.
	 * @param original
	 * @param clone
	 */
	private void copyNode(ExpressionTreeNode original, ExpressionTreeNode clone) {
		if (original == null)
			return;
		if (original.getLeft() != null) {
			ExpressionTreeNode nsq = new ExpressionTreeNode(original.getLeft()
					.getElement());
			clone.setLeft(nsq);
			nsq.setParent(clone);
			copyNode(original.getLeft(), nsq);
		}
		if (original.getRight() != null) {
			ExpressionTreeNode nsq = new ExpressionTreeNode(original.getRight()
					.getElement());
			clone.setRight(nsq);
			nsq.setParent(clone);
			copyNode(original.getRight(), nsq);
		}
		clone.setStatus(original.getStatus());
		// A clone of a started node is appended to the started-action list holding the original,
		// so completing that log entry also completes the clone. Only the first list found is
		// extended.
		if(original.getStatus() == ExpressionTreeNode.STARTED) {
			Iterator itNodes = startedNodeActions.keySet().iterator();
			boolean found = false;
			while(itNodes.hasNext() && !found) {
				Long idLog = (Long) itNodes.next();
				ArrayList<ExpressionTreeNode> auxNodes =
						(ArrayList<ExpressionTreeNode>) startedNodeActions
						.get(idLog);
				if(auxNodes.contains(original)) {
					auxNodes.add(clone);
					found = true;
				}
			}
		}
		if (original.getAssociatedFunction() == null)
			clone.setAssociatedFunction(null);
		else
			clone.setAssociatedFunction(new Function(original
					.getAssociatedFunction().getId(), original
					.getAssociatedFunction().getDescription(), original
					.getAssociatedFunction().getExecutionCall()));
		if (original.getRule() == null)
			clone.setRule(null);
		else
			clone.setRule(new Rule(original.getRule().getId(), original
					.getRule().getDescription(), original.getRule()
					.getExecutionCall()));
		clone.setRepeated(original.isRepeated());
		clone.setSequentialRepeated(original.isSequentialRepeated());
		clone.setNumberOfRepetitions(original.getNumberOfRepetitions());
		clone.setNotCondition(original.isNotCondition());
		clone.setSpecialRecursive(original.isSpecialRecursive());
		clone.setUnderParallellism(original.isUnderParallelism());
		clone.setRepetitionExpansion(original.isRepetitionExpansion());
		clone.setOldRepetitionExpansion(original.isOldRepetitionExpansion());
	}

	/**
	 * Sets a rule as executed.
	 * Updates the persistent database data as well.
	 * @param logId The log entry identification of the started rule.
	 * @param returnValue The rule return value.
	 * @throws SQLException
	 * @throws InvalidActualRuleException
	 * @throws CanceledProcessInstanceException
	 */
	protected void setExecutedRule(Long logId, boolean returnValue)
			throws SQLException, InvalidActualRuleException,
			CanceledProcessInstanceException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		// Finding out the real rule object that represents the actual rule
		Rule rule = (Rule) startedRules.get(logId);
		if (rule == null)
			throw new InvalidActualRuleException("The rule was not started.");
		// Executing all nodes which are being represented by the actual rule
		ArrayList<ExpressionTreeNode> nodes = startedNodeRules.remove(logId);
		for (int i = 0; i < nodes.size(); i++) {
			Rule r = ((ExpressionTreeNode) nodes.get(i)).getRule();
			r.setStatus(ExpressionTreeNode.EXECUTED);
			r.setReturnValue(returnValue);
		}
		// Updating rule object values
		rule.setStatus(ExpressionTreeNode.EXECUTED);
		rule.setReturnValue(returnValue);
		// Updating the data in persistent database
		npDataAccessor.updateStatusProcessInstanceLogEntry(
				logId.longValue(),
				Rule.EXECUTED,
				rule.isReturnValue(),
				new Date());
		startedRules.remove(logId);
		// The nodes become current and the step is recomputed at once, so the caller sees the next
		// step.
		actualNodes.addAll(nodes);
		actualActionExecuted = true;
		getNextActions();
	}

	/**
	 * Sets a function as executed.
	 * Updates the persistent database data as well.
	 * @param logId The log entry identification of the started function.
	 * @param returnValue The function return value.
	 * @throws SQLException
	 * @throws InvalidActualFunctionException
	 * @throws CanceledProcessInstanceException
	 */
	protected void setExecutedFunction(Long logId, int returnValue)
		throws SQLException, InvalidActualFunctionException,
		CanceledProcessInstanceException {
		if (isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		// Finding out the real function object that represents the actual function
		Function function = (Function) startedFunctions.get(logId);
		if (function == null)
			throw new InvalidActualFunctionException("The function was not started.");
		// Executing all nodes which are being represented by the actual function
		ArrayList<ExpressionTreeNode> nodes = startedNodeFunctions.remove(logId);
		for (int i = 0; i < nodes.size(); i++) {
			Function f = ((ExpressionTreeNode) nodes.get(i))
					.getAssociatedFunction();
			f.setStatus(Function.EXECUTED);
			f.setReturnValue(returnValue);
		}
		// Updating function object values
		function.setStatus(Function.EXECUTED);
		function.setReturnValue(returnValue);
		// Updating the data in persistent database
		npDataAccessor.updateStatusProcessInstanceLogEntry(
				logId.longValue(),
				Function.EXECUTED,
				function.getReturnValue(),
				new Date()
		);
		startedFunctions.remove(logId);
		actualNodes.addAll(nodes);
		actualActionExecuted = true;
		getNextActions();
	}

	/**
	 * Sets a rule as started.
	 * Updates the persistent database data as well.
	 * @param rule The started rule.
	 * @throws SQLException
	 * @throws InvalidActualRuleException
	 * @throws CanceledProcessInstanceException
	 */
	protected Long setStartedRule(Rule rule) throws SQLException,
			InvalidActualRuleException, CanceledProcessInstanceException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		int idx = 0;
		boolean foundIt = false;
		ArrayList<Rule> rulesRet = new ArrayList<Rule>();
		ArrayList<ExpressionTreeNode> nodesRet = new ArrayList<ExpressionTreeNode>();
		// Every pending occurrence equal to the rule is started under one log entry. The index
		// stays put after a removal because later elements shift down; requiredRules and
		// requiredRulesNodes are index-aligned and removed from together.
		while(idx < requiredRules.size()) {
			Rule r = (Rule) requiredRules.get(idx);
			if(r.equals(rule)) {
				foundIt = true;
				r.setStatus(Rule.STARTED);
				rulesRet.add(r);
				requiredRules.remove(idx);
				nodesRet.add(requiredRulesNodes.remove(idx));
			} else
				idx++;
		}
		if(!foundIt)
			throw new InvalidActualRuleException();
		// Registering, in log, the start of the execution of this rule
		Long logEntryId = new Long(npDataAccessor.newProcessInstanceLogEntry(
				processInstance.getInstanceId(),
				rule.getId(),
				new Date()));
		// The log entry id is the handle the caller passes to setExecutedRule.
		rule.setStatus(Rule.STARTED);
		startedRules.put(logEntryId, rule);
		startedNodeRules.put(logEntryId, nodesRet);
		actualNodes.addAll(nodesRet);
		actualActionExecuted = true;
		getNextActions();
		return logEntryId;
	}

	/**
	 * Sets a function as started.
	 * Updates the persistent database data as well.
	 * @param function The started function.
	 * @throws SQLException
	 * @throws InvalidActualFunctionException
	 * @throws CanceledProcessInstanceException
	 */
	protected Long setStartedFunction(Function function) throws SQLException,
			InvalidActualFunctionException, CanceledProcessInstanceException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		int idx = 0;
		boolean foundIt = false;
		ArrayList<Function> rulesRet = new ArrayList<Function>();
		ArrayList<ExpressionTreeNode> nodesRet = new ArrayList<ExpressionTreeNode>();
		// Same collection as in setStartedRule, over requiredFunctions and requiredFunctionsNodes.
		while (idx < requiredFunctions.size()) {
			Function r = (Function) requiredFunctions.get(idx);
			if (r.equals(function)) {
				foundIt = true;
				r.setStatus(Function.STARTED);
				rulesRet.add(r);
				requiredFunctions.remove(idx);
				nodesRet.add(requiredFunctionsNodes.remove(idx));
			} else
				idx++;
		}
		if (!foundIt)
			throw new InvalidActualFunctionException();
		// Registering, in log, the start of the execution of this function
		Long logEntryId = new Long(npDataAccessor.newProcessInstanceLogEntry(
				processInstance.getInstanceId(), function.getId(), new Date()));
		function.setStatus(Function.STARTED);
		startedFunctions.put(logEntryId, function);
		startedNodeFunctions.put(logEntryId, nodesRet);
		actualNodes.addAll(nodesRet);
		actualActionExecuted = true;
		getNextActions();
		return logEntryId;
	}

	/**
	 * Sets a rule as started using exact log source information.
	 * @param rule The started rule.
	 * @param logId The represented log entry identification.
	 * @throws SQLException
	 * @throws InvalidActualRuleException
	 */
	private void setStartedLogRule(Rule rule, long logId)
			throws SQLException, InvalidActualRuleException {
		// Replay counterpart of setStartedRule: uses the existing log id, writes nothing to the
		// database and leaves recomputation to executionRecovery.
		int idx = 0;
		boolean foundIt = false;
		ArrayList<Rule> rulesRet = new ArrayList<Rule>();
		ArrayList<ExpressionTreeNode> nodesRet = new ArrayList<ExpressionTreeNode>();
		while (idx < requiredRules.size()) {
			Rule r = (Rule) requiredRules.get(idx);
			if (r.equals(rule)) {
				foundIt = true;
				r.setStatus(Rule.STARTED);
				rulesRet.add(r);
				requiredRules.remove(idx);
				nodesRet.add(requiredRulesNodes.remove(idx));
			} else
				idx++;
		}
		if (!foundIt)
			throw new InvalidActualRuleException();
		startedRules.put(new Long(logId), rule);
		startedNodeRules.put(new Long(logId), nodesRet);
		actualNodes.addAll(nodesRet);
		actualActionExecuted = true;
	}

	/**
	 * Sets a function as started using exact log source information.
	 * @param function The started function.
	 * @param logId The represented log entry identification.
	 * @throws SQLException 
	 * @throws InvalidActualFunctionException 
	 */
	private void setStartedLogFunction(Function function, long logId)
			throws SQLException, InvalidActualFunctionException {
		int idx = 0;
		boolean foundIt = false;
		ArrayList<Function> rulesRet = new ArrayList<Function>();
		ArrayList<ExpressionTreeNode> nodesRet = new ArrayList<ExpressionTreeNode>();
		while (idx < requiredFunctions.size()) {
			Function r = (Function) requiredFunctions.get(idx);
			if (r.equals(function)) {
				foundIt = true;
				r.setStatus(Function.STARTED);
				rulesRet.add(r);
				requiredFunctions.remove(idx);
				nodesRet.add(requiredFunctionsNodes.remove(idx));
			} else
				idx++;
		}
		if (!foundIt)
			throw new InvalidActualFunctionException();
		startedFunctions.put(new Long(logId), function);
		startedNodeFunctions.put(new Long(logId), nodesRet);
		actualNodes.addAll(nodesRet);
		actualActionExecuted = true;
	}

	/**
	 * Sets an action as executed.
	 * Updates the persistent database data as well.
	 * @param logId The log entry identification of the started action.
	 * @throws SQLException
	 * @throws InvalidActualActionException
	 * @throws CanceledProcessInstanceException
	 */
	protected void setExecutedAction(Long logId) throws SQLException,
			InvalidActualActionException, CanceledProcessInstanceException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		ArrayList<ExpressionTreeNode> nodes = startedNodeActions.get(logId);
		// Only a log id recorded by setStartedAction or replay has nodes; an unknown or empty
		// entry throws.
		if (nodes != null && nodes.size() != 0) {
			for (int i = 0; i < nodes.size(); i++) {
				nodes.get(i).setStatus(ExpressionTreeNode.EXECUTED);
				updateNodeStatus(nodes.get(i));
			}
			npDataAccessor.updateStatusProcessInstanceLogEntry(logId.longValue(), ExpressionTreeNode.EXECUTED,
					new Date());
			visitedAlternativeOps.clear();
			actualNodes.clear();
			actualNodes.addAll(startedNodeActions.remove(logId));
			actualActionExecuted = true;
			// The walk climbs from the just executed nodes through parent links, so it must run
			// before removeExecutedNodes detaches the children of executed subtrees.
			getNextActions();
			removeExecutedNodes(navigationTree.getRoot());
			return;
		}
		throw new InvalidActualActionException("The action was not started. " + logId);
	}

	/**
	 * Sets an action as started.
	 * Updates the persistent database data as well.
	 * @param action The action to set as started.
	 * @throws SQLException
	 * @throws InvalidActualActionException
	 * @throws CanceledProcessInstanceException
	 */
	protected Long setStartedAction(Action action) throws SQLException,
			InvalidActualActionException, CanceledProcessInstanceException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		// Registering, in log, the action start and returning it to user
		Long logEntryId = new Long(
				npDataAccessor.newProcessInstanceLogEntry(
						processInstance.getInstanceId(),
						action.getId(),
						new Date()
				)
		);
		logActions.put(logEntryId, action);
		setActionStatusStarted(action, logEntryId);
		getNextActions();
		return logEntryId;
	}
	
	/**
	 * Finds the real structure element that caused the replication of a node
	 * element in parallelism replication structure.
	 * @param influencedNode The node which was replicated because of 
	 * parallelism.
	 * @return The node which caused the parallelism replication of the
	 * influenced node.
	 */
	private ExpressionTreeNode findParallelismSourceNode(
			ExpressionTreeNode influencedNode) {
		// Climbs while the node is flagged as under parallelism and returns the first ancestor
		// that is not. Crossing a real parallel created by a repetition expansion returns null, so
		// those copies are never grouped and split.
		while(influencedNode.isUnderParallelism()) {
			influencedNode = influencedNode.getParent();
			if(influencedNode != null &&
					influencedNode.isRepetitionExpansion() &&
					((Operator) influencedNode.getElement()).getType() ==
					Operator.REAL_PARALLEL_COMPOSITION_OPERATOR)
				return null; // This node is not to be processed
		}
		return influencedNode;
	}
	
	/**
	 * Updates the node status and possibly the status of its ascendants nodes
	 * based on the node reference.
	 * @param node Node reference used as trigger for the update operation
	 */
	private void updateNodeStatus(ExpressionTreeNode node) {
		if (node == null)
			return;
		int type = -1, l, r;
		// Fold for nested unbounded repetitions: when the parent is an expansion alternative and
		// the great-grandparent is or was an expansion, the grandparent takes the
		// great-grandparent's slot and is marked as a former expansion, so the outer alternative
		// drops out.
		if(!node.isRepetitionExpansion() &&
				node.getParent() != null &&
				node.getParent().isRepetitionExpansion() &&
				((Operator) node.getParent().getElement()).getType() ==
				Operator.ALTERNATIVE_COMPOSITION_OPERATOR &&
				node.getParent().getParent() != null &&
				node.getParent().getParent().getParent() != null) {
			ExpressionTreeNode aux = node.getParent().getParent().getParent();
			if(aux.isRepetitionExpansion() || aux.isOldRepetitionExpansion()) {
				ExpressionTreeNode aux2 = aux.getParent();
				node.getParent().getParent().setParent(aux2);
				if(aux2 == null)
					navigationTree.setRoot(node.getParent().getParent());
				else {
					if(aux.isLeftChild())
						aux2.setLeft(node.getParent().getParent());
					else
						aux2.setRight(node.getParent().getParent());
				}
				aux.getRight().setRepetitionExpansion(false);
				aux.getRight().setOldRepetitionExpansion(true);
				node.getParent().getParent().setRepetitionExpansion(false);
				node.getParent().getParent().setOldRepetitionExpansion(true);
			}
		}
		if (node.getElement().getClass() == Operator.class) {
			Operator op = (Operator) node.getElement();
			// A repeated node whose count is -1 can only become started here, never executed.
			if(node.isRepeated() && node.getNumberOfRepetitions() == -1) {
				if(node.getLeft().getStatus() != ExpressionTreeNode.NOT_VISITED ||
						node.getRight().getStatus() != ExpressionTreeNode.NOT_VISITED)
					node.setStatus(ExpressionTreeNode.STARTED);
			} else {
				type = op.getType();
			    l = node.getLeftStatus();
				r = node.getRightStatus();
				// Sequential and real parallel: executed when both sides are executed, started as
				// soon as either side is visited.
				if (type == Operator.SEQUENTIAL_COMPOSITION_OPERATOR) {
					if (l == ExpressionTreeNode.EXECUTED && r == ExpressionTreeNode.EXECUTED) {
						node.setStatus(ExpressionTreeNode.EXECUTED);
					} else if (l != ExpressionTreeNode.NOT_VISITED || r != ExpressionTreeNode.NOT_VISITED) {
						node.setStatus(ExpressionTreeNode.STARTED);
					}
				} else if (type == Operator.ALTERNATIVE_COMPOSITION_OPERATOR) {
					// An alternative is executed once either branch is, and is recorded for the
					// current batch. A later update in the same batch that meets a started branch
					// must not demote it; callers clear the record before each batch.
					if (node.getStatus() != ExpressionTreeNode.EXECUTED &&
							(l == ExpressionTreeNode.EXECUTED ||
							r == ExpressionTreeNode.EXECUTED)) {
						node.setStatus(ExpressionTreeNode.EXECUTED);
						if(!visitedAlternativeOps.contains(node))
							visitedAlternativeOps.add(node);
					} else if (node.getStatus() == ExpressionTreeNode.EXECUTED &&
							(r == ExpressionTreeNode.STARTED ||
							l == ExpressionTreeNode.STARTED)) {
						if(!visitedAlternativeOps.contains(node))
							node.setStatus(ExpressionTreeNode.STARTED);
					} else if (l == ExpressionTreeNode.STARTED ||
							r == ExpressionTreeNode.STARTED) {
						node.setStatus(ExpressionTreeNode.STARTED);
					}
				} else if (type == Operator.REAL_PARALLEL_COMPOSITION_OPERATOR) {
					if (l == ExpressionTreeNode.EXECUTED && r == ExpressionTreeNode.EXECUTED) {
						node.setStatus(ExpressionTreeNode.EXECUTED);
					} else if (l != ExpressionTreeNode.NOT_VISITED || r != ExpressionTreeNode.NOT_VISITED) {
						node.setStatus(ExpressionTreeNode.STARTED);
					}
				}
			}
		}
		// Always climbs to the root, so one call refreshes every ancestor.
		updateNodeStatus(node.getParent());
	}

	/**
	 * Verifies if the process execution is finished.
	 * @return true if the execution is finished and false otherwise.
	 * @throws CanceledProcessInstanceException
	 */
	public boolean isExecutionFinished() throws CanceledProcessInstanceException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		return this.navigationTree.getRoot().getStatus() == ExpressionTreeNode.EXECUTED;
	}
	
	/**
	 * Resets the process instance actual execution state.
	 * It reprocesses the instance execution up to the end.
	 * @throws InvalidExecutionInstanceLogException
	 * @throws SQLException
	 * @throws InvalidProcessDefinition
	 * @throws CanceledProcessInstanceException
	 */
	private void reset() throws InvalidExecutionInstanceLogException,
			SQLException, InvalidProcessDefinition,
			CanceledProcessInstanceException {
		actualActionExecuted = true;
		try {
			// A cancelled instance is detected while loading its log; the flag is set so every
			// later public call refuses, and the exception is passed on.
			logExpression = (LogExpression) npDataAccessor
					.getProcessInstanceLog(processInstance.getInstanceId());
			processInstanceCanceled = false;
		} catch (CanceledProcessInstanceException e) {
			processInstanceCanceled = true;
			throw new CanceledProcessInstanceException();
		}
		// All navigation state is rebuilt from the log, so every collection is emptied and the
		// next walk starts at the root.
		navigationTree.clearVisitedNodeStatus();
        executionStep = null;
		actualNodes.clear();
		actualActions.clear();
		firstNavigation = true;
		logActions.clear();
		possibleActualNodes.clear();
		requiredFunctions.clear();
		requiredRules.clear();
		requiredRulesNodes.clear();
		requiredFunctionsNodes.clear();
		visitedAlternativeOps.clear();
		startedFunctions.clear();
		startedNodeActions.clear();
		startedNodeFunctions.clear();
		startedNodeRules.clear();
		startedRules.clear();
		specialRecursiveProcess = false;
		// Only executing log if its not void
		if (logExpression.getSize() != 0)
			executionRecovery();
		else
			getNextActions(); // It is better to update the step information
	}

	/**
	 * Removes all executed nodes from the actual navigation tree.
	 * @param actNode The current node being processed.
	 */
	private void removeExecutedNodes(ExpressionTreeNode actNode) {
		if(actNode == null)
			return; // The returns from here when the leaf of the tree is reached
		// Executed or cancelled subtrees are cut below their top node, which stays in place with
		// its status. Alternatives are never cut; the walk goes into them instead. Neither is a
		// former repetition expansion, whose pending copy the next fold moves up.
		if((actNode.getStatus() == ExpressionTreeNode.EXECUTED ||
				actNode.getStatus() == ExpressionTreeNode.CANCELED) &&
				!actNode.isOldRepetitionExpansion() &&
				!(actNode.getElement().getClass().equals(Operator.class) &&
				((Operator) actNode.getElement()).getType() == Operator.ALTERNATIVE_COMPOSITION_OPERATOR)) {
			if(actNode.getLeft() != null) {
				actNode.getLeft().setParent(null);
				actNode.setLeft(null);
			}
			if(actNode.getRight() != null) {
				actNode.getRight().setParent(null);
				actNode.setRight(null);
			}
			return;
		}
		removeExecutedNodes(actNode.getLeft());
		removeExecutedNodes(actNode.getRight());
	}

	/**
	 * Recover the execution info based on the log expression.
	 * @throws InvalidExecutionInstanceLogException
	 * @throws SQLException
	 * @throws InvalidProcessDefinition
	 * @throws CanceledProcessInstanceException
	 */
	private void executionRecovery()
			throws InvalidExecutionInstanceLogException, SQLException,
			InvalidProcessDefinition, CanceledProcessInstanceException {
		// Replays the log in order: each entry must match something the current step offers, and
		// the step is recomputed after every entry. A mismatch throws
		// InvalidExecutionInstanceLogException, which isCompatibleWithProcess relies on.
		Object obj = logExpression.getNextComponent();
		char status = logExpression.getCurrentStatus();
		long logId = logExpression.getCurrentLogId();
		Action act = null;
		getNextActions();
		// The loop ends when the log is consumed or nothing is offered; an entry left over means
		// the log runs past the tree.
		while (obj != null && (actualActions.size() > 0 ||
				requiredRules.size() > 0 || requiredFunctions.size() > 0)) {
			if (obj.getClass() == Rule.class) {
				Rule rule = (Rule) obj;
				if(rule.getStatus() == Rule.STARTED) {
					try {
						setStartedLogRule(rule, logId);
					} catch (InvalidActualRuleException e) {
						// This exception should never be thrown
						throw new InvalidExecutionInstanceLogException();
					}
				} else if(rule.getStatus() == Rule.EXECUTED) {
					try {
						setExecutedLogRule(rule);
					} catch (InvalidActualRuleException e) {
						// This exception should never be thrown
						throw new InvalidExecutionInstanceLogException();
					}
				}
				obj = logExpression.getNextComponent();
			} else if (obj.getClass() == Function.class) {
				Function function = (Function) obj;
				if (function.getStatus() == Function.STARTED) {
					try {
						setStartedLogFunction(function, logId);
					} catch (InvalidActualFunctionException e) {
						// This exception should never be thrown
						throw new InvalidExecutionInstanceLogException();
					}
				} else if (function.getStatus() == Function.EXECUTED) {
					try {
						setExecutedLogFunction(function);
					} catch (InvalidActualFunctionException e) {
						// This exception should never be thrown
						throw new InvalidExecutionInstanceLogException();
					}
				}
				obj = logExpression.getNextComponent();
			} else if (obj.getClass() == Action.class) {
				if (actualActions.size() == 0)
					throw new InvalidExecutionInstanceLogException();
				act = (Action) obj;
				Long mylogId = new Long(logId);
				// For actions the status comes from the log; for rules and functions from the
				// logged object. Rule or function entries with any other status are skipped but
				// still consumed.
				if (status == ExpressionTreeNode.STARTED) {
					logActions.put(mylogId, act);
					try {
						setActionStatusStarted(act, mylogId);
					} catch (InvalidActualActionException e) {
						// This exception should never be thrown
						throw new InvalidExecutionInstanceLogException();
					}
				} else {
					try {
						setLogActionStatusExecuted(act);
					} catch (InvalidActualActionException e) {
						// This exception should never be thrown
						throw new InvalidExecutionInstanceLogException();
					}
				}
				obj = logExpression.getNextComponent();
				// Reseting the value of the variable
				actualActionExecuted = true;
			}
			getNextActions();
			// Status and log id describe the component last returned, so both are read again after
			// each advance.
			status = logExpression.getCurrentStatus();
			logId = logExpression.getCurrentLogId();
		}
		if (obj != null)
			// This exception should never be thrown
			throw new InvalidExecutionInstanceLogException();
		removeExecutedNodes(navigationTree.getRoot());
		// In case the expression is already finished, this should be conform
		if (!isExecutionFinished() && actualNodes.size() == 0)
			firstNavigation = true;
	}

	/**
	 * Gets all recursion nodes of the actual tree.
	 * @param node
	 * @return
	 */
	private ExpressionTreeNode[] getRecursiveNodes(ExpressionTreeNode node) {
		ArrayList<ExpressionTreeNode> retArray =
				new ArrayList<ExpressionTreeNode>();
		// Preorder, left before right; index 0 is where expandRecursionLevel pastes the live tree.
		verifyRecursiveNodes(node, retArray);
		return (ExpressionTreeNode[]) retArray
				.toArray(new ExpressionTreeNode[0]);
	}

	/**
	 * Verifies the recursive nodes.
	 * @param node
	 * @param nodeArray
	 */
	private void verifyRecursiveNodes(ExpressionTreeNode node,
			ArrayList<ExpressionTreeNode> nodeArray) {
		if (node == null)
			return;
		if (node.isSpecialRecursive())
			nodeArray.add(node);
		verifyRecursiveNodes(node.getLeft(), nodeArray);
		verifyRecursiveNodes(node.getRight(), nodeArray);
	}
	
	/**
	 * Verifies the process definition after pre-process.
	 * In case the process definition is a infinite recursion, an exception is
	 * thrown to denote the correct process is invalid.
	 * @throws SQLException
	 * @throws InvalidProcessDefinition
	 */
	private void verifyProcessDefinition() throws SQLException, InvalidProcessDefinition {
		if(!navigationTree.isValidExpression())
			throw new InvalidProcessDefinition(
					"Requested process definition is invalid. Reason: it is a infinite recursion."
			);
		long id;
		// While the whole tree is a single process call, that process's tree is inlined as root. A
		// call to the instance's own process would never end, so it is rejected.
		while (navigationTree.getRoot().getLeft() == null &&
				navigationTree.getRoot().getRight() == null &&
				navigationTree.getRoot().getElement().getClass() == Process.class) {
			// Found a recursion trying to process the compose actions
			if (((Process) navigationTree.getRoot().getElement()).getId() ==
					processInstance.getProcessId())
				throw new InvalidProcessDefinition("Requested process definition is invalid. " +
						"Reason: it is a infinite recursion.");
			id = ((Process) navigationTree.getRoot().getElement())
					.getId();
			PrefixExpression px = getExpressionFromCache(id);
			if(px == null) {
				px = npDataAccessor
						.getProcessNavigationPlan(id).getPrefixExpression();
				addExpressionToCache(px);
			}
			ExpressionTreeNode n1 = px.getExpressionTree().getRoot();
			n1.setParent(navigationTree.getRoot().getParent());
			navigationTree.setRoot(n1);
		}
	}
	
	/**
	 * Gets all Rule objects that are required to be executed for this state.
	 * Duplicated rules are removed before returning.
	 * @return The array of required rules.
	 */
	private Rule[] getRequiredRules() {
		if (requiredRules.size() > 0) {
			Rule[] ret = null;
			ArrayList<Rule> l = new ArrayList<Rule>();
			for (int i = 0; i < requiredRules.size(); i++) {
				// Drops equal duplicates and started rules; returns null only when the list is
				// empty and may return an empty array.
				if (!l.contains(requiredRules.get(i)) &&
						requiredRules.get(i).getStatus() !=
						Rule.STARTED)
					l.add(requiredRules.get(i));
			}
			ret = (Rule[]) l.toArray(new Rule[0]);
			return ret;
		}
		return null;
	}
	
	/**
	 * Gets all Function objects that are required to be executed for this state.
	 * Duplicated functions are removed before returning.
	 * @return The array of required functions.
	 */
	private Function[] getRequiredFunctions() {
		if (requiredFunctions.size() > 0) {
			Function[] ret = null;
			ArrayList<Function> l = new ArrayList<Function>();
			for (int i = 0; i < requiredFunctions.size(); i++) {
				if (!l.contains(requiredFunctions.get(i)) &&
						requiredFunctions.get(i).getStatus() !=
						Function.STARTED)
					l.add(requiredFunctions.get(i));
			}
			ret = (Function[]) l.toArray(new Function[0]);
			return ret;
		}
		return null;
	}

	/**
	 * Verifies if the log event list of the instance being monitored is
	 * compatible with another process.
	 * It checks the compatibility with a process defined by its id.
	 * @param processID The process to compare with.
	 * @return True in case the process is compatible.
	 * @throws NPDLInvalidExpressionException
	 * @throws SQLException
	 * @throws CanceledProcessInstanceException
	 * @throws InvalidProcessDefinition
	 */
	public boolean isCompatibleWithProcess(long processID)
			throws NPDLInvalidExpressionException, SQLException,
			CanceledProcessInstanceException, InvalidProcessDefinition {
		ProcessInstance pi = new ProcessInstance(processInstance
				.getInstanceId(), processID, processInstance.getUserName(),
				processInstance.getDate());
		try {
			// A trial monitor for the same instance id replays this instance's log against the
			// other process. Only a replay mismatch means incompatible; other exceptions
			// propagate. Building it also persists the trial step for that instance id through
			// updateProcessInstanceActualSteps.
			new NPExecutionMonitor(npDataAccessor, pi);
		} catch (InvalidExecutionInstanceLogException e) {
			return false;
		}
		return true;
	}

	/**
	 * Changes the process of the current running instance.
	 * @param processID The new process to run.
	 * @throws InvalidProcessChange
	 * @throws NPDLInvalidExpressionException
	 * @throws InvalidExecutionInstanceLogException
	 * @throws SQLException
	 * @throws InvalidProcessDefinition
	 * @throws CanceledProcessInstanceException
	 */
	public void changeProcessOfInstance(long processID)
			throws InvalidProcessChange, NPDLInvalidExpressionException,
			InvalidExecutionInstanceLogException, SQLException,
			InvalidProcessDefinition, CanceledProcessInstanceException {
		if (!isCompatibleWithProcess(processID))
			throw new InvalidProcessChange();
		ProcessInstance pi = new ProcessInstance(processInstance
				.getInstanceId(), processID, processInstance.getUserName(),
				processInstance.getDate());
		// The stored process changes before the in-memory state; then the constructor's checks run
		// and reset replays the log on the new tree.
		npDataAccessor.updateProcessInstance(processInstance
				.getInstanceId(), processID);
		processInstance = pi;
		prefixExpression = npDataAccessor
				.getProcessNavigationPlan(processID).getPrefixExpression();
		navigationTree = prefixExpression.getExpressionTree();
		if(navigationTree == null || navigationTree.getRoot() == null)
			throw new InvalidProcessDefinition();
		verifyProcessDefinition();
		specialRecursiveProcess = false;
		reset();
	}

	/**
	 * Verifies if the process instance being executed has been cancelled.
	 * @return
	 */
	public boolean isInstanceCanceled() {
		return processInstanceCanceled;
	}
	
	/**
	 * Cancels the process instance by adding a special identification in the
	 * instances log.
	 * @throws CanceledProcessInstanceException
	 * @throws SQLException 
	 */
	public void cancelProcessInstance()
			throws CanceledProcessInstanceException, SQLException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException(
					"ERROR: The process instance has already been canceled."
			);
		Date logDate = new Date();
		try {
			// Pending work is committed first so the rollback on failure discards only the
			// cancellation entry. The entry is created and marked executed with the same date, and
			// the flag is set only after both writes succeeded.
			npDataAccessor.getConnection().commit();
		} catch (SQLException e) {
			// Commit failures are ignored
		}
		try {
			long logId = npDataAccessor.newProcessInstanceLogEntry(
					processInstance.getInstanceId(),
					npDataAccessor.getConnection().getCancellationIdentifier(),
					logDate
			);
			npDataAccessor.updateStatusProcessInstanceLogEntry(
					logId,
					ExpressionTreeNode.EXECUTED,
					logDate
			);
		} catch (SQLException e) {
			try {
				npDataAccessor.getConnection().rollback();
			} catch (SQLException ee) {
				// Rollback failures are ignored
			}
			throw e;
		}
		try {
			npDataAccessor.getConnection().commit();
		} catch (SQLException e) {
			// Commit failures are ignored
		}
		processInstanceCanceled = true;
	}
	
	/**
	 * Cancels a step of the process instance with logId given as argument by
	 * deleting it from the instances log.
	 * @param logId
	 * @throws CanceledProcessInstanceException
	 * @throws SQLException 
	 * @throws InvalidLogEntryToRemove 
	 */
	public void cancelStep(long logId)
			throws CanceledProcessInstanceException, SQLException, InvalidLogEntryToRemove {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException(
					"ERROR: The process instance has already been canceled."
			);
		// The in-memory tree is not rolled back: the definition is loaded again and reset replays
		// the remaining log.
		npDataAccessor.removeProcessInstanceLogEntry(logId);
		prefixExpression = npDataAccessor
				.getProcessNavigationPlan(processInstance.getProcessId())
				.getPrefixExpression();
		navigationTree = prefixExpression.getExpressionTree();
		specialRecursiveProcess = false;
		try {
			reset();
		} catch (InvalidExecutionInstanceLogException e) {
			// This exception should never happen
			e.printStackTrace();
		} catch (SQLException e) {
			// This exception should never happen
			e.printStackTrace();
		} catch (InvalidProcessDefinition e) {
			// This exception should never happen
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the last step of the process instance by deleting it from the
	 * instances log.
	 * @return The identification of the removed log entry.
	 * @throws CanceledProcessInstanceException
	 * @throws SQLException 
	 */
	public long cancelLastStep()
			throws CanceledProcessInstanceException, SQLException{
		long ret = -1;
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException(
					"ERROR: The process instance has already been canceled."
			);
		ret = npDataAccessor.removeLastProcessInstanceLogEntry(
				processInstance.getInstanceId()
		);
		prefixExpression = npDataAccessor
				.getProcessNavigationPlan(processInstance.getProcessId())
				.getPrefixExpression();
		navigationTree = prefixExpression.getExpressionTree();
		specialRecursiveProcess = false;
		try {
			reset();
		} catch (InvalidExecutionInstanceLogException e) {
			// This exception should never happen
			e.printStackTrace();
		} catch (SQLException e) {
			// This exception should never happen
			e.printStackTrace();
		} catch (InvalidProcessDefinition e) {
			// This exception should never happen
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Finalizes all started actions by setting them as executed.
	 * @throws CanceledProcessInstanceException
	 * @throws SQLException 
	 */
	public void finalizeStartedActions() throws CanceledProcessInstanceException, SQLException {
		if(isInstanceCanceled())
			throw new CanceledProcessInstanceException();
		Iterator itNodes = startedNodeActions.keySet().iterator();
		// Flags change only when something was started; otherwise getNextActions returns the
		// cached step.
		if(itNodes.hasNext()) {
			actualNodes.clear();
			actualActionExecuted = true;
		}
		while(itNodes.hasNext()) {
			Long idLog = (Long) itNodes.next();
			ArrayList<ExpressionTreeNode> auxNodes =
					(ArrayList<ExpressionTreeNode>) startedNodeActions
					.get(idLog);
			// Each started entry is executed in memory and in the log; all its nodes become
			// current for the recomputation.
			for(int i = 0; i < auxNodes.size(); i++) {
				ExpressionTreeNode aux = auxNodes.get(i);
				aux.setStatus(ExpressionTreeNode.EXECUTED);
				updateNodeStatus(aux);
			}
			npDataAccessor.updateStatusProcessInstanceLogEntry(idLog.longValue(), ExpressionTreeNode.EXECUTED,
					new Date());
			actualNodes.addAll(startedNodeActions.get(idLog));
		}
		startedNodeActions.clear();
		visitedAlternativeOps.clear();
		removeExecutedNodes(navigationTree.getRoot());
		getNextActions();
	}

}
