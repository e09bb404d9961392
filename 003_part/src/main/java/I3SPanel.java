import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * The main panel for Interactive Individual Identification System.
 *<p>
 *    It takes care of all user interaction, such as adding keypoints, reference
 *    points etc.
 *</p>
 *<p>
 *    Some of the functionality is obtained indirectly, such as saving and closing
 *    files. This functionality is activated from the parent frame of this pane.
 *</p>
 */

class I3SPanel extends JPanel implements Printable, PropertyChangeListener { 

    /**
     * Each wheel notch multiplies or divides the zoom by this value. Six notches in one direction
     * change the zoom by a factor of about 2.0.
     */
    static final double WHEEL_ZOOM_STEPSIZE = 1.122462048309373;



    /** Pointers to single result windows, so that we can close them later on */
    ShowResults showRes = null;
    CompareResults cr = null;

    static {
        // The native library must load before any native method is called. If it fails, the
        // program shows a message and exits with status 0.
        try {
            System.loadLibrary("I3SSurf");
        } catch (java.lang.UnsatisfiedLinkError e) {
            System.err.println("Could not load library I3SSurf.dll.\n");
            JOptionPane.showMessageDialog(I3S.frame, "Could not load library I3SSurf.dll. Sometimes Norton Anti-virus falsely detects it as malware.\nPlease see the manual for more details. If this file is not present in the install directory, tell\nthe Norton application to restore the file and to ignore this file in future scans.");
            System.exit(0);
        }
    }

    /**
     * Native call; the keypoint arrays and floatImage are filled in by the library.
     */
    public native int calcSurfFeatures(
                                        byte [] binimage,
                                        int width,
                                        int height,
                                        int nrElements,
                                        float warpsize,
                                        float relKeypointDist,
                                        float [] roix,
                                        float [] roiy,
                                        float [] keySize,
                                        float [] keyx,
                                        float [] keyy,
                                        float [] floatImage);

    /**
     * Native call; writes one byte per pixel into binimage.
     */
    public native int segment(int [] rgb,
                               int width,
                               int height,
                               int [] bgpos,
                               int nrbgpos,
                               int [] fgpos,
                               int nrfgpos,
                               byte [] binimage);

    static final int BG_SEGM = 1;
    static final int FG_SEGM = 2;

    /** Current finger print of this program */
    private FingerPrint fp = null; 
    private ActionAdmin aa;

    private MetaDataList mdl = null;

    /** The filename we are currently working on */
    private String imFilename = null;

    /** Do we show the surface areas or the points as color */
    private boolean viewState = true; 

    /** Will we add to or remove points from the fg/bg set? */
    private int segmState = FG_SEGM;  

    private boolean dragMode = false;
    private boolean objectReplaced = false;

    /** Number of the selected control */
    private int selectedObj = -1; 

    /** Selected sub-object (is >= 0 or -1 if the entire object is selected) */
    private int selectedControl = -1; 

    // Screen data
    private int xOffset;
    private int yOffset;

    /**
     * Image coordinates, not screen coordinates; used to centre the view when zooming.
     */
    private int lastClickX = -1;
    private int lastClickY = -1;

    /** To remember the last fired mouse event */
    private int prevX = -1;
    private int prevY = -1; 

    /** Current display factor */
    private double factor; 

    /** Current zoom factor */
    private double zoom = -1; 

    /** Current panel width */
    private int displayWidth  = -1; 

    /** Current panel height */
    private int displayHeight = -1; 

    /** Should we ignore paintComponent?  (When scrollbar motion is relevant) */
    private boolean ignorePaint = false;  

    /** current transparency */
    private float transparency = (float) 0.5;

    private boolean  fileSaved;

    private boolean editMode = false;

    /** Current image shown in window */
    private Image img; 

    /** Overlay of binary image */
    private BufferedImage overlay;

    /** Monitor for keeping track of database search */
    private MonitorProgress monitor = null;



    /**
     * Creates a window in which the user can interact with the image.
     */

    public I3SPanel(String imgDir) {
        fileSaved = true;
        editMode = false;
        img = null;
        overlay = null;
        segmState = FG_SEGM;
        setDatabase(imgDir);

        aa = new ActionAdmin();

        // To respond to mouse movements
        addMouseListener(new MouseClickListener());
        addMouseMotionListener(new MouseMotionListener());
        addMouseWheelListener(new MyMouseWheelListener());

        // We need to redraw when resizing
        addComponentListener(new ResizeListener());


    }
    
