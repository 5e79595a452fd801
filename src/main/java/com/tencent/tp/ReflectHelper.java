/*
 * Calls methods by reflection. invokeMethodByClassName resolves the class with Class.forName and
 * delegates to invokeMethod, which walks the superclass chain for a declared method with the exact
 * parameter types.
 */
package com.tencent.tp;

import java.lang.reflect.Method;

/**
 * 反射调用
 */
public class ReflectHelper {

    public static Object invokeMethodByClassName(String className, String methodName, Object receiver,
                                                 Class<?>[] parameterTypes, Object[] args) throws Exception {
        // An unknown class name throws ClassNotFoundException, which propagates through the
        // declared Exception.
        return invokeMethod(Class.forName(className), methodName, receiver, parameterTypes, args);
    }

    /**
     * Looks the method up on the class or its supers (public or not); a null receiver calls a
     * static method.
     */
    public static Object invokeMethod(Class<?> clazz, String methodName, Object receiver,
                                      Class<?>[] parameterTypes, Object[] args) throws Exception {
        // Stops at the first class that declares a match, so a subclass's version wins over its
        // super's. Interfaces are never searched.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                // An exception thrown by the target arrives wrapped in InvocationTargetException.
                // Only NoSuchMethodException is caught to move up the chain.
                return method.invoke(receiver, args);
            } catch (NoSuchMethodException ignore) {
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }
}
