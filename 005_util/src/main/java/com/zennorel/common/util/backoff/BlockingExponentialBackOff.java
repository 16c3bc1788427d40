package com.zennorel.common.util.backoff;

/*
 * Blocks the thread until the back off period is over. Not ideal for some applications or services,
 *  but will work in some situations
 */
public class BlockingExponentialBackOff extends AbstractExponentialBackOff implements BackOff {

	public BlockingExponentialBackOff(int startPeriodMillis, double multiplier, int maxPeriodMillis) {
		super(startPeriodMillis, multiplier, maxPeriodMillis);
	}

	@Override
	public void startBackoff() {
		// The period is read before it grows, so the first call sleeps the start period and each
		// later call sleeps the next one.
		long period = getCurrentPeriod();
		recalculatePeriod();
		try {
			Thread.sleep(period);
		} catch (InterruptedException exception) {
			// Restores the interrupt flag and returns early. The period has already advanced
			// anyway.
			Thread.currentThread().interrupt();
		}
	}

}
