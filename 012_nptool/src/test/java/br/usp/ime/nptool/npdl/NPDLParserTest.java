/*
 * Each test gets its own in-memory H2 database built from the example's schema and seeded with
 * actions a and b, rule r, function f and processes p and q. Tests feed NPDL through
 * NPDLParser.getSQLStatement and check the rows with plain SQL. The helpers read back parser
 * errors, query results, single values and stored plans.
 */
package br.usp.ime.nptool.npdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.example.NPToolExample;
import br.usp.ime.nptool.exceptions.NPDLActionNonExistentException;
import br.usp.ime.nptool.exceptions.NPDLInvalidExpressionException;
import br.usp.ime.nptool.exceptions.NPDLSyntacticException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * NPDL commands translated by NPDLParser and run on H2.
 */
public class NPDLParserTest {

	private Connection jdbc;
	private NPDLConnection connection;

	@Before
	public void open() throws Exception {
		// A random name keeps each test's database apart from the others.
		jdbc = NPToolExample.open("jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=PostgreSQL");
		connection = new NPDLConnection(jdbc);
		// a and p get quoted texts while b and q get none, and the parser must skip the block
		// comment.
		NPToolExample.execute(connection, "CREATE ACTION a 'first'; CREATE ACTION b; /* comment */ "
				+ "CREATE RULE r 'x > 0'; CREATE FUNCTION f; CREATE PROCESS p 'service'; CREATE PROCESS q");
	}

	@After
	public void close() throws SQLException {
		// Closing the only connection drops the in-memory database.
		jdbc.close();
	}

	@Test
	public void creationTakesAFreshIdentifierPerCommand() throws Exception {
		String sql = NPDLParser.getSQLStatement("CREATE ACTION c; CREATE ACTION d", connection);
		jdbc.createStatement().execute(sql);
		// Two commands in one translation must still take distinct identifiers.
		assertNotEquals(connection.getActionIdentifier("c"), connection.getActionIdentifier("d"));
		assertEquals("first", value("SELECT execution_call FROM step WHERE step_description = ?", "a"));
		assertEquals("service", value("SELECT service_description FROM process WHERE process_description = ?", "p"));
		try {
			// r is stored with step type R, so the lookup for type A finds nothing and throws.
			connection.getActionIdentifier("r");
			fail("a rule is no action");
		} catch (NPDLActionNonExistentException e) {
		}
	}

	@Test
	public void planIsStoredInPrefixOrder() throws Exception {
		NPToolExample.execute(connection, "SET q = b");
		NPToolExample.execute(connection, "SET p = a . (%r b + a ?f) . # || q ?3");
		// Trace: || is the outermost operator. Its left side (a . X) . # gives ". . a X #", with X
		// = "+ % r b ?F f a", and its right side q ?3 gives "?N 3 q". Operator rows show their
		// lexemes.
		assertEquals("|| . . a + % r b ?F f a # ?N 3 q", plan("p"));
		// a redefinition replaces the plan, and a number is stored once
		NPToolExample.execute(connection, "SET p = a ?3 . \"b\" ?3");
		assertEquals(". ?N 3 a ?N 3 b", plan("p"));
		// Though 3 appears twice, only one step row of type N describes it.
		assertEquals("1", value("SELECT COUNT(*) FROM step WHERE step_type = 'N' AND step_description = ?", "3"));
	}

	@Test
	public void otherCommandsAreTranslated() throws Exception {
		NPToolExample.execute(connection, "SET p = a . b; ADD p SERVICE_DESCRIPTION 'new'; ADD b EXECUTION_CALL 'run()'; DROP RULE r");
		assertEquals("new", value("SELECT service_description FROM process WHERE process_description = ?", "p"));
		assertEquals("run()", value("SELECT execution_call FROM step WHERE step_description = ?", "b"));
		assertEquals("0", value("SELECT COUNT(*) FROM step WHERE step_description = ?", "r"));
		// The NPDL query becomes SQL whose rows carry step_name and type columns; for the plan a .
		// b they list the operator, then both actions.
		ResultSet rs = query("SELECT NAVIGATION_PLAN FROM PROCESS p");
		StringBuilder names = new StringBuilder();
		while (rs.next())
			names.append(rs.getString("step_name")).append(rs.getString("type").charAt(0)).append(' ');
		assertEquals(".O aA bA ", names.toString());
		rs = query("SELECT ACTIONS FROM PROCESS p");
		assertTrue(rs.next());
		// a command that is not NPDL is passed on as it is
		assertEquals("DELETE FROM step WHERE step_id = 0; ",
				NPDLParser.getSQLStatement("DELETE FROM step\nWHERE step_id = 0", connection));
	}

