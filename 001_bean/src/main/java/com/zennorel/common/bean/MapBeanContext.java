/*
 * In-memory BeanContext backed by a HashMap from name to instance, with no null names or instances
 * and no duplicate names. The type lookups share one predicate: proxies match only through the
 * interfaces they proxy or their exact class, and other beans match by assignability.
 * getBean(type) needs exactly one match, while getBeans returns every match and an empty map for
 * none.
 */
package com.zennorel.common.bean;

import com.zennorel.common.reflection.AnnotationUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.TargetClassAware;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;

public class MapBeanContext extends AbstractBeanContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapBeanContext.class);

    /**
     * Values are never null because register rejects null, which the containsKey-then-get steps
     * below rely on.
     */
    private Map<String, Object> beans = new HashMap<>();

    @Override
    public void register(String name, Object instance) {
        Objects.requireNonNull(name, "name cannot be null");
        Objects.requireNonNull(instance, "instance cannot be null");
        // A JDK proxy's class is generated, so the log names the handler's target class when the
        // handler exposes one.
        if( Proxy.isProxyClass(instance.getClass()) ) {
            InvocationHandler invocationHandler = Proxy.getInvocationHandler(instance);
            if( TargetClassAware.class.isInstance(invocationHandler)) {
                LOGGER.info("Registering invocation handler under name='{}' with target type '{}'", name,
                        ((TargetClassAware) invocationHandler).getTargetClass().getName());
            } else {
                LOGGER.info("Registering invocation handler under name={} of type '{}' and unknown target type", name, invocationHandler.getClass());
            }
        } else {
            LOGGER.info("Registering bean with name '{}' and type '{}'", name, instance.getClass().getTypeName());
        }
        // The check runs after logging, so a rejected duplicate still shows in the log, and the
        // first instance under a name is kept.
        if( beans.containsKey(name) ) {
           throw new BeanException(String.format("Bean already exists: name=%s", name));
        }
        beans.put(name, instance);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        // Example: with FooImpl implements Foo registered as "a" and "b", getBean(Foo.class) finds
        // two candidates and throws. With only "a" registered, it returns that instance.
        List<Object> candidates = getAllBeansOfTypeAsList(type);
        if( candidates.size() == 0) {
            throw new BeanException(String.format("No bean with type %s exists in the context", type));
        }
        if( candidates.size() > 1) {
            throw new BeanException(String.format("More then one bean exists in the context with type %s", type));
        }
        return (T) candidates.get(0);
    }

    @Override
    public <T> T getBean(String name, Class<T> type) {
        Object candidate = beans.get(name);
        if( candidate == null ) {
            throw new BeanException(String.format("No bean named %s with type %s exists in the context", name, type));
        }
        // This uses the interface filter directly, so even a plain bean matches only its exact
        // class or an interface its class declares itself. A superclass or inherited interface
        // fails here, though hasBean(name, type) accepts it.
        if( createInterfaceFilter(type).test(candidate) ) {
            return type.cast(candidate);
        } else {
            throw new BeanException(String.format("No bean named %s with type %s exists in the context", name, type));
        }
    }

    @Override
    public boolean hasBean(Class<?> type) {
        return getAllBeansOfTypeAsList(type).size() > 0;
    }

    @Override
    public boolean hasBean(String name) {
        return beans.containsKey(name);
    }

    @Override
    public boolean hasBean(String name, Class<?> type) {
        // Assignability, so any supertype of the bean's class counts.
        return beans.containsKey(name) && type.isAssignableFrom(beans.get(name).getClass());
    }

    @Override
    public <T> T getBean(String name) {
        if( !beans.containsKey(name)) {
            throw new BeanException(String.format("No bean named %s exists in the context", name));
        }
        return (T) beans.get(name);
    }

    @Override
    public <T> Map<String, T> getBeans(Class<T> type) {
        return getAllBeansOfTypeAsMap(type);
    }

    @Override
    public Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType) {
        return getAllBeansWithClassAnnotation(annotationType);
    }

    private List<Object> getAllBeansOfTypeAsList(Class<?> type) {
        return beans.values().stream()
                .filter(createTypeOfFilter(type))
                .collect(Collectors.toList());
    }

    private <T> Map<String, T> getAllBeansOfTypeAsMap(Class<?> type) {
        Predicate<Object> typeOfFilter = createTypeOfFilter(type);
        return beans.entrySet().stream()
                .filter(entry -> typeOfFilter.test(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, item -> (T) item.getValue()));
    }

    private Predicate<Object> createTypeOfFilter(Class<?> type) {
        // Proxies are detected first because their runtime class is generated, so for them only
        // the proxied interfaces or the exact class decide a match.
        return t -> (AopUtils.isAopProxy(t) || AopUtils.isCglibProxy(t) || AopUtils.isJdkDynamicProxy(t) || Proxy.isProxyClass(t.getClass())) ? createInterfaceFilter(type).test(t) : type.isAssignableFrom(t.getClass());
    }

    private Predicate<Object> createInterfaceFilter(Class<?> type) {
        return t -> {
            // A class with no interface has none to list.
            List<Class<?>> interfaces = t.getClass().getInterfaces().length == 0 ? List.of()
                    : Arrays.asList(AopProxyUtils.proxiedUserInterfaces(t));
            // contains compares by equality, so for a proxy of Bar extends Foo, a lookup of Foo
            // does not match; only Bar does.
            return interfaces.contains(type) || t.getClass().equals(type);
        };
    }

    private Map<String, Object> getAllBeansWithClassAnnotation(Class<? extends Annotation> annotationType) {
        // Each instance is tested with AnnotationUtil.findClassAnnotation. The keys come from the
        // map, so toMap cannot meet a duplicate.
        return beans.entrySet().stream()
                .filter(t -> AnnotationUtil.findClassAnnotation(t.getValue(), annotationType) != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public void clear() {
        // Only the name map is emptied; closeables added through addAutoCloseable stay and are
        // still closed by close().
        beans.clear();
    }
}
