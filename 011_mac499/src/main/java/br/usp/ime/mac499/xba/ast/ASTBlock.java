/*
 * Node whose children are the block's expressions, kept in order.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.XBAParser;

import java.util.Arrays;

public class ASTBlock extends SimpleNode {
	public ASTBlock(XBAParser p, int i) {
		super(p, i);
	}

	public ASTBlock(int i) {
		super(i);
	}

	public Iterable<Node> expressions(){
		return Arrays.asList(children);
	}
	
	/**
	 * Needs at least one child; an empty block asks for index -1.
	 */
	public Node last(){
		return jjtGetChild(jjtGetNumChildren()-1);		
	}
}
