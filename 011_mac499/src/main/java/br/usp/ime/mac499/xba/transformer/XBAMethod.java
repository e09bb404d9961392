package br.usp.ime.mac499.xba.transformer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an @XBAClass as the answer to a message. selectors is the descriptor as the
 * code generator writes it: "+", "to-string", "new:", "at:put:".
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface XBAMethod {
	String selectors();
}
