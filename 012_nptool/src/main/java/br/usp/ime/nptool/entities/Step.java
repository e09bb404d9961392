package br.usp.ime.nptool.entities;

/**
 * Class <code>Step</code> represents an
 * element of a navigation plan on a 
 * Navigation Plan Repository.
 */
public abstract class Step {

	/**
	 * Step id
	 */
	private long id;
	/**
	 * Step description
	 */
	private String description;
	/**
	 * Execution call of this element
	 */
	private String executionCall;
	
	/**
	 * Constructor.
	 * @param id step id on the Navigation Plan Repository
	 * @param description step description
	 * @param executionCall code to be executed by this step
	 */
	public Step(long id, String description, String executionCall) {
		this.id = id;
		// Nulls become empty strings, so subclasses and toString never see a null description or
		// execution call.
		this.description = (description != null)? description : "";
		this.executionCall = (executionCall != null)? executionCall : "";
		
	}
	
	/**
	 * Gets the step description.
	 * @return step description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets the execution call of this step.
	 * @return code to be executed of this step
	 */
	public String getExecutionCall() {
		return executionCall;
	}
	
	/**
	 * Gets the step id.
	 * @return id step id
	 */
	public long getId() {
		return id;
	}
	
	// Overrides Object.toString.
	public String toString() {
		// A step is shown by its description, which is empty when none was given.
		return getDescription();
	}
	
	// Overrides Object.equals.
	public boolean equals(Object obj) {
		if(obj == null || obj.getClass() != Step.class)
			return false;
		
		return this.getId() == ((Step) obj).getId();
	}	
	
}
