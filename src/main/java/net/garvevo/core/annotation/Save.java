/*
 * Field annotation kept at runtime with a required name, readable by reflection on the annotated
 * field.
 */
package net.garvevo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD) 
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface Save {
	public String name();
}
