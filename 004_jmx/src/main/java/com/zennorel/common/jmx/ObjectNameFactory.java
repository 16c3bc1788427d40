/*
 * Builds JMX ObjectNames from a domain plus key properties and rethrows malformed names as
 * IllegalArgumentException.
 */
package com.zennorel.common.jmx;

import java.util.Hashtable;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory {	
	private static final String TYPE = "type";
	private static final String NAME = "name";

	public static ObjectName createObjectName(String domain, String type, String name){
		try {
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			// Hashtable rejects null values, so a null type or name throws NullPointerException
			// here rather than IllegalArgumentException.
			hashtable.put(TYPE, type);
			hashtable.put(NAME, name);
			return ObjectName.getInstance(domain, hashtable);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException("Illegal object name", e);
		}
	}
	
	public static ObjectName createObjectName(String domain, Map<String,String> properties) {
		try {
			final Hashtable<String,String> hashtable = new Hashtable<>();
			// Keys are copied one by one. Their order does not affect the name's identity, because
			// ObjectName compares key properties without regard to order.
			properties.forEach((key,value)->hashtable.put(key, value));
			return ObjectName.getInstance(domain, hashtable);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException("Illegal object name", e);
		}		
	}
}
