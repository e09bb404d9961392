package br.usp.ime.coed.model;

import br.usp.ime.coed.ReadEgeneConfiguration;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Implementation of the Memento pattern.
 * This class is responsible for storing all
 * data from CoedDocument of components,
 * links and reverse links to components and
 * all the misc. names used by the pipeline.
 * It also makes the importing of the file
 * format used by EGene.
 */
public class CoedDocumentMemento {
	
	/**
	 * The snapshot held by this memento; getState hands it out without copying.
	 */
	private CoedDocument document;
	
	/**
	 * Gets the stored state, by sending the object
	 * reference directly 
	 * @return The stored CoedDocument
	 */
	public CoedDocument getState() {
		return document;
	}
	
	/**
	 * Sets the state of a given CoedDocument, cloning
	 * all previous links and components and their
	 * names so they can be restored later in case
	 * of reverting the changes made.
	 * @param document The document to have all its
	 *  components and links duplicated on the memento
	 */
	public void setState(CoedDocument document) {
		// Maps each original component to its copy. The link pass below needs every component in
		// this map before any pipe is added.
		Map oldAncestor = new HashMap();
		this.document = new CoedDocument(document.getName());
		Iterator allComponents = document.getAllComponents().iterator();
		Set oldNextElements = new HashSet();
		this.document.setPipelineName(document.getPipelineName());
		this.document.setNotSaved(document.modified());
		
		/* Adds all the components on the memento document,
		 * duplicating them so any new modifications neither
		 * one change the contents of the others. An reference
		 * to the ancestor of each duplicated component is
		 * stored so the links can be reproduced on the newly
		 * created components.
		 */
		while (allComponents.hasNext()) {
			Component oldComponent = (Component) allComponents.next();
			Component newComponent = new Component(oldComponent.getType());
			newComponent.setPhase(new String(oldComponent.getPhase()));
			newComponent.setX(oldComponent.getX());
			newComponent.setY(oldComponent.getY());
			this.document.addComponent(newComponent);
			oldAncestor.put(oldComponent, newComponent);
			Map mandatoryParameters = oldComponent.getMandatoryValues();
			Iterator parameters = null;
			// These are new maps holding the same keys and values, so adding or removing
			// parameters on one component leaves the other untouched.
			Map mp = new HashMap();
			parameters = mandatoryParameters.keySet().iterator();
			while (parameters.hasNext()) {
				String s = (String) parameters.next();
				mp.put(s, mandatoryParameters.get(s));
			}
			Map optionalParameters = oldComponent.getOptionalValues();
			Map op = new HashMap();
			parameters = optionalParameters.keySet().iterator();
			while (parameters.hasNext()) {
				String s = (String) parameters.next();
				op.put(s, optionalParameters.get(s));
			}
			newComponent.setMandatoryValues(mp);
			newComponent.setOptionalValues(op);
		}
		
		/* Adds all the links to the memento pipeline: all
		 * the components were added at first so they can
		 * be correctly linked.
		 */
		Component nextComponent, component;
		Iterator itComp;
		Set componentSet = oldAncestor.keySet();
		component = null;
		nextComponent = null;
		Set connections = null;
		// Links are rebuilt only between copies, with both ends mapped through oldAncestor.
		for (Iterator i = componentSet.iterator(); i.hasNext();) {
			component = (Component) i.next();
			connections = component.getNextComponents();
			for (itComp = connections.iterator(); itComp.hasNext();) {
				nextComponent = (Component) itComp.next();
				this.document.addPipe((Component) oldAncestor.get(component),
						(Component) oldAncestor.get(nextComponent));
			}
		}
		// If the original has no first component, this maps to null and the copy has none either.
		this.document
				.setFirstComponent((Component) oldAncestor.get(document
						.getFirstComponent()));
	}
	
