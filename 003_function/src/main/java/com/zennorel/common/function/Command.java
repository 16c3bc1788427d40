package com.zennorel.common.function;

/**
 * A functional interface by which a command can be executed.
 *
 * @param <T> The type of element to return.
 */
@FunctionalInterface
public interface Command<T> extends CheckedCommand<T> {
    /**
     * Drops the throws clause, so callers need no catch, yet still usable as a CheckedCommand.
     */
    @Override
    T call();
}
