package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.Rule;
import br.usp.ime.nptool.exceptions.CanceledProcessInstanceException;
import br.usp.ime.nptool.exceptions.InvalidActualActionException;
import br.usp.ime.nptool.exceptions.InvalidActualFunctionException;
import br.usp.ime.nptool.exceptions.InvalidActualRuleException;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class represents a step executed in the context of navigation of a Process Instance monitored by the NP Execution Engine.<br>
 * An step includes the following components: Rules, Actions and Functions.
 */
public class NPExecutionStep {
	
	/**
	 * This an auxiliary variable to update the process instance step status.
	 */
	private NPExecutionMonitor executionMonitor;
	
	/**
	 * Set containing the actions in this step.
	 */
	private Action[] actions;
	
	/**
	 * List containing the original actions in this step, possibly with duplicates.<br>
	 * It is used to check whether an action belongs to this step.
	 */
	private ArrayList originalActions;
	
	/**
	 * Set containing the rules in this step.
	 */
	private Rule[] rules;
	
	/**
	 * Set containing the functions in this step.
	 */
	private Function[] functions;
	
	/**
	 * Default constructor for Execution Step.
	 * @param executionMonitor
	 * @param originalActions
	 * @param rules
	 * @param functions
	 */
	protected NPExecutionStep(NPExecutionMonitor executionMonitor, ArrayList<Action> originalActions, Rule[] rules, Function[] functions) {
		this.executionMonitor = executionMonitor;
		// The caller's list is kept by reference, so later changes to it affect contains.
		this.originalActions = originalActions;
		// actions holds each distinct action once while originalActions keeps repeats, so the
		// persisted step gets one row per distinct action.
		this.actions = generateActionsWithoutDuplication(originalActions);
		this.rules = rules;
		this.functions = functions;
	}
	
	/**
	 * This method generates a set with no duplicates of actions.
	 * @param originalActions
	 * @return Action[].
	 */
	private Action[] generateActionsWithoutDuplication(ArrayList<Action> originalActions) {
		ArrayList generatedActions = new ArrayList();
		Action currentAction = null;
		// Duplicates are found with Action.equals through contains, and first occurrences keep
		// their order: [a, b, a] gives [a, b]. A null list throws NullPointerException here.
		for (int i = 0; i < originalActions.size(); i++) {
			currentAction = (Action)originalActions.get(i);
			if (!generatedActions.contains(currentAction)) {
				generatedActions.add(currentAction);
			}
		}
		// An empty list gives an empty array, never null.
		return (Action[])generatedActions.toArray(new Action[0]);
	}

	/**
	 * This method returns the actions of this step.
	 * @return Action[].
	 */
	public Action[] getActions(){
		// The arrays are returned directly, not copied. Rules and functions are stored exactly as
		// passed and may be null.
		return actions;
	}

	/**
	 * This method returns the rules of this step.
	 * @return Rule[].
	 */
	public Rule[] getRules(){
		return rules;
	}

	/**
	 * This method returns the functions of this step.
	 * @return Function[].
	 */
	public Function[] getFunctions(){
		return functions;
	}
	
	/**
	 * This method registers that some action was already executed.
	 * @param Long stepId.
	 * @throws SQLException
	 * @throws InvalidActualActionException
	 * @throws CanceledProcessInstanceException 
	 */
	public void setFinishedStep(Long stepId) throws SQLException, InvalidActualActionException, CanceledProcessInstanceException{
		// The overload is chosen by the extra argument: none records an action, a boolean records
		// a rule, an int records a function.
		executionMonitor.setExecutedAction(stepId);
	}
	
	/**
	 * This method registers that some rule was already evaluated.
	 * @param Long stepId.
	 * @param boolean returnedValue.
	 * @throws SQLException
	 * @throws InvalidActualRuleException
	 * @throws CanceledProcessInstanceException 
	 */
	public void setFinishedStep(Long stepId, boolean returnedValue) throws SQLException, InvalidActualRuleException, CanceledProcessInstanceException{
		executionMonitor.setExecutedRule(stepId, returnedValue);
	}
	
	/**
	 * This method registers that some function was already executed.
	 * @param Long stepId.
	 * @param int returnValue.
	 * @throws SQLException
	 * @throws InvalidActualFunctionException
	 * @throws CanceledProcessInstanceException 
	 */
	public void setFinishedStep(Long stepId, int returnValue) throws SQLException, InvalidActualFunctionException, CanceledProcessInstanceException{
		executionMonitor.setExecutedFunction(stepId, returnValue);
	}
	
	/**
	 * This method registers that some action started
	 * @param Action
	 * @return Long log identifier.
	 * @throws SQLException
	 * @throws InvalidActualActionException
	 * @throws CanceledProcessInstanceException 
	 */
	public Long setStartedStep(Action action) throws SQLException, InvalidActualActionException, CanceledProcessInstanceException{
		return executionMonitor.setStartedAction(action);
	}
	
	/**
	 * This method registers that some rule started
	 * @param Rule
	 * @return Long log identifier.
	 * @throws SQLException
	 * @throws InvalidActualRuleException
	 * @throws CanceledProcessInstanceException 
	 */
	public Long setStartedStep(Rule rule) throws SQLException, InvalidActualRuleException, CanceledProcessInstanceException{
		return executionMonitor.setStartedRule(rule);
	}
	
	/**
	 * This method registers that some function started
	 * @param Function
	 * @return Long log identifier.
	 * @throws SQLException
	 * @throws InvalidActualFunctionException
	 * @throws CanceledProcessInstanceException 
	 */
	public Long setStartedStep(Function function) throws SQLException, InvalidActualFunctionException, CanceledProcessInstanceException{
		return executionMonitor.setStartedFunction(function);
	}
	
	/**
	 * This method returns true if the given action is inside this step, false otherwise.
	 * @param action
	 * @return boolean
	 */
	public boolean contains(Action action){
		// Checks the list as given, including repeats; membership is the same as for the
		// de-duplicated array.
		return originalActions.contains(action);
	}
}