    /**
     * If the metadata cannot be read, the process always ends, even after a new database has been
     * created. fp is only set up after a successful read.
     */
    public void setDatabase(String imgDir) {    
        // Read meta data
        mdl = new MetaDataXML(imgDir
                              + File.separator
                              + "metadata.xml").read();
        if (mdl == null) {
            if (JOptionPane.showConfirmDialog(I3S.frame,"The selected database cannot be opened. Do you want to create a new database?","Create new database?",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                if (DbManager.makeNew() != null) {
                    JOptionPane.showMessageDialog(I3S.frame,
                                                  "Database has been created. Please restart I3S now.");
                    System.exit(0);
                }

            JOptionPane.showMessageDialog(I3S.frame,"I3S will now terminate.");
            System.exit(0);
        }
        fp = new FingerPrint();
    }

    public String getDatabaseType() {
        return mdl.getDatabaseType();
    }

    public String getDatabaseName() {
        return mdl.getDatabaseName();
    }
    
    public MetaDataList getMetaDataList() {
        return mdl;
    }
    

    /**
     * Performs the undo action.
     */

    public void undoAction() { 
        aa.undoAction(fp);

        // Unselect keypoint if it does not exist (anymore)
        if (fp.getCnt() <= selectedObj) {
            selectedObj = -1;
        }

        selectedControl = -1;

        // Is the action buffer empty? Signal that no changes are pending
        if (aa.empty())
            changeMade(false);

        repaint();
    }

    /**
     * Performs the redo action.
     */

    public void redoAction() {

        aa.redoAction(fp);
        repaint();
    }


    /** 
     * Moves the selected keypoint with the defined
     * offsets in x- and y-direction. 
     *
     * <p>
     * The keypoint is shifted by two times the parameters.
     * </p> 
     *
     * <p>
     * If no keypoint is selected this function also ends.
     *</p>    
     *
     * @param dx The shift in x direction
     * @param dy The shift in y direction
     */
    public void moveSelected(double dx, double dy) {
        if (selectedObj == -1 || img == null) {
            return;
        }

        // Snapshot before the change, so undo restores the old position.
        aa.addAction(fp);
        // The shift is doubled: dx = 1.5 moves the keypoint 3 image pixels.
        fp.keypoints.get(selectedObj).translate(2.0 * dx, 2.0 * dy);
        repaint();
    }

    /**
     * Closes all result windows.
     */

    public void killResultWindows() {
        CompareResults.dispose();
        ShowResults.dispose();
    }

    /**
     * Inserts current fingerprint in the database.
     */

    public boolean insertInDatabase(StringBuffer error) {
        if (!imageOk()) {
            error.append("Nothing to insert in database. Open an image first.");
            return false;
        }
        if (!fpOk(error)) return false;
 
        // The fingerprint is written first. The undo history is cleared and the database insert
        // started only when writing succeeds.
        if (!fp.write(error))
            return false;

        aa.clearActionBuffer();
        changeMade(false);
        repaint();
        new InsertDatabase(fp.getFileName());

        return true;

    }
    
    public boolean compareWithDatabase(MetaDataCompareList mdcl,
                                       StringBuffer error) {
        if (!imageOk()) {
            error.append("No data to compare. Open an image first.");
            return false;
        }

        // The monitor must exist before the worker starts, because propertyChange and done both
        // use it.
        monitor = new MonitorProgress("I3S Pattern+: search progress",
                                      null,
                                      false,
                                      true);
        CompareCall comp = new CompareCall(fp,
                                          mdcl);
        comp.addPropertyChangeListener(this);
        comp.execute();

        return true;

    }
    /**
     * Called when the database search reports a new progress value.
     */ 
    
    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress" == evt.getPropertyName()) {
            int progress = ((Integer) evt.getNewValue()).intValue();
            monitor.setValue(progress);
        }
    }


    /**
     * Shows a comparison between the current window and the i-th
     * image in the database.
     */

    public void doVisualComparison(int idx,
                                   double minsum) {
        cr = new CompareResults(fp.getFileName(),
                               I3S.db.getFileName(idx),
                               minsum);
    }

    /**
     * Toggle edit mode.
     */

    public void toggleEditMode() {
        editMode = ! editMode;
    }

     
    /**
     * Close the current image, if it is not already closed.
     */

    public void close() {
        // Image, overlay, fingerprint, selection, title and undo history are all cleared together,
        // so no state of the closed image survives.
        img = null;
        overlay = null;
        fp.reset();

        selectedObj     = -1; 
        selectedControl = -1; 

        imFilename = null;

        changeMade(false);
        killResultWindows();
        I3S.setTitle(null);
        I3S.setMessage("");
        aa.clearActionBuffer();
        
        // The preferred size shrinks to the last viewport size, so the background picture fills
        // the view without scrollbars.
        setPreferredSize(new Dimension(displayWidth,
                                       displayHeight));
        revalidate();
       
        repaint();

    }


