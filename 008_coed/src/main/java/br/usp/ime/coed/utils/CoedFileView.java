/*
 * Labels files in the file chooser by extension: gen as Coed file and cnf as EGene file. Any other
 * extension, or none, yields null so the chooser uses its default label, and icons come from the
 * base class.
 */
package br.usp.ime.coed.utils;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * Description for Coed and EGene files at the JFileChooser
 */
public class CoedFileView extends FileView {
    public String getTypeDescription( File f ) {
        String extension = CoedFiles.getExtension(f);
        String type = null;

        if(extension != null) {
            if(extension.equals("gen")) {
                type = "Coed file";
            } else if(extension.equals("cnf")) {
                type = "EGene file";
            } 
        }

        // A null result means the chooser supplies its own description for this file.
        return type;
    }

    public Icon getIcon(File file) {
        return super.getIcon(file);
    }

}
