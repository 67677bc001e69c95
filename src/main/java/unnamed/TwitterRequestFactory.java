/*
 * Builds an Authorization header value for a Twitter API call. getAuthHeader wraps the auth
 * config, token, URL, method, body and extra parameters in a TwitterRequest through the
 * package-private createRequest, then reads the header from it.
 */
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.Map;

public class TwitterRequestFactory {

    public String getAuthHeader(TwitterAuthConfig authConfig,TwitterAuthToken authToken, String url, String method, String postBody, Map<String, String> authParams) {
        TwitterRequest request = createRequest(authConfig, authToken, url, method, postBody, authParams);
        String authString = request.getAuthorizationHeader();
        return authString;
    }

    TwitterRequest createRequest(TwitterAuthConfig authConfig, TwitterAuthToken authToken, String url, String method, String postBody, Map<String, String> authParams) {
        return new TwitterRequest(authConfig, authToken, url, method, postBody, authParams);
    }
}
