package br.usp.ime.nptool.entities;

/**
 * Class <code>Rule</code>.
 * Represents a rule.
 */
public class Rule extends Step {

	/**
	 * Stores the rule return.
	 */
	private boolean returnValue;
	/**
	 * Stores the rule status.
	 */
	private char status;
	
	/**
	 * Rule status.
	 */
	public static char EXECUTED = 'E';
	/**
	 * These status letters are the same as those in Function and LogStep.
	 */
	public static char STARTED = 'S';
	public static char CANCELED = 'C';
	public static char NOT_STARTED = 'N';
	
	/**
	 * Creates an unexecuted rule.
	 * This rule is used when you know 
	 * what rule will be excuted, but still
	 * don't know its return.
	 * @param id rule id on the Navigation Plan Repository
	 * @param description rule description
	 * @param executionCall code to be executed by the rule
	 */
	public Rule(long id, String description, String executionCall) {
		super(id, description, executionCall);
		// A rule built without a result starts as NOT_STARTED, and its return value stays false
		// until it is set.
		status = NOT_STARTED;
	}
	
	/**
	 * Creates a executed rule.
	 * This rule is used when you know 
	 * what rule was excuted and also
	 * its return.
	 * @param id rule id on the Navigation Plan Repository
	 * @param description rule description
	 * @param executionCall code to be executed by the rule
	 * @param returnValue return of this rule if it is instantiate
	 */
	public Rule(long id, String description, String executionCall, boolean returnValue) {
		super(id, description, executionCall);
		// Supplying the result means the rule already ran, so its status is EXECUTED.
		status = EXECUTED;
		this.returnValue = returnValue;
	}
	
	/**
	 * Gets the return value of this rule.
	 * If its status is 'NOT_STARTED' or 'CANCELED'
	 * the value returned is not significant.
	 * @return the return value of this rule
	 */
	public boolean isReturnValue() {
		return returnValue;
	}

	/**
	 * Sets the return value of this rule.
	 * @param returnValue
	 */
	public void setReturnValue(boolean returnValue) {
		// This does not change the status; update it separately through setStatus.
		this.returnValue = returnValue;
	}

	/**
	 * Gets the execution status of this rule.
	 * @return the execution status of this rule.
	 */
	public char getStatus() {
		return status;
	}
	
	/**
	 * Sets the execution status of this rule.
	 * @param status rule status
	 */
	public void setStatus(char status) {
		this.status = status;
	}

	// Overrides Step.equals.
	public boolean equals(Object obj) {
		// Only an object of exactly class Rule with the same id matches. A Function or Action with
		// that id is not equal.
		if(obj == null || obj.getClass() != Rule.class)
			return false;
		
		return this.getId() == ((Rule) obj).getId();
	}	
	
}
