package br.usp.ime.nptool.entities;

import java.util.Date;

/**
 * Class <code>LogStep</code>.
 * Represents an action, function or rule execution. 
 * Every solicitation of those
 * components' execution is registered.
 */
public class LogStep {

	private long id;
	/**
	 * Holds the logged action, function or rule as their common Step type.
	 */
	private Step element;
	private Date startDate;
	private Date finalDate;
	private int executionOrder;
	private char executionStatus;
	
	/**
	 * Log steps status
	 */
	public static char EXECUTED = 'E';
	/**
	 * 'S' is the status that CEGHUtil selects when listing started steps. Log steps have no
	 * not-started code.
	 */
	public static char STARTED = 'S';
	public static char CANCELED = 'C';

	/**
	 * Constructor.
	 * @param id
	 * @param element
	 * @param startDate
	 * @param finalDate
	 * @param executionOrder
	 * @param executionStatus
	 */
	public LogStep(long id, Step element, Date startDate, 
			Date finalDate, int executionOrder, char executionStatus) {
		// Every argument is stored as given; null dates are not replaced.
		this.id = id;
		this.element = element;
		this.startDate = startDate;
		this.finalDate = finalDate;
		this.executionOrder = executionOrder;
		this.executionStatus = executionStatus;
	}
	
	/**
	 * Gets this log element.
	 * @return log element
	 */
	public Step getElement() {
		return element;
	}
	/**
	 * Gets this execution order.
	 * @return execution order
	 */
	public int getExecutionOrder() {
		return executionOrder;
	}
	/**
	 * Gets this final date.
	 * @return final date
	 */
	public Date getFinalDate() {
		return finalDate;
	}
	/**
	 * Gets this start date.
	 * @return start date
	 */
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * Gets this execution status.
	 * @return execution status
	 */
	public char getExecutionStatus() {
		return executionStatus;
	}
	/**
	 * Gets this id.
	 * @return id
	 */
	public long getId() {
		return id;
	}

}
