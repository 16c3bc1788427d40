package com.zennorel.common.util.semaphore;

/**
 * Classes which implements this interface behave like Semaphores and allows you to adjust their limits during runtime.
 */
public interface AdjustableSemaphore {

    void acquire() throws InterruptedException;

    boolean tryAcquire();

    boolean tryAcquire(int permits);

    /**
     * Changes the permit limit while permits may already be held; how held permits are treated is
     * left to each implementation.
     */
    void setLimit(int newLimit);

    void release();

    int availablePermits();

}
