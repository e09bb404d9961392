/*
 * Drives NPExecutionMonitor over a fresh in-memory H2 database in PostgreSQL mode for each test,
 * in which open() defines actions a to d, rule r, function f and processes q and s. Most tests go
 * through walk, which gives a plan to a newly named process, starts an instance and checks every
 * step the monitor offers against the expected trail. Several tests then build a second monitor on
 * the same instance and expect the same state, so progress must come from what NPDataAccessor
 * stored and not from the first monitor.
 */
package br.usp.ime.nptool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.usp.ime.nptool.database.NPDLConnection;
import br.usp.ime.nptool.database.NPDataAccessor;
import br.usp.ime.nptool.entities.Action;
import br.usp.ime.nptool.entities.Function;
import br.usp.ime.nptool.entities.ProcessInstance;
import br.usp.ime.nptool.entities.Rule;
import br.usp.ime.nptool.example.NPToolExample;
import br.usp.ime.nptool.exceptions.CanceledProcessInstanceException;
import br.usp.ime.nptool.exceptions.InvalidLogEntryToRemove;
import br.usp.ime.nptool.exceptions.InvalidProcessChange;
import br.usp.ime.nptool.exceptions.InvalidProcessDefinition;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Instances walked by NPExecutionMonitor on H2. A walk is written as steps "offered>chosen":
 * the actions offered (in order) and the one started and finished, "rule=value" or
 * "function=value" for a required rule or function, and "end" or "stuck" at the end.
 */
public class NPExecutionMonitorTest {

	private Connection jdbc;
	private NPDLConnection connection;
	private NPDataAccessor accessor;
	/**
	 * Counter behind the w1, w2, ... process names that walk defines; JUnit makes a new test
	 * object per test method, so it restarts at zero in each test's database.
	 */
	private int processes;

	@Before
	public void open() throws Exception {
		// The random UUID in the URL gives each test its own in-memory database, so definitions
		// made by one test never meet another's.
		jdbc = NPToolExample.open("jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=PostgreSQL");
		connection = new NPDLConnection(jdbc);
		accessor = new NPDataAccessor(connection);
		NPToolExample.execute(connection, "CREATE ACTION a; CREATE ACTION b; CREATE ACTION c; CREATE ACTION d;"
				+ " CREATE RULE r; CREATE FUNCTION f; CREATE PROCESS q; CREATE PROCESS s");
	}

	@After
	public void close() throws SQLException {
		jdbc.close();
	}

	@Test
	public void exampleRunsToTheEndAndReplaysItsLog() throws Exception {
		// main prints its results, so System.out is swapped for a buffer and put back in finally
		// even when main throws, keeping later output out of the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			NPToolExample.main(new String[] {"jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=PostgreSQL"});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Finished: true"));
		assertTrue(printed.toString().contains("6 ship E"));
		assertTrue(printed.toString().contains("Finished after replaying the log: true"));
	}

	@Test
	public void compositionOperators() throws Exception {
		// For "a . b" each action is offered alone in turn, while for "a + b" both are offered and
		// taking b ends the instance.
		walk("a . b", "a>a", "b>b", "end");
		walk("a + b", "a b>b", "end");
		walk("a || b", "a b>a", "b>b", "end");
		walk("a |* b", "a b>b", "a>a", "end");
		// These two walks differ only in the operator: after a, then c, then b, ^ ends while &
		// offers c a second time.
		walk("(a || b) ^ c", "a b>a", "c b>c", "b>b", "end");
		walk("(a || b) & c", "a b>a", "c b>c", "b>b", "c>c", "end");
		walk("(a + b) & c", "a b>b", "c>c", "end");
	}

	@Test
	public void repetitionOperators() throws Exception {
		walk("a ?* . b", "a>a", "b a>a", "b a>a", "b a>b", "end");
		walk("a * . b", "a>a", "b a>a", "b a>a", "b a>b", "end");
		walk("a ?2 . b", "a>a", "a>a", "b>b", "end");
		// The count comes from function f, asked before any action; answering 2 runs a . b twice,
		// and after the first a the monitor offers a beside b.
		walk("(a . b) ?f", "f=2", "a>a", "b a>b", "a>a", "b>b", "end");
	}

