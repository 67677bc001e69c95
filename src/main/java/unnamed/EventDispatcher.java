package unnamed;

/**
 * An event dispatcher invokes callbacks for a request and its response.
 */
public interface EventDispatcher {
    /**
     * Delivers a result for the request.
     */
    void dispatch(final HttpRequest<?> caller, final Result2<?> result);

    /**
     * Delivers a result for the request, then runs the given callback.
     */
    void dispatch(final HttpRequest<?> caller, final Result2<?> result, Runnable successCallback);

    /**
     * Delivers an error for the request.
     */
    void dispatch(final HttpRequest<?> caller, final ApiError2 error);
}
