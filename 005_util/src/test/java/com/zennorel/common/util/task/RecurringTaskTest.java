/*
 * Checks that RecurringTask keeps calling doTask after a failure: the first run throws, onError is
 * called, and the loop goes on after the backoff until close stops its thread.
 */
package com.zennorel.common.util.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RecurringTaskTest {

    @Test
    void runsAgainAfterAnErrorUntilClosed() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Three counts: one from onError for the failed first run and one from each of two later
        // successful runs.
        CountDownLatch errorAndTwoMore = new CountDownLatch(3);
        RecurringTask task = new RecurringTask(Thread::new) {
            @Override
            protected void doTask() {
                if (runs.incrementAndGet() == 1) {
                    throw new IllegalStateException("first run fails");
                }
                errorAndTwoMore.countDown();
            }

            @Override
            protected void onError(Throwable throwable) {
                errorAndTwoMore.countDown();
            }

            @Override
            protected long getBackoff() {
                // A small backoff keeps the retry quick so the latch is reached well within the
                // timeout.
                return 5;
            }
        };

        task.start();

        assertTrue(task.isAlive());
        assertTrue(errorAndTwoMore.await(10, TimeUnit.SECONDS));
        task.close();
        // close is expected to wait for the thread to finish, since isAlive is false straight
        // after it.
        assertFalse(task.isAlive());
    }
}
