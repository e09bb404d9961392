/*
 * Builds SQL command text, wrapped in NPDLCommand objects, for creating, removing, listing and
 * updating processes and their steps, and for rewriting a process's navigation plan from a parsed
 * expression. Actions, rules, functions, numbers and operators all live in one step table and are
 * told apart by a one-character step_type ('A', 'R', 'F', 'N', 'O'). Commands are returned as
 * text, not run, but the guard helpers run their check queries on the connection at once, and new
 * identifiers are taken from the connection while the text is built. Every quoted value passes
 * through escapeLiteral, which doubles single quotes.
 */
package br.usp.ime.nptool.npdl;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.exceptions.NPDLActionNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLAnalyserException;
import br.usp.ime.nptool.exceptions.NPDLFunctionNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLInvalidExpressionException;
import br.usp.ime.nptool.exceptions.NPDLNonExistentProcessException;
import br.usp.ime.nptool.exceptions.NPDLNumberNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLRuleNonExistentException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class NPDLSemanticAnalyser {

	/**
	 * The new process identifier is requested from the connection while the text is built, not
	 * when the INSERT runs. Both descriptions are quote-escaped, so a description such as Bob's
	 * becomes the literal 'Bob''s'.
	 */
	protected static NPDLCommand getCreateProcessSQLCommand(
			String processDescription, String serviceDescription,
			NPDLConnection connection) throws SQLException {
		return new NPDLCommand("INSERT INTO " + NPDLConnection.PROCESS_TABLE_NAME
				+ " (process_id, process_description, service_description)"
				+ " VALUES ("
				+ connection.getNPNewIdentifier(NPDLConnection.PROCESS_TABLE_NAME)
				+ "," + "'" + escapeLiteral(processDescription) + "'" + ", '"
				+ escapeLiteral(serviceDescription) + "'" + ")", NPDLCommand.NDPL_COMMAND_TYPE);

	}

	/**
	 * Actions are stored as step rows of type 'A'; the work is done by getCreateStepSQLCommand.
	 */
	protected static NPDLCommand getCreateActionSQLCommand(
			String stepDescription, String executionCall,
			NPDLConnection connection) throws SQLException {
		return getCreateStepSQLCommand(stepDescription,
				'A', executionCall, connection);
	}

	/**
	 * Rules are stored as step rows of type 'R'.
	 */
	protected static NPDLCommand getCreateRuleSQLCommand(String stepDescription,
			String executionCall, NPDLConnection connection)
			throws SQLException {
		return getCreateStepSQLCommand(stepDescription,
				'R', executionCall, connection);
	}

	/**
	 * Functions are stored as step rows of type 'F'.
	 */
	protected static NPDLCommand getCreateFunctionSQLCommand(
			String stepDescription, String executionCall,
			NPDLConnection connection) throws SQLException {
		return getCreateStepSQLCommand(stepDescription,
				'F', executionCall, connection);
	}

	/**
	 * Shared INSERT builder for the step kinds. An empty execution call is stored as SQL NULL
	 * rather than an empty string; a null executionCall throws NullPointerException at the equals
	 * check.
	 */
	private static NPDLCommand getCreateStepSQLCommand(String stepDescription,
			char stepType, String executionCall, 
			NPDLConnection connection) throws SQLException {
		String executionCallValue;
		if (executionCall.equals("")){
			executionCallValue = "null";
		}else{
			executionCallValue = " '" + escapeLiteral(executionCall) +"'";
		}
		return new NPDLCommand("INSERT INTO " + NPDLConnection.STEP_TABLE_NAME
				+ "(step_id, step_description, step_type, execution_call)"
				+ " VALUES ("
				+ connection.getNPNewIdentifier(NPDLConnection.STEP_TABLE_NAME)
				+ "," + "'" + escapeLiteral(stepDescription) + "', '" + stepType + "', "
				+ executionCallValue + ")", NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Validates before building anything: an unknown process and a process still in use both
	 * become NPDLAnalyserException, so a returned command is ready to run.
	 */
	protected static NPDLCommand getRemoveProcessSQLCommand(
			String processDescription, NPDLConnection connection) throws SQLException,
			NPDLAnalyserException {

		long processIdentifier;
		try {
			processIdentifier = connection.getProcessIdentifier(processDescription);
		} catch (NPDLNonExistentProcessException e) {
			throw new NPDLAnalyserException("Process "
					+ "\"" + processDescription + "\""
					+ " does not exist.");
		}
		
		if (!canProcessBeDeleted(connection, processIdentifier)) {
			throw new NPDLAnalyserException(
					"Process "
							+ "\""
							+ processDescription
							+ "\""
							+ " can not be deleted. It is been used in the definition of other processes or there are requests associated to him.");
		}
		
		// The process's own plan rows are deleted before the process row, as two statements in one
		// command string.
		return new NPDLCommand(" DELETE FROM "
				+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
				+ " WHERE process_id = " + processIdentifier
				+ "; "
				+ "DELETE FROM " + NPDLConnection.PROCESS_TABLE_NAME
				+ " WHERE process_id = " + processIdentifier + ";",
				NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Matches step_description exactly, with no UPPER, unlike the rule and function removals, and
	 * only rows of type 'A'.
	 */
	protected static NPDLCommand getRemoveActionSQLCommand(
			String stepDescription, NPDLConnection connection) throws NPDLAnalyserException,
			SQLException {

		long actionIdentifier;
		try {
			actionIdentifier = connection
					.getActionIdentifier(stepDescription);
		} catch (NPDLActionNonExistentException e) {
			throw new NPDLAnalyserException(
					"Action " + "\"" + stepDescription + "\""
							+ " does not exist.");
		}

		// Any plan row of component type 'S' that points at this identifier blocks the deletion.
		if (!canStepBeDeleted(connection, actionIdentifier)) {
			throw new NPDLAnalyserException(
					"Action "
							+ "\""
							+ stepDescription
							+ "\""
							+ " can not be deleted. It is been used in the definition of some existing processes.");
		}

		return new NPDLCommand(
				"DELETE FROM "
						+ NPDLConnection.STEP_TABLE_NAME
						+ " WHERE step_description = '"
						+ escapeLiteral(stepDescription)
						+ "' AND STEP_TYPE = '"
						+ 'A'
						+ "';",
				NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Rule rows are matched case-insensitively on the description and restricted to type 'R'.
	 */
	protected static NPDLCommand getRemoveRuleSQLCommand(
			String stepDescription, NPDLConnection connection) throws NPDLAnalyserException,
			SQLException {

		long ruleIdentifier;
		try {
			ruleIdentifier = connection
					.getRuleIdentifier(stepDescription);
		} catch (NPDLRuleNonExistentException e) {
			throw new NPDLAnalyserException("Rule " + "\""
					+ stepDescription + "\"" + " does not exist.");
		}

		if (!canStepBeDeleted(connection, ruleIdentifier)) {
			throw new NPDLAnalyserException(
					"Rule "
							+ "\""
							+ stepDescription
							+ "\""
							+ " can not be deleted. It is been used in the definition of some existing processes.");
		}

		return new NPDLCommand(
				"DELETE FROM "
						+ NPDLConnection.STEP_TABLE_NAME
						+ " WHERE UPPER(step_description) = UPPER('"
						+ escapeLiteral(stepDescription) + "')"
						+ " AND STEP_TYPE = '" + 'R'
						+ "'", NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Same pattern as rule removal, restricted to type 'F'.
	 */
	protected static NPDLCommand getRemoveFunctionSQLCommand(
			String stepDescription, NPDLConnection connection) throws NPDLAnalyserException,
			SQLException {

		long functionIdentifier;
		try {
			functionIdentifier = connection
					.getFunctionIdentifier(stepDescription);
		} catch (NPDLFunctionNonExistentException e) {
			throw new NPDLAnalyserException("Function " + "\""
					+ stepDescription + "\"" + " does not exist.");
		}

		if (!canStepBeDeleted(connection, functionIdentifier)) {
			throw new NPDLAnalyserException(
					"Function "
							+ "\""
							+ stepDescription
							+ "\""
							+ " can not be deleted. It is been used in the definition of some existing processes.");
		}

		return new NPDLCommand("DELETE FROM "
				+ NPDLConnection.STEP_TABLE_NAME
				+ " WHERE UPPER(step_description) = UPPER('"
				+ escapeLiteral(stepDescription) + "')" + " AND STEP_TYPE = '"
				+ 'F' + "'",
				NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Returns every column of every process row, with no filter.
	 */
	protected static NPDLCommand getSelectProcessesSQLCommand() {
		return new NPDLCommand("SELECT * FROM "
				+ NPDLConnection.PROCESS_TABLE_NAME,
				NPDLCommand.NDPL_COMMAND_TYPE);
	}
	
	/**
	 * Joins plan, process and step tables to list the steps of one type that appear in the named
	 * process's plan. LIKE is used, so besides the case-insensitive match a % or _ in the
	 * description acts as a wildcard; escapeLiteral only doubles quotes.
	 */
	private static NPDLCommand getSelectStepsSQLCommand(String processDescription, char stepType) {
		return new NPDLCommand("SELECT S.step_description, S.execution_call" 
				+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " AS S_P" 
				+ ", " + NPDLConnection.PROCESS_TABLE_NAME + " AS P"
				+ ", " + NPDLConnection.STEP_TABLE_NAME + " AS S"
				+ " WHERE UPPER(P.process_description) like UPPER('" + escapeLiteral(processDescription) + "')" 
				+ " AND S_P.component_id = S.step_id "
				+ " AND S_P.process_id = P.process_id"
				+ " AND S.STEP_TYPE = '" + stepType + "'" +";", 
				NPDLCommand.NDPL_COMMAND_TYPE);
	}
	
	/**
	 * These no-argument variants list every step of a kind through the char-only overload, whether
	 * or not any plan uses it.
	 */
	public static NPDLCommand getSelectActionsSQLCommand() {
		return getSelectStepsSQLCommand('A');
	}

	public static NPDLCommand getSelectRulesSQLCommand() {
		return getSelectStepsSQLCommand('R');
	}
	
	public static NPDLCommand getSelectFunctionsSQLCommand() {
		return getSelectStepsSQLCommand('F');
	}
	
	/**
	 * These variants restrict the list to steps used in the named process's plan.
	 */
	public static NPDLCommand getSelectActionsSQLCommand(String processDescription) {
		return getSelectStepsSQLCommand(processDescription, 'A');
	}
	
	public static NPDLCommand getSelectFunctionsSQLCommand(String processDescription) {
		return getSelectStepsSQLCommand(processDescription, 'F');
	}
	
	public static NPDLCommand getSelectRulesSQLCommand(String processDescription)  {
		return getSelectStepsSQLCommand(processDescription, 'R');
	}
	
	/**
	 * Lists all step rows of one type across the whole table.
	 */
	private static NPDLCommand getSelectStepsSQLCommand(char stepType) {
		return new NPDLCommand("SELECT * FROM "
				+ NPDLConnection.STEP_TABLE_NAME + " WHERE STEP_TYPE = '"
				+ stepType + "';",
				NPDLCommand.NDPL_COMMAND_TYPE);
	}
	

	/**
	 * The existence check turns an unknown process into an analyser error instead of an empty
	 * result set.
	 */
	protected static NPDLCommand getSelectNavigationPlanSQLCommand(
			String processDescription, NPDLConnection connection) throws SQLException,
			NPDLAnalyserException {

		// Check existence of the process
		try {
			connection.getProcessIdentifier(processDescription);
		} catch (NPDLNonExistentProcessException e) {
			throw new NPDLAnalyserException("Process " + "\""
					+ processDescription + "\"" + " does not exist.");
		}

		// Six subqueries, one per component kind, are combined: five pick step rows of type A, O,
		// N, R or F through component_type 'S', and the last picks nested processes through
		// component_type 'P' joined back to the process table. Each row gets a type label, and
		// sorting by navigation_plan_id returns the plan in identifier order rather than grouped
		// by kind.
		return new NPDLCommand(
				"SELECT step_name, type FROM "
						+ "((SELECT NP.navigation_plan_id, S.step_description as step_name, 'ACTION' as type "
						+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " as NP, "
						+ NPDLConnection.PROCESS_TABLE_NAME + " as P2, "
						+ NPDLConnection.STEP_TABLE_NAME + " as S "
						+ "WHERE NP.component_type = 'S' AND NP.component_id = S.step_id "
						+ " AND NP.process_id = P2.process_id and UPPER(P2.process_description) like UPPER('"
						+ escapeLiteral(processDescription) + "') " + "AND S.step_type = 'A')"
						+ " UNION "
						+ "(SELECT NP.navigation_plan_id, S.step_description as step_name, 'OPERATOR' as type "
						+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " as NP, "
						+ NPDLConnection.PROCESS_TABLE_NAME + " as P2, "
						+ NPDLConnection.STEP_TABLE_NAME + " as S "
						+ "WHERE NP.component_type = 'S' AND NP.component_id = S.step_id "
						+ " AND NP.process_id = P2.process_id and UPPER(P2.process_description) like UPPER('"
						+ escapeLiteral(processDescription) + "') " + "AND S.step_type = 'O')"
						+ " UNION "
						+ "(SELECT NP.navigation_plan_id, S.step_description as step_name, 'NUMBER' as type "
						+ " FROM "
						+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
						+ " as NP, "
						+ NPDLConnection.PROCESS_TABLE_NAME
						+ " as P2, "
						+ NPDLConnection.STEP_TABLE_NAME
						+ " as S "
						+ "WHERE NP.component_type = 'S' AND NP.component_id = S.step_id "
						+ " AND NP.process_id = P2.process_id and UPPER(P2.process_description) like UPPER('"
						+ escapeLiteral(processDescription) + "') " + "AND S.step_type = 'N')"
						+ " UNION "
						+ "(SELECT NP.navigation_plan_id, S.step_description as step_name, 'RULE' as type "
						+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " as NP, "
						+ NPDLConnection.PROCESS_TABLE_NAME + " as P2, "
						+ NPDLConnection.STEP_TABLE_NAME + " as S "
						+ "WHERE NP.component_type = 'S' AND NP.component_id = S.step_id "
						+ " AND NP.process_id = P2.process_id and UPPER(P2.process_description) like UPPER('"
						+ escapeLiteral(processDescription) + "') " + "AND S.step_type = 'R')"
						+ " UNION "
						+ "(SELECT NP.navigation_plan_id, S.step_description as step_name, 'FUNCTION' as type "
						+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " as NP, "
						+ NPDLConnection.PROCESS_TABLE_NAME + " as P2, "
						+ NPDLConnection.STEP_TABLE_NAME + " as S "
						+ "WHERE NP.component_type = 'S' AND NP.component_id = S.step_id "
						+ " AND NP.process_id = P2.process_id and UPPER(P2.process_description) like UPPER('"
						+ escapeLiteral(processDescription) + "') " + "AND S.step_type = 'F')"
						+ " UNION "
						+ "( SELECT NP.navigation_plan_id, P.process_description as step_name, 'PROCESS' as type "
						+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " as NP, "
						+ NPDLConnection.PROCESS_TABLE_NAME + " as P, "
						+ NPDLConnection.PROCESS_TABLE_NAME + " as P2 "
						+ "WHERE NP.process_id = P2.process_id and UPPER(P2.process_description) like UPPER('"
						+ escapeLiteral(processDescription) + "') AND "
						+ " NP.component_type = 'P' "
						+ "AND NP.component_id = P.process_id ) ) AS result "
						+ " ORDER BY navigation_plan_id",
				NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * The LIKE pattern may match more than one process, and each match gets the new service
	 * description.
	 */
	protected static NPDLCommand getAddServiceDescripitionSQLCommand(
			String processDescription, String serviceDescription) {
		return new NPDLCommand("UPDATE "
				+ NPDLConnection.PROCESS_TABLE_NAME
				+ " SET service_description = '" + escapeLiteral(serviceDescription)
				+ "' WHERE UPPER(process_description) like UPPER('"
				+ escapeLiteral(processDescription) + "')", NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Only actions, rules and functions get an execution call; number and operator rows are left
	 * untouched by the step_type filter.
	 */
	protected static NPDLCommand getAddExecutionDescripitionSQLCommand(
			String stepDescription, String executionCall) {
		return new NPDLCommand("UPDATE "
				+ NPDLConnection.STEP_TABLE_NAME + " SET execution_call = '"
				+ escapeLiteral(executionCall) + "' WHERE UPPER(step_description) like UPPER('"
				+ escapeLiteral(stepDescription) + "') AND step_type IN ('A', 'R', 'F');", 
			NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Replaces the whole navigation plan of a process. It checks that the process exists and may
	 * be redefined, deletes its old plan rows, checks every rule and function named in the
	 * expression, and then walks the prefix form, emitting one plan INSERT per token in prefix
	 * order. Everything is returned as one script.
	 */
	protected static NPDLCommand getAttributionExpressionSQLCommand(
			String processDescription, NPDLExpression expression,
			NPDLConnection connection) throws NPDLAnalyserException,
			NPDLInvalidExpressionException, SQLException {

		String sql = "";
		NPDLToken[] prefix;
		long processIdentifier;

		// These caches map a lexeme to its Long identifier, so each name is looked up once per
		// call, and a new number is inserted into the step table only once even if it appears
		// several times.
		HashMap actionIds = new HashMap();
		HashMap ruleIds = new HashMap();
		HashMap numberIds = new HashMap();
		HashMap functionIds = new HashMap();
		HashMap processIds = new HashMap();

		try {
			processIdentifier = connection
					.getProcessIdentifier(processDescription);
		} catch (NPDLNonExistentProcessException e) {
			throw new NPDLAnalyserException(
					"Process " + "\"" + processDescription + "\""
							+ " does not exist.");
		}
		
		if (!canProcessBeRedefined(connection, processIdentifier)) {
			throw new NPDLAnalyserException(
					"Process "
							+ "\""
							+ processDescription
							+ "\""
							+ " can not be redefined. It is been used in the definition of other processes or there are instances associated with him.");
		}
		
		// Seeding the own description lets the process refer to itself; that lexeme resolves to
		// type 'P' with no isProcessDefined check. Keys are compared exactly, so a differently
		// cased self-reference goes to the database lookup instead.
		processIds.put(processDescription, new Long(processIdentifier));

		// The old plan's DELETE comes first in the script, so the INSERTs that follow replace the
		// plan rather than adding to it.
		sql = "DELETE FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + " WHERE process_id = "
				+ processIdentifier + "; ";

		// Set when the next identifier is the rule of a condition
		int afterCondition = 0;
		// Set when the next identifier is the function of a repetition
		int afterRepetition = 0;
		String lexeme;
		long function_id = 0, rule_id = 0;

		// -------------------------------------------------------------------------------
		// Checking existence of rules and functions used on the navigation plan
		// ----------------------------
		NPDLToken[] items = expression.getItens();
		// First pass over the infix items: the token after a condition or not-condition operator
		// must be a known rule, and the token after a repetition operator a known function. An
		// unknown name aborts before any plan SQL is built, and the filled caches are what the
		// second pass reads.
		for (int i = 0; i < items.length; i++) {
			if ((items[i].getSymbol() == NPDLSyntax.OPERATOR_CONDITION_SYMBOL)
					|| (items[i].getSymbol() == NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL)) {
				// Condition
				i = i + 1;
				// If the following token is not an identifier, nothing is checked or cached for
				// it.
				if (items[i].getSymbol() == NPDLSyntax.IDENTIFIER_SYMBOL) {
					lexeme = items[i].getLexeme();
					if (ruleIds.containsKey(lexeme)) {
						rule_id = ((Long) ruleIds.get(lexeme)).longValue();
					} else {
						try {
							rule_id = connection.getRuleIdentifier(lexeme);
						} catch (NPDLRuleNonExistentException e) {
							throw new NPDLAnalyserException("Rule " + "\""
									+ lexeme + "\"" + " does not exist.");
						}
						ruleIds.put(lexeme, new Long(rule_id));
					}
				}
			} else if (items[i].getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL) {
				// Function
				i++;
				if (items[i].getSymbol() == NPDLSyntax.IDENTIFIER_SYMBOL) {
					lexeme = items[i].getLexeme();
					if (functionIds.containsKey(lexeme)) {
						function_id = ((Long) functionIds.get(lexeme))
								.longValue();
					} else {
						try {
							function_id = connection.getFunctionIdentifier(lexeme);
						} catch (NPDLFunctionNonExistentException e) {
							throw new NPDLAnalyserException("Function "
									+ "\"" + lexeme + "\"" + " does not exist.");
						}
						functionIds.put(lexeme, new Long(function_id));
					}
				}
			}
		}
		// --------------------------------------------------------------------------------

		prefix = expression.getPrefix();
		long component_id = 0;
		// Second pass over the prefix form, where each operator comes before its operands. Each
		// token yields exactly one plan row, plus a number step row when a new number is first
		// seen.
		for (int i = 0; i < prefix.length; i++) {
			// Rows default to 'S', meaning the component is a step or operator; only process
			// references switch this to 'P'.
			char componentType = 'S';

			if (prefix[i].getSymbol() == NPDLSyntax.IDENTIFIER_SYMBOL) {

				lexeme = prefix[i].getLexeme();

				// A set afterCondition means the previous operator token was a condition, so this
				// identifier is its rule, already resolved in the first pass. For prefix [COND,
				// r1, a1], COND sets the flag, r1 reads ruleIds and clears the flag, and a1 then
				// goes on to the action lookup.
				if (afterCondition != 0) {
					component_id = ((Long) ruleIds.get(lexeme)).longValue();
					afterCondition = 0;
				} else if (afterRepetition != 0) {
					component_id = ((Long) functionIds.get(lexeme)).longValue();
					afterRepetition = 0;
				} else if (actionIds.containsKey(lexeme)) {
					component_id = ((Long) actionIds.get(lexeme)).longValue();

				} else if (processIds.containsKey(lexeme)) {
					component_id = ((Long) processIds.get(lexeme)).longValue();
					componentType = 'P';
				} else {
					try {
						component_id = connection.getActionIdentifier(lexeme);
						actionIds.put(lexeme, new Long(component_id));
					} catch (NPDLActionNonExistentException e) {
						// It is not a action, try to get it as a process from
						// database.
						try {
							component_id = connection
									.getProcessIdentifier(lexeme);
							// A nested process counts as defined only if it already has plan rows;
							// using one with an empty plan raises an error.
							if (!isProcessDefined(connection, component_id)) {
								throw new NPDLAnalyserException(
										"Process "
												+ "\""
												+ lexeme									
												+ "\""
												+ " must be defined before being used.");
							}
							processIds.put(lexeme, new Long(component_id));
							componentType = 'P';
						} catch (NPDLNonExistentProcessException e2) {
							throw new NPDLAnalyserException(
									"Action or Process " + "\"" + lexeme + "\""
											+ " does not exist.");
						}
					}
				}

				// Each plan row gets a fresh navigation plan identifier from the connection, so
				// the row order in the script matches the prefix order.
				sql = sql
						+ "INSERT INTO "
						+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
						+ " (navigation_plan_id, process_id, component_id, component_type) values ("
						+ connection
								.getNPNewIdentifier(NPDLConnection.NAVIGATION_PLAN_TABLE_NAME)
						+ ", " + processIdentifier + ", " + component_id
						+ ", '" + componentType + "'" + "); \n";
			} else if (prefix[i].getSymbol() == NPDLSyntax.DEADLOCK_SYMBOL) {

				sql = sql
						+ "INSERT INTO "
						+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
						+ " (navigation_plan_id, process_id, component_id, component_type) values ("
						+ connection
								.getNPNewIdentifier(NPDLConnection.NAVIGATION_PLAN_TABLE_NAME)
						+ ", "
						+ processIdentifier
						+ ", "
						+ connection.getDeadlockSymbolIdentifier()
						+ ", '"
						+ 'O' + "'" + "); \n";


			} else if (prefix[i].getSymbol() == NPDLSyntax.DEADLOCK_SYMBOL) {

				sql = sql
						+ "INSERT INTO "
						+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
						+ " (navigation_plan_id, process_id, component_id, component_type) values ("
						+ connection
								.getNPNewIdentifier(NPDLConnection.NAVIGATION_PLAN_TABLE_NAME)
						+ ", "
						+ processIdentifier
						+ ", "
						+ connection.getDeadlockSymbolIdentifier()
						+ ", '"
						+ 'S' + "'" + "); \n";


			} else if (prefix[i].getSymbol() == NPDLSyntax.INTEGER_NUMBER_SYMBOL) {
				lexeme = prefix[i].getLexeme();
				if (numberIds.containsKey(lexeme)) {
					component_id = ((Long) numberIds.get(lexeme)).longValue();
				} else {
					try {
						component_id = connection.getNumberIdentifier(lexeme);
					} catch (NPDLNumberNonExistentException e3) {
						component_id = connection
								.getNPNewIdentifier(NPDLConnection.STEP_TABLE_NAME);
						sql = sql
								+ "INSERT INTO "
								+ NPDLConnection.STEP_TABLE_NAME
								+ "(step_id, step_description, step_type, execution_call)"
								+ " VALUES (" + component_id + "," + "'"
								+ escapeLiteral(lexeme) + "', '" + 'N'
								+ "', " + "NULL" + "); ";
					}
					// Caching the identifier right away means a repeated number in the same
					// expression reuses the step row just scripted instead of inserting a second
					// one.
					numberIds.put(lexeme, new Long(component_id));
				}

				sql = sql
						+ "INSERT INTO "
						+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
						+ " (navigation_plan_id, process_id, component_id, component_type) values ("
						+ connection
								.getNPNewIdentifier(NPDLConnection.NAVIGATION_PLAN_TABLE_NAME)
						+ ", "
						+ processIdentifier
						+ ", "
						+ component_id
						+ ", '" + 'S' + "'"
						+ "); \n";

			} else {
				sql = sql
						+ "INSERT INTO "
						+ NPDLConnection.NAVIGATION_PLAN_TABLE_NAME
						+ " (navigation_plan_id, process_id, component_id, component_type) values ("
						+ connection
								.getNPNewIdentifier(NPDLConnection.NAVIGATION_PLAN_TABLE_NAME)
						+ ", "
						+ processIdentifier
						+ ", "
						+ connection.getOperatorIdentifier(prefix[i]
								.getSymbol())
						+ ", '"
						+ 'S' + "'"
						+ "); \n";
				// These flags are consumed by the next identifier token, which then reads the rule
				// or function cache filled in the first pass.
				if ((prefix[i].getSymbol() == NPDLSyntax.OPERATOR_CONDITION_SYMBOL)
						|| (prefix[i].getSymbol() == NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL)) {
					afterCondition = 1;
				} else if (prefix[i].getSymbol() == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL) {
					afterRepetition = 1;
				}
			}
		}

		// Nothing has been run yet apart from the lookups; the caller runs the DELETE and the
		// INSERTs as one script.
		return new NPDLCommand(sql, NPDLCommand.NDPL_COMMAND_TYPE);
	}

	/**
	 * Returns true when no plan row of type 'S' points at the identifier. Closing the statement in
	 * finally releases it whether next() returns or throws.
	 */
	private static boolean canStepBeDeleted(NPDLConnection connection, long identifier) throws SQLException {
		String sql = "SELECT 1 FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + 
			" WHERE component_type = '" + 'S' + "'" +
			" AND component_id = " + identifier + ";";
		ResultSet	 resultSet = connection.createStatement().executeQuery(sql);
		try {
			if(resultSet.next())
				return false;
			else
				return true;
		} finally {
			resultSet.getStatement().close();
		}
	}
	
	/**
	 * Two checks in order: whether another process's plan embeds this one as a 'P' component,
	 * where process_id <> excludes the process's own self-references, and whether any row in the
	 * process instance table uses it.
	 */
	private static boolean canProcessBeDeleted(NPDLConnection connection, long identifier) throws SQLException {
		String sql = "SELECT 1 FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + 
			" WHERE process_id <> " + identifier +
			" AND component_type = '" + 'P' + "'" +
			" AND component_id = " + identifier + ";";
		ResultSet	 resultSet = connection.createStatement().executeQuery(sql);
		try {
			if(resultSet.next())
				return false;
		} finally {
			resultSet.getStatement().close();
		}
		
		// Reached only when no other process embeds this one; any instance row then blocks
		// deletion.
		sql = "SELECT * FROM " + NPDLConnection.PROCESS_INSTANCE_TABLE_NAME + 
		" WHERE process_id = " + identifier + ";";
		resultSet = connection.createStatement().executeQuery(sql);
		try {
			if(resultSet.next()) {
				return false;
			} else {
				return true;
			}
		} finally {
			resultSet.getStatement().close();
		}
	}
	
	/**
	 * Redefinition is refused when instances exist of this process or of any process whose plan
	 * embeds it. For example, if process 7 contains process 3 as a 'P' row and an instance of 7
	 * exists, process 3 cannot be redefined.
	 */
	private static boolean canProcessBeRedefined(NPDLConnection connection, long identifier) throws SQLException {
		String sql = "SELECT 1 FROM " + NPDLConnection.PROCESS_INSTANCE_TABLE_NAME + 
			" WHERE (process_id IN (SELECT process_id" 
			+ " FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME 
			+" WHERE component_type = '" + 'P' + "'" 
			+" AND component_id = " + identifier + ")) OR (process_id = " + identifier + ");";
		
		ResultSet resultSet = connection.createStatement().executeQuery(sql);
		boolean found;
		try {
			// The result is read into found before the statement is closed, because the ResultSet
			// cannot be used after that.
			found = resultSet.next();
		} finally {
			resultSet.getStatement().close();
		}
		if(found) {
			return false;
		} else {
			return true;
		} 
	} 
	
	/**
	 * A process counts as defined when at least one plan row belongs to it.
	 */
	private static boolean isProcessDefined(NPDLConnection connection, long identifier) throws SQLException {
		String sql = "SELECT 1 FROM " + NPDLConnection.NAVIGATION_PLAN_TABLE_NAME + 
			" WHERE process_id = " + identifier + ";";
		ResultSet	 resultSet = connection.createStatement().executeQuery(sql);
		try {
			if(resultSet.next())
				return true;
			else
				return false;
		} finally {
			resultSet.getStatement().close();
		}
	}

	/**
	 * Doubles each single quote, as SQL string literals require, so O'Neil becomes O''Neil. A null
	 * value is returned unchanged, and string concatenation then writes the text null inside the
	 * quotes.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// A lone quote has no special meaning in a regular expression, so replaceAll treats it
		// literally here.
		return value.replaceAll("'", "''");
	}

	
}
