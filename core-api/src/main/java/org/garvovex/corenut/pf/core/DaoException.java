/*
 * Unchecked exception raised during persistence; the three constructors forward an error enum,
 * optional message arguments and an optional cause unchanged to UncheckedException.
 */
package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.commons.exception.UncheckedException;

/**
 * 持久化过程中抛出的异常
 * 
 */
public class DaoException extends UncheckedException {

	public DaoException(final Enum anEnum) {
		super(anEnum);
	}

	public DaoException(final Enum anEnum, final Object... strings) {
		super(anEnum, strings);
	}

	public DaoException(final Enum anEnum, final Throwable throwable,
			final Object... strings) {
		super(anEnum, throwable, strings);
	}
}
