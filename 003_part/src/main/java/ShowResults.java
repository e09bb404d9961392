import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * displays the results of a search.
 * 
 */
public class ShowResults extends JPanel implements ActionListener {

    /**
     * we allow for window sizes larger than the default size as set below.
     */
    final static int MIN_WIDTH                   = 1020;
    final static int MIN_HEIGHT                  = 740;

    /**
     * The window in which the results are shown.
     */
    static JDialog              dialog           = null;
    
    /**
     * Indicates that the ShowResults dialog was cancelled.
     */
    static boolean              cancelled        = false;  

    /**
     * For debugging.
     */
    private boolean             log              = false;

    private boolean             top50            = true;

    /**
     * Used to indicate that a cancel button should be created.
     */
    private boolean             makeCancelButton;

    /**
     * The image to be compared. For display only.
     */
    private ImageIcon           unknownIcon      = null;

    /**
     * The part of the window that shows the result and the right image.
     */
    private JList        list             = null;

    /**
     * Buttons.
     */
    private JButton             showButton       = null;
    private JButton             prev             = null;
    private JButton             next             = null;
    private JButton             start            = null;
    private JButton             cancel           = null;

    /**
     * Vector with panels that show detailed about one search result, together with the image
     * they refer to.
     */
    private Vector<MyListPanel>              vector           = null;

    /**
     * Database with the results.
     */
    private Database            db;

    /**
     * Reference to the array with the search results, as obtained from the Database.
     */
    private String[]            results          = null;

    /**
     * The name of the (digitized) image to be compared.
     */
    private String              imName           = null;

    private int                 frWidth          = 0;
    private int                 frHeight         = 0;

    private int                 cur;  // the number of the first result now shown
    private int                 cnt;   // the number of results

