/*
 * Tests the dynamic-proxy support. BeanProxyInvocationHandler.create puts a target behind an
 * interface and runs each call through a chain of BeanProxy decorators. LazyProxyFactoryBean
 * builds a proxy that finds its target in a BeanContext only when a method is called. The fixtures
 * come from BeanContextTest. HiddenGreeter is private, so the call has to reach a non-public
 * class.
 */
package com.zennorel.common.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennorel.common.bean.BeanContextTest.Counter;
import com.zennorel.common.bean.BeanContextTest.EnglishGreeter;
import com.zennorel.common.bean.BeanContextTest.Greeter;
import com.zennorel.common.function.CheckedCommand;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class BeanProxyTest {

    private static class HiddenGreeter implements Greeter {
        public String greet(String name) {
            if (name.isEmpty()) {
                throw new IllegalStateException("no name");
            }
            return "hi " + name;
        }
    }

    /**
     * Returns a decorator that wraps the incoming command in a new one whose result is computed
     * only when called, so several decorators nest; the cast to T holds because it is only applied
     * to greet, which returns String.
     */
    private static BeanProxy appending(String suffix) {
        return new BeanProxy() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> CheckedCommand<T> invoke(CheckedCommand<T> command, Object target, Method method, Object[] args) {
                return () -> (T) (command.call() + suffix);
            }
        };
    }

    @Test
    void proxyPassesEachCallThroughTheBeanProxiesToANonPublicTarget() {
        Greeter greeter = BeanProxyInvocationHandler.create(Greeter.class, new HiddenGreeter(), appending("!"), appending("?"));

        // The target returns hi you, the first decorator listed appends ! and the second appends
        // ?, so the first listed wraps closest to the target.
        assertEquals("hi you!?", greeter.greet("you"));
        // The target's own IllegalStateException reaches the caller as it is, not wrapped in a
        // reflection exception.
        assertThrows(IllegalStateException.class, () -> greeter.greet(""));

        MapBeanContext context = new MapBeanContext();
        context.register("greeter", greeter);
        assertSame(greeter, context.getBean("greeter", Greeter.class));
        // The proxy is found by Greeter because its class implements that interface.
        assertSame(greeter, context.getBean(Greeter.class));
    }

    @Test
    void lazyProxyFindsTheBeanByTypeOnItsFirstCall() throws Exception {
        MapBeanContext context = new MapBeanContext();
        // The proxy is built before any Greeter exists, which works because the target is looked
        // up on each call or first call, not here.
        Greeter greeter = (Greeter) new LazyProxyFactoryBean(Greeter.class, context).getObject();
        assertTrue(Proxy.isProxyClass(greeter.getClass()));

        // With the context still empty the call fails with the context's BeanException; that
        // failure is not kept, as the call after registering succeeds.
        assertThrows(BeanException.class, () -> greeter.greet("you"));
        context.register("greeter", new EnglishGreeter());

        assertEquals("hello you", greeter.greet("you"));
    }

    @Test
    void lazyProxyOfAClassFindsTheBeanByName() throws Exception {
        MapBeanContext context = new MapBeanContext();
        Counter real = new Counter();
        context.register("counter", real);
        // Given a bean name and a class rather than an interface, the proxy is a separate Counter
        // object that forwards to the registered one: 1 through the proxy, then 2 on the real
        // bean.
        LazyProxyFactoryBean factoryBean = new LazyProxyFactoryBean("counter", Counter.class, context);
        Counter counter = (Counter) factoryBean.getObject();

        assertNotSame(real, counter);
        assertEquals(1, counter.increment());
        assertEquals(2, real.increment());
        // getObject hands back the same proxy on later calls.
        assertSame(counter, factoryBean.getObject());
    }
}
