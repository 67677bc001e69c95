/*
 * Shows an avatar image that Picasso loads from a resource id, a file or a URL. Each load goes
 * through RoundedTransformation and is resized to the home_avatar_size dimension on both sides.
 */
package com.norvitix.snap.activity.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvitix.snap.R;

import java.io.File;

import com.squareup.picasso.Picasso;
import unnamed.StringUtils;

public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    @Override
    public void setImageResource(int resId) {
        // Overridden so resource images get the same rounding and size as loaded ones.
        Picasso.with(getContext()).load(resId).transform(new RoundedTransformation()).resizeDimen(R.dimen.home_avatar_size, R.dimen.home_avatar_size).centerInside().into(this);
    }


    public void setImageFile(File file) {
        // The post-thread blank avatar is shown while the file loads, and again if the load fails.
        Picasso.with(getContext()).load(file).transform(new RoundedTransformation()).placeholder(R.drawable.blank_avatar_postthread).error(R.drawable.blank_avatar_postthread).resizeDimen(R.dimen.home_avatar_size, R.dimen.home_avatar_size).into(this);
    }
    
    public void setImageUrl(String url) {
        // An empty url cancels any pending load and shows the blank placeholder image.
        if (!StringUtils.isEmpty(url))
            Picasso.with(getContext()).load(url).transform(new RoundedTransformation()).placeholder(R.drawable.placeholder_profile_photo_blank).error(R.drawable.placeholder_profile_photo_blank).resizeDimen(R.dimen.home_avatar_size, R.dimen.home_avatar_size).centerCrop().into(this);
        else {
            // Cancelling first stops an earlier load that is still running from replacing the
            // placeholder when it finishes.
            Picasso.with(getContext()).cancelRequest(this);
            // Calling super skips the Picasso override above, so the placeholder is set directly
            // and at once.
            super.setImageResource(R.drawable.placeholder_profile_photo_blank);
        }
    }
}
