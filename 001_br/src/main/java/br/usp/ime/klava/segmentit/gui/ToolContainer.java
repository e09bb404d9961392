package br.usp.ime.klava.segmentit.gui;

/**
 * Any component that implement this is ready to be a container of actions that
 * can be executed and triggered by the user.
 */
public interface ToolContainer {

	/**
	 * Sets the selected tool. Selects corresponding components too.
	 */
	public void setSelectedTool(Tool tool);

}
