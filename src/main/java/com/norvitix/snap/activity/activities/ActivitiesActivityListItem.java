/*
 * Builds one row of the activities list: a clickable sentence naming who did what, an avatar, an
 * optional photo thumbnail and a tag-approval button. The constructor loads a localized phrase for
 * each numeric action type and formats the activity's time once. onPopulateViewHolder then builds
 * a SpannableStringBuilder from actor names, the phrase and the time, binds images and click
 * handlers, and sets the row layout by action type. Taps go to an
 * ActivitiesItemInteractionListener supplied by the owner. The approve button calls SnapUserApi
 * and, on success, updates the shared ActivityModel.
 */
package com.norvitix.snap.activity.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.comment.CommentPreviewClickableSpan;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ActivityModel;
import com.norvitix.snap.lib.network.models.api.UserBlackListApiModel;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import unnamed.ApiCallback;
import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.PhotoUrlResolver;
import unnamed.SnapUserApi;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class ActivitiesActivityListItem extends BaseListItem<ActivitiesActivityListItem.ViewHolder> {

    /**
     * At most this many actor names are written into the title; the rest are summed up by the
     * "more people" text with their count.
     */
    public static final int MAX_USER_DISPLAY = 3;

    /**
     * Model shown by this row; the approve callback writes its taggingApprovalStatus.
     */
    public ActivityModel activity;
    /**
     * Holder most recently bound to this item; set at the start of each onPopulateViewHolder and
     * never cleared here.
     */
    public ViewHolder currentViewHolder;

    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private ActivitiesItemInteractionListener interactionListener;
    /**
     * Text placed before and after a type-11 title; the constructor turns their %space%
     * placeholders into real spaces.
     */
    private String fbJoinText1, fbJoinText3;
    /**
     * Reused title buffer; it is cleared at the start of each bind, so text from an earlier bind
     * never carries into the next.
     */
    private SpannableStringBuilder mSpannableStringBuilder;
    /**
     * Scratch rectangle filled by Paint.getTextBounds when the title width is measured.
     */
    private Rect mBounds;
    private String mAndString;
    private String mMoreUserString;
    private String mFollowingYouString;
    private StringBuilder mActivityUserStringBuilder;
    private View.OnClickListener mActivityPhotoClick;
    /**
     * Maps action type to its localized phrase; a type with no entry (e.g. 5) gets an empty phrase
     * in onPopulateViewHolder.
     */
    private HashMap<Integer, String> mActivityTypeString = new HashMap<>();
    private LanguageManager mLanguageManager;
    /**
     * One instance per style is enough, because setting a span that is already attached to the
     * same builder moves it to the new range.
     */
    private TextAppearanceSpan mTextAppearanceSpanBlack;
    private TextAppearanceSpan mTextAppearanceSpanGray;
    /**
     * Relative time text computed once in the constructor and appended in gray to every title.
     */
    private String activityTimeText;


    public ActivitiesActivityListItem(ActivityModel activityModel, Context context, RecyclerView.LayoutManager layoutManager, ActivitiesItemInteractionListener interactionListener) {
        activity = activityModel;
        mContext = context;
        mLayoutManager = layoutManager;
        mLanguageManager = LanguageManager.getInstance(mContext.getApplicationContext());
        mBounds = new Rect();
        mSpannableStringBuilder = new SpannableStringBuilder();
        mActivityUserStringBuilder = new StringBuilder();
        mTextAppearanceSpanBlack = new TextAppearanceSpan(context, R.style.TextAppearanceListBlack);
        mTextAppearanceSpanGray = new TextAppearanceSpan(context, R.style.TextAppearanceListGray);
        this.interactionListener = interactionListener;
        // Phrases are read once per item here rather than on each bind; onPopulateViewHolder
        // replaces the %space% placeholders they may contain.
        mActivityTypeString.put(1, mContext.getResources().getString(R.string.activity_page_started_following));
        mActivityTypeString.put(2, mContext.getResources().getString(R.string.activity_page_tagged_you));
        mActivityTypeString.put(3, mContext.getResources().getString(R.string.activity_page_liked_your_photo));
        mActivityTypeString.put(4, mContext.getResources().getString(R.string.activity_page_commented_on_your_photo));
        mActivityTypeString.put(108, mContext.getResources().getString(R.string.activity_page_comment_tagged_you));
        mActivityTypeString.put(109, mContext.getResources().getString(R.string.activity_page_photo_bookmarked));
        mActivityTypeString.put(11, mContext.getResources().getString(R.string.activity_page_facebook_join_2));
        fbJoinText1 = mContext.getResources().getString(R.string.activity_page_facebook_join_1);
        fbJoinText1 = fbJoinText1.replace("%space%", " ");
        fbJoinText3 = mContext.getResources().getString(R.string.activity_page_facebook_join_3);
        fbJoinText3 = fbJoinText3.replace("%space%", " ");
        mFollowingYouString = mContext.getResources().getString(R.string.activity_page_started_following_you);
        mMoreUserString = mContext.getResources().getString(R.string.activity_page_more_people);
        mAndString = mContext.getResources().getString(R.string.activity_page_and);
        mAndString = mAndString.replace("%space%", " ");
        // One listener instance is shared by the thumbnail and, for type 2, the avatar; it reports
        // this item, not the tapped view.
        mActivityPhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interactionListener.onPhotoClicked(ActivitiesActivityListItem.this);
            }
        };
        // publishedDate is written with the default locale and time zone as a
        // millisecond-precision string with no zone, and TimeUtils.formatTime turns that into the
        // displayed time text.
        String timeText = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(activity.publishedDate);
        activityTimeText = TimeUtils.formatTime(mContext, timeText);
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_activities_activity;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;
        // This interim plain text is shown until it is replaced by the span text.
        holder.textViewTitle.setText(activity.actionType + " " + activity.publishedDate);
        UserModel model;
        mSpannableStringBuilder.clear();
        String activityUserString = "";
        // An unknown action type leaves activityUserString empty, so the title holds only names,
        // punctuation and time.
        if (mActivityTypeString.containsKey(activity.actionType)) {
            activityUserString = mActivityTypeString.get(activity.actionType);
            activityUserString = activityUserString.replace("%space%", " ");
        }

        String moreUserString = "";
        // Example: 5 actors fill the template's %count% with 5 - 3 = 2; 3 or fewer actors leave
        // moreUserString empty.
        if (activity.actors.size() > MAX_USER_DISPLAY) {
            moreUserString = mMoreUserString.replace("%count%", String.valueOf(activity.actors.size() - MAX_USER_DISPLAY));
            moreUserString = moreUserString.replace("%space%", " ");
        }
        // Only the first MAX_USER_DISPLAY actors are written; an actor with an empty username adds
        // no text and no span, but can still add a separator.
        for (int i = 0 ; i < activity.actors.size(); i++) {
            if (i < MAX_USER_DISPLAY) {
                model = activity.actors.get(i);
                String userName = model.Username;
                if (!StringUtils.isEmpty(userName)) {
                    mSpannableStringBuilder.append(userName);
                    CommentPreviewClickableSpan span = new CommentPreviewClickableSpan(mContext, model,"");
                    span.setEnableGA(false);
                    int spanStart = mSpannableStringBuilder.length();
                    // The span covers exactly the name just appended: it ends at the new length
                    // and starts that many characters back, e.g. "ann" appended to "bo, " spans 4
                    // to 7.
                    mSpannableStringBuilder.setSpan(span, spanStart - userName.length(), spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A separator follows the first and second names only when another actor comes
                // next: 2 actors give "a, b", and 4 give "a, b, c" with no comma before the
                // more-people text.
                if (i < 2 && i < activity.actors.size() - 1) {
                    mSpannableStringBuilder.append(", ");
                }
            }
        }
        // Type 11 puts its phrase before the names; every other type appends the more-people text
        // and the phrase after them, and type 1 also adds the following-you text.
        if (activity.actionType == 11) {
            // Inserting at 0 shifts the name spans already set, so they stay on their names.
            mSpannableStringBuilder.insert(0, activityUserString);
        } else if (activity.actionType != 1) {
            mSpannableStringBuilder.append(mActivityUserStringBuilder.toString())
                    .append(moreUserString)
                    .append(activityUserString);
        } else {
            activityUserString = activityUserString + mFollowingYouString;
            mSpannableStringBuilder.append(mActivityUserStringBuilder.toString())
                    .append(moreUserString)
                    .append(activityUserString);
        }
        // For type 11 the final order is fbJoinText1, the type-11 phrase, the usernames, the first
        // actor's facebookName (clickable) and then fbJoinText3.
        if (activity.actionType == 11) {
            mSpannableStringBuilder.insert(0, fbJoinText1);
            if (activity.actors.size() > 0) {
                model = activity.actors.get(0);
                String userName = model.facebookName;
                if (!StringUtils.isEmpty(userName)) {
                    mSpannableStringBuilder.append(userName);
                    CommentPreviewClickableSpan span = new CommentPreviewClickableSpan(mContext, model, "");
                    span.setEnableGA(false);
                    int spanStart = mSpannableStringBuilder.length();
                    mSpannableStringBuilder.setSpan(span, spanStart - userName.length(), spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (activity.actionType == 11) {
            mSpannableStringBuilder.append(fbJoinText3);
        } else if (mLanguageManager.getUiLocale() == Language.EN) {
            mSpannableStringBuilder.append(".");
            int spanStart = mSpannableStringBuilder.length();
            mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack, spanStart-1, spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String textViewTitleText = mSpannableStringBuilder.toString();
        Paint paint = holder.textViewTitle.getPaint();
        // 14sp is converted to pixels and truncated, and that size is set on the TextView's own
        // paint before measuring.
        float sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, mContext.getResources().getDisplayMetrics());
        int sizeInSp = (int) sizeInPixels;
        paint.setTextSize(sizeInSp);
        // Measures the plain text as one line; spans do not affect this width.
        paint.getTextBounds(textViewTitleText, 0, textViewTitleText.length(), mBounds);
        int width = mBounds.width();
        int linePaddingOffset = 0;
        // Every type except 1 loses another 56dp, which lowers the limit.
        if (activity.actionType != 1) {
            linePaddingOffset = (int)DisplayUtils.dpToPx(mContext, 56);
        }
        // The limit is measured against a fixed 1080 pixels: if dpToPx gives 168 for 56dp, type 1
        // gets 1080 - 168 = 912 and the other types 1080 - 336 = 744.
        int horizontalLimit = 1080 - (linePaddingOffset + (int) DisplayUtils.dpToPx(mContext, 56));
        // A space goes between title and time only when the measured title is narrower than the
        // limit; a wider title gets the time appended directly.
        if ((float)width < horizontalLimit) {
            mSpannableStringBuilder.append(" ");
        }
        mSpannableStringBuilder.append(activityTimeText);
        int spanStart = mSpannableStringBuilder.length();
        // The gray span covers exactly the time text just appended.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanGray, spanStart - activityTimeText.length(), spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textViewTitle.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is needed for the name ClickableSpans to receive taps.
        holder.textViewTitle.setMovementMethod(LinkMovementMethod.getInstance());
        // Listed types with actors show the first actor's avatar, which opens that profile. Type 2
        // instead shows the photo's icon in the avatar view and opens the photo. With no actors or
        // no photo, the avatar view keeps what an earlier bind set.
        if (activity.actionType == 1 || activity.actionType == 3 || activity.actionType == 4 || activity.actionType == 108 || activity.actionType == 109 || activity.actionType == 11) {
            if (activity.actors.size() > 0) {
                final UserModel user = activity.actors.get(0);
                String photoUrl = user.AvatarPhoto;

                holder.imageViewUserPhoto.setTag(activity);
                holder.imageViewUserPhoto.setUserModel(user);
                holder.imageViewUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        interactionListener.onProfileClicked(user);
                    }
                });
            }
        } else if (activity.actionType == 2) {
            if (activity.photo != null) {
                String photoUrl = PhotoUrlResolver.resolvePhotoUrl(holder.itemView.getContext(), activity.photo.PhotoUrls, activity.photo.PhotoUrl).icon;
                holder.imageViewUserPhoto.setTag(activity);
                holder.imageViewUserPhoto.getAvatarImageView().setImageUrl(photoUrl);
                holder.imageViewUserPhoto.getAvatarFlagView().setVisibility(View.GONE);
                holder.imageViewUserPhoto.setOnClickListener(mActivityPhotoClick);
            }
        }
        // The thumbnail is bound whenever a photo exists, even for types whose layout below hides
        // it.
        if (activity.photo != null) {
            String photoUrl = PhotoUrlResolver.resolvePhotoUrl(holder.itemView.getContext(), activity.photo.PhotoUrls, activity.photo.PhotoUrl).icon;
            holder.imageViewActivity.setTag(activity);
            holder.imageViewActivity.setImageUrl(photoUrl);
            holder.imageViewActivity.setOnClickListener(mActivityPhotoClick);
        }

        // Status 0 enables approval and 20 disables it; any other value leaves the button as the
        // recycled holder last had it.
        if (activity.taggingApprovalStatus == 0) {
            holder.buttonApprove.setEnabled(true);
        } else if (activity.taggingApprovalStatus == 20) {
            holder.buttonApprove.setEnabled(false);
        }

        RelativeLayout.LayoutParams layoutParams;
        // Types not listed here (e.g. 5) keep the visibility and alignment from the holder's
        // previous bind.
        switch (activity.actionType) {
            case 1:
            case 11:
                holder.buttonApprove.setVisibility(View.GONE);
                holder.imageViewActivity.setVisibility(View.GONE);
                holder.imageViewUserPhoto.setVisibility(View.VISIBLE);
                // The thumbnail is aligned to the parent's right here and to its left for type 2;
                // the opposite rule is cleared with 0 so only one applies.
                layoutParams = (RelativeLayout.LayoutParams) holder.imageViewActivity.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                holder.imageViewActivity.setLayoutParams(layoutParams);
                break;
            case 2:
                holder.buttonApprove.setVisibility(View.VISIBLE);
                holder.imageViewActivity.setVisibility(View.VISIBLE);
                holder.imageViewUserPhoto.setVisibility(View.GONE);
                layoutParams = (RelativeLayout.LayoutParams) holder.imageViewActivity.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.imageViewActivity.setLayoutParams(layoutParams);
                break;
            case 3:
            case 4:
            case 108:
            case 109:
                holder.buttonApprove.setVisibility(View.GONE);
                holder.imageViewActivity.setVisibility(View.VISIBLE);
                holder.imageViewUserPhoto.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) holder.imageViewActivity.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                holder.imageViewActivity.setLayoutParams(layoutParams);
                break;
        }

        // The tag records which activity the holder shows now; the success callback compares
        // against it to detect that the holder was rebound.
        holder.buttonApprove.setTag(activity);
        holder.buttonApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a photo there is no id to approve, so the tap does nothing.
                if (activity.photo == null) {
                    return;
                }
                SnapUserApi.getInstance().approveTag(mContext, activity.photo.SnapPhotoId, ActivitiesActivityListItem.class, new ApiCallback<UserBlackListApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawResponse, UserBlackListApiModel response) {
                        // The model is updated even if the row was recycled, so the next bind
                        // shows the button disabled.
                        activity.taggingApprovalStatus = 20;
                        // Reference comparison: the button is disabled only if this holder still
                        // shows the same activity.
                        if (holder.buttonApprove.getTag() == activity) {
                            holder.buttonApprove.setEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception cause, UserBlackListApiModel rawResponse) {

                    }
                });
            }
        });
    }

    /**
     * Looks up the row's views once; onPopulateViewHolder reads these fields on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        OpenSnapImageView imageViewActivity;
        AvatarView imageViewUserPhoto;
        Button buttonApprove;
        RelativeLayout layoutUserPhoto;
        ProgressBar progressUploadPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.activity_title);
            imageViewActivity = (OpenSnapImageView) itemView.findViewById(R.id.activity_photo);
            imageViewUserPhoto = (AvatarView) itemView.findViewById(R.id.activity_user_photo);
            buttonApprove = (Button)itemView.findViewById(R.id.activity_approve_tag);
            progressUploadPhoto = (ProgressBar)itemView.findViewById(R.id.activity_uploading);
        }
    }

    /**
     * Implemented by the list owner to handle taps on a profile or on an item's photo.
     */
    public interface ActivitiesItemInteractionListener {
        void onProfileClicked(UserModel user);

        void onPhotoClicked(ActivitiesActivityListItem item);
    }

}
