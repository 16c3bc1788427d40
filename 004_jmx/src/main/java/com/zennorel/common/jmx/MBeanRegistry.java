/*
 * Declares how managed objects are registered on and removed from JMX, by a full object name or by
 * domain, type and name.
 */
package com.zennorel.common.jmx;

import javax.management.ObjectName;

public interface MBeanRegistry extends AutoCloseable {
	String DEFAULT_BEAN_NAME = "mBeanRegistry";

	void register(Object monitor, ObjectName objectName);

	void register(Object monitor, String domain, String type, String name);

	void deregister(ObjectName objectName);

	void deregister(String domain, String type, String name);
}
