/*
 * Base for java.lang.reflect.Proxy handlers that answers equals, hashCode and toString from the
 * proxy's identity and passes all other calls to the subclass's invokeMethod.
 */
package org.garvovex.corenut.commons.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 代理调用处理器的基类：Object的方法（toString、hashCode、equals）由本类回答，
 * 其余方法交给{@link #invokeMethod(Object, Method, Object[])}。
 */
public abstract class AbstractInvocationHandler implements InvocationHandler {

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if ("equals".equals(method.getName())) {
				// Identity equality: two proxies are equal only when they are the same object. The
				// result is autoboxed to Boolean.
				return proxy == args[0];
			}
			if ("hashCode".equals(method.getName())) {
				return System.identityHashCode(proxy);
			}
			if ("toString".equals(method.getName())) {
				// The string is the proxy class name, then "@" and the identity hash in hex, then
				// the handler class name in parentheses.
				return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy))
						+ " (" + getClass().getName() + ")";
			}
		}
		return invokeMethod(proxy, method, args);
	}

	protected abstract Object invokeMethod(Object proxy, Method method, Object[] args) throws Throwable;
}