    /**
     * Editing meta data.
     */

    public void editMetaData() {
        if (!imageOk()) {
            JOptionPane.showMessageDialog(I3S.frame, "Open an image first.");
            return;
        }
        new MetaDataInput(fp, mdl);
    }


    /**
     * Updates the image.
     *
     * @param filename The file name of the new image.
     * @return True iff successful.
     */

    public boolean updateImage(String filename,
                               StringBuffer error) {
        
        ImageIcon im = new ImageIcon(filename);
        if (!(new File(filename).exists())) {
            error.append("File " + filename + " does not exist");
            return false;
        }

        String fn = filename.toLowerCase();
        // The check ignores case; '.jpeg' is also accepted.
        if (! (fn.endsWith(".jpg") ||
               fn.endsWith(".jpeg") ||
               fn.endsWith(".gif"))) {
            error.append("Only files with extension '.jpg' or '.gif' are supported");
            return false;
        }

        String fpFile = ImageFilePair.getFgpFilePath(filename);

        img = im.getImage();
        // Overlay has the image size and starts fully transparent, because every ARGB pixel is 0.
        overlay = new BufferedImage(img.getWidth(this),
				    img.getHeight(this),
				    BufferedImage.TYPE_INT_ARGB);

        // Old annotation and undo history are discarded before reading, so nothing from the
        // previous image survives. If reading fails, the new image stays loaded but imFilename is
        // not set.
        fp.reset();
        changeMade(false);
        aa.initActionBuffer();

        // Read fingerprint, if it exists
        if (!fp.read(fpFile, false, error))
            return false;

        if (fp.seg != null && fp.seg.isValid())
            constructOverlay();

        // A negative centre means the fingerprint has none; the view is then centred on the middle
        // of the image.
        lastClickX = fp.getCenterX();
        lastClickY = fp.getCenterY();
        if (lastClickX<0) lastClickX = img.getWidth(this)/2;
        if (lastClickY<0) lastClickY = img.getHeight(this)/2;
        
        // Forces calcDisplayFactor to fit the new image to the view again.
        zoom = -1;
        calcDisplayFactor();
        repaint();
        imFilename = fpFile;

        return true;
        

    }

    /** Converts the RGB pixels of the image in place to packed YUV values. */

    private static void fixBadJPEG(BufferedImage img) {
        int [] pix = new int[img.getWidth()*img.getHeight()];

        img.getRGB(0, 0,
                   img.getWidth(),
                   img.getHeight(),
                   pix, 0, img.getWidth());



        for (int i = pix.length - 1; i >= 0; --i) {
            int r = (pix[i] >> 16) & 255; 
            int g = (pix[i] >> 8 ) & 255; 
            int b = (pix[i]      ) & 255; 
          
            int y, u, v;
            
            y = (int) (    0.299 * r + 0.587 * g + 0.114 * b);
            u = 128 - (int) (0.168736 * r - 0.331264 * g + 0.5    * b);
            v = 128 + (int) (0.5      * r - 0.418688 * g - 0.081312 * b);
            
            if (y > 255) y = 255;
            else if (y < 0) y = 0;
            
            if (u > 255) u = 255;
            else if (u < 0) u = 0;
            if (v > 255) v = 255;
            else if (v < 0) v = 0;
            
            pix[i] = 255 << 24 | y << 16 | u << 8 | v;
        }

        
        img.setRGB(0, 0,
                   img.getWidth(),
                   img.getHeight(),
                   pix, 0, img.getWidth());

    }

    /**
     * Extracts keypoints from the current region of interest.
     */

    public boolean extractKeypoints() {
        // Returns false without a message when no image is open or the region of interest is not
        // finished.
        if (!imageOk() || fp.roi == null || !fp.roi.isFinal())
            return false;

        int [] bbox = new int[4];
        // Bounding box of the region with a margin of 100, limited to the image. bbox holds x, y,
        // width and height in that order.
        fp.roi.boundingbox(0, 0,
                            img.getWidth(this)-1,
                            img.getHeight(this)-1,
                            100,
                            bbox);

        int roix = bbox[0];
        int roiy = bbox[1];
        int width = bbox[2];
        int height = bbox[3];
        float [] floatImage = null;

        // Reads the overlay, so it reflects the last constructOverlay call. Without a prior
        // segmentation the overlay holds only the filled region, if anything.
        byte [] binimage = ImageProc.imageToBinaryArray(overlay,
                                                        roix,
                                                        roiy,
                                                        width, 
                                                        height);


        // Extract features within the region of interest.
        float [] roix_ = new float[fp.roi.size() + 1];
        float [] roiy_ = new float[fp.roi.size() + 1];

	fp.roi.toArray(roix_, roiy_, roix, roiy);

        // Room for 1000 keypoint entries plus one.
        float [] keySize = new float[1001];
        float [] keyx = new float[1001];
        float [] keyy = new float[1001];

        // Needed by native library
        keySize[0] = - 1000;

        // 128 feature values per element. With 40 elements this is 5120 floats.
        float [] shapeFeatures = new float[128*mdl.getNrElements()];

        calcSurfFeatures(binimage,
                         width,
                         height,
                         mdl.getNrElements(),
                         (float) mdl.getWarpSize(),
                         (float) mdl.getRelKeypointDist(),
                         roix_,
                         roiy_,
                         keySize,
                         keyx,
                         keyy,
                         shapeFeatures);

  fp.keypoints.fromArray(keySize,
                             keyx,
                             keyy,
                             shapeFeatures,
                             roix,
                             roiy);

        
        return true;

    }

