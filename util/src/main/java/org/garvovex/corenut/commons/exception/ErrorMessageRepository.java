/*
 * Contract for error message text keyed by string, which can also set messages on both exception
 * kinds.
 */
package org.garvovex.corenut.commons.exception;

import java.util.Map;

/**
 * 错误消息仓库，由应用以系统Bean "getErrorMessageReader" 提供，为服务抛出的异常设置消息。
 */
public interface ErrorMessageRepository {

	Map<String, String> getErrorMessages();

	void setCheckedErrorMessage(CheckedException exception);

	void setUncheckedErrorMessage(UncheckedException exception);
}
