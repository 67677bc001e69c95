/*
 * Static helpers for the social login services, plus conversion of Facebook friend data.
 * Activities call onCreate to restore the Facebook and Google sessions, and the onActivityResult
 * helpers to pass results on to the Facebook, provider and Weibo services. Friend lists arrive as
 * a plain Object and are cast to List<GraphUser>, then turned into comma-separated id batches or
 * UserModel entries. notifyGetFriend fetches friends when read permission exists and can start a
 * login otherwise; listeners for Facebook status are added and removed through the two register
 * methods.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.facebook.model.GraphUser;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.FacebookService;
import unnamed.GoogleLoginService;
import unnamed.LoginType;
import unnamed.ProfileStatusListener;
import unnamed.SocialLoginProvider;
import unnamed.StringUtils;
import unnamed.UserProfileStore;
import unnamed.WeiboManager;

public class SocialHelper {
    /**
     * Facebook logout needs a FragmentActivity; for any other context, only the stored Facebook
     * profile is cleared.
     */
    public static void doSocialLogout(Context context) {
        if (context instanceof FragmentActivity) {
            FacebookService.getInstance().logout((FragmentActivity) context, null);
        }
        UserProfileStore.clearFacebook(context);
    }
    public static void onActivityResultForSocial(Activity context, int requestCode,
                                                 int resultCode, Intent data) {
    	// Each result goes to both the Facebook service and the social login provider, in that
    	// order.
    	FacebookService.getInstance().onActivityResult(context, requestCode, resultCode, data);
    	SocialLoginProvider.getInstance(context).handleActivityResult(context, requestCode, resultCode,
    			data);
    }

    public static void onActivityResultForWeiboSocial(Activity context, int requestCode,
                                                      int resultCode, Intent data) {
    	WeiboManager.getInstance(context).onActivityResult(context, requestCode, resultCode, data);
	}

    
    public static void onCreate(Activity activity, Bundle sessionState) {
    	FacebookService.getInstance().restoreSession(activity, sessionState);
    	GoogleLoginService.getInstance().init(activity, sessionState);
    }
    
    /**
     * Splits friend ids into batches of at most 100. For example, 250 friends give batches of 100,
     * 100 and 50: after the third pass, last is 249, which equals size-1 and ends the loop. A null
     * or empty list gives an empty result, and any exception returns the batches built so far.
     */
    public static ArrayList<String> getFriendIdList(Object object) {
		ArrayList<String> idListArray = new ArrayList<String>();
		if(object != null) {
			try{
				if(((List<GraphUser>) object).size() > 0){
					int fbFriendMaxSize = 100;
					int from = 0;
					int last = 0;
					// split the ids into comma separated batches of at most fbFriendMaxSize
					do {
						String idList = "";
						int count = 0;
						for(int i=from;i<((List<GraphUser>) object).size() && count<fbFriendMaxSize;i++){
							idList += ((List<GraphUser>) object).get(i).getId() + ",";
							last = i;
							count++;
						}
						if(!StringUtils.isEmpty(idList)){
							// Removes the trailing comma left after the last id.
							idList = idList.substring(0, idList.length()-1);
						}
						idListArray.add(idList);
						// The next batch starts right after the last id written; the loop stops
						// once that id is the final element.
						from = last + 1;
					} while(last != ((List<GraphUser>) object).size()-1);
				}
			}catch(Exception ee){
				return idListArray;
			}
		}
		return idListArray;
}
    
    /**
     * Each GraphUser becomes a UserModel holding its name, its id, an avatar URL built from the
     * Graph picture endpoint, and userType 3. An exception returns the entries built so far.
     */
    public static ArrayList<UserModel> getFriendObjectList(Object object){
    	ArrayList<UserModel> friendList = new ArrayList<UserModel>();
		try{    		
			if(object != null) {
				if(((List<GraphUser>) object).size() > 0){
					for(int i=0;i<((List<GraphUser>) object).size();i++){
						GraphUser graphUser = ((List<GraphUser>) object).get(i);
						UserModel userModel = new UserModel();
						userModel.Username = graphUser.getName();
						userModel.snsUserId = graphUser.getId();
						userModel.AvatarPhoto = "http://graph.facebook.com/"+ graphUser.getId()+"/picture?type=square";
						userModel.userType = 3;
						friendList.add(userModel);
					}
				}
			}
		}catch(Exception ee){
		}
		return friendList;
    }
    
    public static void registerServiceCallback(ProfileStatusListener callback) {
        FacebookService.getInstance().addStatusListener(callback);
    }

    public static void unregisterServiceCallback(ProfileStatusListener callback) {
        FacebookService.getInstance().removeStatusListener(callback);
    }

    /**
     * Without read permission, a login starts only when allowLogin is true; otherwise nothing
     * happens. With permission, friends are fetched using the application context.
     */
    public static void notifyGetFriend(Activity activity, boolean allowLogin) {

		if (!FacebookService.getInstance().hasReadPermission()) {
            if(allowLogin) {
                FacebookService.getInstance().loginWithCache(activity, new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
            }
        } else {
            // permission ok
			FacebookService.getInstance().fetchFriends(activity.getApplicationContext());
		}
	}
}
