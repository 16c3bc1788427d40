/*
 * Contract for starting a back-off period; implementations decide whether it blocks.
 */
package com.zennorel.common.util.backoff;

public interface BackOff {

	void startBackoff();
}
