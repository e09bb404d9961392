/*
 * Checks that RunPipeline writes pipeline.cnf into the work directory and starts the runner
 * script, whose output is then awaited. Main's EGene directory and configuration file are set
 * before the document is opened.
 */
package br.usp.ime.coed.test;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.utils.RunPipeline;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Run pipeline: pipeline.cnf is written to the work directory and <egeneDir>/scripts/runPipeline.sh
 * is started with it (the egeneDir shipped with the module, property egene.dir).
 */
public class RunPipelineTest extends TestCase {

	public void testRunWritesPipelineAndStartsRunner() throws Exception {
		// The EGene directory comes from the egene.dir system property.
		Main.getInstance().setEgeneDir(System.getProperty("egene.dir"));
		Main.getInstance().setConfigurationFile("conf/egene.cnf");
		CoedDocumentManager manager = new CoedDocumentManager();
		manager.openEGeneDocument("test", "pipe_teste.cnf");
		File work = new File("run");
		work.mkdirs();
		File out = new File(work, "run.out");
		// Deleting an old run.out keeps output of an earlier run from satisfying the wait below.
		out.delete();

		RunPipeline run = new RunPipeline();
		run.setCoedDocument(manager.getCurrentDocument());
		run.setField(RunPipeline.WORKDIRECTORY, work.getAbsolutePath());
		run.setField(RunPipeline.STDOUT, "run.out");
		run.setField(RunPipeline.STDERR, "run.err");
		run.runPipeline();

		String cnf = new String(Files.readAllBytes(new File(work, "pipeline.cnf").toPath()));
		// The phases must appear in document order, trim before search.
		assertTrue(cnf.indexOf("PHASE=trim") < cnf.indexOf("PHASE=search"));
		// runPipeline returns before the script ends, so this polls run.out every 100 ms, for
		// about 10 s at most.
		for (int i = 0; i < 100 && !new String(out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0]).contains("finished"); i++)
			Thread.sleep(100);
		String report = new String(Files.readAllBytes(out.toPath()));
		assertTrue(report, report.contains("PHASE 1: trim") && report.contains("PHASE 2: search"));
	}
}
