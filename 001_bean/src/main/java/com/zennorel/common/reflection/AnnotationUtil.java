package com.zennorel.common.reflection;

import java.lang.annotation.Annotation;

import org.springframework.core.annotation.AnnotationUtils;

public class AnnotationUtil {

    /**
     * The annotation on the bean's class, its superclasses, interfaces or meta-annotations, or null.
     */
    public static <A extends Annotation> A findClassAnnotation(Object bean, Class<A> annotationType) {
        return AnnotationUtils.findAnnotation(bean.getClass(), annotationType);
    }
}
