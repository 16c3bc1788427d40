/*
 * Passes one value to each delegate in list order; an exception from one delegate skips the
 * remaining ones.
 */
package com.zennorel.common.util.function;

import java.util.List;
import java.util.function.Consumer;

public class CompositeConsumer<T> implements Consumer<T> {

	private final List<Consumer<T>> delegates;

	public CompositeConsumer(List<Consumer<T>> delegates) {
		this.delegates = delegates;
	}

	@Override
	public void accept(T t) {
		delegates.forEach(delegate -> delegate.accept(t));
	}
}
