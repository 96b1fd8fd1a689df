/*
 * Stand-in for an EJB container and its JNDI naming (JBoss or WebLogic in production), which can't
 * run here. Every context made by this InitialContextFactory (name it as java.naming.factory.initial
 * in jndi.properties or in a client file's context properties) looks names up in one in-memory
 * registry. deploy() binds a session bean's home under a JNDI name: the home's create() binds the
 * bean's env entries, makes the bean, hands it a session context, calls ejbCreate and returns an
 * object with the home's component interface that delegates each call to the bean.
 */
package org.garvovex.stub.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class EjbContainer implements InitialContextFactory {

    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(final Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        String name = method.getName();
                        if (name.equals("lookup")) {
                            Object value = REGISTRY.get(args[0].toString());
                            if (value == null) {
                                throw new NameNotFoundException(args[0].toString());
                            }
                            return value;
                        } else if (name.equals("bind") || name.equals("rebind")) {
                            bind(args[0].toString(), args[1]);
                            return null;
                        } else if (name.equals("getEnvironment")) {
                            return environment;
                        } else if (name.equals("close")) {
                            return null;
                        }
                        throw new OperationNotSupportedException(name);
                    }
                });
    }

    /**
     * Binds a value under a name in the registry all contexts share.
     */
    public static void bind(String name, Object value) {
        REGISTRY.put(name, value);
    }

    /**
     * Deploys a session bean under a JNDI name behind the given home interface.
     *
     * @param envEntries the bean's env entries (such as java:comp/env/ServiceContextConfig), bound at create()
     */
    public static void deploy(String jndiName, final Class<?> beanClass, final Class<?> homeInterface,
                              final Map<String, Object> envEntries) {
        bind(jndiName, Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] {homeInterface},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (!method.getName().equals("create")) {
                            throw new UnsupportedOperationException(method.getName());
                        }
                        REGISTRY.putAll(envEntries);
                        Object bean = beanClass.getDeclaredConstructor().newInstance();
                        SessionContext session = (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
                                new Class[] {SessionContext.class}, (p, m, a) -> null);
                        callBean(bean, beanClass.getMethod("setSessionContext", SessionContext.class), session);
                        callBean(bean, beanClass.getMethod("ejbCreate"));
                        return Proxy.newProxyInstance(method.getReturnType().getClassLoader(),
                                new Class[] {method.getReturnType()}, (p, m, a) ->
                                        callBean(bean, beanClass.getMethod(m.getName(), m.getParameterTypes()), a));
                    }
                }));
    }

    private static Object callBean(Object bean, Method method, Object... args) throws Throwable {
        try {
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
