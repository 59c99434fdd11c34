/*
 * Stand-in: the router library (a relocated ARouter-style copy) is not served. This keeps its field
 * injection: inject(target) runs the injector that the router's annotation processor generates as
 * "<target class>$$Router$$Autowired" (method inject(Object)); a class without one is left as it is.
 */
package com.base.router.launcher;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Router {
    private static final Router INSTANCE = new Router();
    private static final String SUFFIX = "$$Router$$Autowired";

    /** Generated injector per target class, and the classes known to have none. */
    private final Map<Class<?>, Method> injectors = new ConcurrentHashMap<>();
    private final Map<Class<?>, Boolean> misses = new ConcurrentHashMap<>();

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public void inject(Object target) {
        Class<?> cls = target.getClass();
        if (misses.containsKey(cls)) {
            return;
        }
        try {
            Method method = injectors.get(cls);
            if (method == null) {
                Class<?> injector = Class.forName(cls.getName() + SUFFIX, true, cls.getClassLoader());
                method = injector.getMethod("inject", Object.class);
                injectors.put(cls, method);
            }
            method.invoke(method.getDeclaringClass().getDeclaredConstructor().newInstance(), target);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            misses.put(cls, Boolean.TRUE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Router inject failed for " + cls.getName(), e);
        }
    }
}
