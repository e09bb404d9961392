package br.usp.ime.nptool.entities;

/**
 * Class <code>Function</code>.
 * Represents a function.
 */
public class Function extends Step {

	/**
	 * Stores the function return.
	 */
	private int returnValue;
	/**
	 * Stores the function status.
	 */
	private char status;
	
	/**
	 * Function status.
	 */
	public static char EXECUTED = 'E';
	/**
	 * These status letters are the same as those in Rule and LogStep.
	 */
	public static char STARTED = 'S';
	public static char CANCELED = 'C';
	public static char NOT_STARTED = 'N';
	
	/**
	 * Creates an unexecuted function.
	 * This function is used when you know 
	 * what function will be excuted, but still
	 * don't know its return.
	 * @param id function id on the Navigation Plan Repository
	 * @param description function description
	 * @param executionCall code to be executed by the function
	 */
	public Function(long id, String description, String executionCall) {
		super(id, description, executionCall);
		// A function built without a return value starts as NOT_STARTED, and its return value
		// stays 0 until it is set.
		status = NOT_STARTED;
	}
	
	/**
	 * Creates a executed function.
	 * This function is used when you know 
	 * what function was excuted and also
	 * its return.
	 * @param id function id on the Navigation Plan Repository
	 * @param description function description
	 * @param executionCall code to be executed by the function
	 * @param returnValue return of this function if it is instantiate
	 */
	public Function(long id, String description, String executionCall, int returnValue) {
		super(id, description, executionCall);
		// Giving the return value means the function already ran, so its status is EXECUTED.
		status = EXECUTED;
		this.returnValue = returnValue;
	}
	
	/**
	 * Gets the return value of this function.
	 * If its status is 'NOT_STARTED' or 'CANCELED'
	 * the value returned is not significant.
	 * @return the return value of this function
	 */
	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * Sets the return value of this function.
	 * @param returnValue
	 */
	public void setReturnValue(int returnValue) {
		// This leaves the status unchanged; update it separately through setStatus.
		this.returnValue = returnValue;
	}

	/**
	 * Gets the execution status of this function.
	 * @return the execution status of this function.
	 */
	public char getStatus() {
		return status;
	}
	
	/**
	 * Sets the execution status of this function.
	 * @param status function status
	 */
	public void setStatus(char status) {
		this.status = status;
	}

	// Overrides Step.equals.
	public boolean equals(Object obj) {
		if(obj == null || obj.getClass() != Function.class)
			return false;
		
		return this.getId() == ((Function) obj).getId();
	}	
	
}
