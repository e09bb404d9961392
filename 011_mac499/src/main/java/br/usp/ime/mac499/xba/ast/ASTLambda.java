/*
 * Lambda node that stores the token of the identifier it binds, set through setBoundID and
 * returned as the raw token.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTLambda extends SimpleNode {
	private Token boundID;

	public ASTLambda(XBAParser p, int i) {
		super(p, i);
	}

	public ASTLambda(int i) {
		super(i);
	}
	
	public Token boundID(){
		return boundID;
	}
	
	public void setBoundID(Token idToken) {
		this.boundID = idToken;
	}
}
