/*
 * Share dialog that sends the Facebook choice through the Facebook service. onCreate registers an
 * FbShareResultHandler as a status listener, and onDestroy removes it. A Facebook tap shows a
 * progress dialog and builds ShareContent from the intent's "shareObject" bundle. It then posts
 * directly, or logs in first and lets the handler post once login succeeds. The handler hides the
 * spinner on a failed login or when the post reports back; without a share object, the intent goes
 * straight to the chosen app.
 */
package com.norvitix.snap.activity.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norvitix.snap.activity.login.SocialHelper;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import android.app.ProgressDialog;
import unnamed.FacebookConfig;
import unnamed.FacebookService;
import unnamed.LoginProvider;
import unnamed.LoginType;
import unnamed.ProfileStatusListener;
import unnamed.ShareContent;
import unnamed.ShareType;

public class OpenSnapShareDialog extends OpenSnapShareDialogBase {

    /**
     * Intent extra key for the dialog title. OpenSnapBottomMenu fills it with the "share via"
     * string.
     */
    public static String TITLE = "title";

    FbShareResultHandler fbShareResultHandler;
    ProgressDialog progressDialog;
    ListItemClickListener<ShareListItem> facebookShareOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler holds this activity's progress dialog so that it can close the spinner
        // opened in the click listener.
        fbShareResultHandler = new FbShareResultHandler(this);
        progressDialog = new ProgressDialog(this);
        fbShareResultHandler.setProgressDialog(progressDialog);
        // This registration is paired with the removal in onDestroy, so the service stops calling
        // the handler once the activity is gone.
        FacebookService.getInstance().addStatusListener(fbShareResultHandler);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fbShareResultHandler != null) {
            FacebookService.getInstance().removeStatusListener(
                    fbShareResultHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Social login results are forwarded first. The progress dialog is closed here only for a
        // successful Facebook request.
        SocialHelper.onActivityResultForSocial(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == FacebookService.requestCode) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public ArrayList<ShareListItem> getHightLightShareList() {
        // The list is returned empty, so no share entries are highlighted.
        ArrayList<ShareListItem> highLightList = new ArrayList<ShareListItem>();

        return highLightList;
    }

    @Override
    public ListItemClickListener<ShareListItem> getFbOnClickListener() {
        facebookShareOnClickListener = new ListItemClickListener<ShareListItem>() {

            @Override
            public void onClickListener(ShareListItem item) {
                AnalyticsTracker.getInstance().trackEvent(
                        OpenSnapShareDialog.this,
                        OpenSnapShareDialog.this.trackCategory,
                        trackAction, "Share: fb; "
                                + OpenSnapShareDialog.this.trackLabel);
                progressDialog.show();

                // The presence of a "shareObject" bundle selects the Facebook feed post. Its
                // absence selects the plain share intent.
                Bundle bundle = intent.getBundleExtra("shareObject");
                // A missing subject, caption or link defaults to an empty string.
                ShareContent detail = new ShareContent("");
                if (bundle != null) {
                    detail.setSubject(bundle.getString("subject", ""));
                    detail.setCaption(bundle.getString("caption", ""));
                    detail.setLink(bundle.getString("link", ""));

                    if (fbShareResultHandler != null) {
                        fbShareResultHandler.setShareDetail(detail);
                    }

                    FacebookConfig.shareType = ShareType.SHARE_LINK;

                    if(FacebookService.getInstance().isLoggedIn(OpenSnapShareDialog.this)){
                        FacebookService.getInstance().postFeed(OpenSnapShareDialog.this, detail);
                    } else {
                        // When the user is not logged in, the post is deferred:
                        // FbShareResultHandler.loginStatus posts mShareDetail after a successful
                        // login. That is why setShareDetail ran above.
                        FacebookService.getInstance().loginWithCache(OpenSnapShareDialog.this, new Handler(), LoginType.LOGIN_TYPE_LOGIN_AND_POST);
                    }
                } else {
                    // No share object: hand the intent to the chosen app directly
                    intent.setComponent(new ComponentName(item.shareItem.packageName, item.shareItem.name));
                    startActivity(intent);
                    progressDialog.dismiss();
                    finish();
                }

            }
        };

        return facebookShareOnClickListener;
    }

    /**
     * Receives the Facebook login and post callbacks for this dialog. The share detail and
     * progress dialog must be set before any callback arrives, because both are read there.
     */
    class FbShareResultHandler extends ProfileStatusListener {
        ShareContent mShareDetail;
        ProgressDialog progressDialog;

        public FbShareResultHandler(Activity activity) {
            super(activity);
        }

        public void setShareDetail(ShareContent shareDetail) {
            mShareDetail = shareDetail;
        }

        public void setProgressDialog(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void loginStatus(LoginProvider provider, boolean result,
                Object object) {
            super.loginStatus(provider, result, object);
            if (result) {
                FacebookService.getInstance().postFeed(mActivity, mShareDetail);
            } else {
                // A failed login ends the attempt by hiding the spinner, and the share dialog
                // stays open.
                progressDialog.dismiss();
            }
        }

        @Override
        public void postStatus(LoginProvider provider, boolean result,
                Object object) {
            super.postStatus(provider, result, object);
            // The spinner is hidden whether the post succeeded or failed.
            progressDialog.dismiss();
        }
    }

}
