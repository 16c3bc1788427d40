/*
 * Mutable BeanContext over a Spring ConfigurableListableBeanFactory. register stores an existing
 * instance in the factory as a singleton. Lookups delegate to the factory and turn missing or
 * ambiguous beans into BeanException. hasBean tries the lookup and treats any BeansException as
 * absent. clear is refused by the base class, and close closes only the added listeners, not the
 * factory.
 */
package com.zennorel.common.bean;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class BeanFactoryBeanContext extends AbstractBeanContext {

    private ConfigurableListableBeanFactory configurableListableBeanFactory;

    public BeanFactoryBeanContext(ConfigurableListableBeanFactory configurableListableBeanFactory) {
        this.configurableListableBeanFactory = configurableListableBeanFactory;

    }

    @Override
    public void register(String beanName, Object instance) {
        // The instance is stored as it is, without a bean definition; the factory decides what
        // happens when the name is already bound.
        configurableListableBeanFactory.registerSingleton(beanName, instance);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        try {
            return configurableListableBeanFactory.getBean(type);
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
        try {
            // Fetching the bean creates it if needed, and two beans of the type make this return
            // false even though such beans exist.
            configurableListableBeanFactory.getBean(type);
            return true;
        } catch (BeansException e) {
            return false;
        }
    }

    @Override
    public boolean hasBean(String name) {
        try {
            configurableListableBeanFactory.getBean(name);
            return true;
        } catch (BeansException e) {
            return false;
        }
    }

    @Override
    public boolean hasBean(String name, Class<?> type) {
        // getBean(name, type) also fails when the named bean has another type, so this returns
        // false both for an unknown name and for a type mismatch.
        try {
            configurableListableBeanFactory.getBean(name, type);
            return true;
        } catch (BeansException e) {
            return false;
        }
    }

    @Override
    public <T> T getBean(String name) {
        try {
            return (T) configurableListableBeanFactory.getBean(name);
        }
        catch (NoSuchBeanDefinitionException e) {
            throw new BeanException(String.format("No bean with name %s exists in the bean context", name));
        }
    }

    @Override
    public <T> T getBean(String name, Class<T> type) {
        try {
            return configurableListableBeanFactory.getBean(name, type);
        }
        catch (NoSuchBeanDefinitionException e) {
            throw new BeanException(String.format("No bean with name %s and type %s exists in the bean context", name, type));
        }
    }

    @Override
    public <T> Map<String, T> getBeans(Class<T> type) {
        return BeanFactoryUtils.beansOfTypeIncludingAncestors(configurableListableBeanFactory, type);
    }

    @Override
    public Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType) {
        return configurableListableBeanFactory.getBeansWithAnnotation(annotationType);
    }
}
