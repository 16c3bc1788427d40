/*
 * A functional interface that accepts three arguments of independent types and returns no result.
 */
package com.zennorel.common.function;

@FunctionalInterface
public interface TriConsumer<T, U, V> {
    void apply(T t, U u, V v);
}
