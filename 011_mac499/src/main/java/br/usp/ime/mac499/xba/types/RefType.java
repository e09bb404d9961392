package br.usp.ime.mac499.xba.types;

/**
 * A type named by a class name, such as "br.usp.ime.mac499.xba.runtime.XBAInteger". Its real type
 * is the basic type of that runtime class, or the reference itself.
 */
public class RefType extends Type {
	private final String className;

	public RefType(String className) {
		this.className = className;
	}

	@Override
	public Type realType() {
		if (className.equals("br.usp.ime.mac499.xba.runtime.XBAInteger"))
			return BasicTypes.Int;
		if (className.equals("br.usp.ime.mac499.xba.runtime.XBABool"))
			return BasicTypes.Bool;
		return this;
	}
}
