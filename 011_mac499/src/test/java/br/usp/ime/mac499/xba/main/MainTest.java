/*
 * Builds XBA programs with Main's compile command, runs them with its run command while System.out
 * is captured, and compares the printed text; the last test calls the compiler itself to check
 * that a parse failure leaves no class file.
 */
package br.usp.ime.mac499.xba.main;

import br.usp.ime.mac499.xba.codegen.XBAClassCompiler;
import br.usp.ime.mac499.xba.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The program's two commands on the programs in progs/jobs; classes go to target/xba-jobs.
 */
public class MainTest {

	private static final String OUT = "target/xba-jobs";

	@Test
	public void compilesAndRunsClasses() throws Throwable {
		Main.main(new String[] { "compile", "progs/jobs/account.xba", OUT });
		Main.main(new String[] { "compile", "progs/jobs/bank.xba", OUT });

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 with autoflush, and the finally restores System.out even
		// when the run throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Main.main(new String[] { "run", OUT, "Bank" });
		} finally {
			System.setOut(stdout);
		}
		// Fields initialized in order and assigned, if with blocks, keyword and unary messages,
		// lambdas (one capturing another), comparisons, division and string concatenation.
		assertEquals("Ana has 100\nAna has 150\nrefused\nAna has 120\n63\n2 <> 3\n14\nabcdef\n",
				printed.toString("UTF-8"));
	}

	@Test
	public void constructorParameterNamedLikeAField() throws Throwable {
		new File(OUT).mkdirs();
		// Point's constructor parameter x shares the field's name; printing 7, the value passed to
		// new-x:, shows the field was set from the parameter.
		Files.write(Paths.get(OUT, "point.xba"), "class Point x: x\n    field x ← x\n    method x!\n        x\n".getBytes("UTF-8"));
		Files.write(Paths.get(OUT, "usepoint.xba"), ("import print from br/usp/ime/mac499/xba/runtime/XBAPrinter\nimport Point\n\n"
				+ "class UsePoint\n    method init!\n        let p ← Point new-x: 7 in print p x!\n").getBytes("UTF-8"));
		Main.main(new String[] { "compile", OUT + "/point.xba", OUT });
		Main.main(new String[] { "compile", OUT + "/usepoint.xba", OUT });

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Main.main(new String[] { "run", OUT, "UsePoint" });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("7\n", printed.toString("UTF-8"));
	}

	@Test
	public void syntaxErrorWritesNoClass() throws Exception {
		File out = new File(OUT, "Broken.class");
		try {
			// Calling XBAClassCompiler directly lets the test catch the ParseException itself.
			new XBAClassCompiler().compile("progs/jobs/broken.xba", out.getPath());
			fail("parsed a syntax error");
		} catch (ParseException e) {
			// The message doubles as the assertion text, so a failure shows where parsing stopped.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \" \")\" \") \"\" at line 5, column 20."));
		}
		// A failed parse must leave no Broken.class behind.
		assertFalse(out.exists());
	}
}
