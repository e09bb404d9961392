package br.usp.ime.coed.test;

import junit.framework.TestCase;

/**
 * There are no test methods. When run alone, JUnit 3 reports a "No tests found" failure.
 */
public class ComponentTypeTest extends TestCase {
}
