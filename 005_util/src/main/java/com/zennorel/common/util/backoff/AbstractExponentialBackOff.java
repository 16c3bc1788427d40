package com.zennorel.common.util.backoff;

import com.zennorel.common.util.object.Required;

/**
 * Holds the shared period state for exponential back-offs. Each recalculation multiplies the
 * period, and it never exceeds maxPeriod.
 */
public class AbstractExponentialBackOff {

	private long period;
	private final double multiplier;
	private final int maxPeriod;

	protected AbstractExponentialBackOff(int startPeriodMillis, double multiplier, int maxPeriodMillis) {
		Required.that(startPeriodMillis > 0, "startPeriodMillis should be greater than zero");
		// A multiplier of exactly 1.0 is allowed and keeps the period constant at
		// startPeriodMillis.
		Required.that(multiplier >= 1.0 && multiplier < 100.0, "multiplier should be between 1 and 100");
		Required.that(maxPeriodMillis > startPeriodMillis, "maxPeriodMillis should be greater than startPeriodMillis");
		period = startPeriodMillis;
		this.multiplier = multiplier;
		maxPeriod = maxPeriodMillis;
	}

	protected long getCurrentPeriod() {
		return period;
	}

	protected long recalculatePeriod() {
		// The cast truncates: 100 * 1.5 gives 150, then 225, 337, 505, and so on. With start 100,
		// multiplier 2 and max 1000 the sequence is 100, 200, 400, 800, 1000, 1000. A multiplier
		// above 1 adds at least 1, so a small period such as 1 with 1.5 grows too.
		period = Math.max((long) (period * multiplier), multiplier > 1.0 ? period + 1 : period);
		if (period > maxPeriod) {
			period = maxPeriod;
		}
		return period;
	}

}
