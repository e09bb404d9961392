/*
 * Before any test, starts a local HTTP server over a temporary store and uploads an image with a
 * raw POST. The test then drives VisionDatasetClient through the whole cycle: download the image,
 * list its attachments, create an attachment, upload a file into it, list and read it back, and
 * overwrite it. A second test checks that an unknown image gives NotFoundException.
 */
package br.usp.ime.vision.dataset.ws.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visiondataset.VisionDatasetStandIn;

/** The VisionDataset menu's calls, against the stand-in in stubs/visiondataset. */
public class VisionDatasetClientTest {

	/**
	 * One fixed port is shared by the server and every URL these tests build.
	 */
	private static final int PORT = 18150;
	private static HttpServer server;
	private static Path store;

	@BeforeClass
	public static void start() throws Exception {
		// The parent directory must already exist, or createTempDirectory throws. The directory is
		// not removed after the run.
		store = Files.createTempDirectory(Paths.get("target"), "visionds");
		server = VisionDatasetStandIn.start(PORT, store);
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	/** Loads an image into the stand-in the way the README tells (POST /images/). */
	private static String loadImage(byte[] content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/images/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(content);
		}
		// The status is checked before the body is read. The body that follows is the new image's
		// URI, which is used as a string below.
		assertEquals(201, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void openImageThenSaveAndOpenMarkerAttachments() throws Exception {
		byte[] image = { 1, 2, 3, 4, 5 };
		String imageUri = loadImage(image);
		VisionDatasetClient client = new VisionDatasetClient();

		// The downloaded file must match the five uploaded bytes exactly.
		assertArrayEquals(image, Files.readAllBytes(client.getImage(imageUri).toPath()));
		assertTrue(client.attachmentList(imageUri).isEmpty());

		Attachment created = client.createAttachment(imageUri, "marker_cells.png");
		assertEquals("marker_cells.png", created.getName());
		File markers = store.resolve("markers.png").toFile();
		byte[] content = new byte[300];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i; // every byte value, CR and LF included
		Files.write(markers.toPath(), content);
		client.updateAttachment(created.getUri(), markers);

		List<Attachment> attachments = client.attachmentList(imageUri);
		assertEquals(1, attachments.size());
		// The listed attachment must carry the same URI and id as the one returned by
		// createAttachment.
		assertEquals(created.getUri(), attachments.get(0).getUri());
		assertEquals(created.getId(), attachments.get(0).getId());
		assertArrayEquals(content, Files.readAllBytes(client.getAttachmentFile(attachments.get(0)).toPath()));

		// saving again over the existing attachment replaces its file
		Files.write(markers.toPath(), new byte[] { 9 });
		client.updateAttachment(created.getUri(), markers);
		// getAttachmentFile is also called with a URI here, and it must return the newer
		// single-byte content.
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(client.getAttachmentFile(created.getUri()).toPath()));
	}

	@Test(expected = NotFoundException.class)
	public void unknownImage() throws Exception {
		// Image 999 was never uploaded.
		new VisionDatasetClient().getImage("http://127.0.0.1:" + PORT + "/images/999");
	}
}
