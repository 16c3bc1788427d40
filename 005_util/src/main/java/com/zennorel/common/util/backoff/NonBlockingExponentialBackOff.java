/*
 * Tracks a back-off window with timestamps and never sleeps. Each start records the current time,
 * and the window counts as in progress while the elapsed time is at most the current period. The
 * first start keeps the initial period, and each later start grows it through the base class's
 * recalculatePeriod. Every public method that reads or changes state is synchronized on the
 * instance, so checkInProgressAndStart makes the check and the start one atomic step.
 */
package com.zennorel.common.util.backoff;

public class NonBlockingExponentialBackOff extends AbstractExponentialBackOff implements NonBlockingBackOff {

	/**
	 * This stays zero until the first start, so elapsed time is measured from the epoch and the
	 * first check reports no back-off.
	 */
	private long lastTryMadeAt;
	private boolean firstStart = true;

	public NonBlockingExponentialBackOff(int startPeriodMillis, double multiplier, int maxPeriodMillis) {
		super(startPeriodMillis, multiplier, maxPeriodMillis);
	}

	@Override
	public synchronized boolean isBackOffInProgress() {
		// The bound is inclusive: with period 100 and a start at t=1000, a check at 1100 is still
		// in progress and one at 1101 is not.
		return getCurrentTimeMillis() - lastTryMadeAt <= getCurrentPeriod();
	}

	@Override
	public synchronized void startBackoff() {
		if (isBackOffInProgress()) {
			throw new IllegalStateException("Back off already in progress, cannot be started again");
		}
		doStartBackOff();
	}

	private void doStartBackOff() {
		lastTryMadeAt = getCurrentTimeMillis();
		// With start 100 and multiplier 2, the first window lasts 100, the second 200 and the
		// third 400, because the first start skips recalculation.
		recalculatePeriodIfNotFirstStart();
	}

	@Override
	public synchronized boolean checkInProgressAndStart() {
		boolean backOffInProgress = isBackOffInProgress();
		if (!backOffInProgress) {
			doStartBackOff();
		}
		// Returns the state seen before any start, so false means this call opened a new window.
		return backOffInProgress;
	}

	private void recalculatePeriodIfNotFirstStart() {
		if (!firstStart) {
			recalculatePeriod();
		} else {
			firstStart = false;
		}
	}

	private long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return NonBlockingExponentialBackOff.class.getSimpleName() + " (period: " + getCurrentPeriod() + ")";
	}

}
