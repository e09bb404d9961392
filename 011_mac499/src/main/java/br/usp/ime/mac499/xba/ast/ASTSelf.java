/*
 * Node with no state of its own beyond what SimpleNode provides.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTSelf extends SimpleNode {
	public ASTSelf(XBAParser p, int i) {
		super(p, i);
	}

	public ASTSelf(int i) {
		super(i);
	}

}
