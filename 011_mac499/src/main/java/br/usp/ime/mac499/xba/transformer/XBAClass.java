package br.usp.ime.mac499.xba.transformer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a runtime class whose @XBAMethod methods XBATransformer publishes as XBA messages.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface XBAClass {
	/** The class's name in XBA. */
	String name();
}