    /**
     * Separates background from foreground in the image.
     */

    public boolean segmentROI() {
        if (!imageOk()) {
            JOptionPane.showMessageDialog(I3S.frame, "Open an image first.");
            return false;
        }

        if (fp.roi == null || !fp.roi.isFinal()) {
            JOptionPane.showMessageDialog(I3S.frame,"Please finalize the region of interest first.");
            return false;
        }

        // Segmentation cannot learn anything without at least one background and one foreground
        // pixel.
        if (fp.seg.nrBgPix() == 0) {
            JOptionPane.showMessageDialog(I3S.frame,"Please select some background pixels, otherwise it is not possible to learn the difference between the pattern and the rest.");
            return false;
        }

        if (fp.seg.nrFgPix() == 0) {
            JOptionPane.showMessageDialog(I3S.frame,"Please select some pattern pixels, otherwise it is not possible to learn the difference between the pattern and the rest.");
            return false;
        }

        int [] bbox = new int[4];
        fp.roi.boundingbox(0, 0,
                            img.getWidth(this)-1,
                            img.getHeight(this)-1,
                            100,
                            bbox);

        int roix = bbox[0];
        int roiy = bbox[1];
        int width = bbox[2];
        int height = bbox[3];

        int [] rgb = ImageProc.imageToArray(img,
                                            roix,
                                            roiy,
                                            width,
                                            height);

        // Pixel positions come back as interleaved x/y pairs. An array of 10 ints holds 5 pixels.
        int [] bgpos = fp.seg.toArray(true,
                                      roix,
                                      roiy);
        int [] fgpos = fp.seg.toArray(false,
                                      roix,
                                      roiy);

        // One byte per pixel of the bounding box, written by the native segment call.
        byte [] binimage = new byte[width*height];

        int nrbgpos = bgpos.length / 2;
        int nrfgpos = fgpos.length / 2;

        segment(rgb,
                               width,
                               height,
                               bgpos,
                               nrbgpos,
                               fgpos,
                               nrfgpos,
                               binimage);

        // If packing fails, the method returns false before the overlay and keypoints are touched.
        try {
            fp.seg.packImage(binimage,
                             width,
                             height,
                             roix,
                             roiy);

        } catch (Exception e) {
            System.err.println("I3SPanel::segmentROI: Error while packing binary image");
            return false;
        }

        // The overlay must be rebuilt before extracting keypoints, because extractKeypoints reads
        // its binary input from the overlay pixels.
        constructOverlay();
        repaint();
        extractKeypoints();
        I3S.pressKeyviewButton();

        return true;

    }

    private void constructOverlay() {

        if (!imageOk() ||overlay == null ||
            !fp.seg.isValid())
            return;

        // Writes straight into the raster's backing array, which TYPE_INT_ARGB stores as a
        // DataBufferInt. Callers must repaint themselves.
        int [] pix = ((DataBufferInt) overlay.getRaster().getDataBuffer()).getData();

        // Clears earlier content first. The region is filled in the overlay colour, then the
        // segmentation is drawn over it.
        Arrays.fill(pix, 0);
    
        fp.roi.fillPolygon(pix, overlay.getWidth(this),
                           overlay.getHeight(this),
                           getOverlayColor());

        fp.seg.toImage(pix,
                       overlay.getWidth(this),
                       overlay.getHeight(this));

    }

    private int getOverlayColor() {
        // Alpha is always 0xFF. Each preference component must lie in 0..255, or it spills into
        // the neighbouring channel.
        return 0xFF000000 | I3S_Prefs.getOverlayRed() << 16 | I3S_Prefs.getOverlayGreen() << 8 | I3S_Prefs.getOverlayBlue();
    }

