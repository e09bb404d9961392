package br.usp.ime.coed.DEFSupport;

/**
 * Represents a drawing element finder
 */
public class DrawingElementFinder {
		
	private DEFBehaviour behaviour;
	private AbstractDrawingElementFinderClient client;
	
	/**
	 * Build up a default drawing element finder
	 */		
	public DrawingElementFinder(AbstractDrawingElementFinderClient aDrawingElementFinderClient ) {
		// The default behaviour is built on the same client and reads its container and
		// highlighter.
		this(aDrawingElementFinderClient, new DefaultDEFBehaviour(aDrawingElementFinderClient));
	}

	/**
	 * Build up a drawing element finder
	 * @param aClient
	 * @param aDEBehaviour
	 */	
	public DrawingElementFinder(AbstractDrawingElementFinderClient aClient, DEFBehaviour aDEBehaviour) {
		client = aClient;	
		behaviour = aDEBehaviour;
		// The behaviour listens for both clicks and motion from the moment it is built.
		client.addMouseListener(behaviour);
		client.addMouseMotionListener(behaviour);
	}
		
	/**
	 * Sets the drawing element behavior
	 * @param aDEBehaviour
	 * @param aValue whether the client selection is cleared
	 */		
	public void setDEFBehaviour(DEFBehaviour aDEBehaviour, boolean aValue) {
		// The old behaviour is removed first so the two never react to the same events. A true
		// flag also clears the client selection.
		client.removeMouseListener(behaviour);
		client.removeMouseMotionListener(behaviour);
		if (aValue) {
			client.clearSelection();
		}
		client.addMouseListener(aDEBehaviour);
		client.addMouseMotionListener(aDEBehaviour);
		behaviour = aDEBehaviour;
	}
}
