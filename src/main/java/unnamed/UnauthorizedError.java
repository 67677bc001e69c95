package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * A 401 answer; tokenRequest is what OpenSnapAuth.requestAccessToken runs to get a new token.
 */
public class UnauthorizedError extends VolleyError {
    public Request<?> tokenRequest;

    public UnauthorizedError(NetworkResponse response, Request<?> tokenRequest) {
        super(response);
        this.tokenRequest = tokenRequest;
    }
}
