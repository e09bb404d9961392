/*
 * Abstract binding of a name to its type and the bytecode that loads or stores its value.
 */
package br.usp.ime.mac499.xba.codegen;

import br.usp.ime.mac499.xba.types.Type;

public abstract class BindedIdentifier {
	public final Type type;
	public BindedIdentifier(Type type){
		this.type = type;
	}
	
	public abstract void generateLoad(XBACodeGen codeGen);
	public abstract void generateStore(XBACodeGen codeGen);
}
