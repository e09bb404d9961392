/*
 * The single unit value, passed as the argument of messages that need none.
 */
package br.usp.ime.mac499.xba.runtime;

public class XBAUnit extends XBAObject {
	private XBAUnit() {
		
	}
	
	public static final XBAUnit instance = new XBAUnit();
}
