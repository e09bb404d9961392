package br.usp.ime.nptool.example;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.database.NPDataAccessor;
import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.LogStep;
import br.usp.ime.nptool.entities.ProcessInstance;
import br.usp.ime.nptool.entities.Rule;
import br.usp.ime.nptool.npdl.NPDLParser;
import br.usp.ime.nptool.services.NPExecutionMonitor;
import br.usp.ime.nptool.services.NPExecutionStep;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Short example of the NPTool library: a process defined in NPDL is instantiated, walked to its
 * end with NPExecutionMonitor and then replayed from its log.
 * The database URL may be given as first argument (default: an H2 database in memory).
 */
public class NPToolExample {

	/**
	 * Actions, a rule, a function and a process.
	 */
	public static final String DEFINITION =
		"CREATE ACTION receive 'register the order';\n" +
		"CREATE ACTION pack 'pack one parcel';\n" +
		"CREATE ACTION ship 'hand the parcels to the carrier';\n" +
		"CREATE ACTION refuse 'tell the customer';\n" +
		"CREATE RULE in_stock 'stock >= quantity';\n" +
		"CREATE FUNCTION parcels 'quantity / parcel size';\n" +
		"CREATE PROCESS sale 'sale of one order';\n";

	/**
	 * The navigation plan of the process (translated once the process exists): the order is
	 * received, then, if it is in stock, packed once per parcel and shipped, else refused.
	 */
	public static final String PLAN = "SET sale = receive . (%in_stock (pack ?parcels . ship) + %!in_stock refuse);\n";

	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : "jdbc:h2:mem:nptool;MODE=PostgreSQL";
		Connection jdbc = open(url);
		NPDLConnection connection = new NPDLConnection(jdbc);
		execute(connection, DEFINITION);
		execute(connection, PLAN);

		NPDataAccessor accessor = new NPDataAccessor(connection);
		ProcessInstance instance = accessor.newProcessInstance("sale", "example", new Date());
		System.out.println("Instance " + instance.getInstanceId() + " of process sale");
		NPExecutionMonitor monitor = new NPExecutionMonitor(accessor, instance);
		while (!monitor.isExecutionFinished() && walk(monitor.getNextActions(), true, 2))
			;
		System.out.println("Finished: " + monitor.isExecutionFinished());

		System.out.println("Log of the instance:");
		LogStep[] log = accessor.getProcessInstanceExecutionLog(instance.getInstanceId());
		for (int i = 0; i < log.length; i++)
			System.out.println("  " + log[i].getExecutionOrder() + " " + log[i].getElement()
					+ " " + log[i].getExecutionStatus());
		NPExecutionMonitor replay = new NPExecutionMonitor(accessor, instance);
		System.out.println("Finished after replaying the log: " + replay.isExecutionFinished());
		jdbc.close();
	}

	/**
	 * Runs one step of an instance: evaluates its rules (giving ruleValue), else its functions
	 * (giving functionValue), else starts and finishes its first action.
	 * @return false when the step offers nothing
	 */
	private static boolean walk(NPExecutionStep step, boolean ruleValue, int functionValue)
			throws Exception {
		Rule[] rules = step.getRules();
		Function[] functions = step.getFunctions();
		Action[] actions = step.getActions();
		if (rules != null && rules.length > 0) {
			for (int i = 0; i < rules.length; i++) {
				step.setFinishedStep(step.setStartedStep(rules[i]), ruleValue);
				System.out.println("  rule " + rules[i] + " = " + ruleValue);
			}
		} else if (functions != null && functions.length > 0) {
			for (int i = 0; i < functions.length; i++) {
				step.setFinishedStep(step.setStartedStep(functions[i]), functionValue);
				System.out.println("  function " + functions[i] + " = " + functionValue);
			}
		} else if (actions.length > 0) {
			StringBuilder offered = new StringBuilder();
			for (int i = 0; i < actions.length; i++)
				offered.append(i == 0 ? "" : ", ").append(actions[i]);
			step.setFinishedStep(step.setStartedStep(actions[0]));
			System.out.println("  offered [" + offered + "], executed " + actions[0]);
		} else
			return false;
		return true;
	}

	/**
	 * Translates NPDL commands to SQL and runs it.
	 */
	public static void execute(NPDLConnection connection, String npdl) throws Exception {
		try (Statement stmt = connection.createStatement()) {
			stmt.execute(NPDLParser.getSQLStatement(npdl, connection));
		}
	}

	/**
	 * Opens the database and creates in it the tables, seed rows and sequences of schema.sql.
	 */
	public static Connection open(String url) throws IOException, SQLException {
		Connection jdbc = DriverManager.getConnection(url, "sa", "");
		String sql;
		try (InputStream in = NPDLConnection.class.getResourceAsStream("schema.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Statement stmt = jdbc.createStatement()) {
			for (String command : sql.replaceAll("--[^\n]*", "").split(";"))
				if (command.trim().length() > 0)
					stmt.execute(command);
		}
		return jdbc;
	}
}