	@Test
	public void conditionsAndSubprocesses() throws Exception {
		// Rule r is asked before anything is offered: true takes the %r branch and offers a, false
		// takes the %!r branch and offers b.
		walk("%r a + %!r b", "r=true", "a>a", "end");
		walk("%r a + %!r b", "r=false", "b>b", "end");
		NPToolExample.execute(connection, "SET q = c . d");
		walk("q . a", "c>c", "d>d", "a>a", "end");
	}

	@Test
	public void guardedSequenceBranchIsWalkedAndReplayed() throws Exception {
		ProcessInstance instance = walk("%r (a . b) + %!r c", "r=true", "a>a", "b>b", "end");
		assertTrue(new NPExecutionMonitor(accessor, instance).isExecutionFinished());
	}

	@Test
	public void deadlockOffersNothingAndNeverEnds() throws Exception {
		// After a, # leaves nothing to offer, yet the instance is not finished, which walk checks
		// as "stuck"; a replay must agree.
		ProcessInstance instance = walk("a . #", "a>a", "stuck");
		NPExecutionMonitor replay = new NPExecutionMonitor(accessor, instance);
		assertEquals(0, replay.getNextActions().getActions().length);
		assertFalse(replay.isExecutionFinished());
		walk("# + b", "b>b", "end");
	}

	@Test
	public void cancelledInstanceRefusesEverything() throws Exception {
		ProcessInstance instance = walk("a . b", "a>a");
		NPExecutionMonitor monitor = new NPExecutionMonitor(accessor, instance);
		// Cancelling is stored: after it, asking for steps, cancelling again and even building a
		// new monitor each throw CanceledProcessInstanceException.
		monitor.cancelProcessInstance();
		try {
			monitor.getNextActions();
			fail("walked a cancelled instance");
		} catch (CanceledProcessInstanceException e) {
		}
		try {
			monitor.cancelProcessInstance();
			fail("cancelled twice");
		} catch (CanceledProcessInstanceException e) {
		}
		try {
			new NPExecutionMonitor(accessor, instance);
			fail("replayed a cancelled instance");
		} catch (CanceledProcessInstanceException e) {
		}
	}

	@Test
	public void stepsAreUndone() throws Exception {
		ProcessInstance instance = walk("a . b . c", "a>a", "b>b");
		NPExecutionMonitor monitor = new NPExecutionMonitor(accessor, instance);
		assertEquals("[c]", Arrays.toString(monitor.getNextActions().getActions()));
		// Entry 0 is a's, an executed step that is not the latest, so cancelStep must refuse it.
		long first = accessor.getProcessInstanceExecutionLog(instance.getInstanceId())[0].getId();
		try {
			monitor.cancelStep(first);
			fail("removed an executed step that is not the last");
		} catch (InvalidLogEntryToRemove e) {
		}
		monitor.cancelLastStep();
		assertEquals("[b]", Arrays.toString(monitor.getNextActions().getActions()));
		NPExecutionStep step = monitor.getNextActions();
		// setStartedStep returns the id of the new log entry; while that step is open nothing else
		// is offered.
		Long started = step.setStartedStep(step.getActions()[0]);
		assertEquals(0, monitor.getNextActions().getActions().length);
		// Cancelling the open entry by that id offers b again and leaves a single entry in the
		// log.
		monitor.cancelStep(started);
		assertEquals("[b]", Arrays.toString(monitor.getNextActions().getActions()));
		assertEquals(1, accessor.getProcessInstanceExecutionLog(instance.getInstanceId()).length);
	}

