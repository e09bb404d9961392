package br.usp.ime.coed;

import br.usp.ime.coed.model.ComponentType;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class that create the program components by reading the configuration file.
 */
public class ReadEgeneConfiguration {

	private ArrayList icons;
	private Map mandatory;
	private Map optional;
	
	private static ReadEgeneConfiguration readEgeneConfiguration = null;
	private static ComponentType nullType;
	
	/**
	 * Return a instance of this class.
	 * @return the class.
	 */
	public static ReadEgeneConfiguration getInstance() {		
		if (readEgeneConfiguration == null)
			readEgeneConfiguration = new ReadEgeneConfiguration();
		
		return readEgeneConfiguration;
	}
	
	/**
	 * Read the configuration file.
	 * @see read
	 */
	private ReadEgeneConfiguration() {
		// The file is read here, so Main's configuration file must be set before the first
		// getInstance call.
		icons		= new ArrayList();
		mandatory = new HashMap();
		optional = new HashMap();
		nullType = new ComponentType(ComponentType.PERL, null);
		nullType.setName("Null type");
        read();
	}
	
	/**
	 * Read the configuration file and create a new ComponentType for each component
	 * represented in this file. 
	 */
	private boolean read() {
		// Any error is printed and makes read return false, but the maps keep whatever was already
		// parsed.
		LineNumberReader buffer = null;
		try {
			String line;
			String programName = null;
			String iconName = null;
			Map pMandatory = new HashMap();
			Map pOptional = new HashMap();
			int shouldInsertAnIcon = 0;
			int pIcon = 0;
			
			buffer = new LineNumberReader(new FileReader(Main.getInstance().getConfigurationFile()));
			line = buffer.readLine();
            
            while (line != null) {

            	line = cleanLine(line);
            	
            	// A "program=" header starts a new section with fresh maps. The section is stored
            	// only after its body lines are read. If the next line is another header or the
            	// end of file, the section is dropped.
            	if (line.matches("^program\\s*=.*")) {
	            	// Example: "program = foo.pl" is cleaned to "program=foo.pl" and yields "foo".
	            	// If nothing follows "=", indexing [1] throws and the whole read stops.
	            	programName = line.split("\\s*=\\s*")[1].replaceAll("\\.pl","");
					shouldInsertAnIcon = 1;
					iconName = null;
					pMandatory = new HashMap();
					pOptional  = new HashMap();
					line = buffer.readLine();
					pIcon = ComponentType.PERL;
				} else {
            	
					// Lines before any header are also parsed here and stored under a null program
					// name. iconName is reset at each header, so a program without "icon=" gets
					// a null icon name.
					while (!line.matches("^program\\s*=.*")) {
						line = line.replace('\\',' ');
						// A second cleaning pass removes whitespace that was left by the
						// replaced backslashes.
						line = cleanLine(line);
		
						// Order matters. "look_stop" is tested before "look", and "key=" is tested
						// before "key=value" so it gets an empty value. matches needs a whole-line
						// match, so only a bare "look" sets LOOK. "==input" gives the mandatory key
						// "input".
						if (line.matches("^==.*"))
							pMandatory.put(line.replaceAll("==\\s*","").trim(),"");
						else if (line.matches("^icon=.*")) 
							iconName = line.split("\\s*=\\s*")[1];
						else if (line.matches("^look_stop")) 
							pIcon = ComponentType.LOOK_STOP;
						else if (line.matches("^look")) 
							pIcon = ComponentType.LOOK;
						else if (line.matches(".*=$"))	
							pOptional.put(line.replaceAll("\\s*=\\s*",""),"");
						else if (line.matches(".*=.*")) {
							String[] args = line.split("\\s*=\\s*");
							// split never yields null entries. For "a=b=c" only "a" and "b" are
							// kept.
							if (args[1] == null)
								args[1] = "";							
							pOptional.put(args[0], args[1]);
						}
						line = buffer.readLine();
						// End of file inside a section leaves the loop so the section is still
						// stored below.
						if (line == null)
							break;
						line = cleanLine(line);
					}
					shouldInsertAnIcon = 2;
                }
				// A repeated program name replaces its parameter maps but adds another icon entry.
				if (shouldInsertAnIcon == 2) {
					mandatory.put(programName, pMandatory);
					optional.put(programName, pOptional);
					icons.add(new ComponentType(pIcon, programName, iconName));
				}
			}
			buffer.close();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Remove all the unnecessary characters  for the regular expressions in 
	 * configuration file.
	 * @param line
	 *        A string with the line content.
	 * @return a string with the line content without the unnecessary characters.
	 */
	private String cleanLine(String line) {
		// The comment is stripped first, so "a=b # c" becomes "a=b".
		return line	.replaceAll("#.*","")
					.replaceAll("^\\s+","")
					.replaceAll("\\s+=","=")
					.replaceAll("=\\s+","=")
					.replaceAll("\\s+$","");
	}
	
	/**
	 * Return a list with all the component types from configuration file.
	 * @return a list of ComponentType.
	 */
	public List iconList() {
		// Returns the internal list itself, so callers see and share later changes.
		return icons;
	}

	/**
	 * An unknown name gets a new empty map on each call, so writes to it are not kept. A known
	 * name returns the stored map.
	 */
	public Map getMandatoryParameters(String programName) {
		Map map = null; 
		
		if ( mandatory.containsKey(programName)) 
			map = (Map)mandatory.get(programName);
		else 
			map = new HashMap();
				
		return map;
	}

	public Map getOptionalParameters(String programName) {
		Map map = null; 		
				
		if (optional.containsKey(programName)) 
			map = (Map)optional.get(programName);
		else 
			map = new HashMap();
			
		return map;
	}
	
	/**
	 * Linear search by name where the first match wins. A null or unknown name gives the shared
	 * null type.
	 */
	public ComponentType iconList(Object o) {
		String line = (String)o;
		ComponentType icon;

		if (line == null) 
			return nullType;
		
		Iterator iterator = icons.iterator();
		
		while (iterator.hasNext()) {
			icon = (ComponentType)iterator.next();
			if (line.equals(icon.getName()))
				return icon;
		}
		return nullType;
	}

	public ComponentType getNullType() {
		return nullType;
	}
}
