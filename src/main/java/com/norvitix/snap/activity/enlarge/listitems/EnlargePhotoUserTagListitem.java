/*
 * Renders the "tagged with" sentence for an enlarged photo as one full-width row. It lists friend
 * usernames joined by separator and "and" strings, and truncates to two names plus an "N others"
 * suffix when there are more than three tags. Names whose friend has a non-empty snsUserId get a
 * clickable span. A click opens ProfileActivity for that friend only when the friend is a Snap
 * user.
 */
package com.norvitix.snap.activity.enlarge.listitems;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.StringUtils;

public class EnlargePhotoUserTagListitem extends BaseListItem<EnlargePhotoUserTagListitem.ViewHolder> {

    /**
     * With more than this many tags, only this value minus one names are shown, followed by a
     * count of the rest.
     */
    private static int FRIEND_TAG_SHOW = 3;

    private PhotoModel mPhoto;
    private Context mContext;
    private TextAppearanceSpan mTextAppearanceSpanComment;

    public EnlargePhotoUserTagListitem(Context context, PhotoModel photo) {
        mPhoto = photo;
        mContext = context;
        // A single span instance shared by every bind of this item.
        mTextAppearanceSpanComment = new TextAppearanceSpan(mContext, R.style.enlarge_photo_usertag_smallaf);
    }

    public void setPhoto(PhotoModel photo) {
        mPhoto = photo;
    }

    @Override
    protected int getViewId() {
        return R.layout.enlarged_photo_usertaglisttitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // The row is still made full-span before this early return, but the label is left as it
        // was.
        if (mPhoto == null) {
            return;
        }
        holder.mUserTagLabel.setVisibility(View.VISIBLE);
        SpannableStringBuilder userTagText = new SpannableStringBuilder();
        userTagText.clear();

        userTagText.setSpan(mTextAppearanceSpanComment, 0, userTagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // All localized pieces have their %space% placeholder replaced with a real space, so the
        // strings can carry significant leading or trailing spaces.
        userTagText.append(mContext.getString(R.string.enlarge_user_tag_1).replace("%space%", " "));

        // false when the list is cut short with a "and N others" suffix
        boolean end = true;
        // Trace with three tags: after A a separator, after B "and", then stop at C, giving "A, B
        // and C". With two tags: "A and B". With four tags: at n=1 the condition (n+1)==2 holds,
        // so the result is "A, B" plus the suffix with count 4-2=2 and no end string. With zero
        // tags, only the prefix and end strings appear.
        for (int n = 0; n < mPhoto.FriendTags.size(); n++) {
            PhotoModel.FriendTag friendTag = mPhoto.FriendTags.get(n);
            // A tag without a friend appends nothing, yet still counts toward the separators and
            // the truncation.
            userTagText.append(friendTag.friend != null ? friendTag.friend.Username : "");
            if (friendTag.friend != null && StringUtils.isNotEmpty(friendTag.friend.snsUserId)) {
                // The span covers exactly the username just appended, measured back from the
                // current end of the builder.
                userTagText.setSpan(new UserTagPreviewClickableSpan(mContext, friendTag), userTagText.length() - friendTag.friend.Username.length(), userTagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.mUserTagLabel.setMovementMethod(LinkMovementMethod.getInstance());
            if (n == mPhoto.FriendTags.size() - 1) {
                break;
            } else if (n == mPhoto.FriendTags.size() - 2) {
                userTagText.append(mContext.getString(R.string.enlarge_user_tag_and).replace("%space%", " "));
            } else if (mPhoto.FriendTags.size() > FRIEND_TAG_SHOW && (n + 1) == FRIEND_TAG_SHOW - 1) {
                end = false;
                // The count is the number of tags not named, the total minus two.
                String userTagString = mContext.getString(R.string.enlarge_user_tag_2).replace("%space%", " ").replace("%d", "" + (mPhoto.FriendTags.size() - (FRIEND_TAG_SHOW - 1)));
                userTagText.append(userTagString);
                // Setting the shared span object again moves it from its earlier zero-length range
                // at the start onto this suffix.
                userTagText.setSpan(mTextAppearanceSpanComment, userTagText.length() - userTagString.length(), userTagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            } else {
                userTagText.append(mContext.getString(R.string.enlarge_user_tag_separator).replace("%space%", " "));
            }
        }
        if (end) {
            // Skipped when the list was truncated.
            userTagText.append(mContext.getString(R.string.enlarge_user_tag_end).replace("%space%", " "));
        }
        holder.mUserTagLabel.setText(userTagText);
    }

    class UserTagPreviewClickableSpan extends ClickableSpan {
        Context context;
        PhotoModel.FriendTag friendTag;

        public UserTagPreviewClickableSpan(Context context, PhotoModel.FriendTag friendTagPara) {
            this.context = context;
            friendTag = friendTagPara;
        }

        @Override
        public void onClick(View widget) {
            // The span exists whenever snsUserId is non-empty, but the profile opens only when
            // isSnapUser is true. Both the SSO and Snap user ids are passed as extras.
            if (friendTag != null && friendTag.friend != null && friendTag.friend.isSnapUser()) {
                AnalyticsTracker.getInstance().trackEvent(mContext, "Profile.Source", "Enlarge.Photo");
                Intent userTagIntent = new Intent(context, ProfileActivity.class);
                userTagIntent.putExtra("sso_user_id", friendTag.friend.SSOUserId);
                userTagIntent.putExtra("snap_user_id", friendTag.friend.SnapUserId);
                context.startActivity(userTagIntent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Colors linked usernames with the check-in username color and removes the default
            // underline.
            ds.setColor(mContext.getResources().getColor(R.color.txt_usercheckin_username));
            ds.setUnderlineText(false);
        }
    }

    public class ViewHolder extends WaterfullViewHolder {
        private TextView mUserTagLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            mUserTagLabel = (TextView) itemView.findViewById(R.id.userTagLabel);
        }
    }

}
