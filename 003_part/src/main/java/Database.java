import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Database stores fingerprint information in an array of individual fingerprints.
 *  Readind the database shows a message in the progress bar. 
 */
public class Database {

	/**
	 * These bounds are passed to autoZoom for every thumbnail.
	 */
	private final int MAX_THUMB_WIDTH  = 500; 									// Maximum thumbnail dimensions
	private final int MAX_THUMB_HEIGHT = 500;

	/**
	 * Shared by all Database instances. -1 means not set yet, which the thread change checks treat
	 * as no change.
	 */
	private static int tmpThreads = -1;											// Thread changed in StatsDialog

	private ArrayList<FingerPrint> db;											// Database (sorting order changes after a search)	
	private ArrayList<File> allFiles;											// List of file names found in curDir (in any thumbnail case)
	private ArrayList<String> noThumb;											// List of file names without thumbnail
	
	private String curDir = null;
    private int nrIndividuals;

    /** Constructor to create a Database for the current directory
     *     @param String curDir                  Current database directory (or database main directory)
     *     @param boolean offerThumbCreation     Determines whether to ask for creation of a missing thumbnail or not
     */
	public Database(String curDir, boolean offerThumbCreation) {
		this.curDir = curDir;	
		nrIndividuals = 0;
		reset(offerThumbCreation);
	}

	/** Reset database values
     *     @param boolean offerThumbCreation     Determines whether to ask for creation of a missing thumbnail or not
	 */
	public void reset(boolean offerThumbCreation) {	
		
		allFiles = new ArrayList<File>();
		noThumb  = new ArrayList<String>();			
		
		ScanDir dir = new ScanDir(curDir);         	  		
		StringBuffer sb = new StringBuffer();
		
		// When the scan reports a failure, the message is shown and the database is still built
		// from whatever the lists hold.
		if(!dir.parse(allFiles, noThumb, offerThumbCreation, sb))
			JOptionPane.showMessageDialog(I3S.frame, sb);
		
		// The individual count is only taken when no thumbnail creation is offered. Databases
		// opened with true, like the outside one in batchCompare, keep 0.
		if(!offerThumbCreation)
			nrIndividuals = dir.getNrIndividuals();
				
		// db stays empty until read() is called; until then size() reports the number of files
		// found.
		db = new ArrayList<FingerPrint>(allFiles.size());
	}

	/** Selects a directory to change the database into through dbManager or the file dialog     
     *     @param  String newDirSelect   Directory name of the new current directory (or database main directory)
     *  @return boolean                  The database has been changed, if true, or not
  	 */
	public boolean changeDatabase(String newDirSelect) {
		
		String newDir = newDirSelect;
		if(newDirSelect == null) {
			newDir = DbManager.selectFromList();
			
			if(newDir == null)
				return false;
		}
			
		// Only curDir changes here. The file lists and db keep the old directory's content until
		// reset() and read() run.
		if(!I3S.checkAndPrepareDataDir(newDir)) {
			JOptionPane.showMessageDialog(I3S.frame, "The database has not been changed.");
			return false;
		}		
			
		curDir = newDir;
		return true;
	}
	
	/** Reads database by using MySwingWorker's progress bar
     *     @param MySwingWorker worker   MySwingWorker object
	 */
	public void read(MySwingWorker worker) {
		
		ArrayList<String> list = new ArrayList<String>();

		// thumbnails
		
		if(noThumb.size() > 0) {
			worker.fireChange("Creating " + noThumb.size() + " missing thumbnails");			
			// Progress units: one per fgp file plus 30 per missing thumbnail, matching
			// increase(30) in createThumbnails. 100 files with 4 missing thumbnails give 100 + 4 *
			// 30 = 220.
			worker.setTotal(allFiles.size() + noThumb.size() * 30); 			// Each image thumbnail is 30 times as heavy as reading a fgp file
			createThumbnails(worker);
		}

		// fingerprints

		worker.fireChange("Reading " + allFiles.size() + " fingerprints");   
		String line;
		
		for(int i = 0; i < allFiles.size(); i++) {
			FingerPrint fgp = new FingerPrint();			
			StringBuffer sb = new StringBuffer();
			// Files that fail to read are left out of db, so db.size() can be smaller than
			// allFiles.size(). Progress advances either way.
			if(!fgp.read(allFiles.get(i).getAbsolutePath(), true, sb)) {
				line = sb.toString() + "\n\n";
				list.add(line);
				worker.increase();
			} else {
				db.add(fgp);
				worker.increase();
			}
		}		

		if(list.size() > 0) {
			writeErrors(list);
			JOptionPane.showMessageDialog(I3S.frame, "One or more files generated errors while reading the database.\n" +
                                                     "See " + curDir + File.separator + "_ErrorLogs" + File.separator + "fgp_errors.txt for details.");
		}
	}

	/** Rewrites an image file as a jpeg at full quality
     *     @param String fgpFilePath       The directory and fgp file name from which the image file is derived
	 */
	private void rewriteImageFile(String fgpFilePath) {
		
		StringBuffer sb = new StringBuffer();
		String filePathBase = ImageFilePair.getImageFilePath(fgpFilePath, sb);
		
		if(filePathBase == null) {
			JOptionPane.showMessageDialog(I3S.frame, sb);
			return;
		}
		
		Image img = new ImageIcon(filePathBase).getImage();
		
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(1.0f);
		
		File file = new File(filePathBase);

		try {
		    ImageOutputStream ios = new FileImageOutputStream(file);
		    writer.setOutput(ios);
		    
		    int[] bandMasks = {0xff0000, 0xff00, 0xff};
		    DirectColorModel colorModel = new DirectColorModel(32, bandMasks[0], bandMasks[1], bandMasks[2]);
		    
		    PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
			pg.grabPixels();
		    int w = pg.getWidth();
		    int h = pg.getHeight();
		    DataBufferInt dataBuffer = new DataBufferInt((int[]) pg.getPixels(), pg.getWidth() * pg.getHeight());
		    WritableRaster raster = Raster.createPackedRaster(dataBuffer, w, h, w, bandMasks, null);
		    java.awt.image.BufferedImage img2 = new java.awt.image.BufferedImage(colorModel, raster, false, null);
		    
		    writer.write(null, new IIOImage(img2, null, null), writeParam);
		    writer.dispose();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(I3S.frame, "Error while writing image: " + filePathBase);
		}
	}
    
