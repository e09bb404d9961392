/*
 * String literal node that keeps the raw token text.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTString extends SimpleNode {

	private String string;
	
	public ASTString(XBAParser p, int i) {
		super(p, i);
	}

	public ASTString(int i) {
		super(i);
	}

	public String value(){
		// Drops the first and last characters, so "hi" in quotes yields hi; text shorter than two
		// characters throws.
		return string.substring(1, string.length()-1 );
	}
	
	public void setString(String number) {
		this.string = number;
	}
}
