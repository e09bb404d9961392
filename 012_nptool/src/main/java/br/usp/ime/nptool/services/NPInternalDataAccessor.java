package br.usp.ime.nptool.services;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.database.NPDataAccessor;
import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.Rule;
import br.usp.ime.nptool.exceptions.InvalidLogEntryToRemove;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Special subtype of NPDataAccessor for the internals data NP Execution Engine operations usage.<br>
 * This class implements methods for internal operations in the Execution Engine context.
 * These methods are not supposed to be used by other services external of the NP Execution Engine.
 */
public class NPInternalDataAccessor extends NPDataAccessor {

	/**
	 * This is the only constructor for NPInternalDataAccessor.
	 * @param connection
	 */
	protected NPInternalDataAccessor(NPDLConnection connection) {
		super(connection);
	}
	
	/**
	 * This method updates the process definition for a given Instance.
	 * @param instanceId
	 * @param processId
	 * @throws SQLException
	 */
	protected void updateProcessInstance(long instanceId, long processId) throws SQLException{
		PreparedStatement stmt = getConnection().prepareStatement("UPDATE  "
				+ NPDLConnection.PROCESS_INSTANCE_TABLE_NAME
				+ " SET process_id = '" + processId + "' WHERE instance_id = "
				+ instanceId + ";");
		stmt.execute();
		stmt.close();
	}
	
	/**
	 * This method updates the actual steps associated to a Process Instance.
	 * @param instanceId
	 * @param step
	 * @throws SQLException
	 */
	protected void updateProcessInstanceActualSteps(long instanceId, NPExecutionStep step) throws SQLException {
		
		// tries to commit all previously made operations to assure transaction
		try {
			// Commits earlier work first so a rollback below undoes only this method's delete and
			// inserts. A commit failure is ignored.
			getConnection().commit();
		} catch(SQLException eCommit) {
			// doesnt do anything, just tries to secure the initial state of the
			// following transaction
		}
		
		// first step to update is clean the tables
		try {
			// Removing every row of the instance first leaves the table holding only the new
			// step's components.
			Statement stmt = getConnection().createStatement();
			stmt.execute(
					"DELETE FROM " + NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME +
					" WHERE instance_id = " + instanceId + "; ");
			stmt.close();
		} catch(SQLException eDelete) {
			// tries to rollback the deletion if something went wrong to
			// return to initial state
			try {
				// A rollback failure is swallowed so that the caller sees the delete error.
				getConnection().rollback();
			} catch(SQLException eRollback) {}
			// throws original exception, because it is the one that interests
			throw eDelete;
		}

		Action[] actions = step.getActions();
		
		if (actions != null) {
			// inserts each action id in table
			for(int i = 0; i < actions.length; i++) {
				try {
					// One row per component, added as actions, then rules, then functions; all
					// three kinds share the step_id column.
					Statement stmt = getConnection().createStatement();
					stmt.execute(
							"INSERT INTO " + NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME +
							" (instance_id, step_id) VALUES (" + instanceId + 
							", " + actions[i].getId() + "); ");
					stmt.close();
				} catch(SQLException eInsertAction) {
					// tries to rollback all previously made operations to return to
					// initial state
					try {
						// Rolls back the delete and any inserts already made in this call, then
						// rethrows the insert error.
						getConnection().rollback();
					} catch(SQLException eRollback){}
					// throws original exception
					throw eInsertAction;
				}
			}
		}

		Rule[] rules = step.getRules();
		
		if (rules != null) {
			// inserts each rule id in table
			for(int i = 0; i < rules.length; i++) {
				try {
					Statement stmt = getConnection().createStatement();
					stmt.execute(
							"INSERT INTO " + NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME +
							" (instance_id, step_id) VALUES (" + instanceId + 
							", " + rules[i].getId() + "); ");
					stmt.close();
				} catch(SQLException eInsertRule) {
					// tries to rollback all previously made operations to return to
					// initial state
					try {
						getConnection().rollback();
					} catch(SQLException eRollback){}
					// throws original exception
					throw eInsertRule;
				}
			}	
		}

		Function[] functions = step.getFunctions();
		
		if (functions != null) {
			// inserts each function id in table
			for(int i = 0; i < functions.length; i++) {
				try {
					Statement stmt = getConnection().createStatement();
					stmt.execute(
							"INSERT INTO " + NPDLConnection.ACTUAL_INSTANCE_STEPS_TABLE_NAME +
							" (instance_id, step_id) VALUES (" + instanceId + 
							", " + functions[i].getId() + "); ");
					stmt.close();
				} catch(SQLException eInsertFunction) {
					// tries to rollback all previously made operations to return to
					// initial state
					try {
						getConnection().rollback();
					} catch(SQLException eRollback){}
					// throws original exception
					throw eInsertFunction;
				}
			}	
		}
		
		// tries to commit what was done during this method
		try {
			getConnection().commit();
		} catch(SQLException eCommit) {
			// tries to rollback all previously made operations to return to
			// initial state
			try {
				getConnection().rollback();
			} catch(SQLException eRollback){}
			// throws original exception
			throw eCommit;
		}
		
	}
	
	/**
	 * This method updates the status for a log entry associated to a Process Instance.<br> 
	 * Used for finalizing an Action.
	 * @param logId
	 * @param status
	 * @param date
	 * @throws SQLException
	 */
	protected void updateStatusProcessInstanceLogEntry(long logId,
			char status, Date date) throws SQLException {
		// Both the final date and the final time come from the same Date, so the two columns
		// describe one instant.
		PreparedStatement stmt = getConnection().prepareStatement("UPDATE  "
				+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				+ " SET execution_status = '" + status + "', final_date = '"
				+ dateFormat.format(date) + "', final_time = '"
				+ timeFormat.format(date) + "' WHERE instance_log_id = "
				+ logId + ";");
		stmt.execute();
		stmt.close();
	}
	
