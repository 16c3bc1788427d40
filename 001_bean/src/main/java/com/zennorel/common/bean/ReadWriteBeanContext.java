/*
 * A bean registered here shows up in later lookups only if readContext can see what writeContext
 * holds, for example when both are the same context or one reads the other.
 */
package com.zennorel.common.bean;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Objects;

/**
 * Composite bean context. Allows to use two other contexts. One for writing and one for reading.
 * Every lookup goes to readContext and every registration to writeContext.
 */
public class ReadWriteBeanContext extends AbstractBeanContext {

    /**
     * Answers every getBean, getBeans and hasBean call; nothing is ever read from writeContext.
     */
    private BeanContext readContext;

    /**
     * Receives only register calls. Neither context gets clear or close: clear comes from the base
     * class and throws, and close closes only the closeables added to this composite.
     */
    private BeanContext writeContext;

    public ReadWriteBeanContext(BeanContext readContext, BeanContext writeContext) {
        this.readContext = Objects.requireNonNull(readContext, "readContext cannot be null");
        this.writeContext = Objects.requireNonNull(writeContext, "writeContext cannot be null");
    }

    @Override
    public void register(String beanName, Object instance)  {
        writeContext.register(beanName, instance);
    }

    @Override
    public boolean hasBean(Class<?> type) {
        return readContext.hasBean(type);
    }

    @Override
    public boolean hasBean(String name) {
        return readContext.hasBean(name);
    }

    @Override
    public boolean hasBean(String name, Class<?> type) {
        return readContext.hasBean(name, type);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return readContext.getBean(type);
    }

    @Override
    public <T> T getBean(String name) {
        return readContext.getBean(name);
    }

    @Override
    public <T> T getBean(String name, Class<T> type) {
        return readContext.getBean(name, type);
    }

    @Override
    public <T> Map<String, T> getBeans(Class<T> type) {
        return readContext.getBeans(type);
    }

    @Override
    public Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType) {
        return readContext.getBeansWithAnnotation(annotationType);
    }
}
