/*
 * Null-safe checks that a string holds at least one character.
 */
package com.zennorel.common.util;

public class StringUtil {

	public static boolean hasLength(String text) {
		return text != null && !text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return hasLength(text);
	}
}
