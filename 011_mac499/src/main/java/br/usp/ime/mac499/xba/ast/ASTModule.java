/*
 * Module root node that collects imports as the parser meets them: class imports as name strings
 * and instance imports as class-name/instance-name pairs. Both lists keep insertion order and are
 * returned as the live lists.
 */
package br.usp.ime.mac499.xba.ast;

import br.usp.ime.mac499.xba.parser.Token;
import br.usp.ime.mac499.xba.parser.XBAParser;

import java.util.ArrayList;
import java.util.List;

public class ASTModule extends SimpleNode {
	
	/**
	 * Unchangeable pair of the imported class's name and the name given to its instance.
	 */
	public static class InstanceInfo{
		public final String className;
		public final String instanceName;
		public InstanceInfo(String className, String instanceName){
			this.className = className;
			this.instanceName = instanceName;
		}
	}
	
	List<String> classImports = new ArrayList<String>();
	List<InstanceInfo> instanceImports = new ArrayList<InstanceInfo>();
	
	public ASTModule(int id) {
		super(id);
	}

	public ASTModule(XBAParser p, int id) {
		super(p, id);
	}

	public void addInstanceImport(Token classToken, Token instanceToken) {
		instanceImports.add(new InstanceInfo(classToken.image, instanceToken.image));
	}
	
	public void addImport(Token t) {
		classImports.add(t.image);
	}
	
	public List<String> classImports() {
		return classImports;
	}
	
	public List<InstanceInfo> instanceImports(){
		return instanceImports;
	}

}