    public void resetOverlayColor(int col) {
        if (!imageOk() || overlay == null) return;
        int[] pix = ((DataBufferInt) overlay.getRaster().getDataBuffer()).getData();
        int size = overlay.getWidth(this) * overlay.getHeight(this);

        for (int i = 0; i < size; ++i) {
            // Every non-transparent pixel gets the same colour; transparent pixels (0) stay as
            // they are.
            if (pix[i] != 0) pix[i] = col;
        }
        
        repaint();
    }


    /**
     * Saves annotation to disk
     *
     * @return True if succeeded, otherwise false.
     */
    public boolean writeFingerprint(StringBuffer error) {

        if (!fpOk(error)) return false;
 
        if (!fp.write(error))
            return false;

        // Unlike insertInDatabase, this updates the entry that the database already holds for this
        // fingerprint.
        I3S.db.updateIndividual(fp);

        aa.clearActionBuffer();
        changeMade(false);
        repaint();
        return true;

    }

    /**
     * Use Java's print interface to print current view.
     */

    public void printFile() {

        if (!imageOk()) {
            JOptionPane.showMessageDialog(I3S.frame, "Open an image first.");
            return;
        }

        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPrintable(this);
        if (pj.printDialog()) {
            try {
                pj.print();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(I3S.frame, "An unexpected error occurred while printing.");
            }
        }
    }

    /**
     * Gets called when printing to printer is initiated. Puts panel content
     * on a printable 2D object.
     */

    public int print(Graphics graph, PageFormat pf, int pi) {


        /* User (0,0) is typically outside the imageable area, so we must
         * translate by the X and Y values in the PageFormat to avoid clipping
         */

        if (pi > 0 || !imageOk()) return NO_SUCH_PAGE;

        try {

            /* Now we perform our rendering */

            Graphics2D g2d = (Graphics2D) graph;

            // Set background color to (204, 204, 204).
    
            setBackground(new Color(204, 204, 204));

            // Width available for printing and the space kept free above
            // the image.
            double headerSizeX  = pf.getImageableWidth(); 
            // PageFormat units are 1/72 inch, so 72 leaves one inch free above the image.
            double headerSizeY  = 72;

            double factorX = headerSizeX / img.getWidth(this);
            double factorY = (pf.getImageableHeight() - headerSizeY) / img.getHeight(this);

            // In general, the image is scaled a little so that:
            // (1) The image does not occupy the full space (s = 0.95)
            // (2) we get distance from the side of the image to paper
            // (3) room for header

            final double s  = 0.95;
            final double sx = 0.025;

            // The side margin uses the width factor, not the final factor. An imageable width of
            // 468 and an image 1000 wide give 1000 * 0.468 * 0.025 = 11 units.
            int sx_ = (int) (img.getWidth(this) * factorX * sx);

            double factor;

            // The smaller factor keeps the whole image on the page in both directions.
            if (factorX < factorY) factor = factorX;
            else {
                factor = factorY;
            }

            g2d.drawImage(img, 
                          (int) pf.getImageableX() + sx_, 
                          (int) pf.getImageableY() + (int) headerSizeY,
                          (int) (img.getWidth(this) * (factor * s)),
                          (int) (img.getHeight(this) * (factor * s)),
                          Color.white,
                          this);

            int minX        = (int) pf.getImageableX() + sx_;
            int minY        = (int) pf.getImageableY() + (int) headerSizeY;

            fp.print(g2d,
                     factor * s,
                     factor * s,
                     minX,
                     minY,
                     img.getHeight(this));

        } catch (Exception e) {
            // After an error a message is shown, and the page is still reported as existing.
            JOptionPane.showMessageDialog(I3S.frame, "An unexpected error occurred while printing ("+e+").");
        }
    

        /* tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }


    /**
     * Paints the component after applying some zooming etc.
     */

    public void paintComponent(Graphics g) {

        if (ignorePaint)
            return;

        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D)g;

        // If no image has been loaded...
        if (!imageOk()) {
            ImageIcon i3sPic = new ImageIcon(getClass().getResource("images/i3sppbg1920x1080.jpg"));
          

            // Show the centre part of the 1920x1080 background picture

            int widthPnl  = getWidth();
            int heightPnl = getHeight();
            // Centre crop of the background picture. A 1280x720 panel gives ma = 320 and mb = 180,
            // so source pixels 320..1600 by 180..900 are drawn.
            int ma = (1920 - widthPnl) / 2;
            int mb = (1080 - heightPnl) / 2;

            g2.drawImage(i3sPic.getImage(),
                         0,
                         0,
                         widthPnl ,
                         heightPnl,
                         ma,
                         mb,
                         (1920 + widthPnl) / 2,
                         (1080 + heightPnl) / 2,
                         Color.white,
                         this);

        } else {

            // Display image

            g2.drawImage(img, 
                         xOffset, yOffset,
                         (int) (img.getWidth(this) * factor),
                         (int) (img.getHeight(this) * factor),
                         Color.white,
                         this);

            if (overlay != null) {
                // The overlay is blended with the chosen transparency. The composite is reset to
                // opaque afterwards, so the fingerprint marks drawn next are not faded.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
                g2.drawImage(overlay, 
                             xOffset, yOffset,
                             (int) (img.getWidth(this) * factor),
                             (int) (img.getHeight(this) * factor),
                             null,
                             this);

                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            }

            fp.paint(g2, factor, xOffset, yOffset, selectedObj, !viewState);

            // The hint line is refreshed on every repaint, so it follows the annotation progress
            // without separate calls.
            setSuggestions();

        }

    }


