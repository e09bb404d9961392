import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
	
	/** Reference to the monitoring panel with the progressbar during downloading */
	MonitorProgress monitor = null;
	/** The number of bytes downloaded so far from the I3S website */
	int downloaded = 0;
	
	/** Data structure for storing the information that we read from the update file */
	private class UpdateFile {
		
		public UpdateFile() {
			files = new ArrayList<String>(10);
			locations = new ArrayList<String>(10);
			http = null;
		}
		
		/** The files to download */
		public ArrayList<String> files;
		/** The locations for the files to download */
		public ArrayList<String> locations;
		/** Total download size in bytes */
		public int size = 0;
		/** URL for showing messages and info */
		public String http;
		/** Major version number; only versions above it can be updated automatically */
		public int major = 0;
		/** Version number, this is the number of the NEW version to install */
		public int version = 0;
	}

	/* Load Win32 support library at static initialization */
	static {
		// Program cannot run without the library, so if an I3S application cannot load it,
		// the program should shut down 
		try {
			System.loadLibrary("i3sp_compare"); // Load the DLL library
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Could not load library i3s_compare.dll.\n");
			JOptionPane.showMessageDialog(null, "Could not load library i3sp_compare.dll. Sometimes Norton Anti-virus falsely detects it as malware.\n" +
					"If this file is not present in the install directory, tell\nthe Norton application to restore the file and to " +
			"ignore this file in future scans.");
			System.exit(0);
		}
		
	}
	
	/** Native method to get information about User Account Control (UAC); 0 means no UAC, 1 means UAC is turned on. */
	public native int getUAC();
	
	/** This method is the main constructor which is called once at the program startup. It checks for updates automatically
	 * on a regular basis assuming that the user gave permission. To be able to discover when it is time to check again,
	 * a timestamp is stored using the Preferences API. The method calls several other methods for downloading, installing,
	 * etc. */
	public Updates() {
		boolean update = isCheckDue(); 
		if (!update) {
			return;
		} else {
			setCheckTimeStamp();
		}

		int updatesetting = Preferences.userRoot().node(Starter.optionsTag).getInt("UpdateCheckOption", 1);
		if (updatesetting == 2) {
			return;
		} else
		if (updatesetting == 1) {
			Object[] possibilities = {"Yes", "No", "Check without asking", "Never check for updates"};
			int answer = JOptionPane.showOptionDialog(null, "Last check for updates was more than a month ago. Do you want to check now? (Next check in 30 days)",
					Starter.name + " update check", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, possibilities, possibilities[0]);
			if (answer == 1) {
				return;
			} else
			if (answer == 2) {
				Preferences.userRoot().node(Starter.optionsTag).putInt("UpdateCheckOption", 0);
			} else
			if (answer == 3) {
				Preferences.userRoot().node(Starter.optionsTag).putInt("UpdateCheckOption", 2);
				JOptionPane.showMessageDialog(null, "You can reverse this decision later via the Tools->Options menu.");
				return;
			}
		}
		if (updatesetting == 3) {
			Preferences.userRoot().node(Starter.optionsTag).putInt("UpdateCheckOption", 2);
		}

		// Check for updates. Read update file
		StringBuffer errors = new StringBuffer();
		UpdateFile files = new UpdateFile();
		if (readUpdateFile(files, errors) == false) {
			JOptionPane.showMessageDialog(null, "Update check failed.\n" + errors.toString());
			return;
		}
		// Check version numbers
		int newversion = files.version;
		int oldversion = getCurrentVersion();
		if (newversion <= oldversion) {
			if (updatesetting != 0) {
				JOptionPane.showMessageDialog(null, "You have the latest version of " + Starter.name + ".");
				return;
			}
		} else {
			if (files.major < oldversion) { // We have a minor new version which we can download automatically
				// If a minor update becomes available we just ask if the user wants to do the update or not
				int answer = 0;
				if (getUAC() != 0) {
					answer = JOptionPane.showConfirmDialog(null, "Version " + newversion/100 + "." + (newversion%100)/10 + "." + (newversion%10) + " of " +
							Starter.name + " is available. However you have User Account Control turned on.\n" +
							"The update might fail because of this. Do you want to try anyway?", Starter.name + " update available",
							JOptionPane.YES_NO_OPTION);
				} else {
					answer = JOptionPane.showConfirmDialog(null, "Version " + newversion/100 + "." + (newversion%100)/10 + "." + (newversion%10) + " of " +
							Starter.name + " is available. Do you want to update?", Starter.name + " update available",
							JOptionPane.YES_NO_OPTION);
				}
				if (answer != JOptionPane.YES_OPTION) return;
				// Download files
				if (downloadFiles(files.files, files.size, errors) == false) {
					// Tell the user where the update is available for manual installation
					if (getUAC() == 1 && files.http != null) {
						showMessageWithBrowserOption("Update failed while downloading. User Account Control (UAC) is turned on and, in combination with Java, this makes\n" +
								"automatic updates impossible. Turn UAC off or download and install the updates manually from the I3S website.\nThe existing version was not" +
								" changed.", "Update failed", files. http.replace(".html", "_DIY.html"));
					} else {
						if (files.http != null) {
							showMessageWithBrowserOption("Update failed while downloading. " + errors.toString() +
									"\nYou can download and install the updates manually from the I3S website.\nThe existing version was not changed.", "Update failed",
									files.http.replace(".html", "_DIY.html"));
						} else {
							JOptionPane.showMessageDialog(null, "Update failed while downloading. The existing version was not changed.");
						}
					}
					return;
				}
				// Move temp files into correct path
				if (moveDownloadedFiles(files.files, files.locations, errors) == false) {
					// Tell the user where the update is available for manual installation
					if (files.http != null) {
						showMessageWithBrowserOption("Update failed while installing. You can download and install the updates manually from the I3S website.\nThe existing version was not" +
								" changed.", "Update failed", files.http.replace(".html", "_DIY.html"));
					} else {
						JOptionPane.showMessageDialog(null, "Update failed while installing. The existing version was not changed.");
					}
					return;
				}
				// Check whether we want to say something else
				if (files.http != null) {
					showMessageWithBrowserOption("Update completed. You are referred to the web page below for an overview of the changes:\n\n" + files.http + "\n",
							"Update completed", files.http);
					return;
				} else {
					JOptionPane.showMessageDialog(null, "Update completed");
					return;
				}
			} else { // We have a major update. Report this to the user
				// Check whether we want to say something else
				if (files.http != null) {
					showMessageWithBrowserOption("A major update (version " + newversion/100 + "." + (newversion%100)/10 + "." + (newversion%10) +
							") is available which cannot be installed automatically.\nYou are referred to the web page below for further instructions:\n\n" +
							files.http + "\n", "Major update", files.http);
					return;
				} else {
					showMessageWithBrowserOption("A major update (version " + newversion/100 + "." + (newversion%100)/10 + "." + (newversion%10) +
							") is available which cannot be installed automatically.\nYou are referred to the I3S website for further instructions.",
							"Major update", "http://www.pattern-software.example/i3s/download/I3S_download.html");
					return;
				}
			}
		}
	}

	/** Move the downloaded files from the temporary install directory to the correct path. This method will NOT work when the Program Files
	 * directory has one of the types of User Account Control.
	 * @param files The list of temporary (downloaded) files that we want to move
	 * @param locations The list of locations
	 * @param errors A StringBuffer to store any error messages. Those can be presented to the user
	 * @return A boolean value indicating whether we moved the files successfully */
	private boolean moveDownloadedFiles(ArrayList<String> files, ArrayList<String> locations, StringBuffer errors) {
		String install = System.getenv(Starter.envvar);
		for (int f = 0; f < files.size(); f++) {
			String directory = System.getenv(locations.get(f));
			if (directory == null) {
				errors.append("Unknown environment variable " + locations.get(f));
				return false;
			}
			String name = files.get(f).replace('X', ' ').replace(".enc", "");
			File destfile = new File(directory + "//" + name.substring(name.lastIndexOf('/') + 1));
			if (destfile.exists()) {
				if (destfile.canWrite() == false) {
					errors.append("File " + destfile.toString() + " is not writable. Check your privileges.");
					return false;
				}
			}
		}
		for (int f = 0; f < files.size(); f++) {
			String directory = System.getenv(locations.get(f));
			String name = files.get(f).replace(".enc", "");
			File sourcefile = new File(install + "//" + name.substring(name.lastIndexOf('/') + 1) + ".tmp");
			name = name.replace('X', ' ');
			File destfile = new File(directory + "//" + name.substring(name.lastIndexOf('/') + 1));
			File backup = new File(destfile.getPath() + ".old");
			if (backup.exists()) backup.delete();
			if (destfile.exists() && destfile.renameTo(backup) == false) {
				errors.append("Could not delete " + destfile.getName() + " prior to update.");
				return false;
			}
			if (sourcefile.renameTo(destfile) == false) {
				backup.renameTo(destfile);
				errors.append("Could not rename the temporary update file to " + destfile.getName() + "\n");
				return false;
			}
			backup.delete();
		}
		return true;
	}

	/** Here we physically download the files from the I3S website over the Internet. A progress monitor
	 * displays the download progress. Downloading is done using the short private downloadSingleFile method.
	 * @param files The list of files that we want to download
	 * @param total Total download size in bytes as indicated in the update file
	 * @param errors A StringBuffer to store any error messages. Those can be presented to the user
	 * @return A boolean value indicating whether we downloaded the files successfully */
	private boolean downloadFiles(ArrayList<String> files, int total, StringBuffer errors) {
		downloaded = 0;
		monitor = new MonitorProgress();
		for (int f = 0; f < files.size(); f++) {
			if (downloadSingleFile(files.get(f), total, errors) == false) {
				monitor.exit();
				return false;
			}
		}
		try { Thread.sleep(500); } catch (Exception e) {}
		monitor.exit();
		return true;
	}
	
	
	/** Downloads a single file to the install directory. It will do the following things:
	 * - open the connection to the webserver using URL and URLConnection
	 * - read the input file in chunks of 100.000 bytes
	 * - write to a local copy of the file in the install directory
	 * - decrypt the file and remove the encrypted copy
	 * @param http The URL to download from
	 * @param total The total download size of all files
	 * @param errors A StringBuffer to store any error messages
	 * @return A boolean value indicating whether the file was downloaded and decrypted successfully */
	@SuppressWarnings("resource")
	private boolean downloadSingleFile(String http, int total, StringBuffer errors) {
		int buffersize = 100000;
		boolean success = true;
		// Construct names, the downloaded file is stored under its own name in the install directory
		byte [] buffer = new byte[buffersize];
		String install = System.getenv(Starter.envvar);
		String filename = install + "//" + http.substring(http.lastIndexOf('/') + 1); // Find last / in the URL and take the filename
		// Check file extension
		if (http.endsWith(".enc") == false) {
			errors.append("Input file " + http + " is not properly encrypted.");
			return false;
		}
		try { 
			// Create a URL connection without caching
			URLConnection uConnection = (new URL(http)).openConnection();
			uConnection.setDoInput(true);
			uConnection.setUseCaches(false);
			// We want a buffered stream for performance reasons. Write to a local file
			BufferedInputStream bis = new BufferedInputStream(uConnection.getInputStream());
			FileOutputStream fos = null;
			try {
			fos = new FileOutputStream(filename);
			// Read from the connection, and write it to the local file
			int bytesRead = 0;
			while(true) {
				bytesRead = bis.read(buffer, 0, buffersize);
				if (bytesRead == -1) break;
				downloaded += bytesRead;
				int progress = total > 0 ? (int)(100L*downloaded/total) : 0;
				monitor.setValue(progress);
				fos.write(buffer, 0, bytesRead);		   }
				// We are done. Close streams
			} finally {
				try { bis.close(); } finally { if (fos != null) fos.close(); }
			}
		} catch (MalformedURLException e) {
			errors.append("URL exception while downloading " + http + "\n" + e.toString());
			return false;
		} catch (IOException e) {
			errors.append("IO exception while downloading " + http + "\n" + e.toString());
			success = false;
		}
		// Decrypt the downloaded file
		if (FileDecryptor.decrypt(filename, errors) == false) {
			errors.insert(0, "Decryption of " + filename + " failed.\n");
			success = false;
		}
		File inputfile = new File(filename);
		if (inputfile.exists()) inputfile.delete();
		return success;
	}

	
	/** This method will read the update file. Each line has the form KEY=value and gives the version, major number,
	 * total download size, website or a file to download with its location.
	 * @param files The data structure where we will store the location, destination, version, major number, size and website related to the download
	 * @param errors A StringBuffer to store any error messages
	 * @return True if reading was successful, false otherwise */
	private boolean readUpdateFile(UpdateFile files, StringBuffer errors) {
		try {
			URLConnection uConnection = (new URL(Starter.updateFile)).openConnection();
			uConnection.setDoInput(true);
			uConnection.setUseCaches(false);
			BufferedReader in = new BufferedReader(new InputStreamReader(uConnection.getInputStream()));
			try {
			String inputline;
			while ((inputline = in.readLine()) != null) {
				int equals = inputline.indexOf('=');
				if (equals == -1) break; // An error. Should not occur
				// Check the version number
				if (inputline.substring(0, equals).compareTo("VERSION") == 0) {
					files.version = new Integer(inputline.substring(equals + 1)).intValue();
				} else if (inputline.substring(0, equals).compareTo("MAJOR") == 0) {
					files.major = new Integer(inputline.substring(equals + 1)).intValue();
				} else if (inputline.substring(0, equals).compareTo("SIZE") == 0) {
					files.size = new Integer(inputline.substring(equals + 1)).intValue();
				}
				if (inputline.substring(0, equals).compareTo("HTTP") == 0) {
					files.http = inputline.substring(equals + 1);
				} else if (inputline.substring(0, equals).compareTo("FILE") == 0) {
					int dollar = inputline.indexOf(" $"); // There has to be exactly one space in between for this to work
					files.files.add(inputline.substring(equals + 1, dollar));
					files.locations.add(inputline.substring(dollar + 2));	
				}
			}
			} finally {
				in.close();
			}
		} catch (MalformedURLException e) {
			errors.append("URL exception while reading the update file:\n" + e.toString());
			return false;
		} catch (FileNotFoundException e) {
			// A missing update file is intentionally not reported as an error
			return true;
		} catch (UnknownHostException e) {
			errors.append("Cannot set up the connection. Either the I3S website is down or your network is not available.");
			return false;
		} catch (IOException e) {
			errors.append("IO exception: " + e.toString());
			return false;
		}
		return true;
	}
	
	
	/** The method gets the current version using the Preferences API. If we do not find
	 * the version number, or it is below the minimal version, the minimal version is returned.
	 * @return The current version number as an integer (1.2.3 would be 123) */
	private int getCurrentVersion() {
		int version = Preferences.userRoot().node(Starter.optionsTag).getInt("CurrentVersion", 401);
		if (version < 401) version = 401;
		return version;
	}
	
	private boolean isCheckDue() {
		Date date = new Date();
		long current = date.getTime()/1000; // in milliseconds, not seconds so we need to divide by 1000
		long previous = Preferences.userRoot().node(Starter.optionsTag).getLong("LastUpdateCheckTimeStamp", 0)/1000;
		long month = 30*24*60*60; // A month has 30 days which consist of 24 hours of 60 minutes
		return current - previous > month;
	}
	
	private void setCheckTimeStamp() {
		Date date = new Date();
		Preferences.userRoot().node(Starter.optionsTag).putLong("LastUpdateCheckTimeStamp", date.getTime());
	}

	/** Show a JOptionPane with a text message and an extra button. If that button is hit and clicked,
	 * we open the default browser with the given URL. 
	 * @param message The message that we want to show
	 * @param title The title of the pane
	 * @param url The URL to be shown */
	private void showMessageWithBrowserOption(String message, String title, String url) {
		try {
			Object[] options = {"Ok", "Go to website"};
			int n = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			if (n == 1) {
				Desktop.getDesktop().browse(new URI(url));
			}				   
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, message);
		} catch (URISyntaxException e) {
			JOptionPane.showMessageDialog(null, message);
		}
	}


} // class Updates
