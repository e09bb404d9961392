/*
 * Checks that ItemSetReader rejects a short data line and an empty input with FileFormatException.
 */
package br.usp.ime.collective.decisiontree.util;

import br.usp.ime.collective.decisiontree.util.exception.FileFormatException;

import java.io.StringReader;

import org.junit.Assert;
import org.junit.Test;

public class ItemSetReaderTest {

	@Test
	public void testMalformedFile() throws Exception {
		try {
			ItemSetReader.read(new StringReader("legs,type\n4,mammal\n2\n"));
			Assert.fail("short line accepted");
		} catch (FileFormatException e) {
			Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("Line 3"));
		}
		try {
			// Empty input has no header line, which read refuses.
			ItemSetReader.read(new StringReader(""));
			Assert.fail("empty file accepted");
		} catch (FileFormatException expected) {
		}
	}
}
