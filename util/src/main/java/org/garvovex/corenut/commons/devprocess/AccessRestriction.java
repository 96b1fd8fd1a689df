/*
 * Documentation marker with default CLASS retention, so it cannot be read by reflection at
 * runtime.
 */
package org.garvovex.corenut.commons.devprocess;

import java.lang.annotation.Documented;

/**
 * 开发过程标记：被标注的元素只供 pattern 所指的包访问（空为仅限框架内部）。
 */
@Documented
public @interface AccessRestriction {
	String pattern() default "";
}