    public ShowResults(Database db) {
        this.db = db;
        results = this.db.getResultListFgp();
        if (I3S_Prefs.getAllOrBest()) {
            cnt = results.length - 1;  // the last slot of the result list always stays null
        } else {
            cnt = filterResults();
        }
        vector = new Vector<MyListPanel>();
        cur = 0;
        cancelled = false;
        makeCancelButton = false;
        frWidth = MIN_WIDTH + (int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - MIN_WIDTH)
                * (I3S_Prefs.getResWindowSize() - 1) * 0.25);
        frHeight = MIN_HEIGHT + (int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - MIN_HEIGHT)
                * (I3S_Prefs.getResWindowSize() - 1) * 0.25);
    }

    /**
     * Display the result list.
     * 
     * @param makeCancelButton
     *            determines wether or not a cancel button is drawn.
     */
    public void display(boolean makeCancelButton) {
        this.makeCancelButton = makeCancelButton;
        int tmpCnt = cnt;
        if (cnt > 10) { // start with showing the first 10; that makes filling of vector
            tmpCnt = 10; // more efficient.
        }
        for (int i = 0; i < tmpCnt; i++) {
            if (results[i] == null) break;
            MyListPanel tmp = new MyListPanel(results[i], i);
            vector.addElement(tmp);
        }

        // determine the image to be compared
        StringBuffer sb = new StringBuffer();
        imName = ImageFilePair.getImageFilePath(I3S.sp.getFingerPrint().getFileName(), sb);
        if (imName == null) {
            JOptionPane.showMessageDialog(I3S.frame,
                    ("Unexpected error in ShowResults. " + sb).toString());
            return;
        }
        double fp = 0.8 / 8.0 * (double) I3S_Prefs.getResFocusPercentage();
        double[] coors = new double[4];
        I3S.sp.getFingerPrint().calcBoundingBox(coors);
        BufferedImage tmpIm = ImageProc.autoZoom(imName, coors,
                fp, (frWidth - 200) / 2, 600);
        unknownIcon = new ImageIcon(tmpIm.getScaledInstance((frWidth - 200) / 2, -1,
                java.awt.Image.SCALE_DEFAULT));

        // create tab panels and button panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        makePanels();

        // create the window and show it
        createAndShowGUI();
    }

    private void makePanels() {

        list = new JList();  // this will be the main comparison list
        list.setListData(vector);
        list.setCellRenderer(new CustomCellRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setDragEnabled(false);
        list.addMouseListener(new MouseClickListener());
        JScrollPane scroller = new JScrollPane(list);
        scroller.setPreferredSize(new Dimension((frWidth + 100) / 2, 650));

        // create buttons
        start = new JButton("Start");
        start.addActionListener(this);
        start.setMnemonic(KeyEvent.VK_S);
        start.setEnabled(cur > 0);
        prev = new JButton("Prev");
        prev.addActionListener(this);
        prev.setMnemonic(KeyEvent.VK_P);
        prev.setEnabled(cur >= 10);
        next = new JButton("Next");
        next.addActionListener(this);
        next.setMnemonic(KeyEvent.VK_N);
        next.setEnabled(cur < cnt - 10);
        showButton = new JButton("Detailed comparison");
        showButton.addActionListener(this);
        showButton.setMnemonic(KeyEvent.VK_V);
        showButton.setEnabled(false);
        JButton close = new JButton("Close");
        close.addActionListener(this);
        close.setMnemonic(KeyEvent.VK_C);
        if (makeCancelButton) { // during a lengthy search we may want a cancel button
            cancel = new JButton("Cancel");
            cancel.addActionListener(this);
        }
        
        // add the upper part (the image + the result list) to the Panel for display
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
        StringBuffer dummy = new StringBuffer();

        // add the image to the left side
        JPanel imPanel = new JPanel();
        imPanel.setLayout(new BoxLayout(imPanel, BoxLayout.Y_AXIS));
        JLabel pic = new JLabel(unknownIcon);
        pic.setAlignmentX(Component.CENTER_ALIGNMENT);
        imPanel.add(pic);
        String lastDir = ImageFilePair.getLastDirectory(imName);
        StringBuffer imSBuf = new StringBuffer("\n");
        for (int i = 1; i < results.length; i++) {                // start from 1 to skip
                                                                  // the first entry of 'results'
            if (results[i] != null
                    && ImageFilePair.getLastDirectory(results[i]).compareTo(lastDir) == 0) {
                imSBuf.append(i + " ");
            }
        }
        JTextArea imName2 = new JTextArea(imName + imSBuf);
        imName2.setFont(I3S.frame.getFont());
        imName2.setOpaque(false);
        imName2.setAlignmentX(Component.CENTER_ALIGNMENT);
        imPanel.add(imName2);

        // add the imPanel to the upperpanel
        upperPanel.add(imPanel);
        upperPanel.add(Box.createRigidArea(new Dimension(20, 1)));

        // add the right (search results) side to the upper panel
        upperPanel.add(scroller, BorderLayout.CENTER);
        upperPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // add the upper panel to the result frame
        add(upperPanel);

        // add the buttons
        JPanel txFieldPanel = new JPanel();
        txFieldPanel.setLayout(new BoxLayout(txFieldPanel, BoxLayout.X_AXIS));
        txFieldPanel.add(start);
        txFieldPanel.add(Box.createRigidArea(new Dimension(10, 1)));
        txFieldPanel.add(prev);
        txFieldPanel.add(Box.createRigidArea(new Dimension(10, 1)));
        txFieldPanel.add(showButton);
        txFieldPanel.add(Box.createRigidArea(new Dimension(10, 1)));
        txFieldPanel.add(next);
        txFieldPanel.add(Box.createRigidArea(new Dimension(20, 1)));
        txFieldPanel.add(close);
        if (makeCancelButton) {
            txFieldPanel.add(Box.createRigidArea(new Dimension(20, 1)));
            txFieldPanel.add(cancel);
        }

        // add the button panel to the result frame
        add(Box.createRigidArea(new Dimension(1, 10)));
        add(txFieldPanel);

    }

    /**
     * Creates the GUI and show it. For thread safety, this method should be invoked from the
     * event-dispatching thread
     */
    private void createAndShowGUI() {
        if (dialog != null) {
            dialog.dispose();
        }

        dialog = new JDialog(I3S.frame, "I3S Pattern+: Search results");
        dialog.setContentPane(this);

        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
                dialog = null;
            }

        });
        dialog.setSize(new Dimension(frWidth, frHeight));
        dialog.setMinimumSize(new Dimension(frWidth, frHeight));
        dialog.setResizable(false);
        dialog.setModal(true);
        int mx = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - frWidth - 200;
        if (mx > 0) {
            mx = 0;
        }  // only shift left if the frame does not fit the screen width
        int my = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - frHeight - 50;
        if (my > 0) {
            my = 0;
        }  // only shift up if the frame does not fit the screen height
        // place the frame at an offset of (200, 50) from the top-left, shifted back if it
        // would otherwise run off the screen.
        dialog.setLocation(200 + mx, 50 + my);

        ImageIcon i3sppIcon = new ImageIcon(getClass()
                .getResource("images/i3sppicon.gif"));
        dialog.setIconImage(i3sppIcon.getImage());

        dialog.pack();

        dialog.setVisible(true);
    }

    /**
     * Dispose of the dialog.
     */
    public static void dispose() {
        if (dialog != null) {
            dialog.dispose();
        }
        dialog = null;
    }

    /**
     * Redraw the dialog and all its buttons and panels.
     */
    private void redraw() {
        vector = new Vector<MyListPanel>();
        for (int i = cur; i < cur + 10; i++) {
            if (i >= cnt) break;
            if (results[i] == null) break;
            MyListPanel tmp = new MyListPanel(results[i], i);
            vector.addElement(tmp);
        }
        removeAll();
        makePanels();
        dialog.setContentPane(this);
        dialog.pack();
        dialog.validate();
    }

    /**
     * Listens to button presses.
     */
    public void actionPerformed(ActionEvent e) {
        JButton tmpButton = (JButton) e.getSource();
        if (tmpButton == showButton) {
            // the shown results may be filtered (best match only): find the entry in the database
            int sel = dbIndex(results[this.list.getSelectedIndex() + cur]);
            I3S.sp.doVisualComparison(sel, db.getScore(sel));
        } else if (tmpButton == start) {
            cur = 0;
            redraw();
        } else if (tmpButton == prev) {
            cur -= 10;
            redraw();
        } else if (tmpButton == next) {
            cur += 10;
            redraw();
        } else if (tmpButton == cancel) {
            dispose();
            cancelled = true;
        } else {
            dispose();
        }
    }

    private int dbIndex(String result) {
        String file = result.substring(0, result.lastIndexOf('\t'));
        for (int i = 0; i < db.size(); i++) {
            if (db.getFileName(i).equals(file)) return i;
        }
        return -1;
    }

    /**
     * Find out wether the cancel button has been pressed. this is was only be relevant during
     * progress reporting, when the cancel button is explicitely made.
     * 
     * @return true only if the cancel button has been pressed.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    // ************************** Local classes ******************************************

    /**
     * The cell renderer indicated which cell has been selected.
     * 
     */
    private class CustomCellRenderer implements ListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            MyListPanel renderer = (MyListPanel) value;
            renderer.setBackground((isSelected) ? new Color(255, 227, 76) : Color.white);
            // if an element has been selected, enable the Show button
            if (isSelected) {
                showButton.setEnabled(true);
            }
            return renderer;
        }

    }

    /**
     * Removes all names from the result list such that for each directory only the first file name
     * is listed. This is useful if search has been performed on folders.
     * 
     * @return the number of results (i.e. file names listed) that have been left.
     */
    private int filterResults() {
        ArrayList<String> gt = new ArrayList<String>();
        int ix = 0;
        while (ix < results.length && results[ix] != null) {
            if (!extendDirList(gt, ImageFilePair.getLastDirectory(results[ix].substring(0, results[ix]
                    .lastIndexOf('\t'))))) {
                // directory was already found earlier: shift the rest up and check this index again.
                for (int j = ix; j < results.length - 1; j++) {
                    results[j] = results[j + 1];
                }
                results[results.length - 1] = null;
                continue;
            }
            ix++;
        }
        return ix;
    }

    /**
     * Add a directory to the list only if that directory is not yet in the list.
     * 
     * @param gt
     *            the list of directory names.
     * @param dir
     *            the directory to be added to the list.
     * @return true if the directory was added. Otherwise false
     */
    private boolean extendDirList(ArrayList<String> gt, String dir) {
        for (int i = 0; i < gt.size(); i++) {
            if (gt.get(i).equals(dir)) return false;
        }
        gt.add(dir);
        return true;
    }

    // ************************** Local classes ******************************************

    /**
     * The cells in the list.
     * 
     */
    private class MyListPanel extends JPanel {

        JTextArea area;

        public MyListPanel(String fileName, int num) {
            super(new FlowLayout(FlowLayout.LEFT));
            int ix = fileName.lastIndexOf('\t');

            // first get a thumbnail for the image
            StringBuffer thumbFileName = new StringBuffer();
            String imName = null;
            ImageIcon thumbIcon;
            imName = ImageFilePair.getImageFilePathThumb(fileName.substring(0, ix), thumbFileName);
            if (imName == null) { // there was an error
                System.err.println("Unexpected error in MyListPanel: " + thumbFileName);
                thumbIcon = getDefaultIcon();
            } else {
                ImageIcon tmpIcon = new ImageIcon(imName);
                thumbIcon = new ImageIcon(tmpIcon.getImage().getScaledInstance((frWidth - 200) / 2,
                        -1, java.awt.Image.SCALE_DEFAULT));
            }
            add(new JLabel(thumbIcon));
            if (!I3S_Prefs.getFileOrFolder()) {
                area = new JTextArea(String.format("%3d", num + 1) + ". "
                        + ImageFilePair.getImageFileName(fileName.substring(0, ix))
                        + "\n\n      Score: " + fileName.substring(ix + 1));
            } else {
                area = new JTextArea(String.format("%3d", num + 1) + ". "
                        + ImageFilePair.getLastDirectory(fileName.substring(0, ix))
                        + "\n\n      Score: " + fileName.substring(ix + 1));
            }
            area.setFont(I3S.frame.getFont());
            area.setOpaque(false);
            add(area);
    }

    }

    /**
     * Provide an icon for cases where the file name supplied is not valid.
     * 
     * @return the icon (either a manufactured image or one from disc)
     */
    ImageIcon getDefaultIcon() {
        String dirName = System.getenv("I3SPP_INSTALL");
        File f = new File(dirName + File.separator + "ThumbNotFound.jpg");
        int width = (frWidth - 200) / 2;
        int height = (int) (width * 0.75);
        if (f.exists()) {
            ImageIcon tmpIcon = new ImageIcon(dirName + File.separator + "ThumbNotFound.jpg");
            return new ImageIcon(tmpIcon.getImage().getScaledInstance(width, -1,
                    java.awt.Image.SCALE_DEFAULT));
        }
        BufferedImage tmpImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = tmpImage.createGraphics();
        g2d.setPaint(new Color(5, 150, 242));  // blue
        g2d.fillRect(0, 0, width, height);
        return new ImageIcon(tmpImage);
    }

    // ************************************************************
    private class MouseClickListener extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1) return;
            showButton.setEnabled((list.getSelectedIndex() != -1));
        }

    }

}
