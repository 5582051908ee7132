package net.garvevo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can find it; allowed on fields only.
 */
@Target(ElementType.FIELD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
/**
 * Attached to a field in a function class to denote that it is to be filled automatically by the service at runtime.
 */
public @interface Local {

}
