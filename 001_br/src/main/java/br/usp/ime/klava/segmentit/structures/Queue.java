/*
 * Keeps a first-in-first-out queue without duplicates, using an insertion-ordered set, so
 * re-adding a present element keeps its old position.
 */
package br.usp.ime.klava.segmentit.structures;

import java.util.LinkedHashSet;

public class Queue<T> {

	private final LinkedHashSet<T> internal = new LinkedHashSet<T>();

	public void add(T element) {
		this.internal.add(element);
	}

	public void addIfNotPresent(T element) {
		this.internal.add(element);
	}

	/**
	 * Takes the oldest element; an empty queue throws NoSuchElementException, so callers check
	 * isEmpty first.
	 */
	public T remove() {
		T element = this.internal.iterator().next();
		this.internal.remove(element);
		return element;
	}

	public T peek() {
		T element = this.internal.iterator().next();
		return element;
	}

	public boolean removeElement(T element) {
		return this.internal.remove(element);
	}

	public boolean isEmpty() {
		return this.internal.isEmpty();
	}

	public void clear() {
		this.internal.clear();
	}
	
	@Override
	public String toString() {
		return this.internal.toString();
	}
}
