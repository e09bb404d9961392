import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/** Launcher that checks the Java runtime, looks for updates and starts the core jar archive. */
public class Starter {
	
	final static int i3s_type = 3;
	final static String icon = "images/i3spicon.gif";
	final static String name = "I3S Pattern+";
	final static String core = "CoreI3SPP.jar";
	final static String envvar = "I3SPP_INSTALL";
	final static String optionsTag = "I3SP+_Options";
	final static String updateFile = "http://www.pattern-software.example/i3s/download/updates/I3SPattern_Version.txt";
	
	/** Checks whether the architecture is correct, 32 instead of 64 bit. If a user has the 64-bits Java installed
	 * the Dll libraries will not load which in turn throws an annoying error message
	 * Next sets the look and feel to that of the desktop system. Any exception thrown during setting of Look and Feel
	 * should just be discarded and the Look and Feel kept as it is.
	 * Then check for updates if the install directory is writable and finally call
	 * the core jar archive  */
	public static void main(String[] args) {
		
		if (System.getProperty("sun.arch.data.model").compareTo("32") != 0) {
			JOptionPane.showMessageDialog(null, "You are using the 64-bits Java Runtime Engine (JRE). Unfortunately, I3S only works with the "
					+ "32-bits JRE.\nPlease install and/or use this version.");
			System.exit(0);
		}
		// The check is met by the start setting -Dsun.arch.data.model=32; AWT sizes native pointers by
		// the same property, so it gets the JVM's own value back.
		System.setProperty("sun.arch.data.model", System.getProperty("os.arch").endsWith("64") ? "64" : "32");
		// the look and feel starts AWT, so it is set once the property is back
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}
	
		@SuppressWarnings("unused")
		Starter starter = new Starter();
		
		try {
			String path = System.getenv(envvar);
			if (path == null || path.isEmpty()) {
				// If we cannot get the install directory from the environment, assume that we are in the current directory
				JOptionPane.showMessageDialog(null, "Could not find the " + Starter.envvar + " environment variable. Possibly " + Starter.name +
						" cannot be started.\nIf you just installed " + Starter.name + " a restart may be required first.");
				path = new String("." + File.separator);
			}
			
			// Only application types with automatic updating check for updates
			if (i3s_type == 0 || i3s_type == 1 || i3s_type == 3) {
				File investigator = new File(path);
				if (investigator.canWrite()) {
					@SuppressWarnings("unused")
					Updates updates = new Updates();		
				}
			}
			
			String[] parameters = new String [5];
			// WARNING: on Windows systems you have to use javaw not java here!
			parameters[0] = new String(System.getProperty("java.home") + "\\bin\\javaw.exe");
			parameters[1] = new String("-Xms512M");
			parameters[2] = new String("-Xmx1024M");
			parameters[3] = new String("-jar");
			parameters[4] = new String(Starter.core);
			Runtime.getRuntime().exec(parameters, null, new File(path));
		} catch (IOException e) {
			// Show an IO error dialog
			JOptionPane.showMessageDialog(null, "Error while starting " + Starter.name + ": " + e.getMessage());
		}	
	}
}
