/*
 * Hands out one shared registry built when the class loads, or a new registry on each
 * createRegistry call.
 */
package com.zennorel.common.jmx;

public final class MBeanRegistryFactory {
	private static final MBeanRegistry defaultRegistry = createRegistry();

	private MBeanRegistryFactory() {
	}

	public static MBeanRegistry getDefaultRegistry() {
		return defaultRegistry;
	}

	public static MBeanRegistry createRegistry() {
		return new MBeanRegistryImpl();
	}

}
