/*
 * Bucket priority queue for integer priorities 0..maxPriority: one Queue per priority, with
 * removal scanning upward from priorityLowerBound, the lowest bucket that may hold elements.
 */
package br.usp.ime.klava.segmentit.structures;

import java.util.ArrayList;

public class PriorityQueue<T> {
	private int numElements = 0;
	private int maxPriority;
	private int priorityLowerBound = 0;
	private ArrayList<Queue<T>> queues;

	public PriorityQueue(int maxPriority) {
		this.maxPriority = maxPriority;
		
		queues = new ArrayList<Queue<T>>();
		
		for (int i = 0; i <= maxPriority; i++) {
			queues.add(new Queue<T>());
		}
	}
	
	/**
	 * Returns null when every bucket is empty.
	 */
	public T remove() {
		for (int i = priorityLowerBound; i <= maxPriority; i++) {
			if (!queues.get(i).isEmpty()) {
				numElements--;
				priorityLowerBound = i;
				return queues.get(i).remove();
			}
		}
		
		return null;
	}
	
	public void add(T element, int priority) {
		// Lowering the bound keeps remove from skipping a bucket filled below the last removal
		// point; a priority outside 0..maxPriority makes queues.get throw
		// IndexOutOfBoundsException.
		if (priority < priorityLowerBound) {
			priorityLowerBound = priority;
		}
		numElements++;
		queues.get(priority).add(element);
	}
	
	public void remove(T element, int priority) {
		// The count drops only if the element was found in that exact bucket.
		if (queues.get(priority).removeElement(element)) {
			numElements--;
		}
	}

	public boolean isEmpty() {
		return numElements == 0;
	}
	
	public int size() {
		return numElements;
	}
}
