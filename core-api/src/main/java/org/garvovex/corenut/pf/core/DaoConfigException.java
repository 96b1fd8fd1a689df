/*
 * Unchecked exception for errors in DAO configuration; each constructor passes an error enum,
 * optional message arguments and an optional cause straight to UncheckedException.
 */
package org.garvovex.corenut.pf.core;

import org.garvovex.corenut.commons.exception.UncheckedException;

/**
 * Dao配置中发生的错误。
 * 
 */
public class DaoConfigException extends UncheckedException {

	public DaoConfigException(final Enum anEnum) {
		super(anEnum);
	}

	public DaoConfigException(final Enum anEnum, final Object... strings) {
		super(anEnum, strings);
	}

	public DaoConfigException(final Enum anEnum, final Throwable throwable,
			final Object... strings) {
		super(anEnum, throwable, strings);
	}
}
