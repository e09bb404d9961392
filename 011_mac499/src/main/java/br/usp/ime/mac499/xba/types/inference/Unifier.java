/*
 * Unifies types with a union-find map from each type to its parent, dispatching by reflection on
 * the runtime classes of both roots. Objects are merged selector by selector, and open objects
 * gain missing selectors. extract then rewrites arrows to point at roots.
 */
package br.usp.ime.mac499.xba.types.inference;

import br.usp.ime.mac499.xba.types.ObjectType;
import br.usp.ime.mac499.xba.types.Type;
import br.usp.ime.mac499.xba.types.TypeVariable;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Unifier {

	private Map<Type, Type> type2parent = new HashMap<Type, Type>();

	/**
	 * Follows parent links to the root.
	 */
	private Type parent(Type t){
		Type parent = t;
		for(; type2parent.get(parent) != null;
				parent = type2parent.get(parent));
		return parent;
	}

	private void assignParent(Type t, Type parent){
		type2parent.put(t, parent);
	}

	public boolean unify(Type type1, Type type2) {
		Type par1 = parent(type1).realType();
		Type par2 = parent(type2).realType();

		if(par1 == par2) return true;

		try {
			MethodType mtype = MethodType.methodType(boolean.class, par1.getClass(), par2.getClass());
			MethodHandle mh = MethodHandles.lookup().findVirtual(this.getClass(), "unify", mtype);
			return (boolean) mh.bindTo(this).invokeWithArguments(par1, par2);
		} catch (NoSuchMethodException e) {
			// No overload for this order of classes, so the swapped order is tried.
			return unify(par2, par1);
		} catch (IllegalAccessException e) {
		} catch (Throwable e) {
		}
		throw new RuntimeException("DD FAIL");
	}

	protected boolean unify(TypeVariable t1, TypeVariable t2) {
		assignParent(t1, t2);
		return true;
	}

	protected boolean unify(TypeVariable t1, ObjectType t2) {
		assignParent(t1, t2);
		return true;
	}

	protected boolean unify(ObjectType t1, ObjectType t2) {
		// TODO not be arbitrary about this
		// Linked before the selectors are unified, so a recursive pair met again is already one.
		if(t1.isClosed())
			assignParent(t2, t1);
		else
			assignParent(t1, t2);
		// Both directions must run, so each side receives the other's selectors; & evaluates both
		// even when the first fails.
		boolean ret = unifyBigSmallObj(t1, t2) & unifyBigSmallObj(t2, t1);
		return ret;
	}

	/**
	 * A selector of big missing from small fails if small is closed. Otherwise it is added with
	 * fresh variables and then unified.
	 */
	private boolean unifyBigSmallObj(ObjectType big, ObjectType small){
		ObjectType.Arrow bigArrow, smallArrow;
		for(String selector : big.selectors()){
			if(!small.hasSelector(selector)){
				if(small.isClosed()){
					return false;
				}else{
					small.add(selector, new TypeVariable(), new TypeVariable());
				}
			}
			bigArrow = big.get(selector);
			smallArrow = small.get(selector);

			if(!unify(bigArrow.from, smallArrow.from))
				return false;
			if(!unify(bigArrow.to, smallArrow.to))
				return false;
		}
		return true;
	}

	/**
	 * The cleaned set stops recursion on cyclic objects, and arrows are rewritten in place.
	 */
	private class Cleaner{
		Set<Type> cleaned = new HashSet<Type>();
		public Type cleanUp(Type t){
			Type parent = parent(t);
			if(cleaned.contains(parent))
				return parent;
			cleaned.add(parent);
			if(parent instanceof ObjectType){
				ObjectType obj = (ObjectType) parent;
				ObjectType.Arrow arrow;
				for(String selector : obj.selectors()){
					arrow = obj.get(selector);
					arrow.to = cleanUp(arrow.to);
					arrow.from = cleanUp(arrow.from);
				}
				return parent;
			}
			return parent;
		}
	}

	public Type extract(Type t){
		return new Cleaner().cleanUp(t);
	}
}
