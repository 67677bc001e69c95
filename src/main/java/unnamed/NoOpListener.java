/*
 * Listener that ignores every callback, never asks for a retry and reports no error.
 */
package unnamed;

public class NoOpListener<T> implements ResponseListener<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onResult(T result) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public ErrorDetails getError() {
        return null;
    }
}
