package unnamed;

/**
 * The name the screens use for ApiCallback.
 */
public abstract class ResponseCallback<T> extends ApiCallback<T> {
}
