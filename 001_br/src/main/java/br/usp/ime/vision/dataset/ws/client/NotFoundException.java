package br.usp.ime.vision.dataset.ws.client;

/**
 * Thrown when the service returns no body for an image or attachment list.
 */
public class NotFoundException extends Exception {

	private static final long serialVersionUID = -3599225106601387409L;

}