	/** Recreates the thumbnails of all fingerprints in the database
  	 */
	public void redoAllThumbnails(MySwingWorker worker) {
		
		if(db.size() == 0) {
			JOptionPane.showMessageDialog(I3S.frame,  "There are no files in the database yet.");
			return;
		}
			
		worker.fireChange("Recreating " + db.size() + " thumbnails");			
		// One unit per fingerprint, matching increase(1) in recreateThumbnails.
		worker.setTotal(db.size()); 			
		recreateThumbnails(worker);
	}
	
	/** Redoes all fingerprints from their image file
	 */
	public void redo(MySwingWorker worker) {
		
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < db.size(); i++) {
			MonitorProgress.setLabel("Redoing segmentation and extracting key points (" + (i + 1) + "/" + db.size() + ") ...");			
			String filePathBase = ImageFilePair.getImageFilePath(getFileName(i), sb);
			
			if(filePathBase == null) {
				JOptionPane.showMessageDialog(I3S.frame, "Unexpected error in Database::redo. " + sb);
				System.err.println("Unexpected error in Database::redo. " + sb);
				return;
			}
			
			if(!I3S.sp.updateImage(filePathBase, sb)) {
				JOptionPane.showMessageDialog(I3S.frame, sb);
				// An image that cannot be loaded is skipped without advancing the progress bar.
				continue;
			}
			
			I3S.sp.segmentROI();
			
			if(!I3S.sp.writeFingerprint(sb))
				JOptionPane.showMessageDialog(I3S.frame, sb);
			
			worker.increase();
			
			// Cancellation is checked after the current image is finished, so every completed
			// image has already been written.
			if(MonitorProgress.isCancelled()) {
				JOptionPane.showMessageDialog(I3S.frame, "Redoing the database is cancelled. You may get inconsistencies as the\n" + 
						                                 "key point extraction of the first part differs from the second part.");
				break;
			}
		}	
		
