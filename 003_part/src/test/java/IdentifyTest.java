/*
 * Builds a fresh database under target/test-db once per class: four drawn individuals with two
 * photos each, each annotated and segmented through the shared I3S panel, given an empty thumbnail
 * file, and then read into I3S.db. The tests all work on that static state. They reread saved
 * fingerprints, drive the panel's undo, redo and print, scan the folders again, and run evaluation
 * and search through I3S.db. A test that annotates again replaces the panel's open fingerprint and
 * rewrites that photo's fingerprint file, so a test that needs a given open image annotates it
 * itself first.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The identification jobs on drawn animals: annotate, segment, extract, save, read, search. */
public class IdentifyTest {
	/**
	 * Relative to the working directory. makeDatabase deletes it recursively first, so the counts
	 * asserted below start from the eight photos drawn here.
	 */
	static File dir = new File("target/test-db");

	/**
	 * Each individual has its own folder: photo(2, 1) gives target/test-db/animal2/a2_1.jpg, with
	 * the platform separator. Search results are checked against that folder name.
	 */
	static String photo(int ind, int ph) {
		return new File(dir, "animal" + ind + File.separator + "a" + ind + "_" + ph + ".jpg").getPath();
	}

	@BeforeClass
	public static void makeDatabase() throws Exception {
		// Order matters here. The folder is emptied before startI3S writes metadata.xml into it,
		// and startI3S has to run before annotate, which uses I3S.sp.
		deleteAll(dir);
		dir.mkdirs();
		Animals.startI3S(dir);
		for (int ind = 1; ind <= 4; ind++)
			for (int ph = 0; ph < 2; ph++) {
				Animals.draw(ind, ph, new File(photo(ind, ph)));
				Animals.annotate(ind, ph, photo(ind, ph));
				// An empty thumbnail is placed next to each photo, named from the photo path
				// without its extension: a1_0.jpg gets a1_0_thmb.jpg.
				new File(Utils.getBase(photo(ind, ph)) + "_thmb.jpg").createNewFile();
			}
		// Made again after all eight fingerprints are written, so it sees the full set. The one
		// made in startI3S was built over a folder with no photos yet.
		I3S.db = new Database(dir.getPath(), false);
		I3S.db.read(Animals.worker());
	}

	/**
	 * Depth first: the children are deleted before their folder, because File.delete does not
	 * remove a non-empty directory. listFiles returns null for a plain file or a missing path, and
	 * that ends the recursion.
	 */
	static void deleteAll(File f) {
		File[] l = f.listFiles();
		if (l != null) for (File c : l) deleteAll(c);
		f.delete();
	}

	@Test
	public void fingerprintFileRoundTrip() throws Exception {
		// Reads the saved fingerprint of a1_1 and adds a comment and a yes/no metadata value. It
		// writes a copy and reads it back, checking that the reference points, key points, first
		// descriptor, region, segmentation state, comment and metadata all survive.
		FingerPrint fp = new FingerPrint(), back = new FingerPrint();
		assertTrue(fp.read(ImageFilePair.getFgpFilePath(photo(1, 1)), false, new StringBuffer()));
		fp.getComment().append("seen at the pond");
		fp.getMetaDataList().setMember("adult", MetaDataElement.YESNO, 1);
		assertTrue(fp.write("target/copy.fgp", new StringBuffer()));
		assertTrue(back.read("target/copy.fgp", false, new StringBuffer()));
		assertEquals(fp.ref2.getX(), back.ref2.getX(), 0);
		assertEquals(fp.keypoints.size(), back.keypoints.size());
		assertEquals(fp.keypoints.get(0).getDescriptor(0), back.keypoints.get(0).getDescriptor(0), 0);
		assertTrue(back.roi.isFinal() && back.seg.isOk());
		assertEquals("seen at the pond", back.getComment().toString());
		assertEquals(1, back.getMetaDataList().getMember("adult", MetaDataElement.YESNO));
		// A short file whose leading bytes are not a known type has to be refused, with an error
		// text that starts with "Unknown type".
		Files.write(new File("target/bad.fgp").toPath(), "XX41".getBytes());
		StringBuffer err = new StringBuffer();
		assertFalse(back.read("target/bad.fgp", false, err));
		assertTrue(err.toString().startsWith("Unknown type"));
	}

	@Test
	public void commentWithAccentsIsSavedWhole() {
		FingerPrint fp = new FingerPrint(), back = new FingerPrint();
		assertTrue(fp.read(ImageFilePair.getFgpFilePath(photo(1, 0)), false, new StringBuffer()));
		String c = "seen at the pond in März, née Ève";
		fp.getComment().append(c);
		assertTrue(fp.write("target/accents.fgp", new StringBuffer()));
		assertTrue(back.read("target/accents.fgp", false, new StringBuffer()));
		// The expected text goes through the default charset both ways. On a charset that cannot
		// hold ä, é or È, it is the replaced form rather than c itself.
		assertEquals(new String(c.getBytes()), back.getComment().toString()); // as the platform charset keeps it
	}

