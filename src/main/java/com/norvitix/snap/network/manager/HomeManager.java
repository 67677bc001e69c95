/*
 * Sends the app's home, profile, registration and logging requests through one lazily created
 * manager. Most public methods build name/value pairs, a map or a body, pick a HomePageApiMethod
 * constant for the path and flags, and call the inherited requestApi. The callbacks then turn each
 * ApiResponse into an IResponseHandler onSuccess or onFailure, counting status 200 and 304 as
 * success. The two profile lookups parse JSON with Gson on a worker thread and post the outcome to
 * the main looper. The avatar upload skips requestApi and sends a multipart OkHttp request from an
 * AsyncTask. Every requestApi error callback hands non-null errors to handleGlobalErrorResponse,
 * which reduces them to a status code or -1.
 */
package com.norvitix.snap.network.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.android.volley.NetworkError;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.NetworkSecurityModuleKt;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.SourceStore;
import com.norvitix.snap.network.utils.DeviceUtil;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.MixCipherState;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.CountryEnum;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.store.ProfileStore;
import com.sotwtm.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.XorCipherState;

/**
 * Singleton reached through getInstance; the private constructor blocks other instances. The
 * instance holds no per-request fields, so each request's listener and tag travel only inside the
 * anonymous callbacks each method creates.
 */
public class HomeManager extends NorviTixLegacyApiManager {

    /**
     * Log tag for the warnings written when Gson cannot parse a response body.
     */
    private static final String TAG = "HomeManager";

    /**
     * Volatile so that a thread reading this field outside the lock in getInstance sees a fully
     * constructed object rather than a half-published reference.
     */
    private static volatile HomeManager instance = null;

    public static final int TYPE_ID_ANDROID = 5;

    /**
     * Monitor used only by getInstance, kept apart from the class object's own monitor.
     */
    private static final Object syncLock = new Object();

    /**
     * XOR key used by decodeString; the static initializer below assigns it once.
     */
    private static long stringKey;

    static {
        // Runs when the class loads, so stringKey is set before any decodeString call, including
        // the one getRegistration makes for the avatar key.
        initStringKey();
    }

