/*
 * Renders types as text, dispatching by reflection on the runtime class. Type variables get
 * letters from 'a' in the order first printed. An object that reaches itself while printing gets a
 * letter from 't' and is written with a "u" binder.
 */
package br.usp.ime.mac499.xba.types.inference;

import br.usp.ime.mac499.xba.types.ObjectType;
import br.usp.ime.mac499.xba.types.Type;
import br.usp.ime.mac499.xba.types.TypeVariable;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

public class TypePrinter {

	/**
	 * Marks an object that is still being printed, so a nested visit detects the cycle.
	 */
	private Character special = new Character('?');
	private Map<ObjectType, Character> type2symbol =
			new HashMap<ObjectType, Character>();
	private Map<TypeVariable, Character> var2symbol =
			new HashMap<TypeVariable, Character>();

	private char nextTypeChar = 't';
	private char nextVarChar = 'a';

	private char nextAvaliableTypeChar(){
		char ret = nextTypeChar;
		nextTypeChar++;
		return ret;
	}

	private char nextAvaliableVarChar(){
		char ret = nextVarChar;
		nextVarChar++;
		return ret;
	}

	private String printTT(Type t){
		try {
			MethodType mtype = MethodType.methodType(String.class, t.getClass());
			MethodHandle mh = MethodHandles.lookup().findVirtual(this.getClass(), "printT", mtype);
			return (String) mh.bindTo(this).invokeWithArguments(t);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (Throwable e) {
			e.printStackTrace();
		}
		throw new RuntimeException("DD FAIL");
	}

	/**
	 * Example: a = {me: v -> a}. The variable prints "a". The nested visit of a sees the mark and
	 * assigns 't'. The outer call then prefixes "ut", giving "ut{a-(me)->t ; ...}" when a is open.
	 */
	protected String printT(ObjectType t)
	{
		Character symbol = type2symbol.get(t);
		String ret;
		if(symbol == null){
			ret = "{";
			type2symbol.put(t, special);
			for(String selector : t.selectors()){
				ObjectType.Arrow arrow = t.get(selector);
				ret += printTT(arrow.from) + "-(" + selector + ")->" + printTT(arrow.to) + " ; ";
			}
			if(type2symbol.get(t) != special){
				ret = "u" + type2symbol.get(t).toString() + ret;
			}
			ret = ret + (t.isClosed() ? "" : "...") + "}";
		}else if(symbol == special){
			type2symbol.put(t, nextAvaliableTypeChar());
			ret = type2symbol.get(t).toString();
		}else{
			ret = type2symbol.get(t).toString();
		}
		return ret;
	}

	protected String printT(TypeVariable t)
	{
		if(var2symbol.get(t) == null)
			var2symbol.put(t, nextAvaliableVarChar());
		return var2symbol.get(t).toString();
	}

	public static String print(Type t){
		return new TypePrinter().printTT(t);
	}

}
