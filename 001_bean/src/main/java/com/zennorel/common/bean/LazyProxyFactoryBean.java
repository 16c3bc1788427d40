/*
 * Spring FactoryBean whose product is a proxy that finds the real bean in the BeanContext only
 * when a method is first called. getObject builds the proxy once: a JDK proxy for an interface
 * type, or a Javassist subclass for a class type. Both handlers send every call through
 * invokeOnRealObject. That method resolves the real bean by name when a non-empty name is set, or
 * by type otherwise, and caches it.
 */
package com.zennorel.common.bean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyFactory;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class LazyProxyFactoryBean implements FactoryBean {

    private String beanName;

    private Class<?> beanType;

    private BeanContext beanContext;

    /**
     * The proxy handed out by getObject. Each lookup result is compared against it so the proxy is
     * never taken as its own real bean.
     */
    private Object proxyObject;

    private Object realObject;

    public LazyProxyFactoryBean(Class<?> beanType, BeanContext beanContext) {
        this.beanType = Objects.requireNonNull(beanType, "beanType cannot be null");
        this.beanContext = Objects.requireNonNull(beanContext, "beanContext cannot be null");
    }

    public LazyProxyFactoryBean(String beanName, Class<?> beanType, BeanContext beanContext) {
        this.beanName = beanName;
        this.beanType = Objects.requireNonNull(beanType, "beanType cannot be null");
        this.beanContext = Objects.requireNonNull(beanContext, "beanContext cannot be null");
    }


    public Object getRealObject() {
        // Resolution waits for first use and is then cached. A failed lookup leaves realObject
        // null, so the next call tries again.
        if( realObject == null ) {
            if( beanName != null && !beanName.isEmpty() ) {
                realObject = getRealObjectByName();
            }
            else {
                realObject = getRealObjectByType();
            }
        }
        return realObject;
    }

    private Object getRealObjectByType() {
        Object object = beanContext.getBean(beanType);
        // If the context returns this factory's own proxy for the type, calls would loop back into
        // the proxy, so that result counts as missing.
        if( object == null || object == proxyObject ) {
            throw new NoSuchBeanDefinitionException(beanType);
        }
        return object;
    }

    private Object getRealObjectByName() {
        Object object = beanContext.getBean(beanName);
        if( object == null || object == proxyObject ) {
            throw new NoSuchBeanDefinitionException(beanName);
        }
        return object;
    }



    @Override
    public Object getObject() throws Exception {
        if (this.proxyObject == null) {
            this.proxyObject = createProxy();
        }
        return this.proxyObject;
    }

    private Object createProxy() throws Exception {
        Class type = getObjectType();
        return type.isInterface() ? createInterfaceProxy(type) : createSubclassProxy(type);
    }

    private Object createInterfaceProxy(Class proxyInterface) {
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{proxyInterface},
                new LazyProxyInvocationHandler());
    }

    private Object createSubclassProxy(Class proxyClass) throws Exception {
        ProxyFactory proxyFactory = new ProxyFactory();
        proxyFactory.setSuperclass(proxyClass);
        // The subclass is instantiated through beanType's no-argument constructor, so a class type
        // needs an accessible one.
        return proxyFactory.create(new Class[0], new Object[0], new LazyProxyMethodHandler());
    }

    private Object invokeOnRealObject(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(getRealObject(), args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the bean's own exception, so callers of the proxy see it rather
            // than a reflection wrapper.
            throw e.getTargetException();
        }
    }

    @Override
    public Class getObjectType() {
        return beanType;
    }

    @Override
    public boolean isSingleton() {
        // Spring calls getObject on each request for a non-singleton factory bean, yet this
        // instance still returns the one cached proxy every time.
        return false;
    }

    private class LazyProxyInvocationHandler implements InvocationHandler {

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return invokeOnRealObject(method, args);
        }

        public Object getTarget() {
            return getRealObject();
        }
    }

    private class LazyProxyMethodHandler implements MethodHandler {

        public Object invoke(Object self, Method method, Method proceed, Object[] args) throws Throwable {
            return invokeOnRealObject(method, args);
        }

        public Object getTarget() {
            return getRealObject();
        }
    }
}
