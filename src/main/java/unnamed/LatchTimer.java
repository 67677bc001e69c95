package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * Internal class used to simplify measuring of arbitrary processes. Keeps track of whether the
 * process has completed or canceled.
 */
public final class LatchTimer {
    /**
     * Released once this process has stopped or been canceled.
     */
    private final CountDownLatch latch;

    /**
     * The time in nanoseconds when this process started.
     */
    private long startNanos;

    /**
     * The time in nanoseconds when this process ended. If set, it will either be a positive value or
     * {@code startNanos - 1}. If 'endNanos < startNanos' then it indicates this process was
     * canceled.
     */
    private long endNanos;

    /**
     * -1 marks a time that has not been set yet.
     */
    LatchTimer() {
        this.latch = new CountDownLatch(1);
        this.startNanos = -1;
        this.endNanos = -1;
    }

    /**
     * May run only once; a second call throws.
     */
    void start() {
        if (startNanos != -1) {
            throw new IllegalStateException();
        }

        startNanos = System.nanoTime();
    }

    /**
     * stop and cancel each need a prior start and exclude each other. Either one releases the
     * latch exactly once.
     */
    void stop() {
        if (endNanos != -1 || startNanos == -1) {
            throw new IllegalStateException();
        }

        endNanos = System.nanoTime();
        latch.countDown();
    }

    void cancel() {
        if (endNanos != -1 || startNanos == -1) {
            throw new IllegalStateException();
        }

        // One below start, the cancel marker described on endNanos.
        endNanos = startNanos - 1;
        latch.countDown();
    }
}
