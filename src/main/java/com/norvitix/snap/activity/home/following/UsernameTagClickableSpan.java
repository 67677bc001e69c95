/*
 * Styles a user name inside text as a bold link and opens that user's profile when tapped. A tap
 * does something only when the context and the user model are present and the user is a Snap user.
 * In that case it optionally logs an analytics event with the label given at construction, then
 * starts ProfileActivity with the user's SSO and Snap ids as extras. The text colour is one of two
 * colour resources, chosen by isSeeMore, and the underline is turned off.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.AnalyticsTracker;

public class UsernameTagClickableSpan extends ClickableSpan {
    /**
     * Analytics logging stays off until setEnableGA(true) is called, because the constructor does
     * not take this flag.
     */
    boolean enableGA = false;
    boolean isSeeMore = false;
    Context mContext;
    UserModel userModel;
    String gaLabel;
    public UsernameTagClickableSpan(Context context, UserModel userModel, boolean isSeeMore, String gaLabel) {
        mContext = context;
        this.userModel = userModel;
        this.isSeeMore = isSeeMore;
        this.gaLabel = gaLabel;
    }
    public void setEnableGA(boolean enable) {
        this.enableGA = enable;
    }
    @Override
    public void onClick(View widget) {
        // A user for whom isSnapUser is false gets no profile screen and no event, so the tap does
        // nothing.
        if (userModel != null && mContext != null && userModel.isSnapUser()) {
            //// GA ////
            if (enableGA) {
                AnalyticsTracker.getInstance().trackEvent(mContext, "Profile.Source", "Enlarge.Photo", gaLabel);
            }

            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("sso_user_id", userModel.SSOUserId);
            intent.putExtra("snap_user_id", userModel.SnapUserId);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // With a null context nothing is changed, since super is not called, so the paint keeps
        // the text view's own styling.
        if (mContext != null) {
            if (isSeeMore) {
                ds.setColor(mContext.getResources().getColor(R.color.main_blue_color));
            } else {
                ds.setColor(mContext.getResources().getColor(R.color.norvitix_snap_bold_link_text_color));
            }
            // The bold face is derived from the current typeface, so the font family is kept.
            ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
            ds.setUnderlineText(false);
        }

    }
}
