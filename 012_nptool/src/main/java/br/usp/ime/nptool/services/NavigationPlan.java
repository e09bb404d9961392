package br.usp.ime.nptool.services;

/**
 * This class represents a Process Instance Navigation Plan.<br>
 * The Navigation Plan for a Process Instance is an association between some process being executed in an instance.<br> 
 * Also it stores the Prefix Expression being navigated in the process.
 */
public class NavigationPlan {
	
	/**
	 * The instance id associated with this navigation plan.
	 */
	private long instanceId;

	/**
	 * The process currently navigated by this navigation plan.
	 */
	private br.usp.ime.nptool.entities.Process process;

	/**
	 * The Prefix expression being navigated in a Process.<br>
	 * It is important to navigate the process graph.
	 */
	private PrefixExpression prefixExpression;
	
	/**
	 * This is the only constructor for Navigation Plan.
	 * @param Long instance identifier associated with this navigation plan.
	 * @param Process to be executed with this navigation plan.
	 * @param PrefixExpression associated to the process to be navigated.
	 */
	public NavigationPlan(long instanceId, br.usp.ime.nptool.entities.Process process, PrefixExpression prefixExpression) {
		// The plan keeps the given objects without copying. A change to the prefix expression made
		// through getPrefixExpression is seen by every holder of this plan.
		this.instanceId = instanceId;
		this.process = process;
		this.prefixExpression = prefixExpression;
	}

	/**
	 * This method returns the instance identifier of the Process Instance associated with this Navigation Plan.
	 * @return long instance identifier.
	 */
	protected long getInstanceId() {
		return instanceId;
	}
	
	/**
	 * This method returns the prefix expression being navigated in a process.
	 * @return Prefix Expression.
	 */
	protected PrefixExpression getPrefixExpression() {
		return prefixExpression;
	}
	
	/**
	 * This method returns the process being navigated.
	 * @return Process.
	 */
	protected br.usp.ime.nptool.entities.Process getProcess() {
		return process;
	}
}
