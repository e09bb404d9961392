package br.usp.ime.mac499.xba.types;

/**
 * An unknown type, compared by identity; Unifier binds it to another type.
 */
public class TypeVariable extends Type {
}
