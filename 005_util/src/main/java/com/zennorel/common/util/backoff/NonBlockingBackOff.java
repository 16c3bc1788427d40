/*
 * Extends the back-off contract with a progress query and a combined check-and-start.
 */
package com.zennorel.common.util.backoff;

public interface NonBlockingBackOff extends BackOff{
	
	boolean isBackOffInProgress();
	
	boolean checkInProgressAndStart();

}
