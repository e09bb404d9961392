/*
 * Binary message send node: the receiver is child 0, the argument is child 1, and the operator
 * token is kept apart and normalised through ASTUtils.selector2name.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTBinaryMessage extends SimpleNode {
	private Token selectorToken;

	public ASTBinaryMessage(XBAParser p, int i) {
		super(p, i);
	}

	public ASTBinaryMessage(int i) {
		super(i);
	}

	public Token selectorToken() {
		return selectorToken;
	}

	public String selector(){
		// Strips a trailing ':' or '!' from the token image.
		return ASTUtils.selector2name(selectorToken.image);
	}
	
	public void setSelectorToken(Token selectorToken) {
		this.selectorToken = selectorToken;
	}

	public Node receiver() {
		return jjtGetChild(0);
	}
	
	public Node argument(){
		return jjtGetChild(1);
	}
}
