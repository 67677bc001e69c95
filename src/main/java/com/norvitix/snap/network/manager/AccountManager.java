/*
 * Builds a JSON token request for the chosen grant, posts it to the region's OR_V3 endpoint and
 * parses the answer into an OAuthModel. performUserLogin runs requestToken as queued background
 * work; the HTTP status and any thrown exception come back through one-element arrays. The
 * completion callback then judges success, updates AuthStore and calls the handler.
 * reGrantOAuth2Authorize calls requestToken on the calling thread and turns every failure into an
 * IOException. Both share the singleton's one OkHttpClient.
 */
package com.norvitix.snap.network.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Gets OAuth tokens from the token endpoint (compare the SDK's AccountManager): guest, user name
 * and password, refresh token, verification code, NorviTix Connect. performUserLogin queues the
 * request on AsyncTaskQueue (one login at a time), stores the tokens in AuthStore on success and
 * answers on the main thread; reGrantOAuth2Authorize is the blocking request itself.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";
    private static final String TOKEN_PATH = "/oauth2/token";
    /**
     * Media type of the request body; the form below is sent as JSON, not as URL-encoded fields.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a
     * half-built instance.
     */
    private static volatile AccountManager instance;
    /**
     * Built once per instance and reused for every token request. Connecting is bounded by
     * HTTP_TIMEOUT and reading by HTTP_POST_TIMEOUT, both in milliseconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(ApiConstants.HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(ApiConstants.HTTP_POST_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    private AccountManager() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for a token of the given type. On success (HTTP 200 with an access token) the tokens and
     * the guest flag go to AuthStore (not yet saved) and handler.onSuccess gets the model; else
     * handler.onFailure gets the HTTP status (-1 without an answer) and the parsed answer, if any.
     * A refused refresh token (401) signs the user out.
     */
    public void performUserLogin(final Context context, final String userName, final String password,
                                 final AccountType accountType, final String regionId,
                                 final IResponseHandler<OAuthModel> handler) {
        // The application context is kept so that the queued work and its callback do not hold the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        // Lambdas can only capture effectively final locals, so the worker writes the status and
        // the exception into these arrays and the callback reads them. The status stays -1 when no
        // response arrived.
        final int[] status = {-1};
        final Exception[] failure = {null};
        AsyncTaskQueue.INSTANCE.enqueue(() -> {
            try {
                return requestToken(appContext, userName, password, accountType, regionId, status);
            } catch (IOException | RuntimeException e) {
                // No answer, or no usable server address (e.g. none configured).
                failure[0] = e;
                return null;
            }
        }, model -> {
            // All three conditions must hold. For example, HTTP 200 with a body that lacks
            // access_token counts as a failure reported with status 200.
            final boolean ok = status[0] == 200 && model != null && !TextUtils.isEmpty(model.accessToken);
            if (ok) {
                AuthStore.setOAuthAccessToken(model.accessToken);
                AuthStore.setOAuthRefreshToken(model.refreshToken);
                AuthStore.setOAuthSSOUserID(model.ssoUserId);
                AuthStore.setEats365AccessToken(model.eats365_token);
                AuthStore.setIsGuest(accountType == AccountType.Guest);
            } else if (status[0] == 401 && accountType == AccountType.RefreshToken) {
                // Stored tokens are cleared only when a refresh-token grant gets 401. A 401 for
                // any other grant leaves AuthStore untouched.
                AuthStore.clear(appContext);
            }
            if (handler != null) {
                if (ok) {
                    handler.onSuccess(status[0], 0, null, model);
                } else {
                    // The handler gets the thrown exception if there was one, else a new
                    // IOException naming the status. The model may still be the parsed error
                    // answer, for example with errorMessage set.
                    handler.onFailure(status[0], 0,
                            failure[0] != null ? failure[0] : new IOException("token request failed: " + status[0]),
                            model);
                }
            }
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    /**
     * Blocking token request; throws IOException when there is no answer or the answer holds no
     * access token. Stores nothing.
     */
    public OAuthModel reGrantOAuth2Authorize(final Context context, final String userName, final String password,
                                             final AccountType accountType, final String regionId) throws IOException {
        final int[] status = {-1};
        final OAuthModel model;
        try {
            // IOException from requestToken passes through unchanged; only RuntimeException is
            // wrapped.
            model = requestToken(context.getApplicationContext(), userName, password, accountType, regionId, status);
        } catch (RuntimeException e) {
            throw new IOException("no usable server address", e);
        }
        if (status[0] != 200 || model == null || TextUtils.isEmpty(model.accessToken)) {
            throw new IOException("token request failed: " + status[0]);
        }
        return model;
    }

    private OAuthModel requestToken(final Context context, final String userName, final String password,
                                    final AccountType accountType, final String regionId, final int[] status)
            throws IOException {
        final JsonObject form = new JsonObject();
        form.addProperty("client_id", ApiConstants.CLIENT_ID);
        form.addProperty("client_secret", ApiConstants.CLIENT_SECRET);
        form.addProperty("X-deviceId", DeviceUtil.getDeviceUUID(context));
        form.addProperty("regionid", regionId);
        // Guest and any unlisted type fall to the guest grant. For AuthCode, userName carries the
        // code and password carries the SSO user id.
        switch (accountType) {
            case Normal:
                form.addProperty("grant_type", ApiConstants.GRANT_TYPE_PASSWORD);
                form.addProperty("username", userName);
                form.addProperty("password", password);
                break;
            case RefreshToken:
                form.addProperty("grant_type", ApiConstants.GRANT_TYPE_REFRESH);
                final String refreshToken = AuthStore.getOAuthRefreshToken();
                // With no stored refresh token an empty string is sent, and the server's answer
                // decides the result.
                form.addProperty("refresh_token", refreshToken == null ? "" : refreshToken);
                break;
            case AuthCode:
                form.addProperty("grant_type", ApiConstants.GRANT_TYPE_PHONE_REGISTER);
                form.addProperty("code", userName);
                form.addProperty("ssouserid", password);
                break;
            case NorvitixConnect:
                form.addProperty("grant_type", ApiConstants.GRANT_TYPE_LOGIN_OR_REGISTER);
                form.addProperty("username", userName);
                break;
            case Guest:
            default:
                form.addProperty("grant_type", ApiConstants.GRANT_TYPE_GUEST);
                break;
        }
        // The base URL is resolved from regionId. Any RuntimeException thrown while resolving it
        // reaches the callers' catch blocks.
        final String url = ApiManager.getEndpoint(com.norvitix.snap.network.EndpointTypeEnum.OR_V3,
                CountryUrlMapping.mapping(regionId)) + TOKEN_PATH;
        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", DeviceUtil.getUserAgentHeader(
                        context.getString(R.string.api_user_agent), ApiConstants.APP_VERSION))
                .header("Accept-Language", ApiManager.ACCEPT_LANGUAGE)
                .header("X-deviceId", DeviceUtil.getDeviceUUID(context))
                .post(RequestBody.create(JSON, form.toString()))
                .build();
        // try-with-resources closes the response. The status is recorded before the body is read,
        // so callers see it even when parsing fails, and error bodies are parsed too.
        try (Response response = client.newCall(request).execute()) {
            status[0] = response.code();
            final String body = response.body() != null ? response.body().string() : "";
            try {
                return new Gson().fromJson(body, OAuthModel.class);
            } catch (Exception e) {
                // A body that does not parse is logged in full and yields null. The caller then
                // sees a non-null status but no model.
                Log.w(TAG, "token answer not parsed: " + body, e);
                return null;
            }
        }
    }
}