    /**
     * Shows different suggestions in the next line, 
     * depending on how much annotation has already been made.
     */

    private void setSuggestions() {
        // Hints follow the annotation order: three reference points, then the region of interest,
        // then segmentation, then the element count.
        if (!fp.ref1.isInitialized()) {
            I3S.setMessage("Point out "+mdl.getRef1()+" as the first reference point.");
        } else if (!fp.ref2.isInitialized()) {
            I3S.setMessage("Point out "+mdl.getRef2()+" as the second reference point.");
        } else if (!fp.ref3.isInitialized()) {
            I3S.setMessage("Point out "+mdl.getRef3()+" as the third reference point.");
        } else if (!fp.roi.isFinal()) {
            I3S.setMessage("Point out the region of interest and finish by clicking on the start position. Right mouse button is undo.");
        } else if (!fp.seg.isOk()) {
            I3S.setMessage("Point out the background and foreground pixels and press the separation button when finished. Right mouse button deletes the nearest.");
        } else {
            I3S.setMessage("Number of elements: "+fp.keypoints.size());
        }

    }

    /** 
     * Deletes the region of interest, its keypoints and the segmentation.
     */

    public void deleteROI() {
        if (fp.roi == null)
            return;

        if (!imageOk()) {
            JOptionPane.showMessageDialog(I3S.frame, "Open and annotate an image first.");
            return;
        }

        if (fp == null) {
            JOptionPane.showMessageDialog(I3S.frame, "Annotate the image first.");
            return;
        }

        // Snapshot before clearing, so undo brings back the region, keypoints and segmentation.
        aa.addAction(fp);
        changeMade(true);

        fp.roi.clear();
        fp.keypoints.clear();
        fp.seg.clear();

        // A fresh, fully transparent overlay replaces the old one.
        overlay = new BufferedImage(img.getWidth(this),
                                    img.getHeight(this),
                                    BufferedImage.TYPE_INT_ARGB);

        repaint();
    }


    /**
     * Sets the zoom factor as a multiple of the current zoom factor.
     *
     * @param factor The multiplication factor by which the zoom will be
     * changed.
     */

    public void setZoom(double factor) {
        // The change multiplies the current zoom; calcDisplayFactor then applies the limits.
        if (!imageOk()) return;

        adaptZoom(zoom * factor);
        calcDisplayFactor();
        repaint();
    }

    public void setTransparency(int val) {
        // Values are clamped to 0..10 and mapped to 0.0..1.0; 7 gives 0.7.
        if (val < 0) val = 0;
        if (val > 10) val = 10;
        transparency = val / 10.0f;
        repaint();
    }

    /**
     * Keeps the zoom percentage shown in the frame in step with the field.
     */
    private void adaptZoom(double zoom_) {
        this.zoom = zoom_;
        I3S.setZoomPercentage(zoom);
    }



