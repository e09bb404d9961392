/*
 * Assignment node: holds the token of the target name, and the assigned expression is kept as its
 * first child; id() fails until setIdToken is called.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTAssignment extends SimpleNode {
	private Token idToken;

	public ASTAssignment(XBAParser p, int i) {
		super(p, i);
	}

	public ASTAssignment(int i) {
		super(i);
	}

	public Token idToken(){
		return idToken;
	}
	
	public String id(){
		return idToken.image;
	}

	public void setIdToken(Token idToken) {
		this.idToken = idToken;
	}

	public Node rvalue(){
		return jjtGetChild(0);
	}
}
