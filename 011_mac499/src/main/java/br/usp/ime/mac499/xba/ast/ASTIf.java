/*
 * Conditional node whose three children are, in order, the condition, the then branch and the else
 * branch.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTIf extends SimpleNode{

	public ASTIf(XBAParser p, int i) {
		super(p, i);
	}

	public ASTIf(int i) {
		super(i);
	}
	
	public Node condition(){
		return jjtGetChild(0);
	}
	
	public Node thenExpression(){
		return jjtGetChild(1);
	}
	
	public Node elseExpression(){
		return jjtGetChild(2);
	}
}
