package br.usp.ime.nptool.services;

import br.usp.ime.nptool.entities.ProcessInstance;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Random;

/**
 * Shared state for execution classes working on one monitored process instance; the expression
 * cache lives as long as this object.
 */
abstract class NPExecutionBase {

	/**
	 * Stores a reference for an NP Internal Data Accessor.
	 */
	protected NPInternalDataAccessor npDataAccessor;

	/**
	 * Stores a reference for the Process Instance monitored.
	 */
	protected ProcessInstance processInstance;
	
	/**
	 * Stores the prefix expression for current monitored process instance.
	 */
	protected PrefixExpression prefixExpression;
	
	/**
	 * Stores an auxiliary Random object.
	 */
	protected Random random;
	
	/**
	 * Stores the expressions for sub-processes that has been already mapped in the context of the current process instance.
	 */
	private HashMap<Long, PrefixExpression> expressionsCache; 

	/**
	 * This is the default constructor for NPExecutionBase.
	 * @param NPInternalDataAccessor
	 * @param ProcessInstance monitored.
	 * @throws SQLException
	 */
	protected NPExecutionBase(NPInternalDataAccessor npDataAccessor, ProcessInstance processInstance) throws SQLException {
		this.npDataAccessor = npDataAccessor;
		this.processInstance = processInstance;
		// The prefix expression is loaded once, for the instance's process definition, when the
		// object is built.
		this.prefixExpression = this.npDataAccessor.getProcessNavigationPlan(this.processInstance.getProcessId()).getPrefixExpression();
		this.random = new Random();
		this.expressionsCache = new HashMap<Long, PrefixExpression>();
	}

	/**
	 * This method adds an expression to the cache of expressions associated to the processes of current process instance monitored.
	 * @param PrefixExpression
	 */
	protected void addExpressionToCache(PrefixExpression expression){
		// Keyed by the expression's own process id; adding a second expression for the same
		// process replaces the first.
		expressionsCache.put(new Long(expression.getProcessId()), expression);
	}
	
	/**
	 * This method returns the expression stored in the cache of expressions associated to the processes of current process instance monitored.
	 * @param long indicating the process id associated to the expression desired.
	 * @return PrefixExpression.
	 */
	protected PrefixExpression getExpressionFromCache(long processId){
		// Returns null when no expression has been cached for that process id.
		return expressionsCache.get(new Long(processId));
	}
}
