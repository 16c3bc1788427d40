/*
 * Loads classes by name and caches the ones that pass a caller's test: annotated with a given
 * annotation, or assignable to a given type. A class passes when the type of any of its
 * annotations passes the test, or when the class itself does. Entries are soft references, so the
 * collector may clear them and a later lookup loads the class again. A lookup first reads the
 * cache without locking, then waits up to one second for one shared lock, reads again and loads
 * with Class.forName. A class that fails the test is not cached and yields null, as do a lock
 * timeout and an interruption.
 */
package com.zennorel.common.util.cache;

import java.lang.annotation.Annotation;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClassCache.class);
	private static final int TIMEOUT = 1000;
	/**
	 * A concurrent map, because the first read in putIfAbsent happens outside the lock.
	 */
	private Map<String, SoftReference<Class<?>>> cache = new ConcurrentHashMap<>();
	private ReentrantLock reentrantLock = new ReentrantLock();

	public Class<?> putIfAbsentAndIsAnnotatedWith(String className, Class<? extends Annotation> annotationClass) {
		// getDeclaredAnnotation ignores inherited annotations, so an annotation present only on a
		// superclass does not count.
		return putIfAbsent(className, (Class<?> clazz) -> clazz.getDeclaredAnnotation(annotationClass) != null);
	}

	public Class<?> putIfAbsentAndIsAssignableFrom(String className, Class<?> interfaceClass) {
		Objects.requireNonNull(className, "className cannot be null");
		Objects.requireNonNull(interfaceClass, "interfaceClass cannot be null");
		return putIfAbsent(className, interfaceClass::isAssignableFrom);
	}

	private Class<?> putIfAbsent(String className, Predicate<Class<?>> predicate) {
		// A cached class that fails this predicate directly is tested in full below, as another
		// lookup may have cached it.
		Class<?> cached = getCachedIfMatches(className, predicate);
		if (cached != null) {
			return cached;
		}
		try {
			// Loading and caching are serialized so that two threads do not both load the same
			// name; the repeat check below picks up an entry put while this thread waited.
			if (reentrantLock.tryLock(TIMEOUT, TimeUnit.MILLISECONDS)) {
				cached = getCachedIfMatches(className, predicate);
				if (cached != null) {
					return cached;
				}
				Class<?> aClass;
				try {
					aClass = Class.forName(className);
					// In the annotated lookup this accepts meta-annotations: a class passes when
					// one of its annotation types itself carries the wanted annotation.
					for (Annotation annotation : aClass.getAnnotations()) {
						if (predicate.test(annotation.annotationType())) {
							cache.put(className, new SoftReference<>(aClass));
							return aClass;
						}
					}
					if (predicate.test(aClass)) {
						cache.put(className, new SoftReference<>(aClass));
						return aClass;
					}
				} catch (ClassNotFoundException e) {
					// An unknown class name is an error, not a null result.
					throw new IllegalArgumentException(
							String.format("The type could not be instantiated: type=%s", className), e);
				}
				return null;
			} else {
				LOGGER.error("Failed acquiring lock within {} milliseconds. Try again.", TIMEOUT);
				return null;
			}
		} catch (InterruptedException e) {
			LOGGER.error("Failed acquiring lock", e);
			return null;
		} finally {
			// The lock is held only if tryLock succeeded, so unlocking is guarded against a
			// timeout or interruption, where unlock would throw IllegalMonitorStateException.
			if (reentrantLock.isHeldByCurrentThread()) {
				reentrantLock.unlock();
			}
		}
	}

	/**
	 * The cached class if it passes the predicate, or null. A reference the collector has cleared
	 * counts as not cached.
	 */
	private Class<?> getCachedIfMatches(String className, Predicate<Class<?>> predicate) {
		SoftReference<Class<?>> reference = cache.get(className);
		Class<?> cached = reference == null ? null : reference.get();
		return cached != null && predicate.test(cached) ? cached : null;
	}
}
