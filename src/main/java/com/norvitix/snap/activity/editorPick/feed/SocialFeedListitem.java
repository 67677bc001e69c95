/*
 * Renders one social-feed post: author, formatted time, message, like, comment and share counts,
 * up to three media images, and a play icon for videos. The constructor reads the screen width and
 * the tag colour. The message is first shown whole; after layout, a message over three lines is
 * cut and its hashtags coloured by formatMessage. The result is kept on the model's
 * displaySpannable so later binds reuse it, and a tap anywhere on the row passes this item to the
 * click listener.
 */
package com.norvitix.snap.activity.editorPick.feed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.SocialFeedModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class SocialFeedListitem extends BaseListItem<SocialFeedListitem.ViewHolder> {
    /**
     * Public so the fragment's click listener can read the post's link and actions.
     */
    public SocialFeedModel.Feed model;
    private Context context;
    private ListItemClickListener<SocialFeedListitem> itemClickListener;
    private int screenWidth;
    private View.OnClickListener itemClick;
    private int imageHeight;
    /**
     * Static because the static formatMessage reads it. Each constructor overwrites it from the
     * same colour resource.
     */
    private static int tagColor;

    public SocialFeedListitem(Context context, SocialFeedModel.Feed model,
                              ListItemClickListener<SocialFeedListitem> itemClickListener) {
        this.context = context;
        this.model = model;
        this.itemClickListener = itemClickListener;
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SocialFeedListitem.this.itemClickListener != null) {
                    SocialFeedListitem.this.itemClickListener.onClickListener(SocialFeedListitem.this);
                }
            }
        };
        imageHeight = (int) DisplayUtils.dpToPx(context, 180);
        // The context must be an OpenSnapSuperActivity, or this cast throws ClassCastException.
        Display display = ((OpenSnapSuperActivity) context).getWindowManager()
            .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        tagColor = context.getResources().getColor(R.color.orange_ff3c18);
    }

    @Override
    protected int getViewId() {
        return R.layout.view_social_feed_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        holder.usernameLabel.setText(model.author);
        holder.dateLabel.setText(TimeUtils.formatTime(context, model.createdTime));
        // displaySpannable stays null for messages of three lines or fewer. Such messages are set
        // in full and get a fresh layout listener on every bind.
        if (model.displaySpannable == null) {
            holder.descLabel.setText(model.message);
            // Once laid out, truncate long messages and highlight their hashtags
            holder.descLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first layout pass, so it runs once per
                    // bind. removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
                    // versions use removeGlobalOnLayoutListener.
                    ViewTreeObserver observer = holder.descLabel.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                    // A long message is cut at the end of line index 2, and its last three
                    // characters are replaced by "...". For example, an end index of 200 keeps 197
                    // characters plus "...".
                    if (holder.descLabel.getLayout().getLineCount() > 3) {
                        int lastLineEndIndex = holder.descLabel.getLayout().getLineEnd(2);
                        String newMessage = "";
                        // When line index 2 ends at offset 3 or less, there is nothing to replace
                        // with "...", so the text is kept whole but still formatted and cached.
                        if (lastLineEndIndex > 3) {
                            newMessage = holder.descLabel.getText().subSequence(0, lastLineEndIndex - 3) + "...";
                        } else {
                            newMessage = holder.descLabel.getText().toString();
                        }
                        Log.v("onGlobalLayout", "onGlobalLayout " + newMessage);
                        // Writing to the model means a recycled holder bound to this post later
                        // takes the else branch and skips the layout pass.
                        model.displaySpannable = formatMessage(newMessage);
                        holder.descLabel.setText(model.displaySpannable);
                    }
                }

            });
        } else {
            holder.descLabel.setText(model.displaySpannable);
        }
        // Each label fills its string resource's format placeholder with the matching count from
        // the model.
        String likeString = String.format(context.getString(R.string.enlarge_liked_by_foodies), model.likeCount);
        holder.likeLabel.setText(likeString);
        String commentString = String.format(context.getString(R.string.comment_bar), model.commentCount);
        holder.commentLabel.setText(commentString);
        String shareString = String.format(context.getString(R.string.enlarge_share_by), model.shareCount);
        holder.shareLabel.setText(shareString);

        // The width depends on the media count: 1 gives the full screen and 2 gives half. Any
        // other count, including 0, gives a third; for example, 1080 px with 3 images gives 360.
        int width = screenWidth;
        if (model.media.size() == 1) {
            width = screenWidth;
        } else if (model.media.size() == 2) {
            width = screenWidth / 2;
        } else {
            width = screenWidth / 3;
        }

        // Each of the three slots shows only if the list has that index and its URL is non-empty;
        // otherwise it is set to GONE so a recycled holder hides its old image. Media past the
        // third are not shown.
        if (model.media.size() >= 1) {
            if (!StringUtils.isEmpty(model.media.get(0).url)) {
                holder.imageView1.setImageUrl(model.media.get(0).url);
                holder.imageView1.setVisibility(View.VISIBLE);
            } else {
                holder.imageView1.setVisibility(View.GONE);
            }
        } else {
            holder.imageView1.setVisibility(View.GONE);
        }
        if (model.media.size() >= 2) {
            if (!StringUtils.isEmpty(model.media.get(1).url)) {
                holder.imageView2.setImageUrl(model.media.get(1).url);
                holder.imageView2.setVisibility(View.VISIBLE);
            } else {
                holder.imageView2.setVisibility(View.GONE);
            }
        } else {
            holder.imageView2.setVisibility(View.GONE);
        }
        if (model.media.size() >= 3) {
            if (!StringUtils.isEmpty(model.media.get(2).url)) {
                holder.imageView3.setImageUrl(model.media.get(2).url);
                holder.imageView3.setVisibility(View.VISIBLE);
            } else {
                holder.imageView3.setVisibility(View.GONE);
            }
        } else {
            holder.imageView3.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(itemClick);
        // type must be non-null here. Only "video" shows the play icon.
        if (model.type.equals("video")) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
    }

    // Colors each "#tag" up to the next special character
    private static SpannableStringBuilder formatMessage(String message) {
        // Each pass finds the next '#' in the unscanned rest of the text and keeps
        // previousTagIndex as the absolute offset in message. For "Hi #food! ok": '#' is at 3, the
        // tag starts at 3, and '!' lies 4 characters after the '#'. That gives the span [3, 8) =
        // "#food", and the loop ends because "! ok" has no '#'. A tag with no terminator after it,
        // such as one at the end of the text, gets no span. A '#' right after a tag ends it and
        // starts the next scan, so "#a#b" colours only "#a".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        String tempString = message;
        int previousTagIndex = 0;
        while (tempString.indexOf("#") >= 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(tagColor);
            int startIndex = tempString.indexOf("#") + 1;
            previousTagIndex += startIndex;
            int tagActualStartIndex = previousTagIndex - 1;
            tempString = tempString.substring(startIndex);
            int specialChracterIndex = findSpecialCharacterIndex(tempString);
            if (specialChracterIndex != -1) {
                previousTagIndex += specialChracterIndex;
                tempString = tempString.substring(specialChracterIndex);
                spannableStringBuilder.setSpan(foregroundColorSpan, tagActualStartIndex, previousTagIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    private static int findSpecialCharacterIndex(String string) {
        // Inside the brackets, '-' is escaped, so only the listed characters end a tag.
        // Full-width punctuation ends a tag too.
        Pattern pattern = Pattern.compile("[!@#$%^&*()\\-={}|;:',<>.?\\t\\s！、》，：]");
        // Returns the offset of the first terminator, for example 3 for "abc def" (the space), or
        // -1 when the string has none. The pattern is compiled on every call.
        Matcher match = pattern.matcher(string);
        if (match.find()) {
            return match.start();
        } else {
            Log.v("findSpecialChar", "findSpecialChar " + string);
            return -1;
        }
    }

    /**
     * Package-private view references looked up once from the row layout and filled by
     * onPopulateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView usernameLabel;
        TextView dateLabel;
        OpenSnapImageView imageView1;
        OpenSnapImageView imageView2;
        OpenSnapImageView imageView3;
        TextView descLabel;
        TextView likeLabel;
        TextView commentLabel;
        ImageView playIcon;
        TextView shareLabel;

        public ViewHolder(View view) {
            super(view);
            usernameLabel = (TextView) view.findViewById(R.id.profile_name);
            dateLabel = (TextView) view.findViewById(R.id.text_publish_date);
            imageView1 = (OpenSnapImageView) view.findViewById(R.id.image_1);
            imageView2 = (OpenSnapImageView) view.findViewById(R.id.image_2);
            imageView3 = (OpenSnapImageView) view.findViewById(R.id.image_3);
            descLabel = (TextView) view.findViewById(R.id.article_desc);
            likeLabel = (TextView) view.findViewById(R.id.like_count);
            commentLabel = (TextView) view.findViewById(R.id.comment_count);
            playIcon = (ImageView)view.findViewById(R.id.viewPlayIcon);
            shareLabel = (TextView) view.findViewById(R.id.share_count);
        }
    }
}
