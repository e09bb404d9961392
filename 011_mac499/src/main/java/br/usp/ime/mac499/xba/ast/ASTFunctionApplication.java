/*
 * Application node with the applied expression as child 0 and its argument as child 1.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTFunctionApplication extends SimpleNode {
	public ASTFunctionApplication(XBAParser p, int i) {
		super(p, i);
	}

	public ASTFunctionApplication(int i) {
		super(i);
	}

	public Node receiver() {
		return jjtGetChild(0);
	}
	
	public Node argument(){
		return jjtGetChild(1);
	}
}
