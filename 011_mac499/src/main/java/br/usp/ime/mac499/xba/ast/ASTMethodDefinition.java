/*
 * Method definition node built from selector–parameter pairs: each addSelector or addUnarySelector
 * call appends a pair and extends methodName, and the body is child 0. Unary selectors get the
 * shared unitToken as their parameter, and parameter() maps it back to unitParameter by identity.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

import java.util.ArrayList;
import java.util.List;

public class ASTMethodDefinition extends SimpleNode {
	
	class SelectorXParameter{
		Token selector;
		Token parameter;
		public SelectorXParameter(Token selector, Token parameter){
			this.selector = selector;
			this.parameter = parameter;
		}
	}
	
	List<SelectorXParameter> selsxparams = new ArrayList<SelectorXParameter>();
	String methodName = "";
	
	public ASTMethodDefinition(XBAParser p, int i) {
		super(p, i);
	}

	public ASTMethodDefinition(int i) {
		super(i);
	}

	public Node body() {
		return jjtGetChild(0);
	}
	
	public int numberOfParameters(){
		return selsxparams.size();
	}
	
	public void addSelector(Token selectorName, Token parameter){
		selsxparams.add(new SelectorXParameter(selectorName, parameter));
		methodName = methodName+selectorName;
	}
	
	public void addUnarySelector(Token selectorName){
		selsxparams.add(new SelectorXParameter(selectorName, unitToken));
		methodName = methodName+selectorName;
	}
	
	public String methodName(){
		return methodName;
	}
	
	/**
	 * Compares by reference, so only the parameter of a unary selector maps to unitParameter.
	 */
	public String parameter(int i){
		if (selsxparams.get(i).parameter == unitToken)
			return unitParameter;
		else
			return selsxparams.get(i).parameter.image;
	}
	
	public String selector(int i){
		return ASTUtils.selector2name(selsxparams.get(i).selector.image);
	}
	
	/**
	 * Rebuilds each selector through selector(i) plus ':', so tokens "at:" and "put:" give
	 * "at:put:" and a unary token "size" gives "size:".
	 */
	public String selectorsDescriptor(){
		String ret = "";
		for (int i = 0; i < numberOfParameters(); ++i)
			ret = ret+selector(i)+":";
		return ret;
	}
	
	/**
	 * Marker parameter for unary selectors, compared by identity in parameter().
	 */
	public static final Token unitToken = new Token();
	// Distinct instance so unary parameters can be recognised by identity
	public static final String unitParameter = new String("!");
}
