package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Deadlock;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.Operator;
import br.usp.ime.nptool.entities.Rule;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents a Process Instance Log Expression.<br>
 * The Log Expression is a subtype of Expression.<br>
 * It makes possible to associate the execution status of a component reached during the sequential navigation
 * of Log Expression.
 */
public class LogExpression extends Expression {

	/**
	 * Stores the status associated to each step of the Log Expression.
	 */
	ArrayList<Character> stepsStatus;
	
	/**
	 * Contains the log identifier associated to each step of the Log Expression.
	 */
	ArrayList<Long> logIds;
	
	/**
	 * Contains the initial date associated to each step of the Log Expression (only set for actions).
	 */
	ArrayList<Date> initialDates;
	
	/**
	 * Contains the instance identifier of the process related to the Log Expression.
	 */
	private long instanceId;
	
	/**
	 * Stores the position of current component reached in the sequential navigation.
	 */
	private int currentPosition = -1; //position of current component reached in navigation

	/**
	 * Create a new instance of Log Expression for some Process Instance.
	 * @param instanceId
	 */
	public LogExpression(long instanceId) {
		this.instanceId = instanceId;
		// The three lists run in parallel with the expression: every add method appends exactly
		// one entry to each, so index i here describes expression.get(i).
		stepsStatus = new ArrayList();
		logIds = new ArrayList();
		initialDates = new ArrayList();
	}

	/**
	 * This method returns the next component in this Log Expression.
	 * @return Object.
	 */
	protected Object getNextComponent() {
		Object nextComponent = null;
		// currentPosition starts at -1, so the first call returns index 0. On an empty expression
		// -1 >= -1 holds and null is returned at once. Once the last index is reached, the
		// position stays put and every later call keeps returning null.
		if(currentPosition >= expression.size() - 1) //final alcancado
			return null;
		else{
			// Pre-increment: the position moves first, so currentPosition always names the
			// component just returned.
			nextComponent = expression.get(++currentPosition);
			return nextComponent;
		}
	}
	
	/**
	 * This method returns the executed status of the current Component in this Log Expression.
	 * @return char.
	 */
	protected char getCurrentStatus() {
		char currentStatus = ' ';
		// Only valid after getNextComponent has returned a component. At position -1, get throws
		// IndexOutOfBoundsException. A null entry yields a blank status.
		if(stepsStatus.get(currentPosition) != null){
			currentStatus = stepsStatus.get(currentPosition).charValue();
		}
		return currentStatus;
	}
	
	/**
	 * This method returns the current Log Id of the Component in this Log Expression.
	 * @return long.
	 */
	protected long getCurrentLogId() {
		// Same precondition as getCurrentStatus: the position must already point at a returned
		// component.
		if(logIds.get(currentPosition) != null){
			return logIds.get(currentPosition).longValue();
		}
		return -1; /* This indicates an error, because log id can't be less than zero. */
	}

	/**
	 * This method returns the instance identifier of the Process Instance related to this Log Expression.
	 * @return long.
	 */
	protected long getInstanceIdentifier() {
		return instanceId;
	}

	/**
	 * This method returns the size of this Log Expression.
	 * @return int.
	 */
	protected int getSize(){
		return expression.size();
	}

	/**
	 * This method returns the position of current component reached in the sequential navigation in this Log Expression.
	 * @return int.
	 */
	protected int getCurrentPosition() {
		return currentPosition;
	}
	
	/**
	 * This method adds an operator in this Log Expression.
	 * @param Operator to be added.
	 * @param char character storing the execution status associated with this operator.
	 * @param Long storing the log identifier associated with this operator.
	 */
	protected void addOperator(Operator operator, char status, long logId){
		expression.add(operator);
		stepsStatus.add(new Character(status));
		logIds.add(new Long(logId));
		// Only actions carry an initial date; every other kind adds null to keep the lists
		// aligned.
		initialDates.add(null);
	}
	
	/**
	 * This method adds an operand (rule)  in this Log Expression.
	 * @param Rule to be added.
	 * @param char character storing the execution status associated with this rule.
	 * @param Long storing the log identifier associated with this rule.
	 */
	public void addOperand(Rule rule, char status, long logId){
		expression.add(rule);
		stepsStatus.add(new Character(status));
		logIds.add(new Long(logId));
		initialDates.add(null);
	}
	
	/**
	 * This method adds an operand (function)  in this Log Expression.
	 * @param Function to be added.
	 * @param char character storing the execution status associated with this function.
	 * @param Long storing the log identifier associated with this function.
	 */	
	public void addOperand(Function function, char status, long logId){
		expression.add(function);
		stepsStatus.add(new Character(status));
		logIds.add(new Long(logId));
		initialDates.add(null);
	}

	/**
	 * This method adds an operand (action)  in this Log Expression.
	 * @param Action to be added.
	 * @param char character storing the execution status associated with this action.
	 * @param Long storing the log identifier associated with this action.
	 * @param Date initial date associated with this action.
	 */	
	public void addOperand(Action action, char status, long logId, Date initialDate){
		expression.add(action);
		stepsStatus.add(new Character(status));
		logIds.add(new Long(logId));
		// Unlike the other add methods, the action overload stores its own date at this index.
		initialDates.add(initialDate);
	}
	
	/**
	 * This method adds an operand (process)  in this Log Expression.
	 * @param Process to be added.
	 * @param char character storing the execution status associated with this process.
	 * @param Long storing the log identifier associated with this process.
	 */
	public void addOperand(br.usp.ime.nptool.entities.Process process, char status, long logId) {
		expression.add(process);
		stepsStatus.add(new Character(status));
		logIds.add(new Long(logId));
		initialDates.add(null);
	}
	
	/**
	 * This method adds an operand (deadlock) in this Log Expression.
	 * @param Deadlock to be added.
	 * @param char character storing the execution status associated with this deadlock.
	 * @param Long storing the log identifier associated with this deadlock.
	 */
	public void addOperand(Deadlock deadlock, char status, long logId) {
		expression.add(deadlock);
		stepsStatus.add(new Character(status));
		logIds.add(new Long(logId));
		initialDates.add(null);
	}
}
