package com.zennorel.common.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.util.ReflectionUtils;

public class ReflectionUtil {

    /**
     * Invokes the method on the target, also where the target's class is not public. The target's
     * own exception reaches the caller unwrapped.
     */
    public static Object invokeMethod(Method method, Object target, Object[] args) throws Throwable {
        ReflectionUtils.makeAccessible(method);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
