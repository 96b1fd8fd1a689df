/*
 * Checked counterpart of UncheckedException that builds its message the same way, from an
 * error-code enum and ${n} arguments. Unlike the unchecked one, it does not keep the error code.
 */
package org.garvovex.corenut.commons.exception;

/**
 * 以错误码枚举描述的检查异常，消息取自错误码的{@link ErrorCode}描述。
 */
public class CheckedException extends Exception {

	public CheckedException(final Enum anEnum) {
		this(anEnum, null, new Object[0]);
	}

	public CheckedException(final Enum anEnum, final Object... args) {
		this(anEnum, null, args);
	}

	public CheckedException(final Enum anEnum, final Throwable throwable) {
		this(anEnum, throwable, new Object[0]);
	}

	/**
	 * Every other constructor delegates here; a null throwable means no cause is set.
	 */
	public CheckedException(final Enum anEnum, final Throwable throwable,
			final Object... args) {
		super(UncheckedException.buildMessage(anEnum, args), throwable);
	}
}
