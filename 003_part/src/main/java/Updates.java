import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class Updates {
    private class UpdateFile {
        public int size = 0;
        public int major = 0;
        public int version = 0;
        public String http = null;         // webpage where the updates are explained. 
        public ArrayList<String> files;   // list of file to be updated
        public ArrayList<String> locations; // list of where those files are to be placed
        public UpdateFile() {
            files = new ArrayList<String>(10);    // may need to re-size
            locations = new ArrayList<String>(10);
            http = null;
        }
    }

    /**
     * check if User Account Control is turned on in Vista and up. The return value indicates if
     * that is the case.
     * 
     * @return 0 if UAC is off or if this is not Vista or up; otherwise 1
     */
    public native static int getUAC();

    /**
     * Load the dll file with getUAC().
     */
    static {
        try {
            System.loadLibrary("i3s_registry");
        } catch (UnsatisfiedLinkError ex) {
            System.err.println("Could not load library i3sp_compare.dll.\n");
            JOptionPane.showMessageDialog(null, "Could not load library i3sp_compare.dll.");
        }
    }

    private static int safeGetUAC() {
        try {
            return getUAC();
        } catch (UnsatisfiedLinkError ex) {
            return 0;
        }
    }

    /**
     * Ask the website for a new update and tell the user about it, optionally offering to open
     * the web page that describes it.
     */
    public Updates() {
        boolean foundUpdate = false;
        StringBuffer str = new StringBuffer();
        UpdateFile uf = new UpdateFile();
        foundUpdate = readUpdateFile(uf, str);		
        if (!foundUpdate) {
            JOptionPane.showMessageDialog(null, "Update check failed.\n"+str.toString());
            return;
        }
        int version = uf.version;  // the new version
        int currentVersion = I3S_Prefs.getVersionNumber();
        if (version <= currentVersion) { //latest version already installed
            JOptionPane.showMessageDialog(null, "You have the latest version of I3S Pattern+.");
            setCheckTimeStamp();
            return;
        }
        resetCheckTimeStamp();  // a new version is available
        if (uf.major < currentVersion) {   // we are allowed to install a patch this time
            if (Preferences.userRoot().node("I3SP+_Options").getInt("UpdateCheckOption", 1) == 2) {
                    Preferences.userRoot().node("I3SP+_Options").putInt("UpdateCheckOption", 3);
            }
            if (safeGetUAC() > 0) { // UAC turned on
                JOptionPane.showMessageDialog(I3S.frame, "Version "+(version/100)+"."+(version%100/10)+"."+(version%10)+" of I3S is available. At the next restart of I3S you will be asked to update.\nHowever you have turned User Account Control on which might result in an update fail.\nMore details are given at the next start-up.");
            } else if (uf.http != null) {
                String msg = ("Version "+(version/100)+"."+(version%100/10)+"."+(version%10)
                        + " of I3S is available. At the next restart of I3S you will be able to update.\n"
                        +"You are referred to the web page below for an overview of the changes:\n"
                        +"\n"+uf.http+"\n");
                // See if we can launch a web browser to serve the webpage we found.
                showMessageWithBrowserOption (msg, "Update available", uf.http); 
            } else {
                JOptionPane.showMessageDialog(I3S.frame,"Version "+(version/100)+"."+(version%100/10)+"."+(version%10)+" of I3S is available. At the next restart of I3S you will be able to update.");
            }
        } else {  // cannot handle the update automatically
            if (uf.http != null) {
                String msg = ("A major update (version "+(version/100)+"."+(version%100/10)+"."+(version%10)
                              + ") is available which cannot be installed automatically.\n"
                              +"You are referred to the web page below for further instructions.\n"
                              +"\n"+uf.http+"\n");
                showMessageWithBrowserOption(msg,"Major update available", uf.http);
            } else {
                String msg = ("A major update (version " + (version / 100) + "." + (version % 100 / 10) + "." + (version % 10)
                              +") is available which cannot be installed automatically.\n"
                              +"You are referred to the I3S website for further instructions.");
                showMessageWithBrowserOption(msg,"Major update available", "http://www.i3s-updates.example/i3s");   
            }
        }
    }

    /**
     * Checks the current directory for temporary update files and, if there are any, installs
     * them by replacing the old files with them.
     * 
     */
    public static void checkAndUpdateTmpFiles() {
        File dir = new File (".");
        File[] tmpFiles = dir.listFiles (new TmpFilter());
        if (tmpFiles.length == 0) return;           // nothing to do before we even start.
        StringBuffer str = new StringBuffer();   // log any errors found on rename
        boolean somethingWrong = false;
        // wait a bit before touching the files.
        try { Thread.sleep(2000);
        } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
        
        for (int i = 0; i < tmpFiles.length; i++) {
            File f = tmpFiles[i];
            String s = f.getName();
            // take off the 4-character temporary suffix and restore space characters.
            File f1 = new File(s.substring(0,s.length()-4).replace('X',' '));
            if (f1.exists())    // delete the old file if need be.
                if (!f1.delete()) {
                    str.append("\tCould not delete "+f1.getName()+" prior to update.\n");
                    somethingWrong = true;
                }
            if (!f.renameTo(f1)) {
                str.append("\tCould not rename the temporary update file to "+f1.getName()+"\n");
                somethingWrong = true;
            }
        }  // done all files
        if (somethingWrong == false) return;  // we are done!
        else {
            // There was a problem with installing new files.
            StringBuffer sb = new StringBuffer();
            
            int isUAC = safeGetUAC();
            if (isUAC > 0) {  // UAC turned on
                sb.append("I3S could not update all files. Possibly this was caused by User Account Control.\n"
                          +"Please turn off UAC, reboot the computer and restart I3S.\n");                
            } else sb.append ("I3S could not update all files.\n");
            sb.append ("Problems found:\n");
            sb.append(str.toString());
            JOptionPane.showMessageDialog(I3S.frame,sb.toString());
        }       
    }

    /**
     * Read the file from the web site where info on the latest version or patch is kept.
     * 
     * @param f structure that stores the read info. 
     * @param errorBuf buffer where any error messages are stored.
     * @return true if successful.
     */
    private boolean readUpdateFile (UpdateFile f, StringBuffer errorBuf) {
        try {
            URL url = new URL("http://www.i3s-updates.example/i3s/download/updates/I3SPatternPlus_Version.txt");
            URLConnection conn = url.openConnection();
            // connection has a readable input stream that will return file contents
            conn.setDoInput(true);
            conn.setUseCaches(false);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String s;
            int ix=0;
            while (true) {
                s = in.readLine();
                if (s == null) break;
                ix = s.indexOf('=');
                if (ix == -1) break;
                if (s.substring(0, ix).compareTo("VERSION") == 0) { // version number found
                    f.version = (new Integer(s.substring(ix + 1))).intValue();
                } else if (s.substring(0, ix).compareTo("MAJOR") == 0) { // major number found
                    f.major = (new Integer(s.substring(ix + 1))).intValue();
                } else if (s.substring(0, ix).compareTo("SIZE") == 0) {
                    f.size = (new Integer(s.substring(ix + 1))).intValue();
                }
                if (s.substring(0, ix).compareTo("HTTP") == 0) { 
                    f.http = s.substring(ix + 1);
                } else if (s.substring(0, ix).compareTo("FILE") == 0) { // a file to be updated
                    int ix2 = s.indexOf(" $");
                    f.files.add(s.substring(ix + 1, ix2));
                    f.locations.add(s.substring(ix2 + 2));
                }
            }
            }
        } catch (MalformedURLException ex) {
            errorBuf.append("URL exception while reading the update file:\n" + ex.toString());
            return false;
        } catch (FileNotFoundException ex) {
            return true;  
            // if there is no update file on the web site, no new version has been found
            // so we are done.
        } catch (UnknownHostException ex) {
            errorBuf.append ("Cannot set up the connection. "
                           + "Either the I3S website is down or your network is not available.");
            return false;
        } catch (IOException ex) {
            errorBuf.append ("IO exception: " + ex.toString());
            return false;
        }
        return true;
    }

    private void setCheckTimeStamp() {
        Date time = new Date();
        Preferences.userRoot().node("I3SP+_Options").putLong("LastUpdateCheckTimeStamp",time.getTime());
    }
   
    private void resetCheckTimeStamp() {
        Preferences.userRoot().node("I3SP+_Options").putLong("LastUpdateCheckTimeStamp",(long)0);
    }
    /**
     * Shows a message with the option to open the given web page in a browser. If the browser
     * cannot be opened, the message is shown again in a plain dialog.
     */
    private void showMessageWithBrowserOption (String msg, String title, String url) {
        try {
            // Display a dialog which enables users to go to the web page here.
            Object[] options = {"Ok","Go to website"};
            int choice = JOptionPane.showOptionDialog (null, msg, title, JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            if (choice == 1) {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    Desktop.getDesktop().browse(uri);
                } else {
                    JOptionPane.showMessageDialog(null, msg);
                }
            }
        } catch (IOException | URISyntaxException ex) {
            JOptionPane.showMessageDialog(null,msg);
        }
    }
}
