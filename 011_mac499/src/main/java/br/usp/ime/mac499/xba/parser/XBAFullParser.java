/*
 * Builds the generated parser over input that first passes through a whitespace preprocessing
 * reader; the file-name constructor opens the file as UTF-8.
 */
package br.usp.ime.mac499.xba.parser;

import br.usp.ime.mac499.xba.preprocess.WhitespacePreprocesserReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class XBAFullParser extends XBAParser
{

    public XBAFullParser(final Reader reader)
    {
        // Wrapping here means both constructors feed the parser the preprocessed stream.
        super(new WhitespacePreprocesserReader(reader));
    }

    public XBAFullParser(final String fileName)
            throws UnsupportedEncodingException, FileNotFoundException
    {
        this(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
    }

}
