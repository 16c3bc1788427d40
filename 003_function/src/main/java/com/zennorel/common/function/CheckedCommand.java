package com.zennorel.common.function;

/**
 * A functional interface by which a command can be executed.
 *
 * @param <T> The type of element to return.
 */
@FunctionalInterface
public interface CheckedCommand<T> {
    /**
     * May throw any Throwable, so callers must catch or propagate even Errors.
     */
    T call() throws Throwable;
}
