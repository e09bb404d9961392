/*
 * Helper that turns selector token text into a plain name.
 */
package br.usp.ime.mac499.xba.ast;

public abstract class ASTUtils {

	public static String selector2name(String selector) {
		String ret;
		
		ret = selector.trim();
		// Cuts at whichever of ':' or '!' comes last: "at:" gives "at", "go!" gives "go", and "+"
		// stays unchanged.
		int i = Math.max(ret.lastIndexOf(':'), ret.lastIndexOf('!'));
		
		if (i != -1)
			ret = ret.substring(0, i);
		
		return ret;
	}

}
