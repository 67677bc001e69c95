/*
 * Clickable span that, when tapped, opens ProfileActivity for the given user if that user is a
 * snap user, optionally logs an analytics event first, and draws its text pink with no underline.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.AnalyticsTracker;

public class CommentPreviewClickableSpan extends ClickableSpan {

    Context mContext;
    UserModel userModel;

    String gaLabel;
    /**
     * True by default, so the Profile.Source event is logged unless setEnableGA(false) is called
     * before the tap.
     */
    boolean enableGA = true;

    public CommentPreviewClickableSpan(Context context, UserModel UserModel, String enlargeLanName) {
        mContext = context;
        userModel = UserModel;
        gaLabel = enlargeLanName;
    }

    public void setEnableGA(boolean enableGA) {
        this.enableGA = enableGA;
    }

    @Override
    public void onClick(View widget) {
        // A null user or context makes the tap do nothing, and users who are not snap users also
        // open nothing.
        if (null != userModel && null != mContext) {
            if(userModel.isSnapUser()){
                if (enableGA) {
                    AnalyticsTracker.getInstance().trackEvent(mContext, "Profile.Source", "Enlarge.Photo");
                }

                Intent intent = new Intent(mContext, ProfileActivity.class);
                // ProfileActivity gets both ids as extras under these keys.
                intent.putExtra("sso_user_id", userModel.SSOUserId);
                intent.putExtra("snap_user_id", userModel.SnapUserId);

                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Without a context, the paint keeps the text's default colour and underline.
        if (null != mContext) {
            ds.setColor(mContext.getResources().getColor(R.color.sr2_pink_txt));
            ds.setUnderlineText(false);
        }
    }
}
