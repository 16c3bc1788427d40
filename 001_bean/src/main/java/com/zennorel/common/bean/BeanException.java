package com.zennorel.common.bean;

/**
 * Thrown by a BeanContext for a missing, duplicate or ambiguous bean.
 */
public class BeanException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BeanException(String message) {
        super(message);
    }
}
