/*
 * Reads the navigation plan instance log for one process instance and keeps only rows with
 * execution status 'S'. It returns them either as actions looked up through NPDataAccessor or as
 * raw log ids. Each method runs its own query and closes its statement before returning, so no
 * call order or shared state is involved.
 */
package br.usp.ime.nptool.cegh;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.database.NPDataAccessor;
import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.exceptions.NonExistentActionException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class CEGHUtil {
	
	/**
	 * Component ids that the accessor rejects with NonExistentActionException are skipped, so the
	 * array can be shorter than the row count.
	 */
	public static Action[] getStartedActionsByProcessInstance(long processInstanceId, NPDLConnection con) throws SQLException {
		NPDataAccessor accessor = new NPDataAccessor(con);
		ArrayList resultList = new ArrayList();
		
		String query = "SELECT component_id FROM " +
				NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME +
				" WHERE execution_status = 'S' AND instance_id = " + processInstanceId;
		ResultSet rs = con.createStatement().executeQuery(query);
		
		try {
			while(rs.next()) {
				try {
					resultList.add(accessor.getAction(rs.getLong("component_id")));
				} catch(NonExistentActionException e) {
					// Nao faz nada. Vai pra proxima iteracao do while...
				}
			}
		} finally {
			// Closing the statement in finally also closes its result set, even when a lookup
			// throws.
			rs.getStatement().close();
		}
		
		return (Action[]) resultList.toArray(new Action[0]);
	}
	
	public static Long[] getStartedLogIdentifiersByProcessInstance(long processInstanceId, NPDLConnection con) throws SQLException {
		ArrayList resultList = new ArrayList();
		
		String query = "SELECT instance_log_id FROM " +
				NPDLConnection.NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME +
				" WHERE execution_status = 'S' AND instance_id = " + processInstanceId;
		ResultSet rs = con.createStatement().executeQuery(query);
		
		try {
			while(rs.next()) {
				resultList.add(new Long(rs.getLong("instance_log_id")));
			}
		} finally {
			rs.getStatement().close();
		}
		
		// When no rows match, the result is an empty array, not null.
		return (Long[]) resultList.toArray(new Long[0]);
	}


}