	/**
	 * Imports an EGene file generated independently from the component.
	 * @param document The file contents
	 */
	public void setStateFromEGeneFile(String document) {
		this.document = new CoedDocument();
		Component current = null;
		// Lines that end in "\r\n" keep the "\r" after this split; the trim below removes it.
		String[] components = document.split("\n");
		boolean expectingProgram, expectingParameters;
		expectingProgram = false;
		expectingParameters = false;
		Map mandatoryParameters = null;
		Map optionalParameters = null;
		double x = 10;
		double y = 50;
		List egenePipeline = new LinkedList();
		for (int i = 0; i < components.length; i++) {
			components[i] = components[i].trim();
			// Comment lines and blank lines are skipped before any keyword is checked.
			if (components[i].matches("#.*"))
				continue;
			if (components[i].matches("\\s*"))
				continue;
			if (components[i].matches("PIPELINE.*")) {
				this.document.setName(components[i].replaceFirst(
						"PIPELINE\\s*=\\s*", ""));
				this.document.setPipelineName(this.document.getName());
				expectingProgram = true;
				continue;
			}
			if (components[i].matches("PHASE.*")) {
				current = new Component(null);
				this.document.addComponent(current);
				egenePipeline.add(current);
				current.setX(x);
				current.setY(y);
				current.setPhase(components[i].replaceAll("PHASE\\s*=\\s*", ""));
				// Components are laid out left to right in steps of 120. x goes 10, 130, 250, 370,
				// 490, 610; the next step gives 730, which passes 700, so x wraps to 10 and y
				// becomes 50 + 120 = 170. That gives six per row.
				x += 120;
				if (x > 700) {
					x = 10;
					y += 120;
				}
				expectingProgram = true;
				expectingParameters = false;
			}
			// Only the first program line after a PHASE line sets the type and loads the parameter
			// lists from the configuration.
			if (expectingProgram && (components[i].matches("program.*"))) {
				String name = components[i].replaceFirst(
						"program\\s*=\\s*", "");
				// Turns "program = x.pl" into "x", the key used for the ReadEgeneConfiguration
				// lookups.
				name = name.replaceAll("\\.pl", "");
				current.setType(ReadEgeneConfiguration.getInstance().iconList(
						name));
				mandatoryParameters = ReadEgeneConfiguration.getInstance()
						.getMandatoryParameters(name);
				optionalParameters = ReadEgeneConfiguration.getInstance()
						.getOptionalParameters(name);
				expectingProgram = false;
				expectingParameters = true;
			} else if ((!expectingProgram) && (expectingParameters)
					&& components[i].matches(".*=.*")) {
				// Keys that the configuration lists as neither mandatory nor optional for the
				// program are dropped.
				String[] parameters = components[i].split("\\s*=\\s*");
				parameters[0] = parameters[0].replaceAll("\\s+", "");
				if (mandatoryParameters.containsKey(parameters[0])) {
					current.getMandatoryValues().put(new String(parameters[0]),
							new String(parameters[1]));
				} else if (optionalParameters.containsKey(parameters[0])) {
					current.getOptionalValues().put(new String(parameters[0]),
							new String(parameters[1]));
				}
			}
		}
		Iterator it = egenePipeline.iterator();
		Component actual = null;
		// Phases are linked as a single chain in file order, and the first one becomes the first
		// component. With no PHASE lines the document stays empty and has no first component.
		if (it.hasNext()) {
			actual = (Component) it.next();
			this.document.setFirstComponent(actual);
		}
		while (it.hasNext()) {
			Component next = (Component) it.next();
			this.document.addPipe(actual, next);
			actual = next;
		}

	}

	
	/**
	 * Reads a CoedDocument specific format of an XML file
	 * to this memento.
	 * @param s The file contents mocked as XML
	 */
	public void setState(String s) {
		this.document = new CoedDocument();
		Document xmlDocument = null;
		try {
			HashMap componentTypes = new HashMap();
				HashMap components = new HashMap();
				HashMap next = new HashMap();
				SAXReader reader = new SAXReader();
				// Coed files carry no DTD, so doctypes and external entities are refused
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				xmlDocument = reader.read(new StringReader(s));
				Iterator documentElements = xmlDocument.getRootElement()
						.elementIterator();
			    // Read before the loop so a component can be marked as first while it is parsed;
			    // an empty value marks none.
			    String firstComponentId = 
					xmlDocument.getRootElement().element("first_component").getStringValue();
			    String pipelineName = 
			    	xmlDocument.getRootElement().element("pipeline_name").getStringValue();
			    this.document.setPipelineName(pipelineName);
				while (documentElements.hasNext()) {
					Element document = (Element) documentElements.next();
					// Only name and id are read from a type, and name must come before id, since
					// id is mapped to the most recent name. Parameter lists written with the type
					// are ignored.
					if (document.getName().equals("component_type")) {
						String name = "";
						String id = "";
						Iterator internalElements = document.elementIterator();
						while (internalElements.hasNext()) {
							Element current = (Element) internalElements.next();
							if (current.getName().equals("name"))
								name = current.getStringValue();
							else if (current.getName().equals("id"))
								componentTypes.put(current.getStringValue(),
										name);
						}
					} else if (document.getName().equals("component")) {
						Component component = new Component(null);
						Map mandatoryValues = new HashMap();
						Map optionalValues = new HashMap();
						// Every component needs numeric x and y children.
						component.setX(Double.parseDouble(document.element("x")
								.getStringValue()));
						component.setY(Double.parseDouble(document.element("y")
								.getStringValue()));
						Iterator internalElements = document.elementIterator();
						while (internalElements.hasNext()) {
							Element current = (Element) internalElements.next();
							if (current.getName().equals("name"))
								component.setPhase(current.getStringValue());
							else if (current.getName().equals(
									"mandatory_parameter")) {
								Element name = current.element("name");
								Element value = current.element("value");
								mandatoryValues.put(name.getStringValue(),
										value.getStringValue());
							} else if (current.getName().equals(
									"optional_parameter")) {
								Element name = current.element("name");
								Element value = current.element("value");
								optionalValues.put(name.getStringValue(),
										value.getStringValue());
							} else if (current.getName()
									.equals("component_id")) {
								components.put(current.getStringValue(),
										component);
								if (!firstComponentId.equals("")
										&& current.getStringValue().equals(
												firstComponentId)) {
									this.document.setFirstComponent(component);
								}
							} else if (current.getName().equals(
									"component_type_id")) {
								// The id is resolved against component_type blocks already read,
								// so types must come before the components that use them, as
								// xmlString writes them.
								component.setType(ReadEgeneConfiguration
										.getInstance().iconList(
												(String) componentTypes
														.get(current
																.getStringValue())));
							} else if (current.getName().equals("next")) {
								List targets = (List) next.get(component);
								if (targets == null) {
									targets = new LinkedList();
									next.put(component, targets);
								}
								targets.add(current.getStringValue());
							}
						}
						component.setMandatoryValues(mandatoryValues);
						component.setOptionalValues(optionalValues);
						this.document.addComponent(component);
						// Links every pending "next" reference whose target is known by now
						for (Iterator it = next.keySet().iterator(); it
								.hasNext();) {
							// This runs after every component, so a link is made as soon as its
							// target has been read. Pairs linked earlier are passed to addPipe
							// again.
							Component currentComp = (Component) it.next();
							for (Iterator ids = ((List) next.get(currentComp))
									.iterator(); ids.hasNext();) {
								Component nextComp = (Component) components
										.get(ids.next());
								if (nextComp != null)
									this.document.addPipe(currentComp, nextComp);
							}
						}
					}
				}
			} catch (DocumentException | SAXException e) {
			// On a parse failure the error is only printed, and the memento keeps whatever
			// document was built so far.
			e.printStackTrace();
		}
	}
	
