/*
 * Runtime class annotation naming an actor type; @Inherited passes it to subclasses of annotated
 * classes.
 */
package net.garvevo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE) 
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ActorType {
	String name();
}
