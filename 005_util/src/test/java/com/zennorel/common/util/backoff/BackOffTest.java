/*
 * Tests both exponential back-offs. The blocking one sleeps the current period on each call and
 * then grows it by the factor up to the cap. The non-blocking one opens a time window that callers
 * poll, and its constructor arguments are checked.
 */
package com.zennorel.common.util.backoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BackOffTest {

    @Test
    void blockingBackOffSleepsAGrowingPeriodUpToTheCap() {
        // Start 20 ms, factor 2, cap 50: periods 20, 40, then 80 capped to 50, after which they
        // stay 50.
        BlockingExponentialBackOff backOff = new BlockingExponentialBackOff(20, 2.0, 50);

        for (long expected : new long[]{20, 40, 50, 50}) {
            assertEquals(expected, backOff.getCurrentPeriod());
            long start = System.nanoTime();
            backOff.startBackoff();
            // An elapsed time of at least the expected period shows that the period read before
            // the call is the one slept.
            assertTrue((System.nanoTime() - start) / 1_000_000 >= expected);
        }
    }

    @Test
    void badArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> new BlockingExponentialBackOff(0, 2.0, 50));
        // A factor below 1, a factor of 100 with these bounds, a zero start and a cap equal to the
        // start are all refused.
        assertThrows(IllegalArgumentException.class, () -> new BlockingExponentialBackOff(20, 0.5, 50));
        assertThrows(IllegalArgumentException.class, () -> new BlockingExponentialBackOff(20, 100.0, 50));
        assertThrows(IllegalArgumentException.class, () -> new NonBlockingExponentialBackOff(20, 2.0, 20));
    }

    @Test
    void nonBlockingBackOffOpensGrowingWindows() throws InterruptedException {
        NonBlockingExponentialBackOff backOff = new NonBlockingExponentialBackOff(1000, 2.0, 5000);

        assertFalse(backOff.isBackOffInProgress());
        // Reports whether a window was already open and opens one if not, so it is false the first
        // time and true the second.
        assertFalse(backOff.checkInProgressAndStart());
        assertTrue(backOff.isBackOffInProgress());
        assertTrue(backOff.checkInProgressAndStart());
        // Starting while a window is open throws IllegalStateException.
        assertThrows(IllegalStateException.class, backOff::startBackoff);
        assertEquals(1000, backOff.getCurrentPeriod());

        long deadline = System.currentTimeMillis() + 10_000;
        while (backOff.isBackOffInProgress() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Once the first 1000 ms window has closed, starting again doubles the period to 2000.
        backOff.startBackoff();

        assertEquals(2000, backOff.getCurrentPeriod());
        assertTrue(backOff.isBackOffInProgress());
    }
}
