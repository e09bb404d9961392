package br.usp.ime.pictware.web.framework.action;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ActionFactory is a singleton that parses the "WEB-INF/framework-config.xml"
 * in order to create the action requested by the client.<br>
 * <b>It is thread safe&#33;</b>, since there are no internal variables.
 */
public class ActionFactory {

	private static ActionFactory instance = new ActionFactory();
	
	private ActionFactory() {}
	
	public static ActionFactory getInstace() {
		return instance;
	}
	
	/**
	 * 
	 * @return the desired Action, or null if no such Action exists in the framework-config.xml
	 * @param actionName The name of the requested action, ie, localhost/name.do refers to an action of name "name"
	 */
	
	public Action create(ServletContext servletContext, String actionName) {
		
		// Any failure is printed and turned into null: an unknown name, an unreadable config file,
		// or a class that cannot be loaded or cast.
		try {
			String actionClassName = null;

			// Get a factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
			// Use it to create a DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// parse file
			Document doc = db.parse(servletContext.getResourceAsStream("/WEB-INF/framework-config.xml"));

			// The config file is parsed again on every call; nothing is cached between requests.
			NodeList actionNodes = doc.getElementsByTagName("action");
			
			for (int i = 0; i < actionNodes.getLength(); i++) {
				Node actionNode = actionNodes.item(i);
				// The first action element whose name matches wins; an element without a name
				// attribute ends the lookup with null.
				if (actionNode.getAttributes().getNamedItem("name").getNodeValue().equals(actionName)) {
					actionClassName = actionNode.getAttributes().getNamedItem("class").getNodeValue();
					break;
				}
			}
			
			if (actionClassName == null) {
				throw new Exception();
			}
			
	        // A fresh instance per call, so actions share no fields across requests.
	        Action action = (Action) Class.forName(actionClassName).newInstance();
	        
	        return action;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
