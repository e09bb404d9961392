/*
 * Identifier reference node that keeps the token set by setIDToken; name() returns that token's
 * image, so it fails until the token is set.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTIdentifier extends SimpleNode {
	private Token idToken;

	public ASTIdentifier(XBAParser p, int i) {
		super(p, i);
	}

	public ASTIdentifier(int i) {
		super(i);
	}
	
	public Token token(){
		return idToken;
	}

	public String name(){
		return idToken.image;
	}
	
	public void setIDToken(Token idToken) {
		this.idToken = idToken;
	}
}
