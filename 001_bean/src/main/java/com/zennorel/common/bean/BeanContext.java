package com.zennorel.common.bean;

import java.lang.annotation.Annotation;
import java.util.Map;

/**
 * The context for beans in simple DI. The lookups report a missing or ambiguous bean with
 * BeanException, while the hasBean variants answer false instead of throwing. Because every
 * context is AutoCloseable, close() closes whatever was passed to addAutoCloseable. Whether
 * clear and register work depends on the implementation: an ApplicationContext view rejects
 * both, and a plain map context supports both.
 */
public interface BeanContext extends AutoCloseable {

    /**
     * Shared bean name constant.
     */
    String DEFAULT_BEAN_NAME = "frameworksBeanContext";

    /**
     * Register a bean with its instance
     * @param beanName bean name
     * @param instance bean instance
     */
    void register(String beanName, Object instance);

    /**
     * Get the bean of a specific type. Exception will be thrown in that case that the context contains more then one bean of a given type.
     * @param type bean type
     * @param <T> generic type
     * @return the bean instance
     */
    <T> T getBean(Class<T> type);

    /**
     * Get a bean by its name and type
     * @param name bean name
     * @param type bean type
     * @param <T> generic type
     * @return the bean instance
     */
    <T> T getBean(String name, Class<T> type);

    /**
     * Get a bean by its name.
     * @param name the bean name
     * @param <T> generic type
     * @return the bean instance
     */
    <T> T getBean(String name);

    /**
     * Check if a bean of a specific type exists in the context.
     * @param type bean type
     * @return true if bean of that type is in the context and false otherwise
     */
    boolean hasBean(Class<?> type);

    /**
     * Check if a bean with a specific name exists in the context.
     * @param name bean name
     * @return true if bean with that name is in the context and false otherwise
     */
    boolean hasBean(String name);

    /**
     * Check if a bean with given name and type exists in the context.
     * @param name bean name
     * @param type bean type
     * @return true if a bean with given name and type exists in the context and false otherwise
     */
    boolean hasBean(String name, Class<?> type);

    /**
     * Get all bean instance of a specific type
     * @param type bean type
     * @param <T> generic type
     * @return all beans of specific type or empty map if no beans exists with the specified type
     */
    <T> Map<String, T> getBeans(Class<T> type);

    /**
     * Get all beans which are annotated with a specific annotation
     * @param annotationType specific annotation
     * @return map of bean name to bean instance
     */
    Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType);

    /**
     * Add auto closeable instance in context
     * @param listener a closeable instance of interface {@link AutoCloseable}
     */
    void addAutoCloseable(AutoCloseable listener);

    /**
     * Clear the context. Contexts that do not support clearing may throw an exception.
     */
    void clear();
}
