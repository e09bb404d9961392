/*
 * Let node: ids holds the bound names in the order addId is called, and the children hold the
 * bound expressions at the same indices, followed by the body.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

import java.util.ArrayList;
import java.util.List;

public class ASTLet extends SimpleNode {
	List<Token> ids = new ArrayList<Token>();
	
	public ASTLet(XBAParser p, int i) {
		super(p, i);
	}

	public ASTLet(int i) {
		super(i);
	}
	
	public void addId(Token id){
		ids.add(id);
	}

	public int numberOfBindings(){
		return ids.size();
	}
	
	public String idBinding(int k){
		return ids.get(k).image;
	}
	
	public Node boundExpression(int k){
		return jjtGetChild(k);
	}
	
	public Node bodyExpression(){
		// With n bindings the body is child n, so with two bindings it is child 2.
		return jjtGetChild(numberOfBindings());
	}
}