		if(!MonitorProgress.isCancelled())
			JOptionPane.showMessageDialog(I3S.frame,  "Redoing the database is finished.");
	}
	
	/** Compares database fingerprints with each other and counts how often a match of the same individual is ranked
	 *     in the top positions. Results are written to a log file in the database directory.
	 *  @param MySwingWorker worker      The currently active worker, for the progress bar
	 *  @return                          The name of the log file, null if the process was cancelled    
	 */
	public String evalDatabase(MySwingWorker worker) {
		
		String lineSeparator = System.getProperty("line.separator");
		
		StringBuffer sb = new StringBuffer();
		int realScoreSum = 0, minScoreSum = 0, cntSum = 0;
		int top1count = 0, top2count = 0, top3count = 0, top5count = 0, top10count = 0, top20count = 0, nrFgps = 0;
        
        LogFile lf = new LogFile(curDir + File.separator + "_SearchResults" + File.separator + "EvaluationResults_", ".log");
		
		int nrThreads = I3S_Prefs.getNrOfThreads();
		setTempNrThreads(nrThreads);													// Set tmp nr threads equal to preferences
		MonitorProgress.resetPrio();
		
		long startTime = System.nanoTime();
		
		for(int i = 0; i < db.size(); i++) {
			FingerPrint testFgp = db.get(i);		
			ScoreEval se = new ScoreEval(db.size());                          					// Helper class for evaluation	
			// A new pool is made for each test image because the previous one is shut down to wait
			// for its tasks.
			ExecutorService service = Executors.newFixedThreadPool(nrThreads);					// Initialization for parallelism (Executor)
			
			for(int j = 0; j < db.size(); j++) {
                if(i == j)	// Avoid matching with itself
                	continue;
                
    			Runnable matcher = new MatchThread(db.get(i), db.get(j), worker);	// Parallel computation of test image vs. every reference (Runnable)
                service.execute(matcher);
                
                if(MonitorProgress.isCancelled())
                	break;

                // Stop the executor, and wait for it to stop, before resetting it
                
				if(nrThreads != getTempNrThreads() && getTempNrThreads() != -1) {							
					service.shutdown();                             					
					while(!service.isTerminated()) {}        								
					nrThreads = getTempNrThreads();                         		
					service = Executors.newFixedThreadPool(nrThreads);        				
				}
			}

            if(MonitorProgress.isCancelled()) {
            	service.shutdown();
            	break;
            }
			            
            // All tasks for this test image must finish before the scores are read. Each
            // MatchThread stores its result in the reference fingerprint, and the next test image
            // overwrites it.
            service.shutdown();                             						// Execute previously submitted tasks
            while(!service.isTerminated()) {}                               	// Blocks until all tasks are completed
                                                
            for(int j = 0; j < db.size(); j++) {							    // Add all individual results to se
                if(i == j) 	// Avoid matching with itself
                	continue;
    
                double score = db.get(j).getScore();							    // The score
                se.add(db.get(j).getFileName(), j, score);						    // Add each computed score to the set			
            } 			

			se.sort();	                                             			// Sort all values that have been set above
			// Prints at most the 10 best-ranked references for each test image.
			sb.append(se.print(testFgp.getFileName(), ImageFilePair.getLastDirectory(testFgp.getFileName()), 10));			// Print individual results
			
			// The individual is identified by the last directory in the test image's path.
			se.calcScores(ImageFilePair.getLastDirectory(testFgp.getFileName())); 		
			
			cntSum += se.getCnt();												// Add to sum
			realScoreSum += se.getRealScore();
			minScoreSum += se.getMinScore();

			if(se.getCnt() > 0)										            // Only count fingerprints with intra individual comparisons
				nrFgps++;
            if(se.top1)
                top1count++;
            if(se.top2)
                top2count++;
            if(se.top3) 
                top3count++;
            if(se.top5)
                top5count++;
            if(se.top10)
                top10count++;
            if(se.top20)
                top20count++;
		}

		long totalTime = System.nanoTime() - startTime;
		
		if(MonitorProgress.isCancelled()) {
			lf.writeNL("Process terminated by user!");
			lf.close();
			return null;
		}
		
		// Average milliseconds per comparison over n * (n - 1) comparisons. For example, 10 images
		// give 90 comparisons, and 9e9 ns gives 9e9 / (1e6 * 90) = 100 msec.
		double avg = ((double)totalTime) / (1000000.0 * (double)db.size() * ((double)db.size() - 1.0));	
                
        lf.writeNL("Simple evaluation results");

        lf.writeNL("#individuals:                  " + nrIndividuals);
        lf.writeNL("#images:                       " + size());
        lf.writeNL("#intra individual comparisons: " + cntSum);
        lf.writeNL("Accumulated ranking score:     " + realScoreSum);
        
        lf.writeNL("Best possible (ideal)  score:  " + minScoreSum);
        
        writeExpertSettings(lf);
                
        // Integer division truncates to whole seconds, so 2.9e9 ns is logged as 2.
        lf.writeNL("Evaluation took " + (totalTime / 1000000000) + " seconds (" + String.format("%.2f",(float)avg) + " msec per comparison, " + db.size() * (db.size() - 1)
        		   + " comparisons)." + lineSeparator);
        
        // Percentages are relative to nrFgps, the number of test images with at least one
        // comparison against the same individual. 45 hits out of 60 gives 75.00%.
        lf.writeNL("Top #1:  "  + top1count  + " (" + String.format("%.2f", (float)(100 * top1count)  / nrFgps) + "%)");
        lf.writeNL("Top #2:  "  + top2count  + " (" + String.format("%.2f", (float)(100 * top2count)  / nrFgps) + "%)");
        lf.writeNL("Top #3:  "  + top3count  + " (" + String.format("%.2f", (float)(100 * top3count)  / nrFgps) + "%)");
        lf.writeNL("Top #5:  "  + top5count  + " (" + String.format("%.2f", (float)(100 * top5count)  / nrFgps) + "%)");
        lf.writeNL("Top #10: "  + top10count + " (" + String.format("%.2f", (float)(100 * top10count) / nrFgps) + "%)");
        lf.writeNL("Top #20: "  + top20count + " (" + String.format("%.2f", (float)(100 * top20count) / nrFgps) + "%)");
    
        lf.writeNL(lineSeparator + lineSeparator + sb);
        lf.close();
        
        return lf.getFileName();
	}

	/** Tests the database fingerprints against a sub set of references. A score matrix out of the full database is created, which is randomly reduced for every iteration.
	 *     @param int refsPerIndividual     The number of reference images per individual 
	 *     @param int iterations            The number of repetitions
	 *     @param MySwingWorker worker      MySwingWorker object
	 *  @return                             The name of the log file, null if the test was cancelled    
	 */
	public String evalDatabase2(int refsPerIndividual, int iterations, MySwingWorker worker) {
		
		ScanDir dir = new ScanDir(curDir);                  // Index directory
		ArrayList<String> refs = new ArrayList<String>(db.size());                   // Collect found files to refs with size
		dir.randomSelect(refs, refsPerIndividual);              
		
		int nrTest = db.size() - refs.size();						// The number of test images
		int nrRefs = refs.size();									// The number of reference images
		
		if(nrTest == 0) {
			JOptionPane.showMessageDialog(I3S.frame, "The number of reference images per individual requires the entire database. No test images are available. The test is cancelled!");
			return null;
		}
		
		// Confirmation is asked for fewer than 10 test images, or, with more than one reference
		// per individual, fewer than 10% of the database. For 200 images that threshold is 20.
		if(nrTest < 10 || (refsPerIndividual > 1 && nrTest < (int)(0.1 * db.size()))) {
			int confirmResult = JOptionPane.showConfirmDialog(I3S.frame, "You have only " + nrTest + " test images against " + nrRefs + " reference images. This test is not likely to be representative. Do you want to continue?", 
					                                                         "Continue test?", JOptionPane.YES_NO_OPTION);
			if(confirmResult == JOptionPane.NO_OPTION)
				return null;		
		}
				
		LogFile lf = new LogFile(curDir + File.separator + "_SearchResults" + File.separator + "EvaluationResults_", ".log");
		
		long mark = System.nanoTime();				
		// Progress weight for the random iterations: each fingerprint counts n * 0.0003 units per
		// iteration. For 1000 images and 100 iterations the total is 1000 * 999 = 999000 matching
		// units plus (int)(100 * 1000 * 0.3) = 30000.
		final float percPerMatcher = db.size() * 0.0003f;
		worker.setTotal(db.size()*(db.size()-1) + (int)(iterations * db.size() * percPerMatcher));
		// The matrix holds n * n floats of 4 bytes each, so 1000 images take about 4 MB. It is
		// filled once and reused by every iteration.
		float[][] scores = getScoreMatrix(worker);
		
		if(scores == null)
			return null;

		long mark2 = System.nanoTime();
		String lineSeparator = System.getProperty("line.separator");
		
		if(MonitorProgress.isCancelled()) {
			lf.writeNL(lineSeparator + lineSeparator + "Process terminated by user!");
			lf.close();
			return null;
		}
		
		int top1count  = 0;	// These are elaborate counters
		int top2count  = 0;
		int top3count  = 0;
		int top5count  = 0;
		int top10count = 0;
		int top20count = 0;
		int nrFgps     = 0;		

		for(int i = 0; i < iterations; i++) {    // For all repetitions
			MonitorProgress.setLabel("Carrying out randomized iterations (" + i + "/" + iterations + ") ...");
			
            // Each iteration draws a fresh random reference set. The first selection in refs only
            // supplies nrRefs and nrTest for the checks and the log.
            ArrayList<String> refs2 = new ArrayList<String>(db.size());            // Randomly select again
            dir.randomSelect(refs2, refsPerIndividual);
		
			// isRef is set on the shared FingerPrint objects and stays set after this method
			// returns.
			for(int j = 0; j < db.size(); j++)    					            // Search in refs2 for db.get(j) and set isRef accordingly
				db.get(j).isRef = (refs2.contains(db.get(j).getFileName()));
			
			for(int j = 0; j < db.size(); j++) {                                // For each test image of db.get(j)

				// Progress advances for every fingerprint, references included, to match the
				// iterations * n * percPerMatcher units reserved above.
				worker.increase(percPerMatcher);
				
				if(db.get(j).isRef)
					continue;

				ScoreEval   se2 = new ScoreEval(db.size());        	            // Helper class for evaluation	

				// Row j holds the scores of test image j against all others; only the columns of
				// the current references are used.
				for(int k = 0; k < db.size(); k++) {                            // Add the scores against all references
					if(db.get(k).isRef)
						se2.add(db.get(k).getFileName(), k, scores[j][k]);
				}

				se2.sort();
				se2.calcScores(ImageFilePair.getLastDirectory(db.get(j).getFileName()));
 
				// Test images with no reference from their own individual are left out of all
				// counters.
				if(se2.getCnt() > 0) {
				    nrFgps++;
				    if(se2.top1)
				        top1count++;
				    if(se2.top2)
				        top2count++;
				    if(se2.top3)
				        top3count++;
				    if(se2.top5)
				        top5count++;
				    if(se2.top10)
				        top10count++;
				    if(se2.top20)
				        top20count++;
				}
			}
		}
		
		long end = System.nanoTime();	

        if(refsPerIndividual == 1)
            lf.writeNL("Elaborate evaluation results" + lineSeparator + iterations + " repetitions, 1 reference image. #refs: " + nrRefs + "  #test: " + nrTest + "  #individuals: " + nrIndividuals + "  #images: " + size() + lineSeparator);
        else
            lf.writeNL("Elaborate evaluation results" + lineSeparator + iterations + " repetitions, " + refsPerIndividual + " reference images. #refs: " + nrRefs + "  #test: " + nrTest + "  #individuals: " + nrIndividuals + "  #images: " + size() + lineSeparator);
        
        writeExpertSettings(lf);
           
        lf.writeNL("Filling the matrix: " + (mark2 - mark) / 1000000000 + " seconds");
        lf.writeNL("Random iterations:  " + (end - mark2) / 1000000000 + " seconds" + lineSeparator);
        
        lf.writeNL("Top #1:  " + top1count  + " (" + String.format("%.2f", (float)(100 * top1count)  / nrFgps) + "%)");
        lf.writeNL("Top #2:  " + top2count  + " (" + String.format("%.2f", (float)(100 * top2count)  / nrFgps) + "%)");                 
        lf.writeNL("Top #3:  " + top3count  + " (" + String.format("%.2f", (float)(100 * top3count)  / nrFgps) + "%)");
        lf.writeNL("Top #5:  " + top5count  + " (" + String.format("%.2f", (float)(100 * top5count)  / nrFgps) + "%)");
        lf.writeNL("Top #10: " + top10count + " (" + String.format("%.2f", (float)(100 * top10count) / nrFgps) + "%)");    
        lf.writeNL("Top #20: " + top20count + " (" + String.format("%.2f", (float)(100 * top20count) / nrFgps) + "%)");
		
        lf.close();
        return lf.getFileName();
    }
	
	/** Create score matrix (used by evaluation). Except for the diagonal element (where there is no match), the entire score matrix is filled
	 *     @param MySwingWorker worker     MySwingWorker object
	 *  @return float[][]                  The matrix, which may be null
	 */
	private float[][] getScoreMatrix(MySwingWorker worker) {
        
		int nrThreads = I3S_Prefs.getNrOfThreads();
		setTempNrThreads(nrThreads);
		MonitorProgress.resetPrio();
		
		float scores[][] = new float[db.size()][db.size()];

		if(scores == null)
			JOptionPane.showMessageDialog(I3S.frame, "Not enough free memory to do the evaluation (" + db.size() * db.size() * 4 + " bytes requested). Evaluation is terminated.");
		else {            
            for(int i = 0; i < db.size(); i++) {
                MonitorProgress.setLabel("Creating score matrix (" + (i + 1) + "/" + db.size() + ") ...");
                
                FingerPrint testFgp = db.get(i);
    			ExecutorService service = Executors.newFixedThreadPool(nrThreads);
    			
    			for(int j = 0; j < db.size(); j++) {
                    if(i == j)	// Avoid matching with itself
                    	continue;
                    
        			Runnable matcher = new MatchThread(db.get(i), db.get(j), worker);	// Parallel computation of test image vs. every reference (Runnable)
                    service.execute(matcher);
                    
                    if(MonitorProgress.isCancelled())
                    	break;

                    // Stop the executor, and wait for it to stop, before resetting it
                    
					if(nrThreads != getTempNrThreads() && getTempNrThreads() != -1) {							
						service.shutdown();                             					
						while(!service.isTerminated()) {}        								
						nrThreads = getTempNrThreads();                         		
						service = Executors.newFixedThreadPool(nrThreads);        				
					}
    			}

                if(MonitorProgress.isCancelled()) {
                	service.shutdown();
                	break;
                }
				            
                service.shutdown();                             						// Execute previously submitted tasks
                while(!service.isTerminated()) {}                               	// Blocks until all tasks are completed

				// The diagonal is set to 0. All other scores are read back from the reference
				// fingerprints after the pool has finished.
				for(int j = 0; j < db.size(); j++) {
					if(i == j) 		// No match with itself
						scores[i][j] = 0;
					else
						scores[i][j] = (float)db.get(j).getScore();
				}
            }
		}
		
		return scores;
	}

	/** Write expert settings for matchers to log file
	 *     @param LogFile Logfile lf
	 */
	private void writeExpertSettings(LogFile lf) {	
		MetaDataList ml = I3S.sp.getMetaDataList();
		
		switch(3) {
		case 0:
			lf.writeNL("Expert settings   MaxAllowedDist: " + ml.getMaxAllowedDistance() + "   MinRelDist: " + ml.getMinRelativeDistance() + "\n\n");
			break;
		case 1:
			lf.writeNL("Expert settings   MaxAllowedDist: " + ml.getMaxAllowedDistance() + "   MinRelDist: " + ml.getMinRelativeDistance() +
					   "   MinRatioArea: " + ml.getMinRatioArea() + "   MaxAllowedAngle: " + ml.getMaxAllowedAngle() + "   MinRatioRatio: " + ml.getMinRatioRatio());
			break;
		case 2:
			lf.writeNL("Expert settings   " + "NrElements: " + ml.getNrElements() + "   WarpSize: " + ml.getWarpSize() + "   RelKeypointDist: " + ml.getRelKeypointDist() + 
					   "   GrayConversion: [" + ml.getGrayConversion()[0] + "," + ml.getGrayConversion()[1] + "," + ml.getGrayConversion()[2] + "]" + 
					   "   MaxAllowedDist: " + ml.getMaxAllowedDistance() + "   MinRelDist: " + ml.getMinRelativeDistance() + "   MinRatioArea: " + ml.getMinRatioArea());	
			break;
		case 3:
			lf.writeNL("Number of refs: " + ml.getNrRefs());
			lf.writeNL("Expert settings   NrElements: " + ml.getNrElements() + "   WarpSize: " + ml.getWarpSize() + "   RelKeypointDist: " + ml.getRelKeypointDist() +
				       "   MaxAllowedDist: " + ml.getMaxAllowedDistance() + "   MinRelDist: " + ml.getMinRelativeDistance() + "   MinRatioArea: " + ml.getMinRatioArea() +
					   "   MaxFillDiff: " + ml.getMaxFillDiff());
			break;
		}
	}	
	
	/** Compares inside database with an outside one. The full result, up to a maximum defined in preferences, is saved for each fingerprint in a file in _SearchResults.
	 *     @param MySwingWorker worker      MySwingWorker object
	 *  @return                             The name of the results file, null if nothing was selected, found or completed
	 */
	public String batchCompare(MySwingWorker worker) {
		
		String lineSeparator = System.getProperty("line.separator");
		
		String outsideDir = null;
		File outsideFile = null;		
		JFileChooser fc = new JFileChooser();
		
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);		
		fc.setDialogTitle("Choose the directory for batch processing");
		fc.setSelectedFile(null);		
		
		int returnVal = fc.showDialog(I3S.frame, "Select"); 
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			outsideFile = fc.getSelectedFile();
			outsideDir = outsideFile.getAbsolutePath();
		} else
			return null;
		
		Database dfDB = new Database(outsideDir, true);
		
		// size() counts the files found by the scan here, since dfDB has not been read yet.
		if(dfDB.size() == 0) {
			JOptionPane.showMessageDialog(I3S.frame, "The selected directory does not contain any fingerprint files. Batch job terminates now.");
			return null;
		}

		int nrResults = I3S_Prefs.getNrBatchResults();
		
		// One unit per outside file read plus one per comparison. dfDB.read replaces this total if
		// the outside directory has missing thumbnails.
		worker.setTotal(dfDB.size() + dfDB.size() * db.size());
		dfDB.read(worker);
				
		LogFile lf = new LogFile(curDir + File.separator + "_SearchResults" + File.separator + "BatchResults_", ".csv");
		// The header text, the blank line made by the two separators and the "File from batch;"
		// column line must stay as they are. readBatchResultsFile rejects any file that does not
		// start this way.
		lf.write("Results from batch processing against database " + curDir + lineSeparator + lineSeparator + "File from batch;");
		
		for(int i = 1; i <= nrResults; i++)	
			lf.write("Score;" + "Match #" + i + ";");
		
		lf.write(lineSeparator);
		
		// match() is called with prefsCounts true, which takes the thread count from the temporary
		// value, so that value has to be set here first.
		setTempNrThreads(I3S_Prefs.getNrOfThreads());
		
		for(int i = 0; i < dfDB.db.size(); i++) {
			FingerPrint dfFgp = dfDB.db.get(i);
			// match() resets all scores, fills them against dfFgp and sorts db, so db.get(j) below
			// is the j-th best match for this outside fingerprint.
			match(dfFgp, null, worker, true);
			
			lf.write(dfFgp.getFileName() + ";");
			
			// Output is limited by both the preference and the database size.
			for(int j = 0; j < nrResults && j < db.size(); j++) {
	 			double s = db.get(j).getScore();
				// Capping at 20000000 keeps 100 * s within int range when it is cast below:
				// 20000000 * 100 = 2,000,000,000, just under Integer.MAX_VALUE (2,147,483,647).
				if(s > 20000000)
					s = 20000000;
	 			// Scores are stored as integer hundredths, and processBatchLine divides by 100.0
	 			// to read them back. A score of 12.345 is written as 1234 and restored as 12.34.
	 			lf.write(String.format("%d", (int)(100.0 * s)) + ";" + db.get(j).getFileName() + ";");
			}
			
			lf.write(lineSeparator);
			
			if(MonitorProgress.isCancelled())
				break;
		}
		
		
		if(MonitorProgress.isCancelled()) {
			lf.writeNL(lineSeparator + lineSeparator + "Process terminated by user!");
			JOptionPane.showMessageDialog(I3S.frame, "Incomplete batch results were written to " + lf.getFileName());
			lf.close();
			return null;
		}
				
		lf.close();

		return lf.getFileName();
	}
	
	/** Creates all the missing thumbnails and puts them in a jpg image file
	 *     @param MySwingWorker worker     MySwingWorker object
	 */
	public void createThumbnails(MySwingWorker worker) {
		
		// The preference is scaled by 0.1, so a value of 50 gives 5.0. recreateThumbnails and
		// updateIndividual use the same factor.
		final double thumbPercOfFocus = 0.1 * I3S_Prefs.getResFocusPercentage();
		
		// Create list of thumbnail file names and create thumbnails
		
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < noThumb.size(); i++) {			
			FingerPrint fgp = new FingerPrint();		
			if(!fgp.read(ImageFilePair.getFgpFilePath(noThumb.get(i)), true, sb)) {
				System.err.println("Database::createThumbnails: " + sb);
				worker.increase(30);
				continue;
			}
			
			double[] box = new double[4];
			fgp.calcBoundingBox(box);			
			BufferedImage thumb = ImageProc.autoZoom(noThumb.get(i), box, thumbPercOfFocus, MAX_THUMB_WIDTH, MAX_THUMB_HEIGHT);			
			// The thumbnail is named by the image base plus "_thmb.jpg".
			String thumbName = Utils.getBase(noThumb.get(i)) + "_thmb.jpg";
			
			try {
				ImageIO.write(thumb,  "jpg", new File(thumbName));				
			} 
			catch (Exception e) {
				JOptionPane.showMessageDialog(I3S.frame, "Error while writing thumbnail: " + thumbName);
				System.err.println("Database::createThumbnails: Error while writing " + thumbName + "\nCause: " + e.getCause() + "\nMessage: " + e.getMessage());
			}
			
			worker.increase(30); // Estimate for the factor between reading fgp file and image file into memory and processing
		}
		
		// Clearing the list makes getNrMissingThumbs return 0 afterwards, also for thumbnails
		// whose writing failed.
		noThumb = new ArrayList<String>();
	}

	/** Recreates the thumbnails of all fingerprints in the database and puts them in a thumbnail image file
	 *     @param MySwingWorker worker     MySwingWorker object
	 */
	public void recreateThumbnails(MySwingWorker worker) {
		
		final double thumbPercOfFocus = 0.1 * I3S_Prefs.getResFocusPercentage();
		
		for(int i = 0; i < db.size(); i++) {
			writeThumbnail(db.get(i), thumbPercOfFocus);
			worker.increase(1);
		}
	}
	
	/** (Re)creates the thumbnail given by the fgp file and puts them in a thumbnail image file
	 *     @param FingerPrint fgp          Fingerprint of the thumbnail
	 *     @param double thumbPercOfFocus  Thumbnail percentage of the image size
	 */
	private void writeThumbnail(FingerPrint fgp, double thumbPercOfFocus) {
		
		// Create thumbnails
		
		StringBuffer sb = new StringBuffer();
		double[] box = new double[4];
		
		String thumbName = Utils.getBase(fgp.getFileName()) + "_thmb.jpg";
		String filePath = ImageFilePair.getImageFilePath(fgp.getFileName(), sb);
		if(filePath == null) {
			JOptionPane.showMessageDialog(I3S.frame, "Error while writing thumbnail: " + thumbName + "\n" + sb);
			System.err.println("Database::writeThumbnail: Error while writing " + thumbName + "\n" + sb);
			return;
		}

		fgp.calcBoundingBox(box);		
		BufferedImage thumb = ImageProc.autoZoom(filePath, box, thumbPercOfFocus, MAX_THUMB_WIDTH, MAX_THUMB_HEIGHT);			
			
		try {
			ImageIO.write(thumb,  "jpg", new File(thumbName));				
		} 
		catch (Exception e) {
			JOptionPane.showMessageDialog(I3S.frame, "Error while writing thumbnail: " + thumbName);
			System.err.println("Database::writeThumbnail: Error while writing " + thumbName + "\nCause: " + e.getCause() + "\nMessage: " + e.getMessage());
		}
	}
	
	/** Trims box in case the image size is too small
	 *     @param double[] box             Cropping box 
	 *     @param int w                    Image width
	 *     @param int h                    Image height
	 */
	private void trimBox(double[] box, int w, int h) {
		
		if (box[0] < 0)
			box[0] = 0;

		if (box[1] < 0)
			box[1] = 0;
		
		if (box[2] > w)
			box[2] = w;
		
		if (box[3] > h)
			box[3] = h;
	}
	
	/** Replaces a fgp entry for a newly stored fgp file-
	 *     @param FingerPrint fgp          Fingerprint of the individual
	 */
	public void updateIndividual(FingerPrint fgp) {		
		for(int i = 0; i < db.size(); i++) {
			// Exact file name comparison; only the first equal entry is refreshed.
			if(fgp.getFileName().compareTo(db.get(i).getFileName()) == 0) {
				StringBuffer sb = new StringBuffer();
				if(!db.get(i).read(fgp.getFileName(), false, sb))
					JOptionPane.showMessageDialog(I3S.frame, "Updating of this file in the database failed. Reload the database manually to incorportate changes\nError: " + sb.toString());
				
				// The thumbnail is rewritten even when re-reading failed.
				writeThumbnail(db.get(i), 0.1 * I3S_Prefs.getResFocusPercentage());
				break;
			}
		}
	}
	
	/** Matches a new fingerprint against the database using multiple threads and then sorts the database
	 *     @param FingerPrint input           Selected fingerprint input
	 *     @param MetaDataCompareList ml      Metadata compare list or null
	 *     @param MySwingWorker worker        MySwingWorker object
	 *     @param boolean prefsCounts         Use the current temporary number of threads (true) or the number from the preferences (false)
	 */
	public void match(FingerPrint input, MetaDataCompareList ml, MySwingWorker worker, boolean prefsCounts) {

		resetScores();

		int nrThreads;
		
		// With prefsCounts true the caller must have called setTempNrThreads beforehand. The
		// initial value -1 would make newFixedThreadPool throw IllegalArgumentException.
		if(prefsCounts)
			nrThreads = getTempNrThreads();
		else {
			nrThreads = I3S_Prefs.getNrOfThreads();
			setTempNrThreads(nrThreads);
		}
		
		ExecutorService service = Executors.newFixedThreadPool(nrThreads);    // Initialization for parallelism (Executor)
		MonitorProgress.resetPrio();
		
		for(int i = 0; i < db.size(); i++) {							      // Parallel computation of test image vs. every reference (Runnable)
			
			if(MonitorProgress.isCancelled())
				break;

            // Stop the executor, and wait for it to stop, before resetting "service"
            
			if(nrThreads != getTempNrThreads() && getTempNrThreads() != -1) {              
				service.shutdown();                             					
				while(!service.isTerminated()) {}           				
				nrThreads = getTempNrThreads(); 									// Nr threads new               		
				service = Executors.newFixedThreadPool(nrThreads); 
			}
			
			// Fingerprints rejected by the metadata filter are not matched and keep their reset
			// score. They still advance the progress bar, so the total stays consistent.
			if(ml != null && !db.get(i).match(ml)) {
				worker.increase();
				continue;
			}
			
			Runnable matcher = new MatchThread(input, db.get(i), worker);
			service.execute(matcher);
		} 

        // MatchThread tasks write their scores into the fingerprints, so the pool must finish
        // completely before sorting reads them.
        service.shutdown();                             	   						// Execute previously submitted tasks
        while(!service.isTerminated()) {}                      					

    	// Sorting reorders db, so an index into db taken before this call no longer refers to the
    	// same fingerprint.
    	Collections.sort(db); 							   						// Sort on the computed scores     	
	}
	
	/** Processes batch results at user request. The full result, up to a maximum defined in preferences, is read for each fingerprint in a file in _SearchResults.
	 */
	public void processBatchResults() {
		
		File batchFile;
		
		JFileChooser fc = new JFileChooser(curDir + File.separator + "_SearchResults", new SingleRootFileSystemView(
                            new File(curDir + File.separator +  "_SearchResults")));	                            	// Database subdir only browsing
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);		
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(false);										// Only sinle selection is allowed
		
		fc.addChoosableFileFilter(new CsvFilter());
		int returnVal = fc.showDialog(I3S.frame, "Select"); 
		
		if(returnVal == JFileChooser.APPROVE_OPTION) 
			batchFile = fc.getSelectedFile();
		else 
			return;
			
		ArrayList<String> lines = readBatchResultsFile(batchFile);	
		
		if(lines == null)
			return;
		
		for(int i = 0; i < lines.size(); i++) {
			
			StringBuffer sb = new StringBuffer();
			
			// Scores are reset for each line, so fingerprints absent from the line keep the reset
			// value when sorted.
			resetScores();

			String filePathBase = processBatchLine(lines.get(i));
			
			if(filePathBase == null)
				continue;
			
			String imageFilePath = ImageFilePair.getImageFilePath(filePathBase, sb);
			
			if(imageFilePath != null) {
				I3S.saveResultsPrompt();
				
				if(!I3S.sp.updateImage(imageFilePath, sb))
					JOptionPane.showMessageDialog(I3S.frame, sb);
				else 
					I3S.setTitle(filePathBase);
			} else {
				int confirmResult = JOptionPane.showConfirmDialog(I3S.frame, "No corresponding image found for " + filePathBase + "\nContinue batch processing?", 
	                                                              "Unexpected error", JOptionPane.YES_NO_OPTION);
				if(confirmResult != JOptionPane.YES_OPTION)
					break;
				else 
					continue;
			}		
			
			Collections.sort(db);		
			// The results window shows I3S.db, so the scores set above are displayed only when
			// this Database is that instance.
			ShowResults sres = new ShowResults(I3S.db);
			// display(true) blocks until the window closes, so lines are processed one at a time.
			sres.display(true);			// Show the results, blocking now calling routine
			
			if(sres.isCancelled())
				break;
		}                                                     	
	}
	
	/** Reads line with batch results, sets the scores in the database and returns the file name of the fgp image from which it results
	 *      @param String line        A information line of one specific file in the format of a LogFile of batch results, the key is the file name followed by all its matches
	 *      @return String            The file path base of this line
	 */
	private String processBatchLine(String line) {
		
		if(line == null)
			return null;
		
		StringTokenizer st = new StringTokenizer(line, ";");
		// A line with at most one token, such as an empty line or the cancellation note from
		// batchCompare, yields null.
		if(st.countTokens() <= 1)
			return null;
			
	    String filePathBase = st.nextToken();		// File name		
	    
	    while(st.hasMoreTokens()) {
	    	// A score token that is not an integer throws NumberFormatException out of this
	    	// method.
	    	double score = Integer.parseInt(st.nextToken()) / 100.0;
	    	
	    	if(!st.hasMoreTokens())		// Should not occur
	    		break;
	    	
	    	String storedFileName = st.nextToken();
	    	
			// Linear search per result. Names not in the database are ignored, and only the first
			// equal name gets the score.
			for(int i = 0; i < db.size(); i++) {
				if(db.get(i).getFileName().compareTo(storedFileName) == 0) {
					db.get(i).setScore(score);
					break;
				}
			}
	    }
	    
	    return filePathBase;
	}
	
	/** Interactively processes the metadata, by going through one fingerprint after the other in a matching order
	 */
	public void batchProcessMetadata() {
		
		boolean onlyMissing;
		
		// Any reply other than YES, including closing the dialog, processes all fingerprints.
		int reply = JOptionPane.showConfirmDialog(I3S.frame, "Do you want to limit the processing to those fingerprints with missing metadata?", "Only missing metadata?", JOptionPane.YES_NO_OPTION);
		if(reply == JOptionPane.YES_OPTION)
			onlyMissing = true;
		else
			onlyMissing = false;
		
		int nrProc = 0;
		
		for(int i = 0; i < db.size(); i++) {
			// Let missing metadata force editting
			
			if(!onlyMissing || db.get(i).getMissingMetadata(I3S.sp.getMetaDataList(), null) != 0) {
				nrProc++;				
				StringBuffer sb = new StringBuffer();				
				String filePathBase = db.get(i).getFileName();
				String imageFilePath = ImageFilePair.getImageFilePath(filePathBase, sb);
				
				if(imageFilePath != null) {
					I3S.saveResultsPrompt();
					
					if(!I3S.sp.updateImage(imageFilePath, sb))
						JOptionPane.showMessageDialog(I3S.frame, sb);
					else 
						I3S.setTitle(filePathBase);
				}
			
				// The metadata editor opens even when the image could not be found or loaded.
				I3S.sp.editMetaData();
				
				if(MetaDataInput.isCancelled()) {
					JOptionPane.showMessageDialog(I3S.frame, "Metadata processing has been cancelled.");
					return;
				}
			}
		}
		
		if(nrProc == 0) 
			JOptionPane.showMessageDialog(I3S.frame, "No fingerprints with missing metadata.");
		else
			JOptionPane.showMessageDialog(I3S.frame, "Metadata processing is finished.");
	}
	
	/** Creates a list of matches for all individuals
	 *  Results are logged if logging is switched on
	 *      @return String[]                     The results array
	 */
	public String[] getResultListFgp() {
		boolean logging = I3S_Prefs.getLogging();		
		boolean top50 = I3S_Prefs.getTop50();
		int nr = 0;
		
		// With top50 at most 50 entries are filled. The array always has one slot more than the
		// entries filled, and that slot stays null.
		int n = (db.size() >= 50 && top50)?50:db.size();
		String[] str = new String[n+1];			// +1 if a test image is given in the 0 position
		
		for(int i = 0; i < n+1; i++)
			str[i] = null;

		LogFile lf = null;
		if(logging) {
			lf = new LogFile(curDir + File.separator + "_SearchResults" + File.separator + "SearchResults_", ".csv");
			
			if(I3S.sp.getFingerPrint() != null)
			    lf.writeNL("Results for comparing  " + I3S.sp.getFingerPrint().getFileName() + "  against the database in " + curDir + "\n");
			
			lf.writeNL("Nr;File name;Score;Nr of pairs");
		}
		
		for(int i = 0; i < db.size(); i++) {
			FingerPrint ref = db.get(i);

			if(top50 && nr == 50)
				break;
            
            if(ref.getScore() == 1E09)			// No match value
                str[nr] = ref.getFileName() + "\tNo match";
            else
				str[nr] = ref.getFileName() + "\t" + String.format("%7.2f", ref.getScore());
            
    		if(logging) {
    			String fileName = ImageFilePair.getImageFileName(ref.getFileName());
    			lf.writeNL(String.format("%3d", (nr + 1)) + ";" + fileName + ";" + String.format("%.3f", (float)ref.getScore()) + ";" + ref.getNrPairs());
    		}
    			
			nr++;
		}

		if(logging)
			lf.close();	
		
		return str;
	}
	
	/** Returns the name of the i-th file in database
	 *  @param int i          File number
	 *  @return String        File name of i-th file
	 */
	public String getFileName(int i) {
		String name;
		
		// An out-of-range index returns a message string instead of throwing; getScore returns
		// -1.0 in that case.
		if(i >= 0 && i < db.size())
			name = db.get(i).getFileName();
		else
			name = "Error in index!";
		
		return name;
	}
	
	/** Returns the score of the i-th file in database
	 *  @param int i          File number
	 *  @return double        Score
	 */
	public double getScore(int i) {
		double score;
		
		if(i >= 0 && i < db.size())
			score = db.get(i).getScore();
		else
			score = -1.0;
		
		return score;
	}
		
	/** Returns the current database directory
	 *  @return  String curDir  Current database directory
	 */
	public String getCurrentDir() {
		return curDir;
	}
	
	/** Returns the number of missing thumbnails
	 *  @return  int           Number of missing thumbnails
	 */
	public int getNrMissingThumbs() {
		return noThumb.size();
	}
	
    /** Returns the current database size
     *  @return  int           Database size
     */
    public int size() {
    	int sz;
    	
    	// Before read() db is empty, so the count of scanned files is returned instead.
    	if(db.size() == 0)
    		sz = allFiles.size();
    	else
    		sz = db.size();
    	
    	return sz;
    }
    
    /** Set temporary number of threads
     *  @param int newValue            New number of threads
     */
    public static void setTempNrThreads(int newValue) {
    	// Clamps to the range 1 to 2 * processors. With 4 processors, 0 becomes 1 and 12 becomes
    	// 8.
    	if(newValue < 1)
    		newValue = 1;
    	if(newValue > 2 * Runtime.getRuntime().availableProcessors())
    		newValue = 2 * Runtime.getRuntime().availableProcessors();
    	
    	tmpThreads = newValue;
    }
	
	/** Returns the temporary number of threads: necessary for StatsDialog and speed
	 *  @return int curNrThreads  Current number of threads
	 */
	public static int getTempNrThreads() {
		return tmpThreads;
	}

	/** Returns the number of individuals in database
	 *     @return  int nrIndividuals         Number of individuals
	 */
	public int getNrIndividuals() {
		return nrIndividuals;
	}
	
	/** Returns full database
	 *     @return  ArrayList<FingerPrint>    Database
	 */
	public ArrayList<FingerPrint> getDatabase() {
		return db;
	}
	
	// ----- Private -----
	
	/** Resets all scores
	 */
	private void resetScores() {
		for(int i = 0; i < db.size(); i++)
			db.get(i).resetScore();
	}
	
	/** Writes errors that occurred while reading the database
	 * 	   @param ArrayList<String> errors     The errors per file
	 */
	private void writeErrors(ArrayList<String> errors) {
		PrintWriter out = null;		
		
		try {
			// FileWriter replaces any earlier fgp_errors.txt and throws if the _ErrorLogs
			// directory does not exist.
			out = new PrintWriter(new FileWriter(curDir + File.separator + "_ErrorLogs" + File.separator + "fgp_errors.txt"));					    
			out.println("The following errors where generated while reading the database:");
		    for(int i = 0; i < errors.size(); i++)
		    	out.println("\t" + errors.get(i));
		    out.close();
		}
		catch(IOException e) {
			JOptionPane.showMessageDialog(I3S.frame, "Error while writing errors to " + curDir + File.separator + "_ErrorLogs" + File.separator + "fgp_errors.txt");
			System.err.println("Error while writing errors to " + curDir + File.separator + "_ErrorLogs" + File.separator + "fgp_errors.txt" + "\n" + e.getCause() + "\n" + e.getMessage());
		}
	}
	
	/** Reads lines from all batch results file with ";" separated strings into an ArrayList, which it returns
	 * 	   @param File batchFile        Results file from batch processing
	 * 	@return ArrayList<String>       The batch results a separate list element per line, null on error
	 */
	private ArrayList<String> readBatchResultsFile(File batchFile) {
		
		BufferedReader reader = null;		
		ArrayList<String> strList = new ArrayList<String>(100);
		
		// Check the header, then read the result lines until EOF
		
		try {
			reader = new BufferedReader(new FileReader(batchFile));
			String line = reader.readLine();
			
			// These checks mirror the header that batchCompare writes.
			if(line == null || !line.startsWith("Results from batch processing against database")) {
			   JOptionPane.showMessageDialog(I3S.frame, "Unexpected start of batch results file! Processing is terminated.");
			   System.err.println("Unexpected start of batch results file! Processing is terminated.");
			   return null;
			}
			
			reader.readLine();                     // Skip the empty line
			line = reader.readLine();              // Column header line
			
			if(line == null || !line.startsWith("File from batch;")) {
				JOptionPane.showMessageDialog(I3S.frame, "Unexpected start of batch results file! Processing is terminated.");
				System.err.println("Unexpected start of batch results file! Processing is terminated.");
				return null;
			}

			// Every remaining line is kept, including a trailing blank or cancellation line;
			// processBatchLine returns null for those.
			while(true) {
				line = reader.readLine();
				if(line != null)
					strList.add(line);
				else 
					break;
			}
			
			reader.close();
		} 
		catch(Exception e) {
			JOptionPane.showMessageDialog(I3S.frame, "Unexpected file error while processing the batch results file! Processing is terminated.");
			System.err.println("Unexpected file error while processing the batch results file! Processing is terminated.");
			return null;
		}
		finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(IOException e) {}
			}
		}
		
		return strList;
	}	
}
