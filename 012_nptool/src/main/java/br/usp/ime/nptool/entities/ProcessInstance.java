package br.usp.ime.nptool.entities;

import java.util.Date;

/**
 * Class <code>ProcessInstance</code> represents
 * an instance of a process on a log repository.
 *
 */
public class ProcessInstance {

	/**
	 * Process instance id
	 */	
	private long instanceId;
	/**
	 * Process id
	 */
	private long processId;
	/**
	 * User name
	 */
	private String userName;
	/**
	 * Date that the process was instantiated
	 */
	private Date date;
	
	/** Constructor 
	 * @param instanceId
	 * @param processId
	 * @param userName
	 * @param date
	 */
	public ProcessInstance(long instanceId, long processId, 
			String userName, Date date) {
		// Unlike Process and Step, null arguments are kept as given, so getUserName and getDate
		// may return null.
		this.instanceId = instanceId;
		this.processId = processId;
		this.userName = userName;
		this.date = date;
	}

	/**
	 * Gets the date that the process was instantiated
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Gets the process instance id.
	 * @return process instance id
	 */
	public long getInstanceId() {
		return instanceId;
	}

	/**
	 * Gets the process id.
	 * @return process id
	 */
	public long getProcessId() {
		// The id of the process this instance was created from, not the id of this instance.
		return processId;
	}

	/**
	 * Gets the user name of this process instance.
	 * @return user name
	 */
	public String getUserName() {
		return userName;
	}
}
