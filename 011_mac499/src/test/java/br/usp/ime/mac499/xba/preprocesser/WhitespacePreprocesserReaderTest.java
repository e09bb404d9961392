/*
 * JUnit tests for the whitespace preprocessor. Each test builds text, runs it through the reader
 * one character at a time and compares the output with text in which the block markers sit just
 * before the newline ending the line that opens or closes a block. Two tests only print files read
 * from paths relative to the working directory.
 */
package br.usp.ime.mac499.xba.preprocesser;

import br.usp.ime.mac499.xba.preprocess.WhitespacePreprocesserReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Assert;
import org.junit.Test;

public class WhitespacePreprocesserReaderTest {

	WhitespacePreprocesserReader whiteReader;
	
	private final String line = "uma    linha    de   codigo";
	
	/**
	 * Reads until -1, so it also checks that the reader terminates.
	 */
	private String fromReader(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		int nextChar;
		
		while((nextChar = reader.read()) != -1) {
			sb.append((char)nextChar);
		}
		
		return sb.toString();
	}
	public void readFile(String path) throws IOException {		
		Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
		try {
			System.out.println(fromReader(new WhitespacePreprocesserReader(in)));
		} finally {
			in.close();
		}
	}

	@Test
	public void canReadFile() throws IOException {
		// Passes unless reading throws; nothing is compared.
		readFile("progs/incomplete/block/p1.xba");
	}
	
	@Test
	public void canReadNonWhiteString() throws IOException {
		String nonWhite = "nonWhite\n";
		
		Reader reader = new WhitespacePreprocesserReader(new StringReader(nonWhite));
		
		// The indentation never changes, so the text comes back unchanged.
		Assert.assertEquals(nonWhite, fromReader(reader));
	}
	
	@Test(expected=WhitespacePreprocesserReader.InvalidCharacterException.class)
	public void throwsExceptionWhenReadingTabs() throws IOException {
		String nonWhite = "\tnonWhite\n";
        Reader reader = new WhitespacePreprocesserReader(new StringReader(nonWhite));
        
        fromReader(reader);
	}
	
	@Test
	public void canGenerateIndentCharactersInSimpleExample() throws IOException {
		String text = line + "\n" + "    " + line + "\n";
		WhitespacePreprocesserReader reader = new WhitespacePreprocesserReader(new StringReader(text));
		
		// The indent marker ends line one, and end of input closes the block at the end of line
		// two.
		Assert.assertEquals(line + reader.indentChar() + "\n" + "    " + line + reader.dedentChar() + "\n", fromReader(reader));
	}
	
	@Test(expected=WhitespacePreprocesserReader.BadDedentException.class)
	public void throwsExceptionOnBadDedent() throws IOException {
		// Indentation 2 matches neither the open level 4 nor the base 0.
		String text = line + "\n" + "    " + line + "\n" + "  " + line;
		WhitespacePreprocesserReader reader = new WhitespacePreprocesserReader(new StringReader(text));
		
		fromReader(reader);
	}
	@Test
	public void canGenerateIndentCharactersInExampleNotEndingWithEmptyLine() throws IOException {
		String text = line + "\n" + "    " + line;
		WhitespacePreprocesserReader reader = new WhitespacePreprocesserReader(new StringReader(text));
		
		// A trailing newline is added even though the input has none.
		Assert.assertEquals(line + reader.indentChar() + "\n" + "    " + line + reader.dedentChar() + "\n", fromReader(reader));
	}
	
	@Test
	public void canGenerateIndentCharactersInComplexExample() throws IOException {		
		String text =
			line + "\n" +
			"    " + line + "\n" +
			"    " + line + "\n" +
			"         " + line + "\n" +
			"              " + line + "\n" +
			"    " + line + "\n";
		WhitespacePreprocesserReader reader = new WhitespacePreprocesserReader(new StringReader(text));
		// Levels go 0, 4, 4, 9, 14, 4: equal lines add nothing, and the drop from 14 to 4 closes
		// two blocks at once.
		String expected =
				line + reader.indentChar() + "\n" +
				"    " + line + "\n" +
				"    " + line + reader.indentChar() + "\n" +
				"    " + "     " + line + reader.indentChar() + "\n" +
				"    " + "     " + "     " + line + reader.dedentChar() + reader.dedentChar() + "\n" +
				"    " + line + reader.dedentChar() + "\n";
				
		String actual = fromReader(reader);
		Assert.assertEquals(expected, actual);
	}
	
	@Test
	public void blankWindowsLineKeepsTheBlock() throws IOException {
		String text = line + "\r\n" + "    " + line + "\r\n" + "\r\n" + "    " + line + "\r\n";
		WhitespacePreprocesserReader reader = new WhitespacePreprocesserReader(new StringReader(text));
		
		// The \r stays before the marker, and the blank \r\n line is not measured, so the block
		// stays open across it.
		Assert.assertEquals(line + "\r" + reader.indentChar() + "\n" + "    " + line + "\r\n" + "\r\n" + "    " + line + "\r" + reader.dedentChar() + "\n", fromReader(reader));
	}
	
	@Test
	public void genFromFile() throws IOException {
	    Reader in = new InputStreamReader(new FileInputStream("progs/incomplete/class/vector"), "UTF-8");
	    WhitespacePreprocesserReader reader = new WhitespacePreprocesserReader(in);
	    
	    try {
	        int c;
	        while((c = reader.read()) != -1) {
	            System.out.print((char)c);
	        }
	    } finally {
	        in.close();
	    }
	}
}