	/**
	 * Generates an XML string based on a file schema identical
	 * to an existing coed file loaded, defined on the
	 * document exporting this state (it's parent).
	 * @return An XML string based on a CoedDocument
	 */
	public String xmlString() {
		HashMap componentTypes = new HashMap();
		HashMap componentIds = new HashMap();
		StringBuffer buffer = new StringBuffer();
		buffer
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buffer
				.append("<coed:coed xmlns:coed=\"http://www.ibm.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://schemas.example/xml/2004/coed.xsd \">\n");
		buffer.append("<name>").append(escape(document.getName())).append("</name>\n");
		buffer.append("<pipeline_name>").append(escape(document.getPipelineName())).append("</pipeline_name>");
		// Types are written first because componentToXML looks up each component's type id in the
		// map filled here, and the reader needs types before components.
		componentTypeToXML(buffer, componentTypes);
		componentToXML(componentTypes, componentIds, buffer);
		// This uses ids assigned in componentToXML. With no first component it writes "null",
		// which matches no component_id when read back.
		buffer.append("<first_component>").append(componentIds.get(this.document.getFirstComponent())).append("</first_component>");
		buffer.append("</coed:coed>");
		return buffer.toString();
	}
	
	/**
	 * Private method for writing the components on an XML string
	 * @param componentTypes A map of component types based on a XML specification
	 * @param componentIds The ids of the components found
	 * @param buffer The storage string
	 */
	private void componentToXML(HashMap componentTypes, HashMap componentIds,
			StringBuffer buffer) {

		Iterator it;
		// Ids 1..n are assigned in a first pass so that a next element can refer to a component
		// written later.
		int idi = 1;
		for (it = document.getAllComponents().iterator(); it.hasNext(); idi++) {
			Component c = (Component) it.next();
			componentIds.put(c, new Integer(idi));
		}

		for (it = document.getAllComponents().iterator(); it.hasNext();) {
			Component current = (Component) it.next();
			buffer.append("<component>\n");
			buffer.append("\t<name>").append(escape(current.getPhase())).append(
					"</name>\n");
			Map mandatoryParameters = current.getMandatoryValues();
			Iterator parameters = null;
			for (parameters = mandatoryParameters.keySet().iterator(); parameters
					.hasNext();) {
				String parameter = (String) parameters.next();
				buffer.append("\t<mandatory_parameter>\n");
				buffer.append("\t\t<name>").append(escape(parameter))
						.append("</name>\n");
				buffer.append("\t\t<value>").append(
						escape(mandatoryParameters.get(parameter))).append("</value>\n");
				buffer.append("\t</mandatory_parameter>\n");
			}
			Map optionalParameters = current.getOptionalValues();
			for (parameters = optionalParameters.keySet().iterator(); parameters
					.hasNext();) {
				String parameter = (String) parameters.next();
				buffer.append("\t<optional_parameter>\n");
				buffer.append("\t\t<name>").append(escape(parameter))
						.append("</name>\n");
				buffer.append("\t\t<value>").append(
						escape(optionalParameters.get(parameter))).append("</value>\n");
				buffer.append("\t</optional_parameter>\n");
			}
			buffer.append("\t<component_id>").append(componentIds.get(current))
					.append("</component_id>\n");
			Iterator nextIterator = current.getNextComponents().iterator();
			while (nextIterator.hasNext()) {
				buffer.append("\t<next>")
						.append(componentIds.get(nextIterator.next())).append(
								"</next>\n");
			}
			// A type missing from the configuration list has no id and is written as "null".
			buffer.append("\t<component_type_id>").append(
					componentTypes.get(current.getType())).append(
					"</component_type_id>\n");
			buffer.append("\t<x>").append(current.getX()).append("</x>\n");
			buffer.append("\t<y>").append(current.getY()).append("</y>\n");
			buffer.append("</component>\n");
		}
	}
	
