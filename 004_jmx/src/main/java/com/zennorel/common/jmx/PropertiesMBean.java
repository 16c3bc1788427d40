/*
 * Exposes each entry of a classpath properties file as a read-only String attribute of a dynamic
 * MBean. init loads the file, builds the MBeanInfo from its keys, and registers this object under
 * the name that the nested ObjectNameFactory derives from the loaded properties. close deregisters
 * under a name derived the same way. getMBeanInfo returns null until init succeeds. Writes and
 * operations throw UnsupportedOperationException.
 */
package com.zennorel.common.jmx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class PropertiesMBean implements DynamicMBean, AutoCloseable {
	private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesMBean.class);
	private final String path;
	private final MBeanRegistry mBeanRegistry;
	private final Properties properties;
	/**
	 * This is the nested interface declared below, not the top-level class of the same name. It
	 * maps the loaded properties to this bean's object name.
	 */
	private final ObjectNameFactory objectNameFactory;
	private MBeanInfo mBeanInfo;

	public PropertiesMBean(ObjectNameFactory objectNameFactory, String path, MBeanRegistry mBeanRegistry) {
		this.objectNameFactory = objectNameFactory;
		this.path = path;
		this.mBeanRegistry = mBeanRegistry;
		this.properties = new Properties();
	}

	public void init() {
		// If the file is missing or unreadable, the error is only logged and the bean stays
		// unregistered with no MBeanInfo. Exceptions thrown by registration are not caught here.
		try (InputStream inputStream = new ClassPathResource(this.path).getInputStream()) {
			this.properties.load(inputStream);
			// The MBeanInfo is built before registering, because the server reads it during
			// registration.
			this.mBeanInfo = buildDynamicMBeanInfo();
			mBeanRegistry.register(this, objectNameFactory.get(properties));
		} catch (IOException e) {
			LOGGER.error(String.format("Failed loading properties file from path: path=%s", this.path), e);
		}
	}

	@Override
	public void close() {
		if (mBeanRegistry != null) {
			// The name is computed again from the current properties, so it must come out the same
			// as the one used in init.
			mBeanRegistry.deregister(objectNameFactory.get(properties));
		}
	}

	private MBeanInfo buildDynamicMBeanInfo() {
		final List<MBeanAttributeInfo> attributeInfos = new ArrayList<>();
		for (Map.Entry<Object, Object> attributeNameValue : this.properties.entrySet()) {
			attributeInfos.add(createMBeanAttributeInfo(attributeNameValue.getKey().toString()));
		}
		return new MBeanInfo(this.getClass().getName(), "Properties MBean",
				attributeInfos.toArray(new MBeanAttributeInfo[attributeInfos.size()]), null, null, null);
	}

	private MBeanAttributeInfo createMBeanAttributeInfo(String name) {
		// Each attribute is readable, not writable, and not an is-style getter.
		return new MBeanAttributeInfo(name, String.class.getTypeName(), "", true, false, false);
	}

	@Override
	public Object getAttribute(String attribute)
			throws AttributeNotFoundException, MBeanException, ReflectionException {
		// An unknown name returns null rather than throwing AttributeNotFoundException.
		return this.properties.getProperty(attribute);
	}

	@Override
	public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		throw new UnsupportedOperationException("SetAttributes on this mBean is not supported");
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		if (attributes == null)
			throw new RuntimeException(new IllegalArgumentException("attributeNames[] cannot be null"));

		AttributeList attributeList = new AttributeList();
		// Any failure aborts the whole call instead of skipping that attribute. With getAttribute
		// as written, unknown names simply get null values.
		for (String attribute : attributes) {
			try {
				Object attributeValue = getAttribute(attribute);
				attributeList.add(new Attribute(attribute, attributeValue));
			} catch (Exception e) {
				throw new RuntimeException("Failed getting attributes for properties MBean", e);
			}
		}
		return attributeList;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		throw new UnsupportedOperationException("Read only");
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature)
			throws MBeanException, ReflectionException {
		throw new UnsupportedOperationException("Read only");
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		return this.mBeanInfo;
	}

	public interface ObjectNameFactory {
		ObjectName get(Properties properties);
	}
}