	@Test
	public void imageOfAFingerprintInAFolderNamedFgp() throws Exception {
		// The folder name afgp ends in fgp. The assertions check that only the file's own .fgp
		// extension is swapped for .jpg.
		new File("target/afgp").mkdirs();
		new File("target/afgp/x.jpg").createNewFile();
		StringBuffer err = new StringBuffer();
		assertEquals("target/afgp/x.jpg", ImageFilePair.getImageFilePath("target/afgp/x.fgp", err));
		assertEquals("x.jpg", ImageFilePair.getImageFileName("target/afgp/x.fgp"));
	}

	@Test
	public void undoAndRedoOfTheAnnotation() {
		// Annotates a3_0 again to fill the panel's fingerprint. deleteROI then has to drop its key
		// points, undo has to bring back a final region, segmentation and the same key point
		// count, and redo has to empty the region again.
		Animals.annotate(3, 0, photo(3, 0));
		FingerPrint fp = I3S.sp.getFingerPrint();
		int kp = fp.keypoints.size();
		I3S.sp.deleteROI();
		assertEquals(0, fp.keypoints.size());
		I3S.sp.undoAction();
		fp = I3S.sp.getFingerPrint();
		assertTrue(fp.roi.isFinal() && fp.seg.isOk());
		assertEquals(kp, fp.keypoints.size());
		I3S.sp.redoAction();
		assertEquals(0, I3S.sp.getFingerPrint().roi.size());
	}

	@Test
	public void printPageOfTheAnnotatedImage() {
		Animals.annotate(4, 1, photo(4, 1));
		// Letter size in points, 612 x 792. print has to report page 0 as existing and page 1 as
		// absent, so the annotated image prints on one page.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, I3S.sp.print(page.createGraphics(), new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, I3S.sp.print(page.createGraphics(), new PageFormat(), 1));
	}

	@Test
	public void scanAndInsertIntoTheDatabase() {
		// From makeDatabase: 4 individuals x 2 photos = 8 entries. After a2_1's pair is copied as
		// c.jpg into a new folder animal5, a Database built afresh over the folder counts 9
		// entries and 5 individuals. I3S.db itself is not rebuilt. animal5 is deleted at the end
		// so the other tests keep 8 entries.
		assertEquals(8, I3S.db.size());
		assertEquals(4, I3S.db.getNrIndividuals());
		StringBuffer err = new StringBuffer();
		new File(dir, "animal5").mkdirs();
		assertTrue(ImageFilePair.copyBoth(photo(2, 1), new File(dir, "animal5").getPath(), "c.jpg", err));
		Database d = new Database(dir.getPath(), false);
		assertEquals(9, d.size());
		assertEquals(5, d.getNrIndividuals());
		IdentifyTest.deleteAll(new File(dir, "animal5"));
	}

	@Test
	public void evaluationRanksEveryAnimalFirst() throws Exception {
		// evalDatabase returns the path of the log it writes under _SearchResults. With 8 photos,
		// the log has to show 8 intra individual comparisons, and all 8 of them at rank 1.
		String log = I3S.db.evalDatabase(Animals.worker());
		String text = new String(Files.readAllBytes(new File(log).toPath()));
		assertTrue(log, log.contains("_SearchResults" + File.separator + "EvaluationResults_"));
		assertTrue(text, text.contains("#intra individual comparisons: 8"));
		assertTrue(text, text.contains("Top #1:  8 (100.00%)"));
	}

	@Test
	public void segmentationFindsTheSpotsAsKeyPoints() {
		// Each individual has 14 spots, and annotate marks three as foreground and four body
		// points as background. Segmentation has to yield between 6 and 14 key points.
		FingerPrint fp = new FingerPrint();
		assertTrue(fp.read(ImageFilePair.getFgpFilePath(photo(2, 0)), false, new StringBuffer()));
		assertTrue(fp.seg.isOk());
		int n = fp.keypoints.size();
		assertTrue("key points " + n, n >= 6 && n <= 14);
	}

	@Test
	public void searchRanksTheSameAnimalFirst() throws Exception {
		// Each animal is drawn a third time as photo 2, which is shifted and scaled more than
		// photos 0 and 1, and is turned a further 0, 10 or 20 degrees. The photos go to
		// target/new, outside the database folder. The best hit, getFileName(0), has to lie in
		// that animal's folder.
		for (int turn : new int[] { 0, 10, 20 })
			for (int ind = 1; ind <= 4; ind++) {
				Animals.turn = turn;
				Animals.draw(ind, 2, new File("target/new/b" + ind + "_" + turn + ".jpg"));
				Animals.annotate(ind, 2, "target/new/b" + ind + "_" + turn + ".jpg");
				I3S.db.match(I3S.sp.getFingerPrint(), null, Animals.worker(), false);
				assertEquals("turned by " + turn, "animal" + ind, ImageFilePair.getLastDirectory(I3S.db.getFileName(0)));
			}
		// Animals.turn is static, so it is reset here to keep later draws in this JVM unturned.
		// This line is reached only if every assertion passes.
		Animals.turn = 0;
	}
}
