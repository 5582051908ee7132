package net.garvevo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
/**
 * Apply this to a method.
 * The method is called when the named verb comes in.
 * The message must go through a state transition to "state".
 *
 */
public @interface Handler {
	 /**
	  * Neither element has a default, so every use must give both verb and state.
	  */
	 String verb();
	 String state();
}
