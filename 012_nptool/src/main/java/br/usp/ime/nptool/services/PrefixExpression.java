package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.Operator;

import java.sql.SQLException;
import java.util.Stack;

/**
 * This class represents a Process Prefix Expression.
 * The Prefix Expression is a subtype of Expression.
 * 
 * References:
 * <br> List of Operators for the Prefix Expression.
 * @see br.usp.ime.nptool.entities.Operator
 * <br> Base expression type.
 * @see br.usp.ime.nptool.services.Expression
 * <br> Sintatic tree generated after reading a Prefix Expression.
 * @see br.usp.ime.nptool.services.ExpressionTree
 * <br> Execution Navigation step for the monitored processes.
 * @see br.usp.ime.nptool.services.NPExecutionStep
 *
 */
public class PrefixExpression extends Expression {

	/**
	 * This is a reference of the id of associated Process to current expression.
	 */
	private long processId;

	/**
	 * This is the only constructor for a Prefix Expression.
	 * @param Long process identifier associated with Regular Expression.
	 */
	public PrefixExpression(long processId) {
		this.processId = processId;
	}

	/**
	 * This method returns the id of associated Process to current expression.
	 * @return Long process identifier associated with Regular Expression.
	 */
	protected long getProcessId() {
		return processId;
	}

	/**
	 * This method builds and returns the sintatic tree associated with the Expression stored.  
	 * @return ExpressionTree associated with the Expression stored.
	 * @throws SQLException
	 */
	protected ExpressionTree getExpressionTree() throws SQLException{
		ExpressionTreeNode node1, node2, newNode;
		Stack stack = new Stack();
		Object reference = null;
		Operator operator = null;
		
		// An empty expression yields null instead of a tree, so callers must check for it.
		if(expression.size() == 0)
			return null;

		// the prefix expression is read backwards, so operands are on the stack before their operator
		for(int i = expression.size() - 1; i >= 0; i--){
			reference = expression.get(i);
			// An exact class match is used, so an instance of an Operator subclass would be pushed
			// as an operand.
			if(reference.getClass() == Operator.class){
				operator = (Operator)reference;
				// Repetition and condition operators are unary. They pop one node, mark it, and
				// push back the same node, so no tree node exists for them. If two conditions
				// apply to one node, the one earlier in the expression is applied last and its
				// rule overwrites the other.
				if(operator.getType() == Operator.NUMBER_REPETITION_OPERATOR){
					node1 = (ExpressionTreeNode)stack.pop();
					node1.setNumberOfRepetitions(operator.getNumber());
					node1.setRepeated(true);
					stack.push(node1);
				}else if(operator.getType() == Operator.REPETITION_OPERATOR){
					node1 = (ExpressionTreeNode)stack.pop();
					node1.setRepeated(true);
					stack.push(node1);
				}else if(operator.getType() == Operator.SEQUENTIAL_REPETITION_OPERATOR){
					node1 = (ExpressionTreeNode)stack.pop();
					node1.setSequentialRepeated(true);
					stack.push(node1);
				}else if(operator.getType() == Operator.FUNCTION_REPETITION_OPERATOR){
					node1 = (ExpressionTreeNode)stack.pop();
					node1.setAssociatedFunction(operator.getFunction());
					node1.setRepeated(true);
					stack.push(node1);
				}else if(operator.getType() == Operator.CONDITION_OPERATOR){
					node1 = (ExpressionTreeNode)stack.pop();
					node1.setRule(operator.getRule());
					stack.push(node1);
				}else if(operator.getType() == Operator.NOT_CONDITION_OPERATOR){
					node1 = (ExpressionTreeNode)stack.pop();
					node1.setRule(operator.getRule());
					node1.setNotCondition(true);
					stack.push(node1);
				}else{
					// Every other operator type is binary. Reading "op a b" backwards pushes b,
					// then a, so a is popped first and becomes the left child, and b becomes the
					// right child.
					node1 = (ExpressionTreeNode)stack.pop();
					node2 = (ExpressionTreeNode)stack.pop();
					newNode = new ExpressionTreeNode(reference);
					newNode.setRight(node2);
					newNode.setLeft(node1);
					node1.setParent(newNode);
					node2.setParent(newNode);
					stack.push(newNode);
				}
			}else
				stack.push(new ExpressionTreeNode(reference));
		}
			
		// A well-formed expression leaves exactly one node, the root. Too few operands make pop
		// throw EmptyStackException, and any extra nodes under the top are ignored.
		return new ExpressionTree((ExpressionTreeNode)stack.pop());
	}
	
}
