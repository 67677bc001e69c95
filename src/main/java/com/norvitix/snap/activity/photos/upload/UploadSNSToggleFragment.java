/*
 * Shows Facebook, Twitter and Weibo share toggles on the photo upload screen and keeps each
 * toggle's checked state in step with login and permission results. When the view is created, a
 * toggle starts checked only if the "settings_auto_post" preference is on, that service is logged
 * in and its stored sharing choice is true; Facebook also needs canShare(). Switching a toggle on
 * hides the keyboard and starts a login if needed; Facebook also asks for publish permission. The
 * host activity forwards Facebook and Twitter activity results to handleResult after onAttach
 * registers this fragment. Weibo login and Facebook permission outcomes arrive through status
 * listeners, which are created once and removed in onDetach.
 */
package com.norvitix.snap.activity.photos.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.login.RegisterLoginActivity;
import com.norvitix.snap.activity.login.SuperSocialFragment;

import unnamed.FacebookConfig;
import unnamed.FacebookService;
import unnamed.LoginProvider;
import unnamed.LoginType;
import unnamed.ProfileStatusListener;
import unnamed.ShareManager;
import unnamed.ShareType;
import unnamed.SocialLoginProvider;
import unnamed.WeiboManager;

public class UploadSNSToggleFragment extends SuperSocialFragment implements
        RegisterLoginActivity.OnLoginFragmentActivityResult, ShareManager.AccountToggles {
    private final static String TAG = "UploadSNSToggleFragment";
    private SocialLoginProvider mTwitterService;
    private FacebookService mFbService;
    private ToggleButton mToggleButtonFacebook;
    private ToggleButton mToggleButtonTwitter;
    private ToggleButton mToggleButtonWeibo;
    /**
     * Set to true by each publish-permission request and reset to false each time the Facebook
     * toggle is switched on. handleResult reads it so that a later successful Facebook login
     * result unchecks the toggle instead of asking for permission a second time.
     */
    private boolean requestedPermission = false;
    /**
     * Created on the first permission request and registered with FacebookService, then removed
     * and nulled in onDetach.
     */
    private ProfileStatusListener mPermissionResultHandler;
    private ProfileStatusListener mWeiboResultHandler;
    /**
     * Passed to requestPublishPermission so that the permission request can be told apart when its
     * status comes back.
     */
    private static final int RequestPublishPermission = 9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_photo_sns_sharing_toggle_page_at_upload_page,
                container, false);
        return v;
    }
    /**
     * These getters read fields that are assigned in onViewCreated, so they throw a
     * NullPointerException if called before the view exists.
     */
    public boolean isFBchecked(){
        return mToggleButtonFacebook.isChecked();
    }
    public boolean isTwitterchecked(){
        return mToggleButtonTwitter.isChecked();
    }
    
    public ToggleButton getToggleButtonFacebook(){
        return mToggleButtonFacebook;
    }
    
    public ToggleButton getToggleButtonTwitter(){
        return mToggleButtonTwitter;
    }
    
    public ToggleButton getToggleButtonWeibo(){
        return mToggleButtonWeibo;
    }

    /**
     * Routes by request code: 140 goes to Twitter and any other code goes to Facebook. For
     * example, Facebook RESULT_OK while logged in with requestedPermission false validates the app
     * and requests publish permission, and the toggle's final state then comes from the permission
     * listener. The same result after a request has already been made unchecks the toggle. Result
     * codes other than OK or CANCELED leave the Facebook toggle unchanged.
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // 140 is the Twitter login request code
        if (requestCode == 140) {
            // The service gets the result first so it can finish the login. Only a cancellation
            // unchecks the toggle; any other result leaves it checked.
            mTwitterService.handleActivityResult(getActivity(), requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                mToggleButtonTwitter.setChecked(false);
            }
        } else {
            FacebookService.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                mToggleButtonFacebook.setChecked(false);
            } else if (resultCode == Activity.RESULT_OK) {
                // mFbService is null until onViewCreated runs, so a result that arrives earlier
                // counts as not logged in.
                if (mFbService != null && mFbService.isLoggedIn(getActivity())) {
                    FacebookService.getInstance().validateFacebookApp(getActivity());
                    if (!requestedPermission) {
                        requestFBPublishPermission();
                    } else {
                        mToggleButtonFacebook.setChecked(false);
                    }
                } else {
                    mToggleButtonFacebook.setChecked(false);
                }
            }
        }
    }

    /**
     * The null check keeps FacebookService from receiving a second copy of the listener. Every
     * call still sends a new request and marks requestedPermission.
     */
    private void requestFBPublishPermission() {
        if (mPermissionResultHandler == null) {
            mPermissionResultHandler = new ProfileStatusListener(getActivity()) {
                @Override
                public void requestPublishPermissionStatus(final boolean result, int requestCode) {
                    super.requestPublishPermissionStatus(result, requestCode);
                    // The toggle follows the permission outcome: a refusal unchecks it. That
                    // change re-enters the Facebook listener, which returns early because the
                    // toggle is now unchecked.
                    if (result) {
                        mToggleButtonFacebook.setChecked(true);
                    } else {
                        mToggleButtonFacebook.setChecked(false);
                    }
                }
            };
            FacebookService.getInstance().addStatusListener(mPermissionResultHandler);
        }
        FacebookService.getInstance().requestPublishPermission(getActivity(), RequestPublishPermission);
        requestedPermission = true;
    }

    /**
     * Registers this fragment so the host's activity results reach handleResult; the cast requires
     * the host to be UploadPhotoActivityV2. It also sets the static FacebookConfig.shareType,
     * which affects any other code that reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((UploadPhotoActivityV2) getActivity()).setOnFragmentActivityResult(this);
        FacebookConfig.shareType = ShareType.PLAIN_TEXT;
    }

    /**
     * Clears the host registration and unregisters both lazily created listeners, so that the
     * services stop calling back into this fragment's toggles.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((UploadPhotoActivityV2) getActivity()).setOnFragmentActivityResult(null);
        if (mPermissionResultHandler != null) {
            FacebookService.getInstance().removeStatusListener(mPermissionResultHandler);
            mPermissionResultHandler = null;
        }
        if(mWeiboResultHandler!=null){
            WeiboManager.getInstance(getActivity()).removeStatusListener(mWeiboResultHandler);
            mWeiboResultHandler = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mToggleButtonFacebook = (ToggleButton) view.findViewById(R.id.facebook_profile_sns_sharing_toggle_onoff);
        mToggleButtonTwitter = (ToggleButton) view.findViewById(R.id.twitter_profile_sns_sharing_toggle_onoff);
        mToggleButtonWeibo = (ToggleButton) view.findViewById(R.id.weibo_profile_sns_sharing_toggle_onoff);

        // When auto-post is off, all three checks below fail, so every toggle starts unchecked.
        final Boolean autoPost = preferences.getBoolean("settings_auto_post", false);

        mFbService = FacebookService.getInstance();
        mTwitterService = SocialLoginProvider.getInstance(getActivity());

        // A separate private preferences file holds each service's sharing choice; a key that is
        // missing reads as false.
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "shared_preference_default_sharing_setting", Activity.MODE_PRIVATE);
        
        // These initial setChecked calls run before the change listeners are attached, so they
        // start no login or permission request.
        if (autoPost && mFbService.isLoggedIn(getActivity()) && mFbService.canShare()&&
                sharedPreferences.getBoolean("shared_preference_sharing_setting_facebook", false)) {
            mToggleButtonFacebook.setChecked(true);
        }

        if (autoPost && mTwitterService.isLoggedIn(getActivity()) &&
                sharedPreferences.getBoolean("shared_preference_sharing_setting_twitter", false)) {
            mToggleButtonTwitter.setChecked(true);
        }
        
        if (autoPost && WeiboManager.getInstance(getActivity()).isLoggedIn(getActivity()) &&
                sharedPreferences.getBoolean("shared_preference_sharing_setting_weibo", false)) {
            mToggleButtonWeibo.setChecked(true);
        }

        mToggleButtonFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the keyboard on every change, including unchecking, before the early
                // return.
                InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(mToggleButtonFacebook.getWindowToken(), 0);
                // Unchecking only turns sharing off; it does not log out.
                if (!isChecked) {
                    return;
                }
                // Resetting the flag lets the next Facebook login result in handleResult lead to
                // exactly one permission request.
                requestedPermission = false;
                if (!mFbService.isLoggedIn(getActivity())) {
                    // The login result comes back through handleResult, which then asks for
                    // publish permission.
                    FacebookService.getInstance().login(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                } else {
                    requestFBPublishPermission();
                }
            }
        });

        mToggleButtonTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(mToggleButtonTwitter.getWindowToken(), 0);

                if (!isChecked) {
                    return;
                }

                // If Twitter is already logged in, nothing more happens. Otherwise the login
                // result reaches handleResult with request code 140, and a cancellation unchecks
                // the toggle there.
                if (!mTwitterService.isLoggedIn(getActivity())) {
                    mTwitterService.login(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                }
            }
        });
        
        mToggleButtonWeibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(mToggleButtonWeibo.getWindowToken(), 0);

                if (!isChecked) {
                    return;
                }

                // The toggle is already checked, so this call changes nothing and raises no new
                // change event.
                if (WeiboManager.getInstance(getActivity()).isLoggedIn(getActivity()) ) {
                    mToggleButtonWeibo.setChecked(true);
                } else {
                    // The Weibo listener is created and registered only once. Weibo login results
                    // arrive through loginStatus, not through handleResult.
                    if(mWeiboResultHandler==null){
                        mWeiboResultHandler = new ProfileStatusListener(getActivity()){
                            @Override
                            public void loginStatus(LoginProvider provider, boolean result, Object object) {
                                super.loginStatus(provider, result, object);
                                // A failed login unchecks the toggle; that change re-enters this
                                // listener, which returns early because isChecked is false.
                                if (result) {
                                    mToggleButtonWeibo.setChecked(true);
                                } else {
                                    mToggleButtonWeibo.setChecked(false);
                                }
                            }
                        };
                        
                        WeiboManager.getInstance(getActivity()).addStatusListener(mWeiboResultHandler);
                    }
                    
                    WeiboManager.getInstance(getActivity()).login(getActivity(), new Handler(), LoginType.LOGIN_TYPE_NORMAL_LOGIN);
                }
            }
        });
    }

}
