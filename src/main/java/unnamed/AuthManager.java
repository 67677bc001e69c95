package unnamed;

import android.content.Context;

import com.norvitix.snap.lib.network.models.api.FacebookConnectedUserApiModel;
import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Signs the Snap app in and out. Every way in ends with a Snap session start
 * (SnapApiClient.sessionStart), which stores the session in OpenSnapAuth and UserPrefs; user
 * sign-ins first log on at the NorviTix account server (NorviTixApiClient). A guest's local
 * bookmarks (GuestBookmarks.get) are sent along, so they join the account.
 */
public class AuthManager {
    /** How a Snap session is started. */
    public enum LoginType {
        Guest, Login, Register, SettingConnect
    }

    private static AuthManager instance;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void loginAsGuest(Context context, int cityId, HashMap<String, ArrayList<Long>> bookmarks, ApiCallback callback) {
        SnapApiClient.getInstance().sessionStart(context, cityId, bookmarks, LoginType.Guest, callback);
    }

    public void loginWithCredentials(final Context context, final int regionId, String username, String password,
                                     final HashMap<String, ArrayList<Long>> bookmarks, final ApiCallback callback) {
        NorviTixApiClient.getInstance().norviTixLogon(context, regionId, username, password, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, Object model) {
                SnapApiClient.getInstance().sessionStart(context, regionId, bookmarks, LoginType.Login, callback);
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception e, Object model) {
                callback.onFailure(statusCode, apiStatus, e, model);
            }
        });
    }

    /**
     * A Facebook account not joined to any user yet comes back to the caller as the
     * FacebookConnectedUserApiModel (with the suggested email and user name for registering);
     * a joined one is logged on and gets a session.
     */
    public void loginWithFacebook(final Context context, final int regionId, final String facebookId, final String facebookToken,
                                  final String facebookEmail, final String facebookName,
                                  final HashMap<String, ArrayList<Long>> bookmarks, final ApiCallback callback) {
        NorviTixApiClient.getInstance().facebookLogon(context, regionId, facebookId, facebookToken, facebookEmail, facebookName, false, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, Object model) {
                if (((FacebookConnectedUserApiModel) model).ExistedUser == null) {
                    callback.onSuccess(statusCode, apiStatus, body, model);
                    return;
                }
                NorviTixApiClient.getInstance().facebookLogon(context, regionId, facebookId, facebookToken, facebookEmail, facebookName, true,
                        startSessionAfterLogon(context, regionId, bookmarks, callback));
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception e, Object model) {
                callback.onFailure(statusCode, apiStatus, e, model);
            }
        });
    }

    /** Google sign-in; an account not joined yet comes back as the SNSConnectedUserApiModel. */
    public void loginWithSns(final Context context, final int regionId, final String accessToken,
                             final HashMap<String, ArrayList<Long>> bookmarks, final ApiCallback callback) {
        NorviTixApiClient.getInstance().googleLogon(context, regionId, accessToken, false, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, Object model) {
                if (((SNSConnectedUserApiModel) model).ExistedUser == null) {
                    callback.onSuccess(statusCode, apiStatus, body, model);
                    return;
                }
                NorviTixApiClient.getInstance().googleLogon(context, regionId, accessToken, true,
                        startSessionAfterLogon(context, regionId, bookmarks, callback));
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception e, Object model) {
                callback.onFailure(statusCode, apiStatus, e, model);
            }
        });
    }

    private ApiCallback startSessionAfterLogon(final Context context, final int regionId,
                                               final HashMap<String, ArrayList<Long>> bookmarks, final ApiCallback callback) {
        return new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, Object model) {
                SnapApiClient.getInstance().sessionStart(context, regionId, bookmarks, LoginType.Login, callback);
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception e, Object model) {
                callback.onFailure(statusCode, apiStatus, e, model);
            }
        };
    }

    /** Session start for an account just registered (its token and details already stored). */
    public void register(Context context, HashMap<String, ArrayList<Long>> bookmarks, ApiCallback callback) {
        SnapApiClient.getInstance().sessionStart(context, 0, bookmarks, LoginType.Register, callback);
    }

    /** Signs the user out and carries on as a guest in the given city. */
    public void logoutAccount(Context context, int cityId, HashMap<String, ArrayList<Long>> bookmarks, ApiCallback callback) {
        OpenSnapAuth.clearAuth(context);
        UserPrefs.clearPrefs(context);
        SnapApiClient.getInstance().sessionStart(context, cityId, bookmarks, LoginType.Guest, callback);
    }
}
