package br.usp.ime.nptool.entities;

/**
 * Class <code>Action</code> represents an action.
 */
public class Action extends Step {

	/**
	 * Constructor.
	 * @param id action id on the Navigation Plan Repository
	 * @param description action description
	 */
	public Action(long id, String description, String executionCall) {
		super(id, description, executionCall);
	}

	// Overrides Step.equals.
	public boolean equals(Object obj) {
		// Only an object of exactly class Action matches, so a Function or Rule with the same id
		// is never equal.
		if(obj == null || obj.getClass() != Action.class)
			return false;
		
		return this.getId() == ((Action) obj).getId();
	}
	
}
