/*
 * Tests unification of basic types, a variable with a basic type, and two self-referencing
 * objects.
 */
package br.usp.ime.mac499.xba.types;

import br.usp.ime.mac499.xba.types.inference.Unifier;

import org.junit.Assert;
import org.junit.Test;

public class UnificatonTest {

	/**
	 * JUnit builds a new instance per test, so each test starts with an empty union-find state.
	 */
	Unifier unifier = new Unifier();

	@Test public void unificationFailsOnTwoBasicTypes(){
		Assert.assertFalse(unifier.unify(BasicTypes.Int, BasicTypes.Bool));
	}

	@Test public void canUnificationWithVar(){
		TypeVariable t = new TypeVariable();
		Assert.assertTrue(unifier.unify(BasicTypes.Int, t));
		Assert.assertEquals(BasicTypes.Int, unifier.extract(t));
	}

	/**
	 * Two distinct objects, each with a method returning itself, unify without looping.
	 */
	@Test public void unificationEndsOnTwoRecursiveObjects(){
		ObjectType a = new ObjectType();
		a.add("me", new TypeVariable(), a);
		ObjectType b = new ObjectType();
		b.add("me", new TypeVariable(), b);
		Assert.assertTrue(unifier.unify(a, b));
	}
}
