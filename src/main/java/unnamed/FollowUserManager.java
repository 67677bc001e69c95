/*
 * Keeps one shared cache of users whose follow state was changed, updates the UI by local
 * broadcast before the server answers, and sends the change to the server. followUser stores the
 * user, broadcasts "broadcast_follow_user" with the user's id and requested state, then calls the
 * follow API. On success it builds share text and shares it only when the user is now followed. On
 * failure it flips isFollowed back, broadcasts again and stores the reverted user.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

import java.util.HashMap;

public class FollowUserManager {

    private static FollowUserManager instance;

    /**
     * Keyed by SSOUserId, so a later follow or unfollow of the same user replaces the earlier
     * entry.
     */
    private HashMap<String, UserModel> followedUsers;

    private FollowUserManager() {
        followedUsers = new HashMap<>();
    }

    /**
     * Creates the single instance on first call; synchronized so concurrent first calls cannot
     * create two.
     */
    public synchronized static FollowUserManager getInstance() {
        if (instance == null)
            instance = new FollowUserManager();

        return instance;
    }

    public void followUser(final Context context, final UserModel userModel, int cityId, String lang) {
        followedUsers.put(userModel.SSOUserId, userModel);
        // Saved before the request so the failure handler reverts to the opposite of what was
        // asked, even if userModel.isFollowed changes while the call is in flight.
        final boolean requestedFollowed = userModel.isFollowed;

        //trigger the gui change immediately
        final Intent intent = new Intent("broadcast_follow_user");
        intent.putExtra("id", userModel.SSOUserId);
        intent.putExtra("followed", userModel.isFollowed);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

        //set to server
        SnapUserApi.getInstance().followUser(context, cityId, lang, userModel.SSOUserId, userModel.isFollowed, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] body, Object model) {
                handleFollowSuccess(statusCode, errorCode, body, (UserFollowApiModel) model);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, Object model) {
                handleFollowFailure(statusCode, errorCode, e, (UserFollowApiModel) model);
            }

            public void handleFollowSuccess(int statusCode, int errorCode, byte[] body, UserFollowApiModel model) {
                String text = context.getString(R.string.share_follow_user);

                if (userModel != null && !StringUtils.isEmpty(userModel.Username)) {
                    text = text.replace("%user%", userModel.Username);
                } else {
                    text = text.replace("%user%", "");
                }

                // The owner's name goes in only for a signed-in, non-guest user with a name;
                // otherwise the placeholder is removed.
                if (!StringUtils.isEmpty(UserPrefs.getName()) && !OpenSnapAuth.isGuest()
                        ) {
                    text = text.replace("%owner%", UserPrefs.getName());
                } else {
                    text = text.replace("%owner%", "");
                }


                ShareContent shareContent = new ShareContent(
                        "",
                        "",
                        text,
                        "http://www.foodapp.example/app",
                        "", "", null, ""
                );

                // Only a successful follow is shared; a successful unfollow just leaves the state
                // as already broadcast.
                if (userModel.isFollowed) {
                    new ShareManager(context).share(shareContent, ShareManager.ShareAction.FOLLOW);
                }
            }

            public void handleFollowFailure(int statusCode, int errorCode, Exception e, UserFollowApiModel model) {
                //on fail reverts the isFollowed setting and triggers the gui again
                userModel.isFollowed = !requestedFollowed;
                // Reuses the intent built before the request; putExtra overwrites the earlier id
                // and followed values, so a request for true fails into a second broadcast
                // carrying false.
                intent.putExtra("id", userModel.SSOUserId);
                intent.putExtra("followed", userModel.isFollowed);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                // Stores the model again so getUser returns the reverted state.
                followedUsers.put(userModel.SSOUserId, userModel);
            }
        });
    }

    public UserModel getUser(String id) {
        return followedUsers.get(id);
    }

    public void clear() {
        followedUsers.clear();
    }
}
