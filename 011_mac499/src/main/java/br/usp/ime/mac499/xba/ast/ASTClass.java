package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A class node reuses the method definition's selectors to describe its constructor signature.
 */
public class ASTClass extends ASTMethodDefinition {

	Token name;
	List<ASTExportStatement> exports = new ArrayList<ASTExportStatement>();
	List<ASTFieldDefinition> fields = new ArrayList<ASTFieldDefinition>();
	List<ASTMethodDefinition> methods = new ArrayList<ASTMethodDefinition>();
	
	public ASTClass(XBAParser p, int i) {
		super(p, i);
	}

	public ASTClass(int i) {
		super(i);
	}
	
	public void setName(Token name){
		this.name = name;
	}
	
	public String name(){
		return name.image;
	}
	
	@Override
	public String selectorsDescriptor() {
		// With no parameters this is "new:"; with keyword selectors x: y: it is "new-x:y:".
		if (super.numberOfParameters() == 0){
			return "new:";
		}else{
			return "new-"+super.selectorsDescriptor();
		}
	}
	
	@Override
	public String methodName() {
		// Names the static factory; without parameters the selectors give an empty name.
		if (super.numberOfParameters() == 0){
			return "new:";
		}else{
			return super.methodName();
		}
	}
	
	@Override
	public String selector(int i) {
		if (super.numberOfParameters() == 0){
			return "new";
		}else{
			return super.selector(i);
		}
	}
	
	@Override
	public String parameter(int i) {
		if (super.numberOfParameters() == 0){
			// Placeholder name that goes with the single parameter reported by numberOfParameters.
			return "$hack";
		}else{
			return super.parameter(i);
		}
	}
	
	@Override
	public int numberOfParameters() {
		// A constructor without parameters still takes one placeholder parameter
		if (super.numberOfParameters() == 0){
			return 1;
		}else{
			return super.numberOfParameters();
		}
	}
	
	@Override
	public void jjtAddChild(Node n, int i) {
		// The typed lists are filled alongside the normal child list. An ASTClass child is also an
		// ASTMethodDefinition, so a nested class lands in methods. The parser adds the children
		// last first, so each goes in front, which keeps the declaration order.
		super.jjtAddChild(n, i);
		if (n instanceof ASTExportStatement){
			exports.add(0, (ASTExportStatement)n);
		}
		if (n instanceof ASTFieldDefinition){
			fields.add(0, (ASTFieldDefinition) n);
		}
		if (n instanceof ASTMethodDefinition){
			methods.add(0, (ASTMethodDefinition) n);
		}
	}
	
	/**
	 * Only an init added as a unary selector matches, because the parameter is compared by
	 * identity with unitParameter.
	 */
	public boolean hasInitMethod(){
		for (ASTMethodDefinition method : methods){
			if (method.numberOfParameters() == 1 &&
				method.selector(0).equals("init") &&
				method.parameter(0) == unitParameter)
				return true;
		}
		return false;
	}
	
	public List<ASTMethodDefinition> methods(){
		return methods;
	}
	
	public List<ASTFieldDefinition> fields(){
		return fields;
	}

	public List<ASTExportStatement> exports(){
		return exports;
	}
}
