/*
 * Starts a run of the document's pipeline as an external process. runPipeline writes the
 * document's text as UTF-8 to pipeline.cnf in the work directory, then starts a shell script from
 * the EGene directory with the work directory, stdout and stderr paths as arguments. Callers set
 * those paths through setField with the public constants, and the document through
 * setCoedDocument, before calling runPipeline.
 */
package br.usp.ime.coed.utils;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.model.CoedDocument;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Run the pipeline described in the CoedDocument.
 */
public class RunPipeline {
        
        private CoedDocument coed;
        private String workDirectory;
        private String stdout;
        private String stderr;

    public static final String WORKDIRECTORY = "work directory";
    public static final String STDOUT = "standard output file";
    public static final String STDERR = "standard error file";

        /**
         * Run the pipeline
         * @throws Exception
         */

		public void runPipeline() throws Exception {
            DataOutputStream coedFile = new DataOutputStream(new FileOutputStream(workDirectory + "/pipeline.cnf"));
            coedFile.write(coed.toString().getBytes("UTF-8"));
            coedFile.close();
            // String.valueOf turns a path that was never set into the text null instead of
            // throwing.
            String[] cmd = {
                Main.getInstance().getEgeneDir() + "/scripts/runPipeline.sh",
                String.valueOf(workDirectory),
                String.valueOf(stdout),
                String.valueOf(stderr)
            };
            
            // The process is started and not waited on, so this method returns while the script
            // may still be running.
            Runtime.getRuntime().exec(cmd);    
		}
        
        public CoedDocument getCoedDocument() {
            return coed;
        }

        public void setCoedDocument(CoedDocument coed) {
            this.coed = coed;
        }

        /**
         * A field name matching none of the three constants is ignored without error.
         */
        public void setField(String field, String value) {
            if ( field.equals(STDERR) )  {
                this.stderr = value;
            } else if (field.equals(STDOUT)) {
                stdout = value;
            } else if (field.equals(WORKDIRECTORY)) {
                workDirectory = value;
            }
        }

}
