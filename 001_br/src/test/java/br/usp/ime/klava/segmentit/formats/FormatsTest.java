/*
 * Checks how ImageFileFormats extracts an extension from a file name, which formats it lists for
 * reading and writing, and which files the read, marker and write filters accept.
 */
package br.usp.ime.klava.segmentit.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FormatsTest {

	@Test
	public void extensionsAndFilters() {
		// Only the text after the last dot counts, and it comes back lower-cased. A name that
		// starts or ends with its only dot gives null.
		assertEquals("png", ImageFileFormats.getExtension(new File("cells.tif.PNG")));
		assertNull(ImageFileFormats.getExtension(new File(".png")));
		assertNull(ImageFileFormats.getExtension(new File("cells.")));

		assertTrue(ImageFileFormats.getReadFormats().contains("png"));
		assertTrue(ImageFileFormats.getReadFormats().contains("jpg"));
		assertFalse(ImageFileFormats.getWriteFormats().contains("wbmp"));
		assertTrue(ImageFileFormats.isWriteFormatSupported("BMP"));

		assertTrue(new ReadFormats().accept(new File("a.jpeg")));
		assertFalse(new ReadFormats().accept(new File("a.txt")));
		assertTrue(new MarkerFormat().accept(new File("m.png")));
		assertFalse(new MarkerFormat().accept(new File("m.jpg")));
		// Every write filter's extension must round-trip through getExtension. ImageIOUtils.save
		// compares these two values to decide whether to append an extension.
		for (WriteFormat format : WriteFormat.getWriteFormatFilters())
			assertEquals(format.getExtension(), ImageFileFormats.getExtension(new File("x." + format.getExtension())));
	}
}
