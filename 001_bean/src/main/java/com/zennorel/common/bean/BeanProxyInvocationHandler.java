package com.zennorel.common.bean;

import com.zennorel.common.function.CheckedCommand;
import com.zennorel.common.reflection.ReflectionUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.aop.TargetClassAware;

/**
 * The invocation handler which allows to decorate the bean and by this to change the bean functionality at runtime.
 * You can see this as a lean AOP. It is only possible to decorate a bean methods.
 */
public class BeanProxyInvocationHandler implements InvocationHandler, TargetClassAware {

    private Object target;

    private List<BeanProxy> proxies;

    private BeanProxyInvocationHandler(Object target, List<BeanProxy> proxies) {
        this.proxies = Objects.requireNonNull(proxies, "proxies cannot be null");
        this.target = Objects.requireNonNull(target, "target cannot be null");
    }

    /**
     * Create a new instance of handler with given target and proxies which will be executed at runtime.
     * @param proxyInterface the interface of the target
     * @param target the bean target instance
     * @param beanProxies bean proxies
     * @return the new instance
     */
    public static <T> T create(Class<T> proxyInterface, T target, BeanProxy... beanProxies) {
        // An empty varargs array is allowed, and the proxy then simply forwards each call to the
        // target.
        // Only proxyInterface is implemented, so the result cannot be cast to the target's class.
        // The interface must be visible from this class's loader.
        return proxyInterface.cast(Proxy.newProxyInstance(BeanProxyInvocationHandler.class.getClassLoader(),
                new Class[] { proxyInterface },
                new BeanProxyInvocationHandler(target, Arrays.asList(beanProxies))));
    }

    @Override
    public Class<?> getTargetClass() {
        return target != null ? target.getClass() : null;
    }

    /**
     * @return the bean target instance.
     */
    public Object getTarget() {
        return this.target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Resolved on every call by name and parameter types via getMethod, so only public methods
        // of the target's runtime class are found.
        Method targetMethod = target.getClass().getMethod(method.getName(), method.getParameterTypes());
        CheckedCommand<?> checkedCommand = () -> ReflectionUtil.invokeMethod(targetMethod, target, args);
        // let each proxy wrap the command in turn
        for( BeanProxy beanProxy : proxies ) {
            // Each proxy wraps the previous command, so the last proxy in the array is the
            // outermost. Every proxy sees the target's method, not the interface's.
            checkedCommand = beanProxy.invoke(checkedCommand, target, targetMethod, args);
        }
        // Nothing executes before call(), and a proxy may return a command that never reaches the
        // target.
        return checkedCommand.call();
    }

}
