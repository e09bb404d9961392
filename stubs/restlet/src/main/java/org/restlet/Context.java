package org.restlet;

/**
 * Stand-in for Restlet 1.x org.restlet.Context (Restlet 1.x is not served by Maven Central):
 * the context shared by an application and the restlets it creates.
 */
public class Context {
}
