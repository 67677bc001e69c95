/*
 * Volley retry policy that reacts to the first authentication failure by trying once to obtain a
 * new OAuth token. On success it returns without calling the default policy, so Volley retries
 * with no retry count or timeout backoff spent. A second auth failure, a failed refresh or any
 * other error falls through to DefaultRetryPolicy.retry, which may rethrow. The once-only flag
 * lives on the instance, so the limit counts per policy object.
 */
package com.norvitix.snap.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.norvitix.mpsdk.MPSDK;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.manager.AccountManager;
import com.norvitix.snap.network.manager.LogManager;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.store.AuthStore;
import com.sotwtm.util.Log;

import java.io.IOException;

import com.android.volley.DefaultRetryPolicy;

public class ApiRetryPolicy extends DefaultRetryPolicy {

    /**
     * Set before the refresh attempt, so even a failed refresh is not tried again on this
     * instance.
     */
    private boolean mIsRetriedRefreshToken = false;

    public ApiRetryPolicy() {
        super();
    }

    public ApiRetryPolicy(final int initialTimeoutMs, final int maxNumRetries, final float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    public void retry(final VolleyError error) throws VolleyError {
        if (error instanceof AuthFailureError) {
            if (!mIsRetriedRefreshToken) {
                mIsRetriedRefreshToken = true;
                final boolean result = refreshAuthToken();
                if (result) {
                    // Returning normally lets the request be retried, and the base retry counter
                    // and timeout stay unchanged.
                    return;
                } else {
                    LogManager.debug("ApiRetryPolicy - fail to refresh token, execute super implementation to use default retry mechanism");
                }
            } else {
                LogManager.debug("ApiRetryPolicy - reach maximum of Auth Failure retry...give up retry and execute super implementation to use default retry mechanism");
            }
        }
        super.retry(error);
    }

    private boolean refreshAuthToken() {
        LogManager.debug("ApiRetryPolicy refreshing AuthToken...");
        final AccountManager accountManager = AccountManager.getInstance();

        try {
            final AccountType accountType;
            // A stored non-empty access token selects a refresh-token grant; otherwise a guest
            // grant is requested.
            if (AuthStore.getOAuthAccessToken() != null && !AuthStore.getOAuthAccessToken().isEmpty()) {
                accountType = AccountType.RefreshToken;
            } else {
                accountType = AccountType.Guest;
            }
            // An IOException from this call is logged and the method returns false.
            final OAuthModel responseData = accountManager.reGrantOAuth2Authorize(NorviTixApplication.getInstance(), null, null, accountType, "0");

            // A null or empty access token counts as failure and leaves every store untouched.
            if (!TextUtils.isEmpty(responseData.accessToken)) {
                // Tokens go to the SDK's auth store handler when it exists, otherwise to
                // AuthStore. Only the AuthStore branch also keeps the eats365 token, and
                // AuthStore.save runs in both cases.
                if (MPSDK.getInstance().getAuthStoreHandler() != null) {
                    MPSDK.getInstance().getAuthStoreHandler().setOAuthAccessToken(responseData.accessToken);
                    MPSDK.getInstance().getAuthStoreHandler().setOAuthRefreshToken(responseData.refreshToken);
                    MPSDK.getInstance().getAuthStoreHandler().setSsoUserId(responseData.ssoUserId);
                } else {
                    AuthStore.setOAuthAccessToken(responseData.accessToken);
                    AuthStore.setOAuthRefreshToken(responseData.refreshToken);
                    AuthStore.setOAuthSSOUserID(responseData.ssoUserId);
                    AuthStore.setEats365AccessToken(responseData.eats365_token);
                }
                AuthStore.save(NorviTixApplication.getInstance());
                return true;
            }
        } catch (final IOException e) {
            Log.e("Error on auth user token", e);
        }
        return false;
    }
}
