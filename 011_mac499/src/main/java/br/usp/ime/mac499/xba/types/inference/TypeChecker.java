/*
 * Infers and checks types for an XBA class AST by unifying type variables with object types.
 * typecheck(Node) dispatches by reflection to the overload for the node's runtime class. The class
 * pass binds self, the class name and the fields in a new scope, checks each method against self's
 * type, then checks the constructor. Every path that opens a scope closes it before returning. All
 * constraints go into one Unifier shared by every call on a checker.
 */
package br.usp.ime.mac499.xba.types.inference;

import br.usp.ime.mac499.xba.ast.ASTBinaryMessage;
import br.usp.ime.mac499.xba.ast.ASTBlock;
import br.usp.ime.mac499.xba.ast.ASTClass;
import br.usp.ime.mac499.xba.ast.ASTFieldDefinition;
import br.usp.ime.mac499.xba.ast.ASTIdentifier;
import br.usp.ime.mac499.xba.ast.ASTInteger;
import br.usp.ime.mac499.xba.ast.ASTLet;
import br.usp.ime.mac499.xba.ast.ASTMethodDefinition;
import br.usp.ime.mac499.xba.ast.ASTSelf;
import br.usp.ime.mac499.xba.ast.Node;
import br.usp.ime.mac499.xba.types.BasicTypes;
import br.usp.ime.mac499.xba.types.ObjectType;
import br.usp.ime.mac499.xba.types.Type;
import br.usp.ime.mac499.xba.types.TypeVariable;
import br.usp.ime.mac499.xba.util.BindingsManager;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public class TypeChecker {

	BindingsManager<Type> bm;
	Unifier unifier = new Unifier();

	public TypeChecker() {
		bm = new BindingsManager<Type>();
	}

	public Type typecheck(Node node){

		// The handle type uses the exact runtime class, and findVirtual matches declared parameter
		// types exactly, so a node class with no overload of its own ends in the dispatch error.
		MethodType mt = MethodType.methodType(Type.class, node.getClass());

		try {
			MethodHandle mh = MethodHandles.lookup().findVirtual(getClass(), "typecheck", mt);
			return (Type) mh.invokeWithArguments(this, node);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch(TypeException e){
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		throw new RuntimeException("visitor dispatch error");
	}

	public Type typecheck(ASTClass classz){
		// Index 0 chains all constructor selectors: x: and y: give {x: v1 -> {y: v2 -> v3}}. The
		// cast assumes at least one selector.
		ObjectType classType = (ObjectType) buildSelectorsMethodTypeRec(classz, 0);
		ObjectType self = new ObjectType();

		bm.addNewScope();
		bm.addBinding("self", self);
		bm.addBinding(classz.name(), classType);

		for(ASTFieldDefinition field : classz.fields())
			bm.addBinding(field.name(), new TypeVariable());

		// Each method's entry is keyed by its first selector, and its target holds the rest of the
		// chain, so self knows every method's shape before any body is checked.
		for(ASTMethodDefinition method : classz.methods()){
			Type t = buildSelectorsMethodTypeRec(method, 1);
			self.add(method.selector(0), new TypeVariable(), t);
		}

		for(ASTMethodDefinition method : classz.methods())
			if(!typecheck(method)){
				bm.exitCurrScope();
				return null;
			}

		Type ret = unifier.extract(typecheckConstructor(classz, classType, self));

		bm.exitCurrScope();

		return ret;
	}

	private Type typecheckConstructor(ASTClass classz, ObjectType classType, ObjectType self) {
		// Binds each parameter to the argument side of its link. After the loop, arrow is the last
		// link, whose target is the constructor's result.
		Type.Arrow arrow = classType.get(classz.selector(0));
		bm.addNewScope();

		bm.addBinding(classz.parameter(0), arrow.from);
		for(int k = 1; k < classz.numberOfParameters(); k++){
			arrow = ((ObjectType) arrow.to).get(classz.selector(k));
			bm.addBinding(classz.parameter(k), arrow.from);
		}

		Type fieldType = null;
		for(ASTFieldDefinition f : classz.fields()){
			fieldType = typecheck(f.initializedTo());
			if(!unifier.unify(fieldType, bm.lookup(f.name()))){
				bm.exitCurrScope();
				return null;
			}
		}

		if(!unifier.unify(self, arrow.to)){
			bm.exitCurrScope();
			return null;
		}
		bm.exitCurrScope();
		return classType;
	}

	/**
	 * Nests one single-selector object per remaining selector, each mapping a fresh variable to
	 * the rest. Past the last selector it gives a fresh variable, so a one-parameter method with i
	 * = 1 yields just a variable.
	 */
	private Type buildSelectorsMethodTypeRec(ASTMethodDefinition method, int i) {
		if(i >= method.numberOfParameters())
			return new TypeVariable();
		Type to = buildSelectorsMethodTypeRec(method, i+1);
		return ObjectType.singleArrowObject(method.selector(i), new TypeVariable(), to);
	}

	/**
	 * Walks self's chain for this method, binding parameters. It then unifies the last link's
	 * target with the body's type.
	 */
	public boolean typecheck(ASTMethodDefinition method){
		ObjectType self = (ObjectType) bm.lookup("self");
		Type.Arrow arrow = self.get(method.selector(0));

		bm.addNewScope();
		bm.addBinding(method.parameter(0), arrow.from);

		int i;
		for(i=1; i<method.numberOfParameters(); i++){
			ObjectType objType = (ObjectType) arrow.to;
			arrow = objType.get(method.selector(i));
			bm.addBinding(method.parameter(i), arrow.from);
		}
		Type ret = typecheck(method.body());

		// TODO tratar cenario em que o tipo é ObjectType, ou como funcao recursiva ou
		// como propria arrow
		if(!unifier.unify(arrow.to, ret)){
			bm.exitCurrScope();
			return false;
		}
		bm.exitCurrScope();
		return true;
	}

	/**
	 * The receiver must unify with an object mapping this selector from the argument's type to a
	 * fresh result. The result's representative is the message's type.
	 */
	public Type typecheck(ASTBinaryMessage message){
		Type receiverType = typecheck(message.receiver());
		Type argumentType = typecheck(message.argument());

		Type parameterType = new TypeVariable();
		Type returnType = new TypeVariable();

		ObjectType rcvExpected =
				ObjectType.singleArrowObject(message.selector(), parameterType, returnType, false);


		if(!unifier.unify(rcvExpected, receiverType))
			return null;
		if(!unifier.unify(parameterType, argumentType))
			return null;

		return unifier.extract(returnType);
	}

	public Type typecheck(ASTLet let){
		bm.addNewScope();
		Type boundType = typecheck(let.boundExpression(0));
		bm.addBinding(let.idBinding(0), boundType);
		Type ret = typecheck(let.bodyExpression());
		bm.exitCurrScope();
		return ret;
	}

	public Type typecheck(ASTInteger i){
		return BasicTypes.Int;
	}

	public Type typecheck(ASTBlock block){
		Node last = block.last();
		for(Node node : block.expressions()){
			if(node != last)
				typecheck(node);
		}
		return typecheck(last);
	}

	public Type typecheck(ASTSelf self){
		return bm.lookup("self");
	}

	public Type typecheck(ASTIdentifier id){
		return bm.lookup(id.name());
	}

	public static class TypeException extends  RuntimeException{
		private static final long serialVersionUID = 2814218670013582773L;

	}
}
