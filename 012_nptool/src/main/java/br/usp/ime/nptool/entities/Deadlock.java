package br.usp.ime.nptool.entities;

import br.usp.ime.nptool.npdl.NPDLSyntax;

/**
 * Class <code>Deadlock</code>.
 * Represents a deadlock point on a plan of navigation.
 * 
 */
public class Deadlock extends Step {

	/**
	 * The unique instance.
	 */
	private static Deadlock instance = null;
	
	/**
	 * Private constructor.
	 */
	private Deadlock(long deadlockNumber) {
		// The description is the deadlock keyword of the plan syntax, and there is no execution
		// call.
		super(deadlockNumber, NPDLSyntax.DEADLOCK, "");
	}
	
	/**
	 * Gets a deadlock instance. 
	 */
	public static Deadlock getDeadlockInstance(long deadlockNumber) {
		// The instance is built on the first call, and every later call returns that same object.
		if(instance == null)
			instance = new Deadlock(deadlockNumber);		
		return instance;
	}
	
	// Overrides Step.equals.
	public boolean equals(Object obj) {
		if(obj == null || obj.getClass() != Deadlock.class)
			return false;
		
		return this.getId() == ((Deadlock) obj).getId();
	}
}
