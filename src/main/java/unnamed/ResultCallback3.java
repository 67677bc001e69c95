/*
 * Callback with one method for a response, one for an error.
 */
package unnamed;

public interface ResultCallback3 {

    void handleResponse(ApiResponse3 response);

    void handleError(ApiError error, String message);
}
