package unnamed;

/**
 * Result of one API client call. responseFrom tells a cached answer (ServerConfig.responseFromCache)
 * from a fresh one; body is the raw answer and model what it was parsed into.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(int statusCode, int responseFrom, byte[] body, T model);

    public abstract void onFailure(int statusCode, int responseFrom, Exception e, T model);
}
