/*
 * Starts the application: main takes the directory from the first argument and the configuration
 * file path from the second, then opens the application view. A single lazily created instance
 * holds both paths.
 */
package br.usp.ime.coed;

import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.view.ApplicationView;

/**
 * Main class, singleton.
 */
public class Main {
	
	private String egeneDir;
	private String configurationFile;
	private static Main runner;
		
	private Main() {
		egeneDir = ".";
		configurationFile = "./conf/egene.cnf";
	}
	
	public static Main getInstance() {
		if (runner == null)
			runner = new Main();		
		return runner;
	}
	
	public void run() {		
		ApplicationView application = new ApplicationView(new ApplicationModel());
		application.setVisible(true);
	}
	
	public static void main(String args[]) {
		Main main = Main.getInstance();
		
		// With no arguments only a message is printed and the default paths stay.
		if (args.length < 1)
			System.err.println("Missing egene directory dir");
		else 
			main.setEgeneDir(args[0]);
		
		// The second argument is used only when exactly two are given.
		if (args.length == 2)
			main.setConfigurationFile(args[1]);
		
		main.run();
	}

	public String getEgeneDir() {
		return egeneDir;
	}

	public void setEgeneDir(String egeneDir) {
		this.egeneDir = egeneDir;
		
		if (egeneDir.equals(""))
			this.egeneDir = ".";
	}

	public String getConfigurationFile() {
		return configurationFile;
	}

	public void setConfigurationFile(String configurationFile) {
		this.configurationFile = configurationFile;
	}
}
