/*
 * Callback pair that receives either an ApiResponse or a Volley error.
 */
package com.norvitix.snap.network;

import com.android.volley.VolleyError;

public interface ApiListener {

    void onResponse(ApiResponse response);

    void onErrorResponse(VolleyError error);
}
