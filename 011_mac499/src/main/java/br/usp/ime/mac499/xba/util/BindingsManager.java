/*
 * Manages nested name bindings as a stack of scopes: callers push a scope before binding, bind
 * into the innermost one, and pop on exit, while lookups let inner bindings shadow outer ones.
 */
package br.usp.ime.mac499.xba.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class BindingsManager<T> {
	
	Stack<Scope<T>> scopes;
	
	public BindingsManager() {
		this.scopes = new Stack<Scope<T>>();
	}

	public Scope<T> addNewScope() { return scopes.push(new Scope<T>()); }
	public void exitCurrScope() { scopes.pop(); }
	
	public void addBinding(String key, T binded) {
		// Needs a pushed scope, since peek on an empty stack throws; rebinding a key in the same
		// scope overwrites it.
		scopes.peek().bindings.put(key, binded);
	}
	

	// Searches from the innermost scope outwards; null if the key is unbound.
	public T lookup(String key) {
		for (int k = scopes.size() - 1; k >= 0; k--) {
			// containsKey lets a key bound to null still shadow outer scopes.
			if (scopes.get(k).bindings.containsKey(key))
				return scopes.get(k).bindings.get(key);
		}
		return null;
	}
	
	public static class Scope<T> {
		private Map<String, T> bindings;
		Scope() {
			bindings = new HashMap<String, T>();
		}
	}
}