	/**
	 * This method removes a log entry associated to a Process Instance.<br>
	 * If the log entry referred is not the last entry in a Process Instance it is not consider a valid log operation.
	 * The precondition to remove an log entry associated to a process instance is that log entry is the last entry valid one associated to the instance.
	 * @param logId
	 * @throws SQLException
	 * @throws InvalidLogEntryToRemove
	 */
	protected void removeProcessInstanceLogEntry(long logId) throws SQLException, InvalidLogEntryToRemove {
		// Removal rules: an unknown id throws InvalidLogEntryToRemove. An entry with status "S" is
		// deleted wherever it sits. Any other entry is deleted only when it has the largest
		// instance_log_id of its instance.
		ResultSet resultSet = getConnection().prepareStatement(
				"SELECT execution_status, instance_id FROM "
				+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				+ " WHERE instance_log_id = " + logId).executeQuery();
		long instanceId = -1;
		if(resultSet.next()){
			if("S".equals(resultSet.getString("execution_status"))){
				PreparedStatement stmt = getConnection().prepareStatement(
						"DELETE FROM "
						+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
						+ " WHERE instance_log_id = " + logId);
				stmt.execute();
				stmt.close();
			}else{
				instanceId = resultSet.getLong("instance_id");
				resultSet.getStatement().close();
				// The ">= ALL" subquery keeps only the row whose id is at least every id of the
				// same instance, which is the largest one.
				resultSet = getConnection().prepareStatement(
						"SELECT instance_log_id FROM "
						+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
						+ " WHERE instance_log_id >= ALL (SELECT instance_log_id FROM "
						+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
						+ " WHERE instance_id = " + instanceId + ")"
						+ " AND instance_id = " + instanceId).executeQuery();
				// The instance already has the entry read above, so this query returns at least
				// one row.
				resultSet.next();
				if(resultSet.getLong("instance_log_id") == logId){
					PreparedStatement stmt = getConnection().prepareStatement(
							"DELETE FROM "
							+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
							+ " WHERE instance_log_id = " + logId);
					stmt.execute();
					stmt.close();
				}else{
					resultSet.getStatement().close();
					throw new InvalidLogEntryToRemove();
				}
			}
		}else{
			resultSet.getStatement().close();
			throw new InvalidLogEntryToRemove();
		}
		resultSet.getStatement().close();
	}
	
	/**
	 * This method removes the last log entry associated to some Process Instance log.
	 * @param instanceId
	 * @return long log identifier.
	 * @throws SQLException
	 */
	protected long removeLastProcessInstanceLogEntry(long instanceId) throws SQLException {
		// Same largest-id query as in removeProcessInstanceLogEntry, but with no status check.
		ResultSet resultSet = getConnection().prepareStatement(
				"SELECT instance_log_id FROM "
				+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				+ " WHERE instance_log_id >= ALL (SELECT instance_log_id FROM "
				+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				+ " WHERE instance_id = " + instanceId + ")"
				+ " AND instance_id = " + instanceId).executeQuery();
		if(resultSet.next()){
			long lastEntry = resultSet.getLong("instance_log_id");
			resultSet.getStatement().close();
			PreparedStatement stmt = getConnection().prepareStatement(
					"DELETE FROM "
					+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
					+ " WHERE instance_log_id = " + lastEntry);
			stmt.execute();
			stmt.close();
			return lastEntry;
		}
		resultSet.getStatement().close();
		// -1 means the instance had no log entries and nothing was deleted.
		return -1;
	}
	
	/**
	 * This method updates the status for a log entry associated to a Process Instance.<br> 
	 * Used for finalizing an Rule.
	 * @param logId
	 * @param status
	 * @param returnedValue
	 * @param date
	 * @throws SQLException
	 */
	protected void updateStatusProcessInstanceLogEntry(long logId,
			char status, boolean returnedValue, Date date) throws SQLException {
		// Stores the rule's result as the text true or false in returned_value.
		PreparedStatement stmt = getConnection().prepareStatement("UPDATE  "
				+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				+ " SET execution_status = '" + status + "', final_date = '"
				+ dateFormat.format(date) + "', final_time = '"
				+ timeFormat.format(date) + "', returned_value = '"
				+ String.valueOf(returnedValue) + "' WHERE instance_log_id = "
				+ logId + ";");
		stmt.execute();
		stmt.close();
	}
	
	/**
	 * This method updates the status for a log entry associated to a Process Instance.<br> 
	 * Used for finalizing an Function.
	 * @param logId
	 * @param status
	 * @param returnedValue
	 * @param date
	 * @throws SQLException
	 */
	protected void updateStatusProcessInstanceLogEntry(long logId,
			char status, int returnedValue, Date date) throws SQLException {
		// Stores the function's result as decimal text in the same returned_value column used for
		// rules.
		PreparedStatement stmt = getConnection().prepareStatement("UPDATE  "
				+ NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME
				+ " SET execution_status = '" + status + "', final_date = '"
				+ dateFormat.format(date) + "', final_time = '"
				+ timeFormat.format(date) + "', returned_value = '"
				+ String.valueOf(returnedValue) + "' WHERE instance_log_id = "
				+ logId + ";");
		stmt.execute();
		stmt.close();
	}

}
