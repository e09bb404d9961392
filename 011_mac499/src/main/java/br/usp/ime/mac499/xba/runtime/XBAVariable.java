/*
 * Adds nothing to XBAObject; it only defines a distinct subtype.
 */
package br.usp.ime.mac499.xba.runtime;

public class XBAVariable extends XBAObject {
}
