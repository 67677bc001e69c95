package unnamed;

/**
 * Reports a boolean result or a failure, and isDone allows polling.
 */
public interface ResultCallback2{
    void onComplete(boolean success);
    void onFailure(Throwable t);
    boolean isDone();
}
