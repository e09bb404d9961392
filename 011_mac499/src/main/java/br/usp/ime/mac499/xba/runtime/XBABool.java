/*
 * Boolean value with exactly two shared instances, so fromBool returns T or F and results can be
 * compared by identity.
 */
package br.usp.ime.mac499.xba.runtime;

public class XBABool extends XBAObject {
	public final boolean value;
	
	private XBABool(boolean b) {
		value = b;
	}
	
	public static XBAObject fromBool(boolean b) {
		return b ? T : F;
	}
	
	public static final XBAObject T = new XBABool(true);
	public static final XBAObject F = new XBABool(false);
}