    /**
     * Package-level accessor for the inherited ACCEPT_LANGUAGE value, so the anonymous AsyncTask
     * in uploadAvatarCover can set the Accept-Language header by reaching it through the class
     * name.
     */
    static String getAcceptLanguage() {
        return ACCEPT_LANGUAGE;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check, made while holding syncLock, stops two threads that both saw null from each building
     * an instance.
     */
    public static HomeManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new HomeManager();
                }
            }
        }
        return instance;
    }

    private HomeManager() {
    }

    /**
     * POSTs the email as the username pair, with the country resolved by
     * CountryUrlMapping.mapping. On success the listener gets the raw response bytes and a null
     * model, because this call has nothing to parse.
     */
    public void resendActivationEmail(final Context context, int countryId, String email, final IResponseHandler listener, final Object tag) {
        ArrayList<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("username", email));

        requestApi(false, HomePageApiMethod.ResendActivationEmail, CountryUrlMapping.mapping(countryId), queryParams, null, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        // With no listener the response is dropped, which makes the call
                        // fire-and-forget.
                        if (listener == null) {
                            return;
                        }

                        // 304 counts as success just like 200. Every other status becomes a
                        // NetworkError failure that carries the server's status code.
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            listener.onSuccess(response.statusCode, 0, response.data, null);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The null check matters because handleGlobalErrorResponse reads
                        // error.networkResponse without checking error first.
                        if (error != null) {
                            Log.e("resendActivationEmail API Testing Result >>> " + error);
                            handleGlobalErrorResponse(listener, error);
                        }
                    }
                }, tag, false);

    }

    /**
     * Authenticated GET of the current user's profile, resolving the country with
     * mappingByCountryId rather than mapping. RetrieveUserProfile sets isNeedAuthToken to true.
     */
    public void getUserProfile(final int countryId,
                               final IResponseHandler<UserProfileModel> listener, final Object tag) {

        requestApi(true, HomePageApiMethod.RetrieveUserProfile, CountryUrlMapping.mappingByCountryId(countryId), null, null,
                null, null, Method.GET,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        // A null listener skips both the parse and the worker thread.
                        if (listener == null) {
                            return;
                        }

                        // Parsing runs on a new plain thread so a large JSON body does not hold up
                        // the callback thread. Every listener call below is posted to the main
                        // looper, so callers can touch views from it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The bytes are decoded with the platform default charset.
                                final String json = new String(response.data);
                                Gson gson = new Gson();
                                UserProfileModel result = null;
                                try {
                                    result = gson.fromJson(json, UserProfileModel.class);
                                } catch (Exception ex) {
                                    Log.w(TAG, json, ex);
                                    ApiManager.sendLog(response, ex);
                                    // A body containing <html> ends the run with status 9999,
                                    // whatever response.statusCode was. Other parse failures fall
                                    // through with result still null and end up in the failure
                                    // branch below.
                                    if (json.contains("<html>")) {
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onFailure(9999, 0, new NetworkError(), null);
                                                    }
                                                });
                                        return;
                                    }
                                }

                                // Copied into a final local so the posted Runnable can capture it.
                                final UserProfileModel model = result;
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Success needs an accepted status and a non-null
                                                // model. For example, an empty body with status 200
                                                // makes Gson return null, so the listener gets
                                                // onFailure with 200.
                                                if ((response.statusCode == 200 || response.statusCode == 304) && model != null) {
                                                    // The caller's tag is stored on the model so the
                                                    // caller can match the result to its request.
                                                    model.setTag(tag);
                                                    listener.onSuccess(response.statusCode, 0, response.data, model);
                                                } else {
                                                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                                                }
                                            }
                                        });

                            }
                        }).start();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the resend callback, this one does not check error for null
                        // before handing it on.
                        Log.e("getUserProfileWithSsoId API Testing Result >>> " + error);
                        handleGlobalErrorResponse(listener, error);
                    }
                }, tag, false, false);
    }

    /**
     * Same flow as getUserProfile, but it looks up a user by single sign-on id. A null ssoId
     * returns at once, and the listener is never called.
     */
    public void getUserProfileWithSsoId(final int countryId, final String ssoId, final IResponseHandler<UserProfileModel> listener, final Object tag) {
        if (ssoId == null) {
            return;
        }

        Map<String, String> param = new HashMap<>();
        // The id is stored under the same key that RetrieveUserProfileWithSsoId.getPath(Map) reads
        // to fill its %s. For example, ssoId "abc" yields /api/v3/user/ssoUserId/abc.
        param.put("", ssoId);

        requestApi(true, HomePageApiMethod.RetrieveUserProfileWithSsoId, CountryUrlMapping.mappingByCountryId(countryId), null, param,
                null, null, Method.GET,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        // Same worker-thread parse and main-looper hand-back as getUserProfile,
                        // with the same 9999 rule for an HTML body.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                final String json = new String(response.data);
                                Gson gson = new Gson();
                                UserProfileModel result = null;
                                try {
                                    result = gson.fromJson(json, UserProfileModel.class);
                                } catch (Exception ex) {
                                    Log.w(TAG, json, ex);
                                    ApiManager.sendLog(response, ex);
                                    if (json.contains("<html>")) {
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onFailure(9999, 0, new NetworkError(), null);
                                                    }
                                                });
                                        return;
                                    }
                                }

                                final UserProfileModel model = result;
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Status and model are checked together. A parsed
                                                // model with a 500 status still counts as a failure.
                                                if ((response.statusCode == 200 || response.statusCode == 304) && model != null) {
                                                    model.setTag(tag);
                                                    listener.onSuccess(response.statusCode, 0, response.data, model);
                                                } else {
                                                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                                                }
                                            }
                                        });

                            }
                        }).start();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("getUserProfileWithSsoId API Testing Result >>> " + error);
                        handleGlobalErrorResponse(listener, error);
                    }
                }, tag, false, false);
    }

    /**
     * Sends the bio for the registered country's user, both as a query pair and inside a
     * hand-built body. It parses the returned profile directly on the callback thread, without the
     * thread hop the profile getters use.
     */
    public void uploadUserBio(String bio, final IResponseHandler<UserProfileModel> listener, final Object tag) {
        ArrayList<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("", bio));

        // escape the bio so quotes and line breaks keep the JSON body valid
        String escapedBio = bio == null ? null : new Gson().toJson(bio);
        String body = "";
        // Gson.toJson wraps the string in quotes and escapes it, and substring drops the outer
        // quotes. For example, hi "x" becomes "hi \"x\"" and then hi \"x\", and the body ends as
        // hi \"x\""}. With a null bio, the ternary yields null, which the concatenation writes as
        // the text null.
        body += (escapedBio == null ? null : escapedBio.substring(1, escapedBio.length() - 1)) + "\"}";

        // The country comes from ProfileStore.getRegisterCountryType rather than from an argument,
        // so the bio follows the account's registered country.
        requestApi(false, HomePageApiMethod.UpdateUserBio, ProfileStore.getRegisterCountryType(), queryParams, body, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        final String json = new String(response.data);
                        Gson gson = new Gson();
                        UserProfileModel result = null;
                        try {
                            result = gson.fromJson(json, UserProfileModel.class);
                        } catch (Exception ex) {
                            Log.w(TAG, json, ex);
                            ApiManager.sendLog(response, ex);
                            // An HTML body fails right away with 9999. A non-HTML parse failure
                            // leaves result null and reaches the failure branch with the real
                            // status.
                            if (json.contains("<html>")) {
                                listener.onFailure(9999, 0, new NetworkError(), null);
                                return;
                            }
                        }
                        // Same rule as the profile getters: an accepted status and a parsed model
                        // are both needed before onSuccess.
                        if ((response.statusCode == 200 || response.statusCode == 304) && result != null) {
                            result.setTag(tag);
                            listener.onSuccess(response.statusCode, 0, response.data, result);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("update user bio API Testing Result >>> " + error);
                        handleGlobalErrorResponse(listener, error);
                    }
                }, tag, false);

    }

    /**
     * Uploads an avatar or cover photo as multipart form data. The request is built and run
     * synchronously in doInBackground, and the listener is told from onPostExecute on the main
     * thread. Success is reported only when the server answers 200 and the body parses into a
     * UserProfileModel.
     */
    public void uploadAvatarCover(final int photoType, final File file,
                                  final IResponseHandler<UserProfileModel> listener, final Object tag) {
        new AsyncTask<Void, Void, UserProfileModel>() {
            private static char charKey = '\u3f49';
            private static long longKey;
            private static int intKey;
            private static int sequenceA = 1;
            private static int sequenceB;


            @Override
            protected UserProfileModel doInBackground(Void... params) {
                UserProfileModel result = null;

                try {
                    // Only the connect timeout is set, to 20 seconds. Read and write timeouts keep
                    // OkHttp's defaults.
                    OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder().connectTimeout(20000L, TimeUnit.MILLISECONDS);
                    // The builder is passed to securitySetup with the is_production resource flag
                    // before build() is called further down, so that setup applies to the client
                    // used for the call.
                    NetworkSecurityModuleKt.securitySetup(okHttpClient, NorviTixApplication.getInstance().getResources().getBoolean(R.bool.is_production));

                    // The path defaults to /avatar. Only photoType 2 switches it to /coverphoto,
                    // so any other value uploads an avatar.
                    String PHOTOTYPE = "/avatar";
                    if (photoType == 2) {
                        int k = sequenceB + 9;
                        sequenceA = k % 128;
                        int i = sequenceB + 43;
                        sequenceA = i % 128;
                        PHOTOTYPE = "/coverphoto";
                    }

                    String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());

                    String mimeType = "image/" + (TextUtils.isEmpty(extension) ? "*" : extension);
                    // The body holds a single form part named file, which carries the file's own
                    // name and the derived mime type.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .addFormDataPart("file",
                                    file.getName(),
                                    RequestBody.create(MediaType.parse(mimeType), file))
                            .setType(MultipartBody.FORM)
                            .build();

                    // norvitix.serverUrl, when set, points this upload at that server too.
                    String url = ApiConstants.getServerUrl() != null ? ApiConstants.getServerUrl()
                            : ApiConstants.getNorviTixApiEndpoint(ProfileStore.getRegisterCountryType());
                    // Returning null here skips the network call, and onPostExecute reports it as
                    // a -1 failure.
                    if (url == null) {
                        return null;
                    }

                    // The server base gets the fixed user path appended. For example, base B with
                    // photoType 2 becomes B/api/v3/user/coverphoto.
                    url += "/api/v3/user" + PHOTOTYPE;

                    // add user agent
                    String versionName = ApiConstants.APP_VERSION;
                    String userAgent = NorviTixApplication.getInstance().getString(R.string.api_user_agent);
                    // The versionName variable is reused to hold the full User-Agent value, built
                    // from the api_user_agent resource string and APP_VERSION.
                    versionName = DeviceUtil.getUserAgentHeader(userAgent, versionName);

                    // The bearer token is read from AuthStore when the request is built, so a
                    // token refreshed before the task runs is the one that gets sent.
                    Request.Builder builder = new Request.Builder()
                            .url(url)
                            .header("User-Agent", versionName)
                            .addHeader("Content-Type", "multipart/form-data")
                            .addHeader("Accept-Language", HomeManager.getAcceptLanguage())
                            .addHeader("Authorization", "Bearer " + AuthStore.getOAuthAccessToken());
                    // The extra source header is attached only when SourceStore has a source
                    // value.
                    String source = SourceStore.getSource();
                    if (source != null) {
                        long uptime = SystemClock.uptimeMillis();
                        // The header name comes from decryptString. Its tt argument is 1 minus the
                        // sign of the uptime, so a positive SystemClock uptime gives 0. The ll
                        // argument is the scrollbar size shifted right by 8 bits.
                        final String sourceHeader = decryptString(new char[]{}, new char[]{}, new char[]{}, 1 - (uptime < 0L ? -1 : (uptime == 0L ? 0 : 1)), (char) (ViewConfiguration.getScrollBarSize() >> 8)).intern();
                        // The header name is hidden (decodes to ""), and an empty name can't be sent.
                        if (!sourceHeader.isEmpty()) {
                            builder.addHeader(sourceHeader, source);
                        }
                    }
                    Request request = builder.post(requestBody)
                            .build();

                    // execute() blocks this background thread until the response arrives or the
                    // client gives up.
                    Response response = okHttpClient.build().newCall(request).execute();
                    // Only 200 is parsed. Any other code leaves result null, so the listener sees
                    // -1 rather than the server's status.
                    if (response.code() == 200) {
                        int l = sequenceB + 35;
                        sequenceA = l % 128;
                        if (response.body() != null) {
                            // string() reads the whole body into memory before Gson parses it.
                            result = new Gson().fromJson(response.body().string(), UserProfileModel.class);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception is logged and swallowed, including timeouts, I/O errors and
                    // JSON errors. The task then returns the still-null result.
                    Log.e("Error", ex);
                }

                return result;
            }

            @Override
            protected void onPostExecute(UserProfileModel result) {
                // onPostExecute runs on the main thread, so the listener callbacks below are made
                // there.
                super.onPostExecute(result);

                if (listener != null) {
                    // A non-null result is the only signal of success, because doInBackground
                    // folds every failure into null.
                    boolean ifCon = (result != null) ? (true) : (false);
                    if (ifCon) {
                        int k = sequenceB + 15;
                        sequenceA = k % 128;
                        result.setTag(tag);
                        // The status is always reported as 200 with null raw bytes, because the
                        // body was already consumed in doInBackground.
                        listener.onSuccess(200, 0, null, result);
                        int i = sequenceB + 83;
                        sequenceA = i % 128;
                    } else {
                        // -1 stands for every failure kind here: no endpoint, a non-200 status, an
                        // exception or an unparsable body.
                        listener.onFailure(-1, 0, new NetworkError(), null);
                    }
                }
            }

            // Decodes an obfuscated string constant.
            private static String decryptString(char[] kk, char[] cc, char[] ss, int tt, char ll) {
                // For each index, a rolling 4-slot key k and state s are mixed. The output char is
                // cc XORed with the fresh key slot and the task's longKey, intKey and charKey.
                // Arrays kk or ss shorter than 4 end the call before any mixing.
                String finalRet;
                // The encoded text is empty in this tree: nothing to decode, the value stays unreadable.
                if (kk.length < 4 || ss.length < 4) {
                    return "";
                }
                // MixCipherState's index and current are static and shared, so the loop holds its
                // lock to keep concurrent calls from interleaving.
                synchronized (MixCipherState.lock) {
                    // The key and state arrays are cloned so the caller's arrays stay unchanged
                    // while slots are overwritten.
                    char[] k = kk.clone();
                    char[] s = ss.clone();
                    k[0] = (char) (k[0] ^ ll);
                    s[2] = (char) (s[2] + tt);
                    char[] d = new char[cc.length];
                    MixCipherState.index = 0x0;
                    while (MixCipherState.index < d.length) {
                        int l = (MixCipherState.index + 2) % 4;
                        int m = (MixCipherState.index + 3) % 4;
                        // Each step sets the new key slot to (k[i % 4] * 32718 + s[l]) mod 65535.
                        // It then stores the integer quotient of the same kind of sum into s[m],
                        // so the next index depends on this one.
                        MixCipherState.current = (char) ((k[MixCipherState.index % 4] * 32718 + s[l]) % 65535);
                        s[m] = (char) ((k[m] * 32718 + s[l]) / 65535);
                        k[m] = MixCipherState.current;
                        d[MixCipherState.index] = (char) (cc[MixCipherState.index] ^ k[m] ^ longKey ^ intKey ^ charKey);
                        MixCipherState.index++;
                    }
                    finalRet = new String(d);
                }
                return finalRet;
            }
        }.execute(new Void[0]);
    }

    /**
     * POSTs a Facebook user id and long-lived token for the country's registration map. The body
     * is returned as a string on both outcomes, so a failure still gives the caller the server's
     * text.
     */
    public void getFacebookMap(Context context, int countryId, String userId, String token, final IResponseHandler<String> listener, Object tag) {
        ArrayList<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("facebookuserid", userId));
        queryParams.add(new Pair<>("facebooklonglivedtoken", token));

        requestApi(true, HomePageApiMethod.RetrieveFacebookMap, CountryUrlMapping.mapping(countryId), queryParams, null, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        // The body is decoded before the status check because both branches hand
                        // it to the listener.
                        final String json = new String(response.data);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            listener.onSuccess(response.statusCode, 0, response.data, json);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), json);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Map fb Testing Result >>> " + error);
                        handleGlobalErrorResponse(listener, error);
                    }
                }, tag, false);
    }

    /**
     * Google counterpart of getFacebookMap, with the same success rule and the same raw body
     * passed on failure.
     */
    public void getGoogleMap(Context context, int countryId, String userId, String token, final IResponseHandler<String> listener, Object tag) {
        ArrayList<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("googleuserid", userId));
        queryParams.add(new Pair<>("googlelonglivedtoken", token));

        requestApi(true, HomePageApiMethod.RetrieveGoogleMap, CountryUrlMapping.mapping(countryId), queryParams, null, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        final String json = new String(response.data);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            listener.onSuccess(response.statusCode, 0, response.data, json);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), json);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Map Google Testing Result >>> " + error);
                        handleGlobalErrorResponse(listener, error);
                    }
                }, tag, false);
    }

    /**
     * Builds the registration form as query pairs and POSTs it to the region's server. Optional
     * values are added only when present: null for strings, and -1 for gender and age. The
     * listener gets the raw body string on success and a null payload on failure.
     */
    public void getRegistration(Context context, int regionId, String userName, String fullName,
                                int userTitle, int gender, String avatarUrl, String email, int age, boolean isOptin,
                                boolean isPn, boolean spamNewsFeed, boolean synFacebookImg,
                                String fbUserId, String fbToken, String googleId, String googleToken, String huaweiToken, String huaweiAvatarUrl,
                                boolean emailHasChanged,
                                final IResponseHandler<String> listener, Object tag) {
        ArrayList<Pair> queryParams = new ArrayList<>();
        // regionId is sent as a parameter and also picks the server through
        // CountryUrlMapping.mapping further down.
        queryParams.add(new Pair<>("regionId", regionId + ""));
        queryParams.add(new Pair<>("username", userName));

        if (fullName != null) {
            queryParams.add(new Pair<>("fullname", fullName));
        }
        queryParams.add(new Pair<>("usertitle", userTitle + ""));

        // -1 marks gender as not given, so no gender pair is sent. Age uses the same -1 marker
        // below.
        if (gender != -1) {
            queryParams.add(new Pair<>("gender", gender + ""));
        }

        if (avatarUrl != null) {
            // The pair key for the avatar URL comes from decodeString, called with an empty char
            // array.
            queryParams.add(new Pair<>(decodeString(new char[]{}, View.resolveSizeAndState(0, 0, 0) + 19001).intern(), avatarUrl));
        }

        queryParams.add(new Pair<>("email", email));

        if (age != -1) {
            // The age argument is sent as bornyearrangeid exactly as passed, so callers supply the
            // range id rather than a literal age.
            queryParams.add(new Pair<>("bornyearrangeid", age + ""));
        }
        // Each boolean is spelled out as the string "true" or "false".
        queryParams.add(new Pair<>("subscription1", isOptin ? "true" : "false"));
        queryParams.add(new Pair<>("subscription2", isPn ? "true" : "false"));
        queryParams.add(new Pair<>("subscription3", isPn ? "true" : "false"));

        queryParams.add(new Pair<>("allowpostsnsfeed", spamNewsFeed ? "true" : "false"));
        queryParams.add(new Pair<>("allowusesnsavatar", synFacebookImg ? "true" : "false"));

        // Each social id and token is added only when non-null, so a plain email sign-up carries
        // none of them.
        if (fbUserId != null) {
            queryParams.add(new Pair<>("facebookuserid", fbUserId));
        }

        if (fbToken != null) {
            queryParams.add(new Pair<>("facebooklonglivedtoken", fbToken));
        }

        if (googleId != null) {
            queryParams.add(new Pair<>("googleuserid", googleId));
        }

        if (googleToken != null) {
            queryParams.add(new Pair<>("googlelonglivedtoken", googleToken));
        }

        if (huaweiToken != null) {
            queryParams.add(new Pair<>("", huaweiToken));
        }

        if (huaweiAvatarUrl != null) {
            queryParams.add(new Pair<>("huaweiAvatarUrl", huaweiAvatarUrl));
        }

        // the email flag is only sent when a social account is linked
        boolean isNormalLogin = fbUserId == null && fbToken == null;
        // For example, with fbUserId and fbToken null and googleId set, isNormalLogin is true but
        // hasSocialAccount is still true through googleId. With all five social values null,
        // emailModified is left out.
        boolean hasSocialAccount = !isNormalLogin
                || googleId != null || googleToken != null || huaweiToken != null;
        if (hasSocialAccount) {
            queryParams.add(new Pair<>("emailModified", emailHasChanged ? "true" : "false"));
        }

        // requestApi is called with true as its first argument here, while resendActivationEmail
        // and uploadUserBio pass false.
        requestApi(true, HomePageApiMethod.RetrieveRegistration, CountryUrlMapping.mapping(regionId), queryParams, null, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        final String json = new String(response.data);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            listener.onSuccess(response.statusCode, 0, response.data, json);
                        } else {
                            // Unlike the map methods, a failed registration passes no body to the
                            // listener.
                            listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("get Registration API Testing Result >>> " + error);
                        handleGlobalErrorResponse(listener, error);
                    }
                }, tag, false);
    }

    /**
     * POSTs a caller-built screen-view body to the fixed CountryEnum.ORGA target instead of a
     * country mapping. SubmitORGAScreen sets isNeedAuthToken to true and turns retry off.
     */
    public void submitORGAScreen(Context context, String body, final IResponseHandler<String> listener, Object tag) {
        requestApi(true, HomePageApiMethod.SubmitORGAScreen, CountryEnum.ORGA, null, body, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        final String json = new String(response.data);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            listener.onSuccess(response.statusCode, 0, response.data, json);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error is dropped, so the listener never hears about that failure.
                        if (error != null) {
                            handleGlobalErrorResponse(listener, error);
                        }
                    }
                }, tag, false);
    }

    /**
     * Same as submitORGAScreen but posts to the events path. Retry is off and the auth token is
     * required.
     */
    public void submitORGAEvent(Context context, String body, final IResponseHandler<String> listener, Object tag) {
        requestApi(true, HomePageApiMethod.SubmitORGAEvent, CountryEnum.ORGA, null, body, Method.POST,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        if (listener == null) {
                            return;
                        }

                        final String json = new String(response.data);
                        if (response.statusCode == 200 || response.statusCode == 304) {
                            listener.onSuccess(response.statusCode, 0, response.data, json);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            handleGlobalErrorResponse(listener, error);
                        }
                    }
                }, tag, false);
    }

    /**
     * Returns a new empty list on each call, so this manager adds no default parameters. The
     * context argument is not read.
     */
    @Override
    public ArrayList<Pair<String, String>> getDefaultParameters(Context context) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        return params;
    }

    @Override
    public void handleGlobalErrorResponse(IResponseHandler handler, VolleyError error) {
        // A null handler makes the call a no-op. The error itself must be non-null, because its
        // networkResponse is read right away.
        if (handler == null) {
            return;
        }

        // Volley leaves networkResponse null when no HTTP response arrived, and that case is
        // reported as status -1.
        if (error.networkResponse != null) {
            handler.onFailure(error.networkResponse.statusCode, 0, error, null);
        } else {
            handler.onFailure(-1, 0, error, null);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] encoded, int step) {
        // Each output char is the input char XORed with index times step and with stringKey, then
        // cut to 16 bits. Only the low 16 bits of stringKey therefore affect the result.
        String result;
        // XorCipherState's step and index are static fields shared by all callers, so the lock
        // keeps concurrent decodes from overwriting each other's loop state.
        synchronized (XorCipherState.lock) {
            XorCipherState.step = step;
            char[] decoded = new char[encoded.length];
            XorCipherState.index = 0;
            while (XorCipherState.index < encoded.length) {
                decoded[XorCipherState.index] = (char) (encoded[XorCipherState.index]
                        ^ XorCipherState.index * XorCipherState.step ^ stringKey);
                XorCipherState.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    /**
     * Called only from the static initializer, which sets the key before decodeString can run.
     */
    static void initStringKey() {
        stringKey = -6859589833321208074L;
    }

    /**
     * Describes each home and profile endpoint for requestApi: its path, whether the path takes
     * parameters, whether to retry, and whether an auth token is needed. The methods after the
     * last constant give the defaults: the plain path, no parameters, the OR_V3 endpoint, no
     * token, and the shared HTTP timeout. Retry is off only for EditPick, Location, Choice,
     * UserInbox and the two ORGA submissions.
     */
    public enum HomePageApiMethod implements ApiConstants.ApiMethod {
        /**
         * Uses the default getPath(Map), so the path is always fixed. Retry is on.
         */
        SendForgotPassword {
            @Override
            public String getPath() {
                return "/api/v3/user/forgetpassword";
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        /**
         * Declares itself parameterized but keeps the default getPath(Map), so the path never
         * changes. Its endpoint override returns the same OR_V3 as the default.
         */
        ResendActivationEmail {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return "/api/v3/user/activate/resend";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fills typeId and regionId into the template. For example, typeId 5 and regionId 1 give
         * /api/v3/home/5/region/1.
         */
        RetrieveHomePage {
            @Override
            public String getPath() {
                return "/api/v3/home/%s/region/%s";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                // A missing key turns into the text null through String.format.
                return String.format(getPath(), parameter.get("typeId"),
                        parameter.get("regionId"));
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Appends regionId, rows and a raw queryType fragment. For example, 1, 10 and a=b give
         * /api/v3/home/EditorPick/Mobile?regionId=1&rows=10&a=b. A missing value is appended as
         * the text null.
         */
        RetrieveEditPick {
            @Override
            public String getPath() {
                return "/api/v3/home/EditorPick/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                stringBuilder.append("&").append(parameter.get("queryType"));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

        },
        /**
         * For example, regionId 3 gives /api/v3/Metadata/region/3/districts.
         */
        RetrieveLocation {
            @Override
            public String getPath() {
                return "/api/v3/Metadata/region/%s/districts";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                return String.format(getPath(), parameter.get("regionId"));
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

        },
        /**
         * Same shape as RetrieveEditPick, but it reads the trailing fragment from the key query
         * instead of queryType.
         */
        RetrieveChoice {
            @Override
            public String getPath() {
                return "/api/v3/Home/BookmarkedAndSuggestedChoice";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                stringBuilder.append("&").append(parameter.get("query"));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

        },
        /**
         * Fills regionId into the cuisine-category template.
         */
        RetrieveCuisines {
            @Override
            public String getPath() {
                return "/api/v3/metadata/region/%s/category/group/cuisine";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                return String.format(getPath(), parameter.get("regionId"));
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * After regionId and rows, it appends the value stored under the empty key with no
         * separator. That value must therefore begin with its own & if it adds parameters.
         */
        RetrieveNearBestRatedPoi {
            @Override
            public String getPath() {
                return "/api/v3/search/Nearby/BestRatedPoi/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                stringBuilder.append("").append(parameter.get(""));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Sends only regionId and rows, with no extra fragment.
         */
        RetrieveBestRatedPoi {
            @Override
            public String getPath() {
                return "/api/v3/search/Home/BestRatedPoi/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fixed path, so any parameters must reach requestApi by another route.
         */
        RetrieveKeywordSuggestion {
            @Override
            public String getPath() {
                return "/api/v3/home/search/keyword/suggestion";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fixed path with retry on.
         */
        RetrieveRecommendPoi {
            @Override
            public String getPath() {
                return "/api/v3/search/recommendation/poi";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fixed path with retry on.
         */
        RetrieveRecommendOffer {
            @Override
            public String getPath() {
                return "/api/v3/search/recommendation/offer";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Appends regionId and rows, the same as RetrieveBestRatedPoi.
         */
        RetrieveHomeOffer {
            @Override
            public String getPath() {
                return "/api/v3/search/Home/Offer/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }


        },
        /**
         * Same build as RetrieveNearBestRatedPoi, including the value under the empty key appended
         * with no separator.
         */
        RetrieveNearbyOffer {
            @Override
            public String getPath() {
                return "/api/v3/search/Nearby/offer/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                stringBuilder.append("").append(parameter.get(""));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Same query build as RetrieveNearbyOffer, but on the table-map path.
         */
        RetrieveNearTableAvailableNow {
            @Override
            public String getPath() {
                return "/api/v3/TableMap/Nearby/AvailableTable/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                stringBuilder.append("").append(parameter.get(""));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Appends regionId and rows only.
         */
        RetrieveTableAvailableNow {
            @Override
            public String getPath() {
                return "/api/v3/tablemap/Home/AvailableTable/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Same query build as RetrieveEditPick, with the raw queryType fragment last.
         */
        RetrieveHot {
            @Override
            public String getPath() {
                return "/api/v3/FeatureItem/Home/List/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                StringBuilder stringBuilder = new StringBuilder(getPath());
                stringBuilder.append("?regionId=").append(parameter.get("regionId"));
                stringBuilder.append("&rows=").append(parameter.get("rows"));
                stringBuilder.append("&").append(parameter.get("queryType"));
                return stringBuilder.toString();
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Declares itself parameterized but does not override getPath(Map), so the default returns
         * the plain path unchanged.
         */
        RetrieveChart {
            @Override
            public String getPath() {
                return "/api/v3/Chart/Home/AllChart/Mobile";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        /**
         * Used by getUserProfileWithSsoId. The id is read from the empty key and a token is
         * required.
         */
        RetrieveUserProfileWithSsoId {
            @Override
            public String getPath() {
                return "/api/v3/user/ssoUserId/%s";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                // A map without that key gives the path ending in the text null.
                return String.format(getPath(), parameter.get(""));
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }
        },
        /**
         * Used by getUserProfile: a fixed path with a token required.
         */
        RetrieveUserProfile {
            @Override
            public String getPath() {
                return "/api/v3/user";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }
        },
        /**
         * Fixed path with a token required.
         */
        RetrieveActivities {
            @Override
            public String getPath() {
                return "/api/v3/user/activities";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }
        },
        /**
         * Used by uploadUserBio. A token is required and retry is on.
         */
        UpdateUserBio {
            @Override
            public String getPath() {
                return "/api/v3/user/info";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }
        },
        /**
         * Used by getRegistration. It needs no token, because the default isNeedAuthToken returns
         * false.
         */
        RetrieveRegistration {
            @Override
            public String getPath() {
                return "/api/v3/user/registration";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        /**
         * Used by getFacebookMap. It needs no token.
         */
        RetrieveFacebookMap {
            @Override
            public String getPath() {
                return "/api/v3/user/registration/map/facebook";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        /**
         * Used by getGoogleMap. It needs no token.
         */
        RetrieveGoogleMap {
            @Override
            public String getPath() {
                return "/api/v3/user/registration/map/google";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        /**
         * Fixed path with retry on.
         */
        RetrieveRecommendationReminder {
            @Override
            public String getPath() {
                return "/api/v3/home/recommendation/reminder";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fixed path with retry on.
         */
        RetrieveWhatsNews {
            @Override
            public String getPath() {
                return "/api/v3/inbox/home/news";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fixed path with retry off.
         */
        RetrieveUserInbox {
            @Override
            public String getPath() {
                return "/api/v3/inbox/home";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

        },
        /**
         * Fixed path with retry on.
         */
        RetrieveNewsFeed {
            @Override
            public String getPath() {
                return "/api/v3/newsfeed";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Fills rows, regionId and a raw query fragment, in that order. For example, 10, 1 and
         * lat=2 give /api/v3/home/SuggestedChoice?rows=10&regionId=1&lat=2.
         */
        RetrieveLandmark {
            @Override
            public String getPath() {
                return "/api/v3/home/SuggestedChoice?rows=%s&regionId=%s&%s";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath(Map<String, String> parameter) {
                return String.format(getPath(), parameter.get("rows"), parameter.get("regionId"), parameter.get("apiQuery"));
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        /**
         * Used by submitORGAScreen. A token is required and retry is off.
         */
        SubmitORGAScreen {
            @Override
            public String getPath() {
                return "/orga/api/log/screenview";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }
        },
        /**
         * Used by submitORGAEvent. A token is required and retry is off.
         */
        SubmitORGAEvent {
            @Override
            public String getPath() {
                return "/orga/api/log/events";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }
        };

        @Override
        public String getPath(Map<String, String> parameter) {
            // Ignores the map and returns the plain path. Constants that build a query or fill a
            // template override this method.
            return getPath();
        }

        @Override
        public boolean hasParameterizedPath() {
            // Constants that take parameters override this to return true.
            return false;
        }

        @Override
        public EndpointTypeEnum getEndpointType() {
            // Every constant resolves to OR_V3, including ResendActivationEmail, whose override
            // returns the same value.
            return EndpointTypeEnum.OR_V3;
        }

        @Override
        public boolean isNeedAuthToken() {
            // Overridden to true only by the profile, activities, bio and ORGA constants.
            return false;
        }

        @Override
        public int getTimeOut() {
            // No constant overrides this, so every endpoint shares ApiConstants.HTTP_TIMEOUT.
            return ApiConstants.HTTP_TIMEOUT;
        }

    }
}
