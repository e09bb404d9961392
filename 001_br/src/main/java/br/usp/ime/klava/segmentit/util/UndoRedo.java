package br.usp.ime.klava.segmentit.util;

import java.util.LinkedList;

/**
 * Implementation of a stack of states to simulate the <i>undo/redo</i> functionality.
 *
 * @param <T> The type of the states being registered.
 */
public class UndoRedo<T> {
	private int capacity;
	/**
	 * Is -1 while no state is kept; otherwise it indexes states, whose size never exceeds capacity
	 * once addNewState returns.
	 */
	private int currentStateIndex;
	private LinkedList<T> states;

	/**
	 * Create an UndoRedo structure with a fixed capacity.
	 * @param capacity Number of states that will be kept.
	 */
	public UndoRedo(int capacity) {
		this.capacity = capacity;
		this.currentStateIndex = -1;
		this.states = new LinkedList<T>();
	}

	/**
	 * Tell if there is an state to undo.
	 * @return <code>true</code> if there is an state to undo.
	 */
	public boolean isUndoAvailable() { return (currentStateIndex > 0); }

	/**
	 * Tell if there is a newer state to redo.
	 * @return <code>true</code> if there is a newer state to redo.
	 */
	public boolean isRedoAvailable() { return (currentStateIndex < states.size()-1); }

	/**
	 * Undo just one state, if possible, and return the current state,
	 * after the undo happened.
	 * @return Current state, after the undo happened.
	 */
	public T undo() {
		// The oldest kept state cannot be undone, because undo needs an older state to return to.
		if(isUndoAvailable()) {
			currentStateIndex--;
			return states.get(currentStateIndex);
		} else {
			return null;
		}
	}

	/**
	 * Redo just one state, if possible, and return the current state,
	 * after the redo happened.
	 * @return Current state, after the redo happened.
	 */
	public T redo() {
		if(isRedoAvailable()) {
			currentStateIndex++;
			return states.get(currentStateIndex);
		} else {
			return null;
		}
	}

	/**
	 * Add the most recent state to the list of registered states. If we
	 * are not at the front of the states list (that is, there are some
	 * newer states that can be recovered with a redo operation), a
	 * 'create new branch' operation is performed, and those newer states
	 * are no longer reachable.
	 * <p>The <i>capacity</i> is also enforced by removing the oldest
	 * state, if necessary.</p>
	 * @param state State to be registered
	 */
	public void addNewState(T state) {
		// Simulate 'create new branch' operation
		while(currentStateIndex < states.size()-1) {
			// Newer states beyond the current one are dropped before appending, so redo cannot
			// reach them any more.
			states.removeLast();
		}

		// Add state and update the current position
		currentStateIndex++;
		states.addLast(state);

		// Enforce capacity limit
		if(states.size() > capacity) {
			// Dropping the oldest state shifts every index down by one. For example, with capacity
			// 3 and [a,b,c] at index 2, adding d gives [b,c,d] at index 2. With a capacity below
			// 1, no state is ever kept.
			states.removeFirst();
			currentStateIndex--;
		}
	}

	/**
	 * Returns the current state.
	 * <p><em>Note: The states are <strong>not</strong> duplicated and returned as a
	 * new object.</em></p>
	 * @return The current state or <code>null</code> if the instance has not
	 * registered the first state yet.
	 */
	public T getCurrentState() {
		if(currentStateIndex < 0) {
			return null;
		} else {
			return states.get(currentStateIndex);
		}
	}

	/**
	 * Returns a representation of the instance with all the states,
	 * available operations and the current state.
	 * @return A representation of the instance with all the states.
	 */
	@Override
	public String toString() {
		String str = "";

		for(int i = 0; i < states.size(); i++) {
			if(i == currentStateIndex) {
				str += "Current ---> ";
			}

			// Every registered state must be non-null here, since toString is called on each.
			str += states.get(i).toString() + "\n";
		}

		if(isUndoAvailable()) {
			str += "undo available\n";
		}

		if(isRedoAvailable()) {
			str += "redo available\n";
		}

		return str;
	}
}