	@Test
	public void droppingAStepKeepsStepsOfLikeNames() throws Exception {
		NPToolExample.execute(connection, "CREATE ACTION a_b; CREATE ACTION axb; CREATE RULE r_1; CREATE RULE rx1");
		NPToolExample.execute(connection, "DROP ACTION a_b; DROP RULE r_1");
		// "_x_" lists the three-character names with x in the middle; axb and rx1 remaining shows
		// that the drops removed only a_b and r_1.
		assertEquals("axb rx1", value("SELECT LISTAGG(step_description, ' ') WITHIN GROUP (ORDER BY step_description)"
				+ " FROM step WHERE step_description LIKE ?", "_x_"));
	}

	@Test
	public void unknownNamesAreRefused() throws Exception {
		NPToolExample.execute(connection, "SET p = a");
		assertEquals("Process \"x\" does not exist.", error("SET x = a"));
		assertEquals("Action or Process \"z\" does not exist.", error("SET p = a . z"));
		assertEquals("Rule \"s\" does not exist.", error("SET p = %s a"));
		assertEquals("Function \"g\" does not exist.", error("SET p = a ?g"));
		// q exists but has no plan yet, which gets a different message than an unknown name.
		assertEquals("Process \"q\" must be defined before being used.", error("SET p = q"));
		assertEquals("Action \"z\" does not exist.", error("DROP ACTION z"));
		// a is now part of p's plan, set at the start of this test.
		assertTrue(error("DROP ACTION a").contains("can not be deleted"));
		assertEquals("Process \"x\" does not exist.", error("SELECT NAVIGATION_PLAN FROM PROCESS x"));
	}

	@Test
	public void lexicalAndSyntacticErrorsAreRefused() throws Exception {
		assertEquals("Missing a \"'\" character.", error("CREATE ACTION c 'open"));
		assertEquals("Invalid operator: \"|x\"", error("SET p = a |x b"));
		assertEquals("Comment block wasn't closed.", error("SET p = a /* b"));
		assertEquals("ERROR: syntax error at or near \"c\" ", error("CREATE ACTION c 'call' c"));
		assertEquals(new NPDLSyntacticException().getMessage(), error("CREATE ACTION 'call'"));
		String invalid = new NPDLInvalidExpressionException().getMessage();
		// Three invalid shapes: a trailing operator, an unclosed parenthesis, and two operands
		// with no operator between them.
		assertEquals(invalid, error("SET p = a ."));
		assertEquals(invalid, error("SET p = (a . b"));
		assertEquals(invalid, error("SET p = a b"));
		assertTrue(error("SET p = a ?").startsWith("Missing a function, a integer number"));
	}

	/**
	 * Returns the message of the SQLException thrown by the translation and fails the test if none
	 * is thrown; the return after fail only satisfies the compiler.
	 */
	private String error(String npdl) {
		try {
			NPDLParser.getSQLStatement(npdl, connection);
		} catch (SQLException e) {
			return e.getMessage();
		}
		fail("accepted: " + npdl);
		return null;
	}

	private ResultSet query(String npdl) throws SQLException {
		return jdbc.createStatement().executeQuery(NPDLParser.getSQLStatement(npdl, connection));
	}

	/**
	 * Reads the first column of the first row as text, so COUNT(*) comes back as "0" or "1".
	 */
	private String value(String sql, String parameter) throws SQLException {
		PreparedStatement stmt = jdbc.prepareStatement(sql);
		stmt.setString(1, parameter);
		ResultSet rs = stmt.executeQuery();
		rs.next();
		return rs.getString(1);
	}

	/**
	 * The plan rows of a process as the names of their components.
	 */
	private String plan(String process) throws SQLException {
		// A plan row names a step unless component_type is P, in which case it names a process;
		// the two LEFT JOINs and COALESCE give one name per row, and the assertions read the
		// navigation_plan_id order as prefix order.
		PreparedStatement stmt = jdbc.prepareStatement("SELECT COALESCE(s.step_description, pr.process_description)"
				+ " FROM navigation_plan n JOIN process p ON p.process_id = n.process_id"
				+ " LEFT JOIN step s ON n.component_type <> 'P' AND s.step_id = n.component_id"
				+ " LEFT JOIN process pr ON n.component_type = 'P' AND pr.process_id = n.component_id"
				+ " WHERE p.process_description = ? ORDER BY n.navigation_plan_id");
		stmt.setString(1, process);
		ResultSet rs = stmt.executeQuery();
		StringBuilder s = new StringBuilder();
		while (rs.next())
			s.append(s.length() == 0 ? "" : " ").append(rs.getString(1));
		return s.toString();
	}
}
