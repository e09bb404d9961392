/*
 * Gives types to XBA AST elements for code generation. Literals map to reference types named after
 * runtime classes. Messages require the receiver to unify with an object holding the selector, and
 * a unary message passes the unit type as its argument. A failed unification throws
 * TypeInferenceException. Class and self types are built as nested single-selector objects.
 */
package br.usp.ime.mac499.xba.types.inference;

import br.usp.ime.mac499.xba.ast.ASTBinaryMessage;
import br.usp.ime.mac499.xba.ast.ASTBooleanLiteral;
import br.usp.ime.mac499.xba.ast.ASTClass;
import br.usp.ime.mac499.xba.ast.ASTFieldDefinition;
import br.usp.ime.mac499.xba.ast.ASTInteger;
import br.usp.ime.mac499.xba.ast.ASTMethodDefinition;
import br.usp.ime.mac499.xba.ast.ASTString;
import br.usp.ime.mac499.xba.ast.ASTUnaryMessage;
import br.usp.ime.mac499.xba.codegen.BindedIdentifier;
import br.usp.ime.mac499.xba.types.ObjectType;
import br.usp.ime.mac499.xba.types.RefType;
import br.usp.ime.mac499.xba.types.Type;
import br.usp.ime.mac499.xba.types.TypeVariable;
import br.usp.ime.mac499.xba.util.BindingsManager;

/**
 * Constructs types for XBA AST elements.
 * May throw TypeInferenceException in the case of unsatisfied constraints
 * 
 */
public class TypeInferer {

	/**
	 * Argument type for unary messages, so they unify like binary ones.
	 */
	private static final Type unit =
			new RefType("br.usp.ime.mac499.xba.runtime.XBAUnit");

	private final BindingsManager<BindedIdentifier> bm;
	/**
	 * One union-find state per inferer, so constraints from earlier calls hold in later ones.
	 */
	private final Unifier unifier;

	public TypeInferer(BindingsManager<BindedIdentifier> bm) {
		this.bm = bm;
		unifier = new Unifier();
	}

	public Type typeOfInteger(ASTInteger integer) {
		return new RefType("br.usp.ime.mac499.xba.runtime.XBAInteger");
	}

	public Type typeOfString(ASTString string) {
		// How to handle string literals?
		return new RefType("br.usp.ime.mac499.xba.runtime.XBAInteger");
	}

	public Type typeOfBoolean(ASTBooleanLiteral bool) {
		return new RefType("br.usp.ime.mac499.xba.runtime.XBABool");
	}

	public Type typeOfClassId(String classId) {
		return new RefType(classId);
	}

	public Type typeOfBinMessage(ASTBinaryMessage message,
			Type receiverType, Type argumentType)
	{
		return typeOfMessage(message.selector(), receiverType, argumentType);
	}

	public Type typeOfUnaryMessage(ASTUnaryMessage unary, Type receiverType) {
		return typeOfMessage(unary.selector(), receiverType, unit);
	}

	public Type typeOfField(ASTFieldDefinition field) {
		return new TypeVariable();
	}

	public Type typeOfLocalVariable() {
		return new TypeVariable();
	}

	public Type typeOfClassInitial(ASTClass classz) {
		return buildSelectorsMethodTypeRec(classz, 0);
	}

	/**
	 * self gets one entry per method, keyed by its first selector, whose target chains the
	 * remaining selectors. For a one-parameter method, that target is a fresh variable.
	 */
	public Type typeOfSelf(ASTClass classz) {
		ObjectType self = new ObjectType();

		for(ASTMethodDefinition method : classz.methods()){
			Type t = buildSelectorsMethodTypeRec(method, 1);
			self.add(method.selector(0), new TypeVariable(), t);
		}

		return self;
	}

	public Type typeOfConstructor(ASTClass classz) {
		return null;
	}

	public Type typeOfMethodArgument(ASTMethodDefinition methodDef, int k) {
		return null;
	}

	/**
	 * Builds an object expecting selector from a fresh parameter to a fresh result, then unifies
	 * it with the receiver and the parameter with the argument. The result's representative is the
	 * message's type.
	 */
	private Type typeOfMessage(String selector, Type receiverType,
			Type argumentType)
	{
		Type parameterType = new TypeVariable();
		Type returnType = new TypeVariable();

		ObjectType rcvExpected =
				ObjectType.singleArrowObject(selector, parameterType,
						returnType, false);


		if(!unifier.unify(rcvExpected, receiverType))
			throw new TypeInferenceException();
		if(!unifier.unify(parameterType, argumentType))
			throw new TypeInferenceException();

		return unifier.extract(returnType);
	}

	private Type buildSelectorsMethodTypeRec(ASTMethodDefinition method, int i)
	{
		if(i >= method.numberOfParameters())
			return new TypeVariable();
		Type to = buildSelectorsMethodTypeRec(method, i+1);
		return ObjectType.singleArrowObject(method.selector(i), new TypeVariable(), to);
	}

	public static class TypeInferenceException extends  RuntimeException {

		private static final long serialVersionUID = 2814218660013582773L;

	}
}
