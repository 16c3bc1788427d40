/*
 * Exercises four BeanContext implementations against small fixtures: a runtime marker annotation,
 * a Greeter interface with one annotated implementation, and a stateful Counter. Each test builds
 * its own context and registers beans by name. It then checks lookups by name, by type, by both,
 * and by annotation, and the BeanException cases for duplicate, missing, ambiguous and mistyped
 * beans. The Spring-backed variants are fed from an AnnotationConfigApplicationContext or a
 * DefaultListableBeanFactory, and the read-write variant pairs two map contexts. The last test
 * checks that close runs every registered AutoCloseable in order and carries on after one throws.
 */
package com.zennorel.common.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BeanContextTest {

    /**
     * Runtime retention lets reflection see the marker on a bean's class at run time, which
     * getBeansWithAnnotation needs; with the default retention the lookups below would find
     * nothing.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Marked {
    }

    public interface Greeter {
        String greet(String name);
    }

    /**
     * The only annotated fixture, so an annotation lookup counts exactly the EnglishGreeter beans
     * registered, one in the map test and two in the Spring test.
     */
    @Marked
    public static class EnglishGreeter implements Greeter {
        public String greet(String name) {
            return "hello " + name;
        }
    }

    /**
     * The mutable count lets BeanProxyTest tell whether a proxy forwards to the real object: 1
     * through the proxy, then 2 on the real bean.
     */
    public static class Counter {
        private int count;

        public int increment() {
            return ++count;
        }
    }

    @Test
    void mapBeanContextLooksUpByNameTypeAndAnnotation() {
        MapBeanContext context = new MapBeanContext();
        Counter counter = new Counter();
        EnglishGreeter greeter = new EnglishGreeter();
        context.register("counter", counter);
        context.register("greeter", greeter);

        assertSame(counter, context.getBean("counter"));
        // Type lookup succeeds because Counter is the only bean of its type here; the same call on
        // Greeter fails in the next test once two greeters exist.
        assertSame(counter, context.getBean(Counter.class));
        assertSame(counter, context.getBean("counter", Counter.class));
        assertSame(greeter, context.getBean("greeter", Greeter.class));
        assertTrue(context.hasBean("counter") && context.hasBean(Greeter.class) && context.hasBean("greeter", Greeter.class));
        // A name that exists with the wrong type gives false, whereas getBean with the same pair
        // throws BeanException.
        assertFalse(context.hasBean("counter", Greeter.class));
        assertEquals(Map.of("greeter", greeter), context.getBeans(Greeter.class));
        // Only greeter carries Marked, so the annotation map holds one entry keyed by the bean
        // name.
        assertEquals(Map.of("greeter", greeter), context.getBeansWithAnnotation(Marked.class));

        context.clear();
        assertFalse(context.hasBean("counter"));
    }

    @Test
    void mapBeanContextRejectsDuplicateMissingAndAmbiguousBeans() {
        MapBeanContext context = new MapBeanContext();
        context.register("first", new EnglishGreeter());
        context.register("second", new EnglishGreeter());
        context.register("counter", new Counter());

        // A taken name is refused even though the new bean has a different type.
        assertThrows(BeanException.class, () -> context.register("first", new Counter()));
        assertThrows(BeanException.class, () -> context.getBean("missing"));
        // No bean implements Runnable; a type lookup with no match throws rather than returning
        // null.
        assertThrows(BeanException.class, () -> context.getBean(Runnable.class));
        // Two EnglishGreeter beans make the lookup by Greeter ambiguous.
        assertThrows(BeanException.class, () -> context.getBean(Greeter.class));
        assertThrows(BeanException.class, () -> context.getBean("counter", Greeter.class));
        // The name is found, but the bean is not a Counter, so the typed lookup fails.
        assertThrows(BeanException.class, () -> context.getBean("first", Counter.class));
    }

    @Test
    void applicationContextBeanContextIsReadOnly() {
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        spring.registerBean("first", EnglishGreeter.class, EnglishGreeter::new);
        spring.registerBean("second", EnglishGreeter.class, EnglishGreeter::new);
        spring.registerBean("counter", Counter.class, Counter::new);
        // Spring must be refreshed before the wrapper is queried, because the context creates its
        // beans from the suppliers only on refresh.
        spring.refresh();
        BeanContext context = new ApplicationContextBeanContext(spring);

        assertSame(spring.getBean("counter"), context.getBean(Counter.class));
        assertEquals("hello you", context.getBean("first", Greeter.class).greet("you"));
        assertEquals(2, context.getBeans(Greeter.class).size());
        assertEquals(2, context.getBeansWithAnnotation(Marked.class).size());
        assertTrue(context.hasBean("counter") && context.hasBean(Counter.class));
        // For this context hasBean by type is false when two beans match, in line with getBean
        // throwing on the next line.
        assertFalse(context.hasBean(Greeter.class));
        assertThrows(BeanException.class, () -> context.getBean(Greeter.class));
        assertThrows(BeanException.class, () -> context.getBean(Runnable.class));
        assertThrows(BeanException.class, () -> context.getBean("missing"));
        // The wrapper takes no writes: register and clear throw UnsupportedOperationException, so
        // beans have to be added to Spring itself.
        assertThrows(UnsupportedOperationException.class, () -> context.register("other", new Counter()));
        assertThrows(UnsupportedOperationException.class, context::clear);
        spring.close();
    }

    @Test
    void beanFactoryBeanContextRegistersSingletons() {
        // Registered objects become singletons of the bare factory, so every lookup returns the
        // very instance passed in.
        BeanContext context = new BeanFactoryBeanContext(new DefaultListableBeanFactory());
        Counter counter = new Counter();
        context.register("counter", counter);
        context.register("first", new EnglishGreeter());
        context.register("second", new EnglishGreeter());

        assertSame(counter, context.getBean("counter"));
        assertSame(counter, context.getBean(Counter.class));
        assertSame(counter, context.getBean("counter", Counter.class));
        assertTrue(context.hasBean("first", Greeter.class));
        assertThrows(BeanException.class, () -> context.getBean(Greeter.class));
        assertThrows(BeanException.class, () -> context.getBean("missing"));
        assertThrows(BeanException.class, () -> context.getBean("missing", Counter.class));
    }

    @Test
    void readWriteBeanContextWritesToOneAndReadsFromTheOther() {
        MapBeanContext read = new MapBeanContext();
        MapBeanContext write = new MapBeanContext();
        // The first context serves every read, and the second takes every write.
        BeanContext context = new ReadWriteBeanContext(read, write);
        Counter counter = new Counter();
        read.register("counter", counter);

        context.register("greeter", new EnglishGreeter());

        assertTrue(write.hasBean("greeter"));
        // The bean written through the wrapper is invisible through it, because reads go only to
        // the read context.
        assertFalse(context.hasBean("greeter"));
        assertSame(counter, context.getBean(Counter.class));
        assertSame(counter, context.getBean("counter", Counter.class));
    }

    @Test
    void closeClosesEveryCloseableInOrderDespiteAFailure() throws Exception {
        MapBeanContext context = new MapBeanContext();
        List<String> closed = new ArrayList<>();
        context.addAutoCloseable(() -> closed.add("first"));
        context.addAutoCloseable(() -> {
            throw new IllegalStateException("fails");
        });
        context.addAutoCloseable(() -> closed.add("third"));

        // The second closeable throws, yet third is still recorded and close does not pass the
        // exception on, since the assertion after it runs.
        context.close();

        assertEquals(List.of("first", "third"), closed);
    }
}
