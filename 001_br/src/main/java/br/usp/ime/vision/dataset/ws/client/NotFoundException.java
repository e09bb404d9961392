package br.usp.ime.vision.dataset.ws.client;

/**
 * Thrown when the service answers 404 for an image or attachment.
 */
public class NotFoundException extends Exception {

	private static final long serialVersionUID = -3599225106601387409L;

}
