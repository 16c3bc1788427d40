/*
 * Contract for producing a string from a minimum-length argument.
 */
package com.zennorel.common.util.generator;

public interface StringGenerator {

	String generate(int minLength);
	
}
