/*
 * Entry point and central controller of the application, kept mostly as static state that other
 * classes reach directly. main checks for a 32-bit runtime, picks a data directory, validates it
 * and redirects console output into a log file there. It then shows a splash screen and constructs
 * the single instance, which reads the database, and schedules buildUI on the event dispatch
 * thread. Long database jobs run in MonitoredProcessor workers whose progress events reach
 * propertyChange, which feeds the monitor dialog when one exists and the splash otherwise; when a
 * job ends, done calls finishedProcessing to close the monitor and refresh the title.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//---------------------------------------------------------------------------

@SuppressWarnings("serial")
public class I3S extends JPanel implements PropertyChangeListener {
    //-----------------------------------------------------------------------
    private static I3S _theInstance = null;
    /**
     * Written into the user preferences at each startup by main.
     */
    static final int version = 410;
    static final int i3s_type = 3;

    // for Pattern+
    static final String icon = "images/i3sppicon.gif";
    static final String fgpIcon = "images/i3spicon.jpg";
    static final String splash = "images/I3SPP_splash.gif";
    static final String background = "images/i3sppbg1920x1080.jpg";
    static final String aboutBg = "images/i3sppbg800x600.jpg";

    static final String name = "I3S Pattern+";
    static final String shortName = "Pattern+";
    static final String envvar = "I3SPP_INSTALL";
    static final String manual = "I3S Pattern+.pdf";
    static final String optionsTag = "I3SP+_Options";
    static final String versionName = "I3S: Intelligent Individual Identification System (Pattern+ v4.1)";
    static final String about = "Pattern+ v4.1, January 2016";
    static final String updateFile = "http://www.i3s-updates.example/i3s/download/updates/I3SPatternPlus_Version.txt";

    /**
     * Subdirectory of the data directory that receives the redirected stdout/stderr logs;
     * checkAndPrepareDataDir creates it when absent.
     */
    static final String errorDir = "_ErrorLogs";
    static final double ZOOM_STEPSIZE = 1.122462048309373; // 2^(1/6): makes 6 zoom steps per 2x increase (doubling) in
                                                           // magnification

    static JFrame frame = null;
    /**
     * Set by main before the controller is built and disposed and cleared by buildUI once the main
     * frame is visible.
     */
    static JFrame splashFrame = null;
    /**
     * Shared panel holding the current image and fingerprint; other classes such as
     * I3SIdentification call it directly through this field.
     */
    static I3SPanel sp = null;
    /**
     * The database the workers operate on; created once in the constructor and reused by every job
     * started afterwards.
     */
    static Database db = null;
    static JScrollPane pane = null;
    private static JFileChooser chooser = null;
    /**
     * Non-null only while a job with a progress dialog runs; propertyChange and finishedProcessing
     * pick between this dialog and the splash screen by testing it for null, so each job starter
     * must assign it before calling execute.
     */
    private static MonitorProgress monitor = null;
    private static I3SToolbar toolbar = null;
    private static I3SMenu menubar = null; // keeps the current active menubar
    /**
     * Splash panel that receives progress whenever monitor is null, which is the case during the
     * first database read in the constructor.
     */
    private static ShowSplash spl;

    //-----------------------------------------------------------------------

    protected static class MonitoredProcessor extends MySwingWorker {
        /**
         * Background worker that runs one database job, selected by action, and passes itself to
         * the Database method so that method can report progress and labels through it.
         */
        Database db;
        int action; // 0=read, 1=evaluate, 2=redoKeyPoints, 3=batchcompare, 4=elaborate evaluation, 5=redoThumbnails
        int val1, val2; // extra parameters for the different actions
        String log; // only for actions 1, 3 and 4

        /**
         * Used for every job except the elaborate evaluation; val1 and val2 stay at -1 because
         * only action 4 reads them.
         */
        public MonitoredProcessor(Database d, int a) {
            db = d;
            action = a;
            val2 = val1 = -1;
            log = null;
        }

        /**
         * Used by evalDatabase2, which passes its threshType and wType here so that action 4 can
         * hand them to db.evalDatabase2.
         */
        public MonitoredProcessor(Database d, int a, int v1, int v2) {
            db = d;
            action = a;
            val1 = v1;
            val2 = v2;
            log = null;
        }

        /**
         * Runs off the event dispatch thread; an action value outside 0 to 5 matches no case, so
         * the worker does nothing and finishes at once.
         */
        @Override
        public Void doInBackground() {
            switch (action) {
            case 0:
                setTotal(db.size());
                db.read(this);
                break;
            case 1:
                // One unit per ordered pair of distinct entries: for 10 images the total is 10 * 9
                // = 90.
                setTotal(db.size() * (db.size() - 1)); // all-to-all comparisons.
                log = db.evalDatabase(this);
                break;
            case 2:
                setTotal(db.size());
                db.redo(this);
                break;
            // No total is set here for actions 3 and 4; any progress scaling for them is left to
            // the Database method that receives this worker.
            case 3:
                log = db.batchCompare(this);
                break;
            case 4:
                log = db.evalDatabase2(val1, val2, this);
                break;
            case 5:
                setTotal(db.size());
                db.redoAllThumbnails(this);
                break;
            }
            return null;
        }

        /**
         * Runs on the event dispatch thread after doInBackground returns; progress is forced to
         * 100 first, and then finishedProcessing closes the monitor before any result dialog
         * appears.
         */
        @Override
        public void done() {
            setProgress(100);
            finishedProcessing();
            // Both evaluation actions leave the path of the file they wrote in log; a null path
            // ends done early, so no open prompt is shown.
            if (action == 1 || action == 4) {
                if (log == null) {
                    JOptionPane.showMessageDialog(frame, "Unexpected empty log string.");
                    return;
                }
                if (JOptionPane.showConfirmDialog(frame, "Evaluation results were written to " + log
                        + "\nOpen the file now?", "Evaluation completed", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Tries the desktop's default editor first, then launches a text editor from a
                    // fixed Windows path, and reports failure only if both attempts throw.
                    try {
                        Desktop.getDesktop().edit(new File(log));
                    } catch (Exception e) {
                        try {
                            Runtime.getRuntime().exec(new String[] { "C:\\Windows\\notepad.exe", log });
                        } catch (Exception f) {
                            JOptionPane.showMessageDialog(frame, "Failed to open " + log);
                        }
                    }
                }
            }
            // Batch results are reported only by their path; nothing is opened automatically.
            if (action == 3) {
                if (log == null) {
                    JOptionPane.showMessageDialog(frame, "Unexpected empty log string.");
                    return;
                }
                JOptionPane.showMessageDialog(frame, "Batch results were written to " + log);
            }
            // Action 5 produces no log, so it gets a plain completion message; actions 0 and 2
            // show no dialog at all.
            if (action == 5) {
                JOptionPane.showMessageDialog(frame, "Recreating the thumbnails is finished.");
            }
        }
    }

    //-----------------------------------------------------------------------

    /*
     * Create the panel, read the database and prepare the file chooser, toolbar and menubar.
     */
    public I3S(ShowSplash spl, String dataDir) {
        // Only the first constructed object becomes the shared instance that later workers report
        // to; any further construction returns immediately with nothing initialised.
        if (_theInstance == null) // only create one
            _theInstance = this;
        else
            return;

        // Kept in a static field so the static methods propertyChange and finishedProcessing can
        // reach the splash screen.
        I3S.spl = spl;

        // 1. Panel

        sp = new I3SPanel(dataDir); // GUI panel

        // 2. Database

        db = new Database(dataDir, false);

        // The first read runs while monitor is still null, so its progress and labels go to the
        // splash screen.
        MonitoredProcessor mpFirstRead = new MonitoredProcessor(db, 0);
        mpFirstRead.addPropertyChangeListener(this);
        mpFirstRead.execute();

        try {
            // Blocks the calling main thread until the read completes, so the file chooser and
            // menus are only built over a loaded database; any exception from the worker is
            // swallowed and startup continues.
            mpFirstRead.get(); // wait for it to finish
        } catch (Exception f) { /* do nothing */
        }

        // 3. File Chooser

        chooser = new JFileChooser(dataDir); // image file selection dialog
        // The chooser accepts exactly one file, offers only the image filter without an all-files
        // option, and shows a preview accessory beside the file list.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(false);
        chooser.addChoosableFileFilter(new ImageFilter());
        chooser.setFileView(new ImageFileView());
        chooser.setAccessory(new ImagePreview(chooser));

        // 4. Toolbar and menubar

        toolbar = new I3SToolbar();
        // The toolbar and menubar objects exist from here on, but their components are only
        // created and attached to the frame in buildUI.
        menubar = new I3SMenu();
    }

    //-----------------------------------------------------------------------

    /* Listens to the worker thread and updates the progress bar */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Progress values go to the monitor dialog when a job has one and to the splash screen
        // otherwise.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            if (monitor != null)
                monitor.setValue(progress);
            else
                spl.setProgress(progress);
        } else if (evt.getPropertyName().startsWith("LABEL:")) {
            // Label updates travel as property names with a "LABEL:" prefix that substring(6)
            // strips: a property "LABEL:Reading images" shows the text "Reading images".
            if (monitor != null)
                monitor.setLabel(evt.getPropertyName().substring(6));
            else
                spl.setMessage(evt.getPropertyName().substring(6));
        }
    }

    //-----------------------------------------------------------------------

    protected static void finishedProcessing() {

        // kill the monitor and send a message

        if (monitor != null)
            monitor.setValue(100);
        else
            spl.setProgress(100);

        // Runs on the event dispatch thread when called from done, so the interface stays frozen
        // for these 350 ms.
        try { // this pause ensures that the user can see at 100% before the monitor disappears
            Thread.sleep(350);
        } catch (Exception f) { /* do nothing */
        }

        // Clearing monitor after closing it sends any later progress events to the splash screen
        // instead of a closed dialog.
        if (monitor != null) {
            monitor.exit();
            monitor = null;
        }

        // set frame title:

        if (sp.getFingerPrint() == null)
            setTitle(null);
        else
            setTitle(sp.getFingerPrint().getFileName());
    }

    //-----------------------------------------------------------------------

    public static void updateDatabase() { // starts the monitoredprocessor etc
        // The database is reset before the image count for the dialog text is read, so the message
        // shows the size after the reset.
        db.reset(false);
        // The monitor must exist before execute so that the very first progress event reaches it
        // rather than the splash screen.
        monitor = new MonitorProgress("I3S Pattern+: Reading database", "Reading " + db.size() + " fingerprints.",
                false, false);
        MonitoredProcessor mpRead = new MonitoredProcessor(db, 0);
        mpRead.addPropertyChangeListener(_theInstance);
        mpRead.execute();
    }

    //-----------------------------------------------------------------------

    public static void evalDatabase() { // starts the monitoredprocessor etc
        // assume it works on the local database
        monitor = new MonitorProgress("I3S Pattern+: Simple evaluation", null, true, true);
        // Action 1 compares every entry with every other entry; the worker's done method later
        // offers to open the written log.
        MonitoredProcessor mpEval = new MonitoredProcessor(db, 1);
        mpEval.addPropertyChangeListener(_theInstance);
        mpEval.execute();
    }

    //-----------------------------------------------------------------------

    /* for Pattern+ : */
    public static void evalDatabase2(int threshType, int wType) { // starts the monitoredprocessor etc
        // assume it works on the local database
        monitor = new MonitorProgress("I3S Pattern+: Elaborate evaluation", "", true, true);
        // The two arguments travel through val1 and val2 of the worker into db.evalDatabase2.
        MonitoredProcessor mpEval = new MonitoredProcessor(db, 4, threshType, wType);
        mpEval.addPropertyChangeListener(_theInstance);
        mpEval.execute();
    }

    //-----------------------------------------------------------------------

    public static void redoDatabase() { // starts the monitoredprocessor etc
        // Only an explicit Yes proceeds. Closing the dialog returns CLOSED_OPTION, so the redo is
        // cancelled.
        if (JOptionPane.showConfirmDialog(frame,
                "Do you really want to redo the key point extraction of the entire database?",
                "Redo key point extraction?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        // The panel is pointed at the current directory before the key point extraction is redone
        // for every entry.
        sp.setDatabase(getCurrentDir());
        monitor = new MonitorProgress("I3S Pattern+: Redoing key point extraction", "", false, true);
        MonitoredProcessor mpRedo = new MonitoredProcessor(db, 2);
        mpRedo.addPropertyChangeListener(_theInstance);
        mpRedo.execute();
    }

    //-----------------------------------------------------------------------

    /* for Pattern+ : */
    public static void batchCompare() { // starts the monitoredprocessor etc
        // assume it works on the local database
        monitor = new MonitorProgress("I3S Pattern+: Batch compare database", null, true, true);
        // Action 3 writes a batch result file whose path done reports when the job ends.
        MonitoredProcessor mpBatch = new MonitoredProcessor(db, 3);
        mpBatch.addPropertyChangeListener(_theInstance);
        mpBatch.execute();
    }

    //-----------------------------------------------------------------------

    public static void redoThumbnails() { // starts the monitoredprocessor etc
        // Action 5 rebuilds the thumbnail of each entry; the count in the message is taken from
        // the database before the job starts.
        monitor = new MonitorProgress("I3S Pattern+: Recreate all thumbnails", "Recreating " + db.size()
                + " thumbnails.", false, true);
        MonitoredProcessor mpRedo = new MonitoredProcessor(db, 5);
        mpRedo.addPropertyChangeListener(_theInstance);
        mpRedo.execute();
    }

    //-----------------------------------------------------------------------

    public static void finalizeDatabaseChange() {
        // Called after the active database has changed: the panel and the chooser's start folder
        // both follow the new current directory, and the title loses any file name.
        sp.setDatabase(getCurrentDir());
        chooser.setCurrentDirectory(new File(getCurrentDir()));
        setTitle(null); // discard any existing name
    }

    //-----------------------------------------------------------------------

    public static void saveResultsPrompt() {
        // Filled by writeFingerprint with text that is shown to the user when the write fails.
        StringBuffer sb = new StringBuffer();

        // The user is only asked when the panel reports unsaved results; otherwise the method
        // returns without any dialog.
        if (!sp.getFileSaved()) // if there is something to save
        {
            switch (JOptionPane.showConfirmDialog(frame, "Do you want to save?", // ask to save results
                    "Saving results?", JOptionPane.YES_NO_OPTION)) {
            case JOptionPane.YES_OPTION: {
                if (!sp.writeFingerprint(sb))
                    JOptionPane.showMessageDialog(frame, sb);
            }
                break;

            case JOptionPane.CANCEL_OPTION:
                return;

            // Choosing No, or closing the dialog, which returns CLOSED_OPTION and reaches default,
            // leaves the results unsaved.
            case JOptionPane.NO_OPTION:
            default:
                break;
            }
        }
    }

    //-----------------------------------------------------------------------

    /* Redo is called on the current image; it does not kill the current window */
    public static void redoIndividual() // user initiated redo of an individual
    {
        // Without a loaded image there is nothing to segment, so the user is told to open one and
        // nothing else happens.
        if (!sp.imageOk()) {
            JOptionPane.showMessageDialog(frame, "Nothing to extract. Open an image first.");
            return;
        }

        // The region of interest is segmented again and the new fingerprint is written
        // immediately; a failed write shows the message collected in sb.
        sp.segmentROI();
        StringBuffer sb = new StringBuffer();
        if (!sp.writeFingerprint(sb))
            JOptionPane.showMessageDialog(frame, sb);
        else
            JOptionPane.showMessageDialog(frame, "Ready");
    }

    //-----------------------------------------------------------------------

    public static void openImage() {
        StringBuffer sb = new StringBuffer();

        // Cancelling the chooser returns null, which skips both the save prompt and the image
        // change.
        String fileName = selectImage();
        if (fileName != null) {
            // The previous image's unsaved results are offered for saving before the panel loads
            // the new file; on a failed load the title keeps its old value.
            saveResultsPrompt();
            if (!sp.updateImage(fileName, sb))
                JOptionPane.showMessageDialog(frame, sb);
            else
                setTitle(fileName);
        }
    }

    //-------------------------------------------------------------------------

    public static String selectImage() { // Open a file chooser
        // Clears the previous selection so that the dialog does not open with the last chosen file
        // preselected.
        chooser.setSelectedFile(null);
        int returnVal = chooser.showDialog(frame, "Select");
        // Only an approved dialog with a selected file yields a path; cancel, close or an error
        // gives null.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null)
                return file.getPath();
        }
        return null;
    }

    //-----------------------------------------------------------------------

    public static void setTitle(String file) {
        String title;

        // Before buildUI creates the frame, such as during the first database read, the title
        // cannot be set and the call does nothing.
        if (frame == null)
            return;

        // Without a panel or its database name and type, the title shows only the version name;
        // otherwise it adds the database name, type and counts, as in "Database: D  Type: T (12
        // images, 5 individuals)  File: f".
        if ((sp == null) || (sp.getDatabaseName() == null) || (sp.getDatabaseType() == null)) {
            title = I3S.versionName;
        } else {
            if (file != null) {
                title = I3S.versionName + "  " + "Database: " + sp.getDatabaseName() + "  " + "Type: " + sp.getDatabaseType()
                        + " (" + db.size() + " images, " + db.getNrIndividuals() + " individuals)" + "  File: " + file;
            } else {
                title = I3S.versionName + "  " + "Database: " + sp.getDatabaseName() + "  " + "Type: " + sp.getDatabaseType()
                        + " (" + db.size() + " images, " + db.getNrIndividuals() + " individuals)";
            }
        }

        frame.setTitle(title);
    }

    //-----------------------------------------------------------------------

    /* return the first Reference variable, or null if the sp is not available */
    public static String getRef1() {
        // The same null guard and delegation to the panel's metadata list is used by getRef2 and
        // getRef3.
        if (sp == null)
            return null;
        return sp.getMetaDataList().getRef1();
    }

    //-----------------------------------------------------------------------

    /* return the second Reference variable, or null if the sp is not available */
    public static String getRef2() {
        if (sp == null)
            return null;
        return sp.getMetaDataList().getRef2();
    }

    //-----------------------------------------------------------------------

    /* return the third Reference variable, or null if the sp is not available */
    public static String getRef3() {
        if (sp == null)
            return null;
        return sp.getMetaDataList().getRef3();
    }

    //-----------------------------------------------------------------------

    public static String getCurrentDir() {
        // Delegates to the shared database, so it needs the constructor to have run first.
        return db.getCurrentDir();
    }

    //-----------------------------------------------------------------------

    public static void setMessage(String message) {
        // This and the following one-line methods forward to the toolbar and need the constructor
        // to have created it.
        toolbar.setMessage(message);
    }

    //-----------------------------------------------------------------------

    public static void pressKeyviewButton() {
        toolbar.pressKeyviewButton();
    }

    //-----------------------------------------------------------------------

    public static void pressSegviewButton() {
        toolbar.pressSegviewButton();
    }

    //-----------------------------------------------------------------------

    public static void setExclamation(boolean state) {
        toolbar.setExclamation(state);
    }

    //-----------------------------------------------------------------------

    public static void setZoomPercentage(double factor) {
        toolbar.setZoomPercentage(factor);
    }

    //-----------------------------------------------------------------------

    public static void exit() // called from File, Exit
    {
        // Offers to save unsaved results first; the process ends even if that save fails.
        saveResultsPrompt();

        // save the window size to the preferences for use on next startup

        Dimension d = frame.getSize();
        // The frame size is stored in the preferences, and buildUI reads it back on the next start
        // for both the frame and the scroll pane.
        int width = (int) d.getWidth();
        int height = (int) d.getHeight();
        I3S_Prefs.putWinSizeX(width);
        I3S_Prefs.putWinSizeY(height);

        // Reached from the File menu and from the window close listener in buildUI.
        System.exit(0);
    }

    //-----------------------------------------------------------------------

    public static void enableInteraction(boolean enableWhat) {
        // The null checks allow calls before the constructor has created the menubar and toolbar.
        if (menubar != null)
            menubar.setEnabled(enableWhat);
        if (toolbar != null)
            toolbar.setEnabled(enableWhat);
    }

    //-----------------------------------------------------------------------

    public static boolean checkAndPrepareDataDir(String dataDir) {

        // Test the data directory

        File f = new File(dataDir);

        // Each failed check shows a dialog and returns false at once, so later checks and the log
        // redirection never run.
        if (!f.exists() || !f.isDirectory()) {
            JOptionPane.showMessageDialog(frame, "Data directory (" + dataDir
                    + ") does not refer to an existing directory.");
            return false;
        }

        if (!f.canRead()) {
            JOptionPane
                    .showMessageDialog(frame, "Data directory ("
                            + dataDir
                            + ") is not readable. Please check your permissions or turn off User Account Control.");
            return false;
        }

        if (!f.canWrite()) {
            JOptionPane
                    .showMessageDialog(frame, "Data directory ("
                            + dataDir
                            + ") is not writable. Please check your permissions or turn off User Account Control.");
            return false;
        }

        // clean up the error logs

        try {
            // Creates the log directory when missing; the directory is created directly inside the
            // data directory and is not nested further.
            File d = new File(dataDir + File.separator + errorDir);
            if (!d.exists())
                d.mkdir();

            // Logs under 5 bytes, such as those left by sessions that wrote nothing, are deleted;
            // if the directory cannot be listed, listFiles returns null and the resulting
            // exception is handled by the catch below.
            File logs[] = d.listFiles(new LogFilter());
            for (int i = 0; i < logs.length; i++) {
                File fi = logs[i];
                if (fi.length() < 5)
                    fi.delete();
            }

            // redirect stdout and stderr to error log

            System.out.flush();
            // A new log named with the current date and time is opened with autoflush on, and both
            // stdout and stderr are pointed at it, so console output from here on lands in the
            // data directory.
            PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(dataDir
                    + File.separator + errorDir, "I3S_error" + LogFile.dateAndTime() + ".log"))), true);
            System.setOut(ps);
            System.setErr(ps);
        } catch (Exception e) {
            // Any failure while preparing the log makes the data directory count as unusable.
            JOptionPane.showMessageDialog(frame, "Error while creating error logfile");
            System.err.println("I3S::checkAndPrepareDataDir: Error while creating error logfile: " + e.getMessage()
                    + "\n" + e.getCause());
            return false;
        }

        return true;
    }

    //-----------------------------------------------------------------------

    private void buildUI() {

        // 1. Frame

        frame = new JFrame(); // main panel frame
        // Called right after the frame is created, so the title is set without a file part.
        setTitle(null); // sets frames title to default

        // 2. Panel

        pane = new JScrollPane(sp);
        // The scroll pane's preferred size and the frame size both come from the window size saved
        // by exit.
        pane.setPreferredSize(new Dimension(I3S_Prefs.getWinSizeX(), I3S_Prefs.getWinSizeY()));
        pane.setViewportBorder(BorderFactory.createLineBorder(Color.black));
        // The toolbar sits above the scrolling image panel.
        frame.getContentPane().add(toolbar.createToolBar(), BorderLayout.PAGE_START);
        frame.getContentPane().add(pane, BorderLayout.CENTER);

        // 3. Listen to exit and set menu

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window runs the same path as File, Exit, including the save prompt
                // and saving the window size.
                exit();
            }
        });

        // The menubar created in the constructor is attached only now; renewMenu later swaps in a
        // fresh one.
        frame.setJMenuBar(menubar.createMenuBar());

        // 4. Set UI

        frame.setSize(new Dimension(I3S_Prefs.getWinSizeX(), I3S_Prefs.getWinSizeY()));
        // The icon is loaded as a class-path resource relative to this class.
        ImageIcon img = new ImageIcon(this.getClass().getResource(icon));
        frame.setIconImage(img.getImage());
        frame.setLocation(0, 0);
        frame.setVisible(true);

        // 5. Kill splash frame:

        if (splashFrame != null) {
            // The splash is disposed only after the main frame is visible, so some window stays on
            // screen throughout startup.
            splashFrame.dispose();
            splashFrame = null;
        }
    }

    //-----------------------------------------------------------------------

    /* rebuilds the menu bar */
    public static void renewMenu() {
        // Before buildUI there is no frame to attach a menu to, so nothing happens.
        if (frame == null)
            return;

        // The field is replaced as well, so enableInteraction acts on the new menubar rather than
        // the discarded one.
        menubar = new I3SMenu();
        frame.setJMenuBar(menubar.createMenuBar());
        // Lays out the frame again so the replaced menubar is shown.
        frame.validate(); // Revalidates network of containers starting with frame.
    }

    //-----------------------------------------------------------------------

    public static void main(String[] args) {
        // check on 64 vs 32 bits java runtime engines:

        if (System.getProperty("sun.arch.data.model").compareTo("32") != 0) {
            // Any reported data model other than "32" ends the program after the message.
            JOptionPane
                    .showMessageDialog(frame,
                            "You are using the 64-bits Java Runtime Engine (JRE). Unfortunately, I3S only works with the 32-bits JRE.\nPlease install this version.");
            System.exit(0);
        }
        // The check is met by the start setting -Dsun.arch.data.model=32; AWT sizes native pointers by
        // the same property, so it gets the JVM's own value back.
        System.setProperty("sun.arch.data.model", System.getProperty("os.arch").endsWith("64") ? "64" : "32");

        // set version number in user preferences

        I3S_Prefs.putVersionNumber(version);

        // get the system look and feel

        try {
            // Failing to load the platform look and feel only produces a warning; startup
            // continues with the default one.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.err.println("Warning: could not load system look-and-feel.");
            JOptionPane.showMessageDialog(frame, "Warning: could not load system look-and-feel.\n");
        }

        // 1. Select the data directory

        /*
         * Only proceed if dataDir exists and is readable and writable
         */

        String[] data_dirs = DbManager.allDataDirs();
        String dataDir;

        // With no known databases, the three buttons map to YES_OPTION (create), NO_OPTION (select
        // existing) and CANCEL_OPTION (exit).
        if (data_dirs == null || data_dirs.length == 0) {
            Object[] options = { "Create database", "Select existing database", "Exit" };
            int option = JOptionPane
                    .showOptionDialog(
                            null,
                            "No data directory is specified. You'll have to create a new database or select an existing database to continue.",
                            "No known databases", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            options, options[0]);

            if (option == JOptionPane.CANCEL_OPTION)
                System.exit(0);

            // A one-element array stands in for the known directory list from here on, so the
            // single-directory path below is taken.
            data_dirs = new String[1];

            if (option == JOptionPane.YES_OPTION) {
                data_dirs[0] = DbManager.makeNew();
            }

            if (option == JOptionPane.NO_OPTION) {
                data_dirs[0] = DbManager.selectExisting();
            }

            // Closing the dialog returns CLOSED_OPTION, which matches no branch and leaves the
            // entry null, so the program exits here; a failed create or select exits the same way.
            if (data_dirs[0] == null)
                System.exit(0);
        }

        // With several known directories the user picks one from a list, and cancelling exits;
        // with exactly one it is used without asking.
        if (data_dirs.length > 1) {
            dataDir = DbManager.selectFromList();
            if (dataDir == null)
                System.exit(0);
        } else {
            dataDir = data_dirs[0];
        }

        if (!checkAndPrepareDataDir(dataDir)) {
            // Creating a new database is offered only when there was a single candidate directory,
            // not after a pick from a list.
            if (data_dirs.length == 1) { // not from a selected list
                if (JOptionPane.showConfirmDialog(frame, "Do you want to create a new database?", "New database?",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    DbManager.makeNew();
                    JOptionPane.showMessageDialog(frame, "Please restart I3S.");
                }
            }
            // A directory that fails the checks always ends the program, even after a new database
            // has been made, so that one is used on the next start.
            System.exit(0);
        }

        // 2. Show splash frame

        splashFrame = new JFrame(); // Toplevel splash screen frame
        ShowSplash spl = new ShowSplash();
        splashFrame.getContentPane().add(spl);
        // The splash is shown without a border or title bar, at a fixed position and size.
        splashFrame.setUndecorated(true); // no frame etc
        splashFrame.setLocation(300, 150);
        splashFrame.setSize(500, 350);
        splashFrame.setVisible(true);

        // 3. Copy tmp files to data directories if necessary

        Updates.checkAndUpdateTmpFiles();

        // 4. Create the I3S class

        final I3S controller = new I3S(spl, dataDir);

        // 5. Create the UI

        /*
         * Schedule a job for the event dispatching thread: creating and showing this application's GUI.
         */
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // buildUI runs on the event dispatch thread, after the constructor has finished
                // reading the database on the main thread.
                controller.buildUI();
            }
        });
    }
}
// --------------------------------------------------------------------------
