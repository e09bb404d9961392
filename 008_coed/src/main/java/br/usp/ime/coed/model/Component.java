package br.usp.ime.coed.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * This class handles the attributes using private fields for storing the
 * information of a component of a pipeline, such as its phase name,
 * mandatory/optional fields, position on the JPanel and coordinate system,
 * the next and previous components it is linked to and its type. Observers
 * are notified when it is moved, selected or deselected.
 */
public class Component extends Observable {

	private String phase;

	/**
	 * A map of mandatory parameters.
	 */
	private Map mandatoryValues = new HashMap();

	/**
	 * A map of optional parameters.
	 */
	private Map optionalValues = new HashMap();

	/**
	 * Type of the component, according to the EGene batch XML file
	 */
	private ComponentType type;

	/**
	 * Horizontal position of a viewable representation of the component
	 */
	private double x;

	/**
	 * Vertical position of a viewable representation of the component
	 */
	private double y;

	/**
	 * The following components comprising the pipeline
	 */
	public Set nextComponents = new HashSet();//It is public to iteration

	/**
	 * The components the current component is following on the implicit
	 * pipeline
	 */
	public Set previousComponents = new HashSet(); //It is public to iteration

	public static final String COMPONENT_MOVED = "COMPONENT_MOVED";

	public static final String COMPONENT_SELECTED = "COMPONENT_SELECTED";

	public static final String COMPONENT_DESELECTED = "COMPONENT_DESELECTED";

	/**
	 * Simplified constructor for the component.
	 *
	 * @param type The type of the component, or null
	 */
	public Component(ComponentType type) {
		// With a null type the phase stays null until it is set.
		this.type = type;
		if (type != null)
			this.phase = type.getName();
	}

	/**
	 * Returns the component separated between two lines (one for the phase name
	 * [PHASE] and another one for the type of the component [program]),
	 * followed by its parameters
	 */
	public String toString() {

		String separator = "#====================================================================================\n";
		Iterator mandatoryIterator = mandatoryValues.keySet().iterator();
		Iterator optionalIterator = optionalValues.keySet().iterator();

		String s = separator + "PHASE=" + phase + "\n";
		// The type must be set here. This writes the EGene form read back by CoedDocumentMemento,
		// where "program = name.pl" matches its "program\s*=\s*" pattern and its ".pl" removal.
		s += "program = " + this.type.getName() + ".pl" + "\n";

		// The dashed separator appears only when there is at least one parameter.
		if (optionalIterator.hasNext() || mandatoryIterator.hasNext()) {
			s += "#-----------------------------------------------------------------------------------\n";
		}

		while (mandatoryIterator.hasNext()) {

			String name = (String) mandatoryIterator.next();
			Object value = mandatoryValues.get(name);
			s += name + " = " + value + "\n";
		}

		while (optionalIterator.hasNext()) {

			String name = (String) optionalIterator.next();
			// Optional values must be Strings. Empty ones are omitted, while mandatory values are
			// always written.
			String value = (String) optionalValues.get(name);
			if (!value.equals("")) // If it is blank, it doesn't print
			{
				s += name + " = " + value + "\n";
			}
		}
		s += "#====================================================================================\n\n";
		return s;
	}

	/**
	 * Adds a component to the pipeline sequence
	 */
	public void addNextComponent(Component component) {
		// Only this end of the link changes, so callers must update the other component's
		// previousComponents to keep both sets in step. setChanged alone notifies nobody until a
		// later notifyObservers.
		this.nextComponents.add(component);
		setChanged();
	}

	/**
	 * Removes a component to the pipeline sequence
	 */
	public void removeNextComponent(Component component) {
		this.nextComponents.remove(component);
		setChanged();
	}

	/**
	 * Adds a component to the pipeline sequence
	 */
	public void addPreviousComponent(Component component) {
		this.previousComponents.add(component);
		setChanged();
	}

	/**
	 * Removes a component to the pipeline sequence
	 */
	public void removePreviousComponent(Component component) {
		this.previousComponents.remove(component);
		setChanged();
	}

	/**
	 * Indicates the mandatory parameters needed by this component
	 */
	public Map getMandatoryValues() {
		return mandatoryValues;
	}

	/**
	 * Sets the mandatory parameters
	 */
	public void setMandatoryValues(Map mandatoryValues){
		this.mandatoryValues = mandatoryValues;
		setChanged();
	}

	/**
	 * Indicates the optional parameter of the component
	 */
	public Map getOptionalValues() {
		return optionalValues;
	}

	/**
	 * Sets the optional parameters
	 */
	public void setOptionalValues(Map optionalValues){
		this.optionalValues = optionalValues;
		setChanged();
	}

	/**
	 * The type of the component, according to the possible combobox options
	 */
	public ComponentType getType() {
		return this.type;
	}

	public void setType(ComponentType type) {
		this.type = type;
		setChanged();
	}

	/**
	 * The horizontal position of the component image icon representation of it
	 */
	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
		setChanged();
	}

	/**
	 * The vertical position of the component image icon representation of it
	 */
	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
		setChanged();
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String name) {
		this.phase = name;
		setChanged();
	}

	/**
	 * Indicates this component has been moved
	 *
	 */
	public void setPosition(double x, double y) {
		// Unlike setX and setY, this notifies observers with COMPONENT_MOVED.
		this.x = x;
		this.y = y;
		setChanged();
		notifyObservers(Component.COMPONENT_MOVED);
	}

	/**
	 * Gets the next components it has been linked to.
	 *
	 * @return A set of next components specified
	 */
	public Set getNextComponents() {
			return this.nextComponents;
		}

	/**
	 * Gets the previous components it is currently being linked.
	 *
	 * @return A set of previous components specified
	 */
	public Set getPreviousComponents() {
		return this.previousComponents;
	}

	/**
	 * Defines whether from this component to its previous successors a given component
	 * is found.
	 * @param component The given component
	 * @return True if found, false otherwise
	 */
	public boolean containsComponentInSamePipe(Component component){

		// Walks backwards through previousComponents only and returns true if the given component
		// is this one or an ancestor. Every branch is visited, even after a match.
		Iterator it = this.previousComponents.iterator();
		boolean found = false;
		if(component != this) {
			while(it.hasNext()) {
				Component comp = (Component) it.next();
				found = comp.containsComponentInSamePipe(component) || found;
			}
		} else found = true;
		return found;
	}

	/**
	 * Defines whether this component has been selected or not.
	 * @param isSelected True if is selected, false if deselected.
	 */
	public void isSelected(boolean isSelected) {
		// setChanged is needed before notifyObservers, or Observable delivers nothing.
		setChanged();
		if(isSelected)
			notifyObservers(COMPONENT_SELECTED);
		else
			notifyObservers(COMPONENT_DESELECTED);
	}
}
