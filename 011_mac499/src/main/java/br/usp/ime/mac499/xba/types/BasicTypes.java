package br.usp.ime.mac499.xba.types;

/**
 * The types of the runtime's integers and booleans, as closed object types.
 */
public abstract class BasicTypes {
	public static final ObjectType Int = new ObjectType(true);
	public static final ObjectType Bool = new ObjectType(true);

	static {
		// The selectors XBAInteger answers (see its @XBAMethod annotations); XBABool answers none.
		for (String selector : new String[] { "+", "-", "*", "/", "%" })
			Int.add(selector, Int, Int);
		for (String selector : new String[] { "=", "<>", "<", ">", "<=", ">=" })
			Int.add(selector, Int, Bool);
	}
}
