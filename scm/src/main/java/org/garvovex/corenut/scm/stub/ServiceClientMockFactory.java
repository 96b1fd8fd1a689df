/*
 * Service client factory for local tests that works without a container, built on the mock client
 * config. getServiceSkeleton returns the injected skeleton for any class name. By default
 * getService defers to the base factory; with requireNewThread set, it returns a proxy whose
 * handler runs each call on a new thread and waits for it, then rethrows any failure in the
 * caller's thread.
 */
package org.garvovex.corenut.scm.stub;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.garvovex.corenut.scm.skeleton.ServiceSkeleton;

/**
 * Mock客户端工厂，用于本地测试，不需要接入容器进行调用
 *
 */
public class ServiceClientMockFactory extends ServiceClientRmiFactory {
    private ServiceSkeleton skeleton;

    /**
     * Config location passed to the base factory's constructor.
     */
    private static final String MOCK_SERVICE_CONFIG = "org/garvovex/corenut/scm/stub/MockServiceClientConfig.xml";

    private boolean requireNewThread = false;

    public ServiceClientMockFactory() {
        super(MOCK_SERVICE_CONFIG);
    }

    public ServiceSkeleton getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(ServiceSkeleton skeleton) {
        this.skeleton = skeleton;
    }

    public boolean isRequireNewThread() {
        return requireNewThread;
    }

    public void setRequireNewThread(boolean requireNewThread) {
        this.requireNewThread = requireNewThread;
    }

    /**
     * 获取服务静态骨架（即实现类）
     */
    protected ServiceSkeleton getServiceSkeleton(String srv_class) {
        // The class name is ignored; the result is null if setSkeleton was never called.
        return skeleton;
    }


    private class ServiceInvocationHandler4MultipleThread extends ServiceInvocationHandler {
        private ServiceInvocationHandler4MultipleThread(Class srvCls) {
            super(srvCls);
        }

        private class InvocationRunner extends Thread {
            private Object proxy;
            private Method method;
            private Object[] args;
            private Object result;
            private Throwable error;

            private InvocationRunner(Object proxy, Method method, Object[] args) {
                this.proxy = proxy;
                this.args = args;
                this.method = method;
            }

            public void run() {
                try {
                    // Every Throwable is caught and stored, so invokeMethod can rethrow it in the
                    // calling thread.
                    this.result = invokeSuperMethod(proxy, method, args);
                } catch (Throwable e) {
                    this.error = e;
                }
            }
        }

        /**
         * InvocationRunner calls this to reach the base handler's invokeMethod rather than the
         * override below, which would start yet another thread.
         */
        public Object invokeSuperMethod(Object proxy, Method method, Object[] args) throws Throwable {
            return super.invokeMethod(proxy, method, args);
        }

        public Object invokeMethod(Object proxy, Method method, Object[] args) throws Throwable {
            InvocationRunner runner = new InvocationRunner(proxy, method, args);
            runner.start();
            // join blocks until the call finishes and makes the runner's result and error fields
            // visible to this thread.
            runner.join();
            if(runner.error != null)
                throw runner.error;
            return runner.result;
        }
    }

    public <T> T getService(Class<T> srvCls) {

        // False by default, so only an explicit setRequireNewThread(true) enables the threaded
        // proxy.
        if(!requireNewThread) return super.getService(srvCls);

        // The proxy uses this factory's class loader, and each call on it goes through
        // ServiceInvocationHandler4MultipleThread.
        return (T) Proxy.newProxyInstance(this.getClass().getClassLoader(),
                new Class[]{srvCls}, new ServiceInvocationHandler4MultipleThread(srvCls));
    }
}
