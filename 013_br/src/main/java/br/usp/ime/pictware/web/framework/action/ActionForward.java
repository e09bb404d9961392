package br.usp.ime.pictware.web.framework.action;

/**
 * A {@link br.usp.ime.pictware.web.framework.action.ActionForward} contains the path to the
 * JSPPage that must be shown when the action is executed.
 * 
 * @see br.usp.ime.pictware.web.framework.action.Action
 * @see br.usp.ime.pictware.web.framework.action.ActionMapping
 */

public class ActionForward {

	/**
	 * Null when the mapping found no forward with the requested name.
	 */
	private String jspPage;
	
	public ActionForward(String jspPage) {
		this.jspPage = jspPage;
	}
	
	public String getJSPPage() {
		return this.jspPage;
	}
}
