import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * Scans a database folder: one subfolder per individual, each with images and their .fgp files.
 * Folders whose name starts with '_' (results, logs) are no individuals.
 */
class ScanDir {
	private File dir;
	private int nrIndividuals = 0;

	ScanDir(String dir) {
		this.dir = new File(dir);
	}

	private File[] individuals() {
		File[] subs = dir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("_"));
		if (subs == null) return new File[0];
		Arrays.sort(subs);
		return subs;
	}

	private static File[] fgps(File individual) {
		File[] f = individual.listFiles(x -> x.isFile() && x.getName().toLowerCase().endsWith(".fgp"));
		if (f == null) return new File[0];
		Arrays.sort(f);
		return f;
	}

	/**
	 * Lists every .fgp file in allFiles, and in noThumb the image of each one that has no
	 * thumbnail. With offerThumbCreation the user is asked first whether those thumbnails should
	 * be made. Returns false with a message in sb if the folder cannot be read.
	 */
	boolean parse(ArrayList<File> allFiles, ArrayList<String> noThumb, boolean offerThumbCreation, StringBuffer sb) {
		if (!dir.isDirectory()) {
			sb.append("Cannot read the database folder " + dir);
			return false;
		}
		nrIndividuals = 0;
		ArrayList<String> missing = new ArrayList<String>();
		for (File ind : individuals()) {
			File[] f = fgps(ind);
			if (f.length > 0) nrIndividuals++;
			for (File fgp : f) {
				allFiles.add(fgp);
				StringBuffer err = new StringBuffer();
				String img = ImageFilePair.getImageFilePath(fgp.getPath(), err);
				if (img != null && ImageFilePair.getImageFilePathThumb(fgp.getPath(), err) == null) missing.add(img);
			}
		}
		if (missing.size() > 0 && offerThumbCreation
				&& JOptionPane.showConfirmDialog(I3S.frame, missing.size() + " images have no thumbnail. Create them now?",
						"Missing thumbnails", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return true;
		noThumb.addAll(missing);
		return true;
	}

	int getNrIndividuals() {
		return nrIndividuals;
	}

	/** Adds, for every individual, up to refsPerIndividual of its .fgp files chosen at random. */
	void randomSelect(ArrayList<String> refs, int refsPerIndividual) {
		for (File ind : individuals()) {
			ArrayList<File> f = new ArrayList<File>(Arrays.asList(fgps(ind)));
			Collections.shuffle(f);
			for (int i = 0; i < f.size() && i < refsPerIndividual; i++)
				refs.add(f.get(i).getAbsolutePath());
		}
	}
}
