package br.usp.ime.klava.segmentit.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FormatsTest {

	@Test
	public void extensionsAndFilters() {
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
		for (WriteFormat format : WriteFormat.getWriteFormatFilters())
			assertEquals(format.getExtension(), ImageFileFormats.getExtension(new File("x." + format.getExtension())));
	}

	/** Markers are saved as png, which keeps the transparency that marks unmarked pixels. */
	@Test
	public void markersSurviveAPngRoundTrip() throws Exception {
		BufferedImage markers = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
		markers.setRGB(1, 1, Color.RED.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(markers, new MarkerFormat().getExtension(), out));
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(Color.RED.getRGB(), read.getRGB(1, 1));
		assertEquals(0, read.getRGB(0, 0) >>> 24);
	}
}
