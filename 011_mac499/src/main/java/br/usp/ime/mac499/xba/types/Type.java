package br.usp.ime.mac499.xba.types;

/**
 * A type of the XBA type inference. Unifier works on the representative realType() of each type.
 */
public abstract class Type {

	/**
	 * The type a message takes and the type it gives: "from" is the argument, "to" the result.
	 */
	public static class Arrow {
		public Type from;
		public Type to;

		public Arrow(Type from, Type to) {
			this.from = from;
			this.to = to;
		}
	}

	public Type realType() {
		return this;
	}
}