    /**
     * Computes the factor by which the image has to be multiplied
     * in order to fit the visible area with a small border around
     * the image, taking the current zoom into account.
     */
    private void calcDisplayFactor() {
        if (!imageOk())
            return;

        // Center image on last clicked point as far as possible
        JViewport vp = I3S.pane.getViewport();
        Dimension dim = vp.getExtentSize();

        displayWidth  = (int) dim.getWidth();
        displayHeight = (int) dim.getHeight();

        // Last clicked image point converted to panel coordinates with the previous factor, used
        // to centre the view on it.
        int visibleWidth = (int) (lastClickX * factor + xOffset);
        int visibleHeight = (int) (lastClickY * factor + yOffset);
        int showPosX = visibleWidth - displayWidth / 2;
        int showPosY = visibleHeight - displayHeight / 2;

        if (showPosX < 0) showPosX = 0;
        if (showPosY < 0) showPosY = 0;

        // The view position above is computed from the previous factor and offsets. Painting is
        // suppressed while the viewport moves, so no frame is drawn with the old values.
        ignorePaint = true;

        vp.setViewPosition(new Point(showPosX, showPosY));
        ignorePaint = false;

        double imWidth  = img.getWidth(this);
        double imHeight = img.getHeight(this);

        // Fit the image into the visible area
        if (imWidth/imHeight < ((double) displayWidth)/displayHeight) {
            factor = displayHeight / imHeight;
            xOffset = (int) ((displayWidth - imWidth * factor) / 2);
            yOffset = 5;
        } else {
            factor = displayWidth / imWidth;
            xOffset = 5;
            yOffset = (int) ((displayHeight - imHeight * factor) / 2);
        }

        // Adapt zoom such that the primary factor (factor) is still observed.
    
        if (zoom==-1)
            adaptZoom(factor);

        // Zoom is kept between 0.6 times the fitted factor and 9.99.
        if (zoom < factor * 0.6)
            adaptZoom(factor*0.6);

        if (zoom > 9.99)
            adaptZoom(9.99);

        // Zoom is positive by now, so the fitted offsets are replaced. An image larger than the
        // view gets a fixed 5 pixel offset instead of a negative one.
        if (zoom > 0) {
            factor = zoom;
            xOffset = (int) ((displayWidth - imWidth * factor) / 2);
            if (xOffset < 0) xOffset = 5;
            yOffset = (int) ((displayHeight - imHeight * factor) / 2);
            if (yOffset < 0) yOffset = 5;
        }


        // A 5 pixel border after the image, so the scroll area covers the whole zoomed image.
        int newWidth  = (int) (imWidth * factor + xOffset + 5);
        int newHeight = (int) (imHeight * factor + yOffset + 5);

        setPreferredSize(new Dimension(newWidth, newHeight));
        revalidate();

    }

    /**
     * This routine handles the sequence of events that needs to happen when
     * changes to the document are made (showing changed status, etc.).
     *
     * @param tf Set it to be true in case there are unsaved changes,
     * false otherwise.
     */

    public void changeMade(boolean tf) {
        I3S.setExclamation(tf);
        // Changes the exclamation indicator and the saved flag together, so the two never
        // disagree.
        fileSaved = !tf;
    }

    public boolean getFileSaved() {
        return fileSaved;
    }

    public FingerPrint getFingerPrint() {
        return fp;
    }


    /**
     * Allows user to manually rename the file.
     */
    public void renameFile() {

        if (!imageOk() || imFilename == null) {
            JOptionPane.showMessageDialog(I3S.frame, "Open an image first.");
            return;	
        }

        StringBuffer error = new StringBuffer("");
        if (!fpOk(error)) {
            JOptionPane.showMessageDialog(I3S.frame, "Finish the annotation first.");
            return;	
        }

        // Renaming requires a complete and saved annotation, in the order checked here.
        if (!fileSaved) {
            JOptionPane.showMessageDialog(I3S.frame, "Please, save the annotation first before renaming the file.");
            return;
        }

        new I3SIdentification(imFilename, true);
    }


    public boolean imageOk() {
        return !(img == null);
    }

    public boolean fpOk(StringBuffer error) {
        if (fp == null) {
            error.append("No fingerprint is available.");
            return false;
        }
        if (!fp.readyForProcessing(error))
            return false;

        return true;
    }

    public void setSegmState(boolean segment) {
        if (!imageOk()) {
            JOptionPane.showMessageDialog(I3S.frame, "Open an image first.");
            return;	
        }

        // True selects foreground pixels, false background pixels.
        if (segment)
            segmState = FG_SEGM;
        else 
            segmState = BG_SEGM;
    }

    public void setViewState(boolean areas) {
    
        viewState = areas;
        repaint();
    }  

    /**
     * From File extract the exif date/time of the original, if any.
     */

