/*
 * Shows directories, so the user can still browse, and files whose extension from
 * CoedFiles.getExtension equals cnf. Every other file, including one with no extension, is hidden
 * under the description Egene files.
 */
package br.usp.ime.coed.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class EGeneFilesFilter extends FileFilter {
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            String extension = CoedFiles.getExtension(file);
            if (extension != null) {
                if (extension.equals("cnf")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        public String getDescription() {
            return "Egene files";
        }
}
