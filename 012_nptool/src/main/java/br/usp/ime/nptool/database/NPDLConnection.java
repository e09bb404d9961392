package br.usp.ime.nptool.database;

import br.usp.ime.nptool.exceptions.NPDLActionNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLFunctionNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLNonExistentProcessException;
import br.usp.ime.nptool.exceptions.NPDLNumberNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLRuleNonExistentException;
import br.usp.ime.nptool.npdl.NPDLSyntax;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class <code>NPDLConnection</code> is the connection layer between NPTool and the
 * Navigation Plan Repository. It wraps a <code>java.sql.Connection</code> given by the caller
 * (whose database holds the tables of schema.sql beside this class) and looks up the
 * identifiers of processes, steps, operators and symbols.
 */
public class NPDLConnection {

	/**
	 * Names of the repository tables.
	 */
	public static final String PROCESS_TABLE_NAME = "process";
	public static final String STEP_TABLE_NAME = "step";
	public static final String NAVIGATION_PLAN_TABLE_NAME = "navigation_plan";
	public static final String PROCESS_INSTANCE_TABLE_NAME = "process_instance";
	public static final String NAVIGATION_PLAN_INSTANCE_LOG_TABLE_NAME = "navigation_plan_instance_log";
	public static final String ACTUAL_INSTANCE_STEPS_TABLE_NAME = "actual_instance_steps";

	/**
	 * Connection with the database.
	 */
	private Connection connection;

	/**
	 * Constructor.
	 * @param connection open connection with the repository database
	 */
	public NPDLConnection(Connection connection) {
		this.connection = connection;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	/**
	 * Gets a new identifier for a row of a table, taken from the sequence
	 * &lt;table&gt;_seq, so several identifiers can be taken before the rows exist.
	 * @param tableName one of the table name constants
	 * @return the new identifier
	 */
	public long getNPNewIdentifier(String tableName) throws SQLException {
		PreparedStatement stmt = connection.prepareStatement("SELECT nextval(?)");
		try {
			stmt.setString(1, tableName + "_seq");
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			stmt.close();
		}
	}

	public long getProcessIdentifier(String description) throws SQLException,
			NPDLNonExistentProcessException {
		PreparedStatement stmt = connection.prepareStatement("SELECT process_id FROM "
				+ PROCESS_TABLE_NAME + " WHERE process_description = ?");
		try {
			stmt.setString(1, description);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				throw new NPDLNonExistentProcessException();
			return rs.getLong(1);
		} finally {
			stmt.close();
		}
	}

	public long getActionIdentifier(String description) throws SQLException,
			NPDLActionNonExistentException {
		long id = getStepIdentifier(description, 'A');
		if (id < 0)
			throw new NPDLActionNonExistentException();
		return id;
	}

	public long getRuleIdentifier(String description) throws SQLException,
			NPDLRuleNonExistentException {
		long id = getStepIdentifier(description, 'R');
		if (id < 0)
			throw new NPDLRuleNonExistentException();
		return id;
	}

	public long getFunctionIdentifier(String description) throws SQLException,
			NPDLFunctionNonExistentException {
		long id = getStepIdentifier(description, 'F');
		if (id < 0)
			throw new NPDLFunctionNonExistentException();
		return id;
	}

	/**
	 * A number used on a navigation plan is a step of type 'N' whose description is the number.
	 */
	public long getNumberIdentifier(String number) throws SQLException,
			NPDLNumberNonExistentException {
		long id = getStepIdentifier(number, 'N');
		if (id < 0)
			throw new NPDLNumberNonExistentException();
		return id;
	}

	/**
	 * Gets the identifier of the operator step of an NPDL operator symbol.
	 * @param symbol one of the NPDLSyntax.OPERATOR_..._SYMBOL codes
	 */
	public long getOperatorIdentifier(short symbol) throws SQLException {
		String lexeme;
		if (symbol == NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_SEQUENTIAL;
		else if (symbol == NPDLSyntax.OPERATOR_ALTERNATIVE_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_ALTERNATIVE;
		else if (symbol == NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_REAL_PARALLEL;
		else if (symbol == NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL;
		else if (symbol == NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_DISCRIMINATOR;
		else if (symbol == NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_MULTI_MERGE;
		else if (symbol == NPDLSyntax.OPERATOR_REPETITION_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_REPETITION;
		else if (symbol == NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION;
		else if (symbol == NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_NUMBER_REPETITION;
		else if (symbol == NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_FUNCTION_REPETITION;
		else if (symbol == NPDLSyntax.OPERATOR_CONDITION_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_CONDITION;
		else if (symbol == NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL)
			lexeme = NPDLSyntax.OPERATOR_NOT_CONDITION;
		else
			throw new SQLException("No operator with symbol " + symbol + ".");
		return getSymbolIdentifier(lexeme, 'O');
	}

	public long getSequentialOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_SEQUENTIAL_SYMBOL);
	}

	public long getAlternativeOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_ALTERNATIVE_SYMBOL);
	}

	public long getRealParallelOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_REAL_PARALLEL_SYMBOL);
	}

	public long getInterleavedParallelOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_INTERLEAVED_PARALLEL_SYMBOL);
	}

	public long getDiscriminatorOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_DISCRIMINATOR_SYMBOL);
	}

	public long getMultiMergeOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_MULTI_MERGE_SYMBOL);
	}

	public long getRepetitionOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_REPETITION_SYMBOL);
	}

	public long getSequentialRepetitionOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_SEQUENTIAL_REPETITION_SYMBOL);
	}

	public long getNumberRepetitionOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_NUMBER_REPETITION_SYMBOL);
	}

	public long getFunctionRepetitionOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_FUNCTION_REPETITION_SYMBOL);
	}

	public long getConditionOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_CONDITION_SYMBOL);
	}

	public long getNotConditionOperatorIdentifier() throws SQLException {
		return getOperatorIdentifier(NPDLSyntax.OPERATOR_NOT_CONDITION_SYMBOL);
	}

	/**
	 * The deadlock symbol is the step of type 'D' described by NPDLSyntax.DEADLOCK.
	 */
	public long getDeadlockSymbolIdentifier() throws SQLException {
		return getSymbolIdentifier(NPDLSyntax.DEADLOCK, 'D');
	}

	/**
	 * The cancellation mark of an instance log is the step of type 'C' described by
	 * NPDLSyntax.CANCELLATION.
	 */
	public long getCancellationIdentifier() throws SQLException {
		return getSymbolIdentifier(NPDLSyntax.CANCELLATION, 'C');
	}

	/**
	 * Operator and symbol steps are seed rows of the schema; a missing one is a database error.
	 */
	private long getSymbolIdentifier(String description, char type) throws SQLException {
		long id = getStepIdentifier(description, type);
		if (id < 0)
			throw new SQLException("Symbol \"" + description + "\" is missing in table "
					+ STEP_TABLE_NAME + ".");
		return id;
	}

	private long getStepIdentifier(String description, char type) throws SQLException {
		PreparedStatement stmt = connection.prepareStatement("SELECT step_id FROM "
				+ STEP_TABLE_NAME + " WHERE step_description = ? AND step_type = ?");
		try {
			stmt.setString(1, description);
			stmt.setString(2, String.valueOf(type));
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} finally {
			stmt.close();
		}
	}
}
