/*
 * Read-only BeanContext view over a Spring ApplicationContext. Lookups delegate to the context and
 * turn Spring's missing-bean and ambiguous-bean exceptions into BeanException. The hasBean checks
 * answer by attempting the same lookup. register throws here, and clear throws through the base
 * class. close() closes only the listeners added to this wrapper and leaves the ApplicationContext
 * open.
 */
package com.zennorel.common.bean;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;

public class ApplicationContextBeanContext extends AbstractBeanContext {

    private ApplicationContext applicationContext;

    public ApplicationContextBeanContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void register(String beanName, Object instance) {
        throw new UnsupportedOperationException("Cannot register beans in application context");
    }

    @Override
    public <T> T getBean(Class<T> type) {
        try {
            return applicationContext.getBean(type);
        }
        catch (NoUniqueBeanDefinitionException e) {
            throw new BeanException(String.format("More then one bean exists in the context with type %s", type));
        }
        catch (NoSuchBeanDefinitionException e) {
            throw new BeanException(String.format("No bean with type %s exists in the bean context", type));
        }
    }

    @Override
    public boolean hasBean(Class<?> type) {
        // Answers by fetching the bean, so a lazy or prototype bean is created here. Any
        // BeansException counts as absent, so with two beans of the type this returns false while
        // getBean(type) reports ambiguity.
        try {
            applicationContext.getBean(type);
            return true;
        } catch (BeansException e) {
            return false;
        }
    }

    @Override
    public boolean hasBean(String name) {
        try {
            applicationContext.getBean(name);
            return true;
        } catch (BeansException e) {
            return false;
        }
    }

    @Override
    public boolean hasBean(String name, Class<?> type) {
        try {
            applicationContext.getBean(name, type);
            return true;
        } catch (BeansException e) {
            return false;
        }
    }

    @Override
    public <T> T getBean(String name) {
        try {
            // The cast is unchecked, so a wrong T fails only where the caller uses the result.
            return (T) applicationContext.getBean(name);
        }
        catch (NoSuchBeanDefinitionException e) {
            throw new BeanException(String.format("No bean with name %s exists in the bean context", name));
        }
    }

    @Override
    public <T> T getBean(String name, Class<T> type) {
        try {
            return applicationContext.getBean(name, type);
        }
        catch (NoSuchBeanDefinitionException e) {
            throw new BeanException(String.format("No bean with name %s and type %s exists in the bean context", name, type));
        }
    }

    @Override
    public <T> Map<String, T> getBeans(Class<T> type) {
        return BeanFactoryUtils.beansOfTypeIncludingAncestors(applicationContext, type);
    }

    @Override
    public Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType) {
        return applicationContext.getBeansWithAnnotation(annotationType);
    }
}
