/*
 * Static argument checks that throw IllegalArgumentException when a condition fails. Many of them
 * return the checked value, so a call can sit inside an assignment. Many messages are built with
 * String.format around the caller's text, so that argument usually names the value rather than
 * describing the failure. When the ignore flag of an overload is true, that overload skips its
 * check and returns the input unchanged, even null.
 */
package com.zennorel.common.util.object;

import com.zennorel.common.util.StringUtil;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.annotation.AnnotationUtils;

public class Required {

	public static <T> T notNull(T t, String message) {
		if (t == null) {
			throw new IllegalArgumentException(String.format("%s cannot be null", message));
		} else {
			return t;
		}
	}

	/**
	 * With ignore true a null passes through and is returned.
	 */
	public static <T> T notNull(T t, String message, boolean ignore) {
		if (t == null && !ignore) {
			throw new IllegalArgumentException(String.format("%s cannot be null", message));
		} else {
			return t;
		}
	}

	/**
	 * The default is checked first, so a null default throws even when t is non-null.
	 */
	public static <T> T notNullOrDefault(T t, T defaultValue) {
		if(defaultValue == null) {
			throw new IllegalArgumentException("default cannot be null");
		}
		if(t == null) {
			return defaultValue;
		}
		return t;
	}

	/**
	 * A null fails inside notNull with the "cannot be null" message; only an empty string gets the
	 * "null or empty" one, and whitespace counts as content.
	 */
	public static String notNullOrEmpty(String t, String message) {
		notNull(t, message);
		if (t.length() == 0) {
			throw new IllegalArgumentException(String.format("%s cannot be null or empty", message));
		} else {
			return t;
		}
	}

	public static String notNullOrEmpty(String t, String message, boolean ignore) {
		if (ignore) {
			return t;
		}
		notNull(t, message);
		if (t.length() == 0) {
			throw new IllegalArgumentException(String.format("%s cannot be null or empty", message));
		} else {
			return t;
		}
	}

	/**
	 * Delegates with ignore false, so null and empty collections both throw.
	 */
	public static <S extends Collection<T>, T> S notNullOrEmpty(S t, String message) {
		return notNullOrEmpty(t, message, false);
	}

	public static <S extends Collection<T>, T> S notNullOrEmpty(S t, String message, boolean ignore) {
		if (ignore) {
			return t;
		}
		notNull(t, message);
		if (t.size() == 0) {
			throw new IllegalArgumentException(String.format("%s cannot be null or empty", message));
		} else {
			return t;
		}
	}

	public static <T> T[] notNullOrEmpty(T[] t, String message) {
		return notNullOrEmpty(t, message, false);
	}

	public static <T> T[] notNullOrEmpty(T[] t, String message, boolean ignore) {
		if (ignore) {
			return t;
		}
		notNull(t, message);
		if (t.length == 0) {
			throw new IllegalArgumentException(String.format("%s cannot be null or empty", message));
		} else {
			return t;
		}
	}

	/**
	 * matches() needs the whole value to match, so a pattern of digits rejects "12a"; the returned
	 * matcher has already matched, so its groups can be read.
	 */
	public static Matcher matches(String value, Pattern pattern) {
		Matcher matcher = pattern.matcher(value);
		if (!matcher.matches()) {
			throw new IllegalArgumentException(
					String.format("'%s' cannot be matched with pattern %s", value, pattern));
		} else {
			return matcher;
		}
	}

	/**
	 * Checks existence only, so a directory passes too.
	 */
	public static File notNullAndExists(File f, String message) {
		Required.notNull(f, message);
		if (!f.exists()) {
			throw new IllegalArgumentException(String.format("%s does not exist", message));
		} else {
			return f;
		}
	}

	/**
	 * Existence is checked first, so a missing path reports "does not exist" rather than "is not a
	 * file".
	 */
	public static File notNullAndIsFile(File f, String message) {
		notNullAndExists(f, message);
		if (!f.isFile()) {
			throw new IllegalArgumentException(String.format("%s is not a file", message));
		} else {
			return f;
		}
	}

	/**
	 * Spring's findAnnotation also searches superclasses, interfaces and meta-annotations, so a
	 * type can pass without declaring the annotation itself.
	 */
	public static <T> Class<T> hasAnnotation(Class<T> target, Class<? extends Annotation> annotationClass) {
		if (AnnotationUtils.findAnnotation(target, annotationClass) == null) {
			throw new IllegalArgumentException(String.format("The type '%s' does not have the class  annotation '%s'",
					target.getSimpleName(), annotationClass.getSimpleName()));
		} else {
			return target;
		}
	}

	/**
	 * A string of spaces passes; only null and empty fail.
	 */
	public static void hasText(String test, String name) {
		if (test == null || test.isEmpty()) {
			throw new IllegalArgumentException(String.format("'%s' cannot be null or empty", name));
		}
	}

	public static File notNullAndIsDirectory(File f, String message) {
		notNullAndExists(f, message);
		if (!f.isDirectory()) {
			throw new IllegalArgumentException(String.format("%s is not a directory", message));
		} else {
			return f;
		}
	}

	public static void that(boolean that, String message) {
		if (!that) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * The message is a format pattern, so that(x > 0, "x was %d", x) reports "x was -1" for -1;
	 * formatting happens only on failure.
	 */
	public static void that(boolean that, String message, Object... params) {
		if (!that) {
			throw new IllegalArgumentException(String.format(message, params));
		}
	}

	/**
	 * The supplier runs only on failure, so an expensive message is built only when it is needed.
	 */
	public static void that(boolean that, Supplier<String> messageSupplier) {
		if (!that) {
			throw new IllegalArgumentException(messageSupplier.get());
		}
	}

	/**
	 * An ignore of true turns the check off whatever the condition is.
	 */
	public static void that(boolean that, String message, boolean ignore) {
		if (!ignore && !that) {
			throw new IllegalArgumentException(message);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T isInstance(Object instance, Class<?> instanceOf, String message) {
		if (!instanceOf.isInstance(instance)) {
			throw new IllegalArgumentException(message);
		}
		return (T) instance;
	}


	/**
	 * The argument order differs from the other overloads: item first, then message, then
	 * predicate.
	 */
	public static <T> void that(T item, String message, Predicate<? super T> predicate) {
		Required.that(predicate.test(item), message);
	}

	public static <T> Collection<T> notEmpty(Collection<T> collection, String name) {
		if (collection == null || collection.isEmpty()) {
			throw new IllegalArgumentException(String.format("'%s' cannot be null or empty", name));
		} else {
			return collection;
		}
	}

	/**
	 * Unlike the collection overload, this one returns nothing.
	 */
	public static <T, V> void notEmpty(Map<T, V> collection, String name) {
		if (collection == null || collection.isEmpty()) {
			throw new IllegalArgumentException(String.format("'%s' cannot be null or empty", name));
		}
	}

	/**
	 * A null object fails, since isInstance(null) is false.
	 */
	public static <T> void isInstanceOf(Class<T> clazz, Object object, String name) {
		if (!clazz.isInstance(object)) {
			throw new IllegalArgumentException(String.format("'%s' is not instance of '%s'", name, clazz.getSimpleName()));
		}
	}

	public static void hasLength(String text, String message) {
		if (!StringUtil.hasLength(text)) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws only when both strings pass StringUtil.hasLength and the first contains the second;
	 * otherwise it returns quietly.
	 */
	public static void doesNotContain(String textToSearch, String substring, String message) {
		if (StringUtil.hasLength(textToSearch) && StringUtil.hasLength(substring) && textToSearch.contains(substring)) {
			throw new IllegalArgumentException(message);
		}
	}

}
