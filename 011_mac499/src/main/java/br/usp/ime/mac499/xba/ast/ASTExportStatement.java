/*
 * Export node that pairs a name token with its initialising expression, kept as child 0.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

public class ASTExportStatement extends SimpleNode {
	Token id;
	
	public ASTExportStatement(XBAParser p, int i) {
		super(p, i);
	}

	public ASTExportStatement(int i) {
		super(i);
	}
	
	public void id(Token id){
		this.id = id;
	}
	
	/**
	 * Reads the image of the token set by id(Token).
	 */
	public String id(){
		return id.image;
	}
	
	public Node inicializedTo() {
		return jjtGetChild(0);
	}
}