	@Test
	public void instanceChangesToACompatibleProcess() throws Exception {
		NPToolExample.execute(connection, "SET q = a . c; SET s = b . a");
		ProcessInstance instance = walk("a . b", "a>a");
		NPExecutionMonitor monitor = new NPExecutionMonitor(accessor, instance);
		try {
			// The step already done, a, does not fit the start of s, so the change is refused with
			// InvalidProcessChange.
			monitor.changeProcessOfInstance(connection.getProcessIdentifier("s"));
			fail("changed to a process that does not start with a");
		} catch (InvalidProcessChange e) {
		}
		monitor.changeProcessOfInstance(connection.getProcessIdentifier("q"));
		assertEquals("[c]", Arrays.toString(monitor.getNextActions().getActions()));
		assertEquals(connection.getProcessIdentifier("q"),
				accessor.getProcessInstance(instance.getInstanceId()).getProcessId());
		try {
			// d names an action, not a process, so starting an instance of it ends in an
			// SQLException.
			accessor.newProcessInstance("d", "user", new Date());
			fail("instance of an undefined process");
		} catch (SQLException e) {
		}
		// A process created without SET has no plan, which newProcessInstance rejects with
		// InvalidProcessDefinition.
		NPToolExample.execute(connection, "CREATE PROCESS empty");
		try {
			accessor.newProcessInstance("empty", "user", new Date());
			fail("instance of a process without plan");
		} catch (InvalidProcessDefinition e) {
		}
	}

	@Test
	public void failedCommitOfTheStepReachesTheCaller() throws Exception {
		NPToolExample.execute(connection, "SET q = a");
		// An accessor over the same database whose every commit throws; newProcessInstance must
		// pass that SQLException on, checked by its message, instead of reporting the instance as
		// stored.
		NPDataAccessor failing = new NPDataAccessor(new NPDLConnection(jdbc) {
			public void commit() throws SQLException {
				throw new SQLException("commit failed");
			}
		});
		try {
			failing.newProcessInstance("q", "user", new Date());
			fail("the step was taken as stored");
		} catch (SQLException e) {
			assertEquals("commit failed", e.getMessage());
		}
	}

	/**
	 * Defines a new process with the plan, creates an instance and walks it as the steps say.
	 */
	private ProcessInstance walk(String plan, String... steps) throws Exception {
		String process = "w" + (++processes);
		NPToolExample.execute(connection, "CREATE PROCESS " + process);
		NPToolExample.execute(connection, "SET " + process + " = " + plan);
		ProcessInstance instance = accessor.newProcessInstance(process, "user", new Date());
		NPExecutionMonitor monitor = new NPExecutionMonitor(accessor, instance);
		for (String expected : steps) {
			NPExecutionStep step = monitor.getNextActions();
			String at = plan + " at " + expected;
			// "end" and "stuck" both offer no action; only isExecutionFinished tells them apart.
			if (expected.equals("end") || expected.equals("stuck")) {
				assertEquals(at, 0, step.getActions().length);
				assertEquals(at, expected.equals("end"), monitor.isExecutionFinished());
			} else if (expected.startsWith("r=")) {
				Rule[] rules = step.getRules();
				assertEquals(at, "[r]", Arrays.toString(rules));
				// The rule is started and finished at once with the given answer; parseBoolean
				// reads anything but "true", in any case, as false.
				step.setFinishedStep(step.setStartedStep(rules[0]), Boolean.parseBoolean(expected.substring(2)));
			} else if (expected.startsWith("f=")) {
				Function[] functions = step.getFunctions();
				assertEquals(at, "[f]", Arrays.toString(functions));
				step.setFinishedStep(step.setStartedStep(functions[0]), Integer.parseInt(expected.substring(2)));
			} else {
				StringBuilder offered = new StringBuilder();
				Action chosen = null;
				// Builds the offered names space-separated in the monitor's order and keeps the
				// one named after ">"; for offers a and b and step "a b>b", offered becomes "a b"
				// and chosen b.
				for (Action action : step.getActions()) {
					offered.append(offered.length() == 0 ? "" : " ").append(action);
					if (expected.endsWith(">" + action))
						chosen = action;
				}
				// Comparing "offered>chosen" checks order and choice together; when no offered
				// action matches, chosen stays null, the text ends in ">null" and the assertion
				// fails before anything is started.
				assertEquals(at, expected, offered + ">" + chosen);
				step.setFinishedStep(step.setStartedStep(chosen));
			}
		}
		return instance;
	}
}
