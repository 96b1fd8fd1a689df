/*
 * Runtime exception whose message comes from an enum error code. buildMessage reads the constant's
 * ErrorCode comment, falls back to the constant name, and replaces the ${n} placeholders with the
 * arguments. The code itself stays available through getErrorCode.
 */
package org.garvovex.corenut.commons.exception;

/**
 * 以错误码枚举描述的运行时异常，消息取自错误码的{@link ErrorCode}描述。
 */
public class UncheckedException extends RuntimeException {

	private final Enum errorCode;

	public UncheckedException(final Enum anEnum) {
		this(anEnum, null, new Object[0]);
	}

	/**
	 * A lone Throwable argument selects the (Enum, Throwable) overload and becomes the cause, not
	 * ${1}.
	 */
	public UncheckedException(final Enum anEnum, final Object... args) {
		this(anEnum, null, args);
	}

	public UncheckedException(final Enum anEnum, final Throwable throwable) {
		this(anEnum, throwable, new Object[0]);
	}

	public UncheckedException(final Enum anEnum, final Throwable throwable,
			final Object... args) {
		super(buildMessage(anEnum, args), throwable);
		this.errorCode = anEnum;
	}

	public Enum getErrorCode() {
		return errorCode;
	}

	/**
	 * 取错误码的描述，并将其中的 ${n} 替换为第 n 个参数
	 */
	static String buildMessage(final Enum anEnum, final Object[] args) {
		String msg = anEnum.name();
		try {
			// Enum constants are public static fields of their declaring class, so getField
			// reaches the annotation placed on them.
			ErrorCode code = anEnum.getDeclaringClass().getField(anEnum.name())
					.getAnnotation(ErrorCode.class);
			if (code != null) {
				msg = code.comment();
			}
		} catch (NoSuchFieldException e) {
			// keep the constant name as message
		}
		// Placeholders are filled in argument order, using String.valueOf, so a null argument
		// becomes "null". Unused placeholders stay as literal text, and null args leave the text
		// unchanged. Example: args ("id", bean) turn "Can't get property [${1}] value from bean
		// ${2}!" into "Can't get property [id] value from bean " followed by bean.toString() and
		// "!".
		for (int i = 0; args != null && i < args.length; i++) {
			msg = msg.replace("${" + (i + 1) + "}", String.valueOf(args[i]));
		}
		return msg;
	}
}
