package unnamed;

/**
 * Hears the outcome of a dialog or step: onResult with its value (null where there is none).
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
