/*
 * Makes a piece of text act as a hashtag link. It draws in the hashtag color without underline
 * and, when tapped, opens the search result screen filtered by that one tag. The context given at
 * construction is used both for drawing and for starting the activity, so with a null context the
 * span neither opens anything nor changes the paint.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.result.SearchResultActivity;

import java.util.ArrayList;

import unnamed.StringUtils;

public class HashtagClickableSpan extends ClickableSpan
{

    Context mContext;
    String  mFreeTextTagString;
    boolean enableGA   = false;

    boolean isSeeMore  = false;

    String  gaLabel;

    public HashtagClickableSpan(final Context context, final String freeTextTagString, boolean isSeeMore, String gaLabel)
    {
        mContext = context;
        mFreeTextTagString = freeTextTagString;
        this.isSeeMore = isSeeMore;
        this.gaLabel = gaLabel;
    }

    public void setEnableGA(boolean enableGA)
    {
        this.enableGA = enableGA;
    }

    @Override
    public void onClick(View v)
    {
        // An empty tag or a null context makes the tap do nothing. Otherwise the tag is wrapped in
        // a one-element list under the "selectedTag" key, e.g. "pasta" is sent as ["pasta"].
        if (!StringUtils.isEmpty(mFreeTextTagString)) {
            if (mContext != null) {
                ArrayList<String> tags = new ArrayList<String>();
                tags.add(mFreeTextTagString);

                Intent intent = new Intent();
                intent.setClass(mContext, SearchResultActivity.class);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedTag", tags);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }

    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        if (mContext != null) {
            ds.setColor(mContext.getResources().getColor(R.color.hashtag_text));
            ds.setUnderlineText(false);
        }
    }
}
