/*
 * Runs a subclass's doTask repeatedly on one dedicated thread, sleeping getBackoff milliseconds
 * between rounds, until it is stopped, closed or interrupted. The thread is built once by the
 * supplied factory in the constructor and launched by start. stop and close clear a volatile
 * running flag that the loop checks before each round and before sleeping. Throwables from doTask
 * go to onError, which logs them by default, and the loop then carries on.
 */
package com.zennorel.common.util.task;

import com.zennorel.common.util.object.Required;

import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecurringTask implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecurringTask.class);

    private Thread thread;
    private RecurringTaskRunnable taskRunnable = new RecurringTaskRunnable(this);

    public RecurringTask(ThreadFactory threadFactory) {
        // The thread is built only here, so starting again after stop or close calls Thread.start
        // a second time, which Java rejects with IllegalThreadStateException.
        this.thread = Required.notNull(threadFactory, "namedThreadFactory").newThread(taskRunnable);
    }

    protected abstract void doTask();

    protected void onError(Throwable throwable) {
        LOGGER.warn("Caught unhandled error in thread", throwable);
    }

    protected abstract long getBackoff();

    public synchronized void start() {
        if (!this.taskRunnable.isRunning()) {
            // The flag is set before the thread starts so the loop's first check sees true and
            // runs at least one round.
            this.taskRunnable.setRunning(true);
            thread.start();
        }
    }

    protected synchronized void stop() {
        this.taskRunnable.setRunning(false);
    }

    @Override
    public synchronized void close() {
        if (this.taskRunnable.isRunning()) {
            try {
                this.taskRunnable.setRunning(false);
                // Waits at most 500 ms for the loop to notice the flag; the thread is not
                // interrupted, so a long doTask or backoff sleep can keep it running past this.
                this.thread.join(500);

                LOGGER.info("Terminated thread: name={}", this.thread.getName());
            }
            catch (InterruptedException e) { //NOSONAR
                LOGGER.error("The termination of the thread failed. Resetting the interrupt flag. name={}", this.thread.getName());
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized boolean isAlive()
    {
        return this.taskRunnable.isRunning();
    }

    private class RecurringTaskRunnable implements Runnable {
        private volatile boolean running = false;
        private final RecurringTask recurringTask;

        public RecurringTaskRunnable(RecurringTask recurringTask) {
            this.recurringTask = recurringTask;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public boolean isRunning() { return this.running; }

        @Override
        public void run() {
            // Either a set interrupt flag or a cleared running flag ends the loop, but only after
            // the current doTask and sleep have finished.
            while (!Thread.currentThread().isInterrupted() && running) {
                try {
                    long start = System.currentTimeMillis();

                    this.recurringTask.doTask();

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Recurring task doTask. threadName={},type={},executionTime={}", thread.getName(), RecurringTask.this.getClass().getTypeName(), System.currentTimeMillis() - start);
                }
                catch (Throwable e) {
                    // Throwable is caught, Errors included, so one failing round does not end the
                    // thread.
                    this.recurringTask.onError(e);
                }

                // Only back off while the task is still running
                if (running) {
                    // The backoff is read again on every round, so a subclass can vary the delay
                    // between rounds.
                    long backoff = this.recurringTask.getBackoff();

                    if (backoff > 0) {
                        try {
                            if (LOGGER.isDebugEnabled())
                                LOGGER.debug("Recurring task will back off. threadName={},type={},backOff={}", thread.getName(), RecurringTask.this.getClass().getTypeName(), backoff);

                            Thread.sleep(backoff);
                        }
                        catch (InterruptedException e) {
                            LOGGER.error("Thread was interrupted. Resetting the interrupted flag.", e);
                            Thread.currentThread().interrupt();
                            // An interrupt during the sleep ends the loop and clears the flag, so
                            // isAlive then reports false.
                            running = false;
                        }
                    }
                    else {
                        LOGGER.debug("The backoff value is set to equal-or-less (<=) then zero (0), which means the thread will not backoff at all: threadName={},type={},backOff={}",
                                thread.getName(), RecurringTask.this.getClass().getTypeName(), backoff);
                    }
                }
            }
        }
    }
}