    private String getDateTimeFromExif(File file) {
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            
            Iterator dirit = metadata.getDirectories().iterator();
            while (dirit.hasNext()) {
                Directory dirx = (Directory) dirit.next();
              
                if ("Exif SubIFD".equals(dirx.getName())) {
                    Iterator it = dirx.getTags().iterator();
                    while (it.hasNext()) {
                        Tag tag = (Tag) it.next();
                        if ("Date/Time Original".equals(tag.getTagName())) {
                            return tag.getDescription();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Missing or unreadable metadata yields no date/time.
        }

        return null;
    }


    /**
     * Listens to <code>MouseEvent</code>s
     */

    private class MouseClickListener extends MouseAdapter {

        /** Empty because is not needed */
        public void mousePressed(MouseEvent e) {
        }

        /** Handles a release like a click */
        public void mouseReleased(MouseEvent e) {
            // A single click delivers both a release and a click at the same position. The
            // position check in mouseClicked drops the second one, so each click is handled once.
            mouseClicked(e);
        }

        public void mouseClicked(MouseEvent e) {

            // Ignore a repeated event at the same position
            if (prevX == e.getX() && prevY == e.getY()) {
                return;
            }

            prevX = e.getX();
            prevY = e.getY();

            if (!imageOk()) return;

            if (!editMode) {
                JOptionPane.showMessageDialog(I3S.frame, "Please activate the edit mode first, using the pointer button in the toolbar or press ALT+P.");
                return;
            }

            // Screen to image coordinates. With xOffset 5 and factor 0.5, a click at x 205 maps to
            // image x 400.
            int mouseX = (int)((e.getX() - xOffset) / factor);
            int mouseY = (int)((e.getY() - yOffset) / factor);

            // Remember the click position for centering the view
            lastClickX = mouseX;
            lastClickY = mouseY;

            // Kept so that a click that changes nothing can put the saved/unsaved indicator back
            // to what it was before this click.
            boolean oldFileSaved = getFileSaved();

            // A snapshot is pushed before it is known whether the click changes anything. Branches
            // that turn out to change nothing must pop it again and restore the saved flag, as the
            // click outside the finished region does below.
            aa.addAction(fp);
            changeMade(true);

            // Button 1 is the left button. Setting a reference point takes priority over the
            // region of interest and over segmentation pixels.
            if (e.getButton() == 1 && fp.refSet(mouseX,
                                                mouseY)) {

                repaint();
                return;

            } else if (e.getButton() == 1) { // Left button

                if (!fp.roi.isFinal()) {
       
                    fp.roi.add(new Point2D(mouseX, mouseY));
           
                } else if (!fp.roi.inside(new Point2D(mouseX,
                                                      mouseY))) {
                    // A click outside the finished region changes nothing, so the snapshot taken
                    // above is dropped and the unsaved flag is restored.
                    aa.removeAction(fp);
                    changeMade(!oldFileSaved);
                    return;

                } else {
                    // Adding segmentation pixels switches the display to the segmentation view.
                    I3S.pressSegviewButton();
                    if (segmState == BG_SEGM)
                        fp.seg.addBackgroundPix(mouseX, mouseY);
                    else
                        fp.seg.addForegroundPix(mouseX, mouseY);
                }

            } else if (!fp.roi.isFinal() && fp.roi.size() > 0) {
            
                fp.roi.removeLast();
            
            } else if (!fp.refReset(mouseX, mouseY, mdl.getNrRefs()==3)) {

                if (!viewState)
                    fp.keypoints.removeNearest(mouseX, mouseY);
                else 
                    fp.seg.removeNearest(mouseX, mouseY);
            
            }

            repaint();

        }

    }

    /**
     * Listens to <code>MouseEvent</code>s
     */

    private class MouseMotionListener extends MouseMotionAdapter {

        public void mouseDragged(MouseEvent e) {

            if (!imageOk() || !editMode)
                return;

        }
    }

    private class ResizeListener extends ComponentAdapter {

        public void componentResized(ComponentEvent event) {
            repaint();
        }

    }

    private class MyMouseWheelListener implements MouseWheelListener {

        public void mouseWheelMoved(MouseWheelEvent e) {

            // A positive rotation zooms in and a negative one zooms out by one step. A rotation
            // of 0 changes nothing.
            if (e.getWheelRotation() > 0) {
                setZoom(WHEEL_ZOOM_STEPSIZE);
            } else if (e.getWheelRotation() < 0) {
                setZoom(1 / WHEEL_ZOOM_STEPSIZE);
            }

        }

    }

    /** 
     * Calls the function that matches the current fingerprint
     * to a database of individuals 
     */

    public class CompareCall extends MySwingWorker {

        /**
         * These fields hide the panel's fields of the same name, so matching uses the fingerprint
         * given to the constructor.
         */
        FingerPrint fp;
        MetaDataCompareList mdcl;

        public CompareCall(FingerPrint fp,
                           MetaDataCompareList mdcl) {
            super();
            this.fp = fp;
            this.mdcl = mdcl;

        }

        /**
         * Perform this task. Definition from SwingWorker.
         *
         * @return null
         */

        public Void doInBackground() {
            // Total is the database size, the base for the progress values reported during
            // matching.
            setTotal(I3S.db.size());

            I3S.db.match(fp,
                         mdcl,
                         this,
                         false);

            return null;
        }

        /**
         * Tell the user that the task is finished.
         */

        public void done() {

            try {
                // Waits 250 ms before closing the monitor; an interruption only shortens the wait.
                Thread.sleep(250);
            } catch (Exception e) {
            }

            monitor.exit();
            // Results are shown only when the search was not cancelled.
            if (!MonitorProgress.isCancelled()) {
                showRes = new ShowResults(I3S.db);
                showRes.display(false);

            }

        }

    }

}
