package unnamed;

import com.android.volley.VolleyError;

import com.norvitix.snap.network.ApiResponse;

/**
 * Receives the answer of one ApiClient request, or the error that ended it.
 */
public interface ApiRequestListener {

    void onResponse(ApiResponse response);

    void onError(VolleyError error);
}
