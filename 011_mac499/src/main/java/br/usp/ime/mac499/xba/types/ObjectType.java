package br.usp.ime.mac499.xba.types;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The type of an object: one arrow per selector it answers. A closed object answers only these
 * selectors; an open one may gain more when unified.
 */
public class ObjectType extends Type {
	private final Map<String, Arrow> arrows = new LinkedHashMap<String, Arrow>();
	private final boolean closed;

	public ObjectType() {
		this(false);
	}

	public ObjectType(boolean closed) {
		this.closed = closed;
	}

	public static ObjectType singleArrowObject(String selector, Type from, Type to) {
		return singleArrowObject(selector, from, to, true);
	}

	public static ObjectType singleArrowObject(String selector, Type from, Type to, boolean closed) {
		ObjectType ret = new ObjectType(closed);
		ret.add(selector, from, to);
		return ret;
	}

	public void add(String selector, Type from, Type to) {
		arrows.put(selector, new Arrow(from, to));
	}

	public Arrow get(String selector) {
		return arrows.get(selector);
	}

	public boolean hasSelector(String selector) {
		return arrows.containsKey(selector);
	}

	public Set<String> selectors() {
		return arrows.keySet();
	}

	public boolean isClosed() {
		return closed;
	}
}
