/*
 * Runtime-visible method annotation for a save, with batch and auto flags and an optional cache id
 * that defaults to empty.
 */
package org.garvovex.corenut.pf.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface Save {
	
	boolean batch() default false;

	String cacheId() default "";

	boolean auto() default false;
}
