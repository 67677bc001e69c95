package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Implement a retrying scheduled executor based on the backoff given
 * and retry when the exception give is true
 */
public class RetryingExecutor extends ScheduledThreadPoolExecutor {
	/**
	 * Consulted on errors to decide whether a task is retried.
	 */
	private final ErrorListener retryPolicy;
	private final BackoffPolicy backoff;

    public RetryingExecutor(int corePoolSize, ErrorListener errorListener, BackoffPolicy backoff) {
        this(corePoolSize, Executors.defaultThreadFactory(),
					errorListener, backoff);
    }
    public RetryingExecutor(int corePoolSize,
                          ThreadFactory threadFactory, ErrorListener errorListener, BackoffPolicy backoff) {
        super(corePoolSize, threadFactory);
				// Both collaborators are required, and null fails fast here rather than at the
				// first retry.
				if (null == errorListener) throw new NullPointerException("retry policy must not be null");
				if (null == backoff) throw new NullPointerException("backoff must not be null");
				this.retryPolicy = errorListener;
				this.backoff = backoff;
    }

	
	public Future<?> submitWithRetry(Runnable runnable) {
		// The runnable is wrapped as a callable whose result is null.
		return submitCallable(Executors.callable(runnable));
	}

	/**
	 * Wraps the callable in a retrying task and executes it.
	 *
	 * @throws NullPointerException if callable is null
	 */
	private <T> Future<T> submitCallable(Callable<T> callable) {
		if (callable == null)
            throw new NullPointerException();
		RetryFutureTask<T> retryFutureTask;
		// Each submission gets its own handler, so retry state is never shared between tasks.
		RetryHandler retryHandler = new RetryHandler(backoff, retryPolicy);
		retryFutureTask = new RetryFutureTask<T>(callable, retryHandler, this);
        execute(retryFutureTask);
        // The retrying task itself is returned, so callers see its result and cancellation.
        return retryFutureTask;
	}
	

}
