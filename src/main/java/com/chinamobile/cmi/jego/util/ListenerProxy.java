package com.chinamobile.cmi.jego.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans listener calls out: the proxy from createProxyListener passes each call on to every
 * listener added. Listener methods return nothing, or an int that the proxy answers with 0.
 */
public class ListenerProxy<T> {
    private static final String TAG = "ListenerProxy";

    private final Class<T> listenerClass;

    private final List<T> listeners = new CopyOnWriteArrayList<T>();

    public ListenerProxy(Class<T> listenerClass) {
        this.listenerClass = listenerClass;
    }

    public void add(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    /**
     * Calls on the returned object reach every listener added at the time of the call. A listener
     * that throws is logged and the others still get the call.
     */
    @SuppressWarnings("unchecked")
    public T createProxyListener() {
        return (T) Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] { listenerClass },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString answer for the proxy itself.
                        if ("equals".equals(method.getName()) && method.getParameterTypes().length == 1) {
                            return proxy == args[0];
                        } else if (method.getDeclaringClass() == Object.class) {
                            return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy)
                                    : listenerClass.getName() + "@proxy";
                        }
                        for (T listener : listeners) {
                            try {
                                method.invoke(listener, args);
                            } catch (InvocationTargetException e) {
                                LoggerUtil.e(TAG, method.getName() + " failed in " + listener, e.getCause());
                            }
                        }
                        return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                    }
                });
    }
}
