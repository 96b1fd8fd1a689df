/*
 * Marks the test coverage level a type requires; with default retention, reflection cannot read it
 * at runtime.
 */
package org.garvovex.corenut.commons.devprocess;

import java.lang.annotation.Documented;

/**
 * 开发过程标记：被标注类型要求的测试覆盖程度。
 */
@Documented
public @interface CoverageMetric {

	enum Level {
		STRICT, FULL, AVERAGE
	}

	Level metric();
}
