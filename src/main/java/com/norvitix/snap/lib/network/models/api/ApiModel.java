/*
 * Base for response models that carry an API status code and checksum, read from a response object
 * by parseStatus.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

import unnamed.ApiResponseParser;

public class ApiModel {
    public int apiStatus;
    public String apiChecksum;

    public ApiModel() {
        super();
    }

    public ApiModel(JSONObject object) {
        parseStatus(object);
    }

    public void parseStatus(JSONObject object) {
        // Only the status and checksum getters are used, so parse is overridden to return null.
        ApiResponseParser parser = new ApiResponseParser() {
            @Override
            public Object parse(String str) {
                return null;
            }
        };
        apiStatus = parser.getApiStatus(object);
        apiChecksum = parser.getApiChecksum(object);
    }

}
