/*
 * Integer literal node; setNumber stores the int and value() reads it, 0 until set.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTInteger extends SimpleNode {
	private int number;

	public ASTInteger(XBAParser p, int i) {
		super(p, i);
	}

	public ASTInteger(int i) {
		super(i);
	}

	public int value(){
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
}
