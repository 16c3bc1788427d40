package com.zennorel.common.bean;

import com.zennorel.common.function.CheckedCommand;

import java.lang.reflect.Method;

/**
 * Proxy of bean. It used to allow AOP for bean strategies at runtime.
 */
public interface BeanProxy {

    /**
     * This method is called at runtime at each call of the bean interface methods. It allows also active the beans
     * methods and by this to change its original behaviour. For example you can investigate how much time the method
     * executed and than log it.
     * The special of this method is that expect also the command which properly executes the beans method. You can change
     * the behaviour by setting other command and by this replace the result or execution or continue with the execution.
     * @param command this is the method of the bean which is call at runtime
     * @param target a bean target
     * @param method the invoked method of the target
     * @param args the invocation arguments
     * @param <T> generic return type
     * @return the command to execute
     * @throws Throwable in case of issue with the invocation of the method
     */
    <T> CheckedCommand<T> invoke(CheckedCommand<T> command, Object target, Method method, Object[] args) throws Throwable;
}
