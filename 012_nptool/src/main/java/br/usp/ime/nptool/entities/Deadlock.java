package br.usp.ime.nptool.entities;

import br.usp.ime.nptool.npdl.NPDLSyntax;

/**
 * Class <code>Deadlock</code>.
 * Represents a deadlock point on a plan of navigation.
 * 
 */
public class Deadlock extends Step {

	/**
	 * The most recently built instance.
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
		// The instance is rebuilt whenever a different deadlock number is requested.
		if(instance == null || instance.getId() != deadlockNumber)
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
