/*
 * Registers and removes managed objects on the platform MBean server through a Spring
 * MBeanExporter, logging each action and turning export failures into IllegalArgumentException.
 * The string overloads build the name with ObjectNameFactory and then delegate to the ObjectName
 * overloads. Both close and the @PreDestroy destroy tear down the exporter.
 */
package com.zennorel.common.jmx;

import java.lang.management.ManagementFactory;
import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;
import javax.management.ObjectName;

import org.springframework.jmx.export.MBeanExportException;
import org.springframework.jmx.export.MBeanExporter;
import org.springframework.jmx.support.RegistrationPolicy;

public final class MBeanRegistryImpl implements MBeanRegistry {		
	private static final Logger LOGGER = Logger.getLogger(MBeanRegistryImpl.class.getName());
	private final MBeanExporter exporter; 
	
	/**
	 * Package-private, so outside code gets instances through MBeanRegistryFactory.
	 */
	MBeanRegistryImpl() {
		this.exporter = new MBeanExporter();
		exporter.setServer(ManagementFactory.getPlatformMBeanServer());
		// Names are used exactly as given, with no uniqueness suffix; registering under a name
		// already in use replaces the earlier bean instead of failing.
		exporter.setEnsureUniqueRuntimeObjectNames(false);		
		exporter.setRegistrationPolicy(RegistrationPolicy.REPLACE_EXISTING);
	}

	@Override
	public void register(Object monitor, ObjectName objectName) {
		Objects.requireNonNull(monitor, "monitor cannot be null");
		Objects.requireNonNull(objectName, "objectName cannot be null");

		try {
			LOGGER.info("Registering bean with objectName: " + objectName);
			exporter.registerManagedResource(monitor, objectName);
		} catch (MBeanExportException e) {			
			throw new IllegalArgumentException("Unable to register monitor", e);
		}
	}

	@Override
	public void register(Object monitor, String domain, String type,
			String name) {
		try {
			register(monitor, ObjectNameFactory.createObjectName(domain, type, name));
		} catch (MBeanExportException e) {
			throw new IllegalArgumentException("Unable to register monitor", e);
		}
	}
		
	@Override
	public void deregister(ObjectName objectName) {
		Objects.requireNonNull(objectName);

		try {
			LOGGER.info("Deregistering bean with objectName: " + objectName);
			exporter.unregisterManagedResource(objectName);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to deregister monitor", e);
		}
	}

	@Override
	public void deregister(String domain, String type, String name) {
		// A malformed name fails in ObjectNameFactory with IllegalArgumentException before
		// anything is logged.
		deregister(ObjectNameFactory.createObjectName(domain, type, name));
	}
	
	@Override
	public void close() {
		if (exporter != null) {
			exporter.destroy();
		}
	}

	private String getDomainName(Object mBean) {
		return mBean.getClass().getPackage().getName();
	}
	
	@PreDestroy
	public void destroy() {
		close();
	}
}
