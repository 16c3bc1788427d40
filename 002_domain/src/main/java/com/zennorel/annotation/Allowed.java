package com.zennorel.annotation;

/**
 * Marks a field as an allowed exception to a rule, with the reason in value.
 */
public @interface Allowed {

    String value();

    Type[] types();

    enum Type {
        NO_PUBLIC_GETTER
    }
}