	/**
	 * Private method for writing the component types on an XML string
	 */
	private void componentTypeToXML(StringBuffer buffer, HashMap componentTypes) {
		// Type ids run 1..n in the configuration's list order and only mean something within this
		// one file.
		Iterator it = ReadEgeneConfiguration.getInstance().iconList().iterator();
		int id = 1;
		while (it.hasNext()) {
			ComponentType componentType = (ComponentType) it.next();
			buffer.append("<component_type>\n");
			buffer.append("\t<name>").append(escape(componentType.getName())).append(
					"</name>\n");
			Map mandatoryParameters = ReadEgeneConfiguration.getInstance()
					.getMandatoryParameters(componentType.getName());
			for (Iterator parameters = mandatoryParameters.keySet().iterator(); parameters
					.hasNext();) {
				String parameter = (String) parameters.next();
				buffer.append("\t<mandatory_parameter>\n");
				buffer.append("\t\t<name>").append(escape(parameter))
						.append("</name>\n");
				buffer.append("\t\t<value>").append(
						escape(mandatoryParameters.get(parameter))).append("</value>\n");
				buffer.append("\t</mandatory_parameter>\n");
			}
			Map optionalParameters = ReadEgeneConfiguration.getInstance()
					.getOptionalParameters(componentType.getName());
			for (Iterator parameters = optionalParameters.keySet().iterator(); parameters
					.hasNext();) {
				String parameter = (String) parameters.next();
				buffer.append("\t<optional_parameter>\n");
				buffer.append("\t\t<name>").append(escape(parameter))
						.append("</name>\n");
				buffer.append("\t\t<value>").append(
						escape(optionalParameters.get(parameter))).append("</value>\n");
				buffer.append("\t</optional_parameter>\n");
			}
			buffer.append("\t<icon>").append(escape(componentType.abbreviature()))
					.append("</icon>\n");
			buffer.append("\t<id>").append(id).append("</id>\n");
			buffer.append("</component_type>\n");
			componentTypes.put(componentType, new Integer(id));
			id++;
		}
	}

	/**
	 * Writes a name or value as XML text, so "P & Q" or "a<b" read back unchanged.
	 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
