package br.usp.ime.pictware.web.framework.action;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *	ActionMapping parses the "WEB-INF/framework-config.xml" 
 *  in order to return the {@link ActionForward} to the client.
 */

public class ActionMapping {

	private ServletContext servletContext;
	private String actionName;
	
	public ActionMapping(ServletContext servletContext, String actionName) {
		this.servletContext = servletContext;
		this.actionName = actionName;
	}
	
	/**
	 * Looks up the "path" of the child element with the given "name"
	 * inside the "action" element of this mapping's action.
	 * 
	 * @return The {@link ActionForward} (with a null page if no forward matches),
	 *         or null if forwardName is null or the file cannot be read
	 */
	
	public ActionForward findForward(String forwardName) {
		
		// A null name is how an action asks to forward nowhere.
		if (forwardName == null) {
			return null;
		}
		
		try {
			String jspName = null;

			// Get a factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
			// Use it to create a DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// parse file and get actions
			Document doc = db.parse(servletContext.getResourceAsStream("/WEB-INF/framework-config.xml"));

			// Finds the action element by name, the same way as ActionFactory, then searches its
			// children.
			NodeList actionNodes = doc.getElementsByTagName("action");
				
			outer: 
			for (int i = 0; i < actionNodes.getLength(); i++) {
				Node actionNode = actionNodes.item(i);
				if (actionNode.getAttributes().getNamedItem("name").getNodeValue().equals(this.actionName)) {
					NodeList forwardNodes = actionNode.getChildNodes();
					for (int j = 0; j < forwardNodes.getLength(); j++) {
						Node forwardNode = forwardNodes.item(j);
						// Whitespace between child elements appears as text nodes, which have no
						// attributes, so they are skipped.
						if (forwardNode.getNodeType() == Node.ELEMENT_NODE) {
							if (forwardNode.getAttributes().getNamedItem("name").getNodeValue().equals(forwardName)) {
								jspName = forwardNode.getAttributes().getNamedItem("path").getNodeValue();
								break outer;
							}
						}
					}
				}
			}
			
	        // Built even when nothing matched, giving a null page rather than a null forward.
	        ActionForward actionForward = new ActionForward(jspName);
	        
	        return actionForward;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
}
