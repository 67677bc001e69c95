package unnamed;

/**
 * An answer the API clients could not read, or that reports a failed status.
 */
public class ApiException extends Exception {

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }
}
