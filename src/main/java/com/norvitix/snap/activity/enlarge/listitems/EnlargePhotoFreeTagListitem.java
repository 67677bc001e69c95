/*
 * Renders a photo's free-text tags as one full-width grid row of comma-separated names. Each name
 * carries a clickable span that logs two analytics events and opens SearchResultActivity filtered
 * by that tag. The span offsets are computed from the joined string, so the separator and the
 * offset step must stay in agreement. When there are no tags, the label is set to an empty string.
 */
package com.norvitix.snap.activity.enlarge.listitems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;

public class EnlargePhotoFreeTagListitem extends BaseListItem<EnlargePhotoFreeTagListitem.ViewHolder> {

    private PhotoModel mPhoto;
    private Context mContext;
    private CityManager mCityDetectionManager;

    public EnlargePhotoFreeTagListitem(Context context, PhotoModel photo) {
        mPhoto = photo;
        mContext = context;
        // Fetched once from the application context. Its living city id is read only when a tag is
        // clicked, for the analytics label.
        mCityDetectionManager = CityManager
                .getInstance(mContext.getApplicationContext());
    }

    public void setPhoto(PhotoModel photo) {
        mPhoto = photo;
    }

    @Override
    protected int getViewId() {
        return R.layout.enlarged_photo_freetaglisttitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        if (mPhoto.FreeTextTags.size() > 0) {
            // The size check here is required: createTagSpannable strips two trailing characters
            // and would fail on an empty list.
            holder.tagLabel.setText(createTagSpannable(mPhoto.FreeTextTags));
            holder.tagLabel.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.tagLabel.setText("");
        }
    }

    /**
     * Joins the names with ", ", drops the trailing separator, then places a span over each name.
     * For example, ramen and sushi give "ramen, sushi", with spans over [0,5) and [7,12).
     */
    private Spannable createTagSpannable(ArrayList<PhotoModel.FreeTextTag> tagList) {
        String allTag = "";
        for (int n = 0; n < tagList.size(); n++) {
            allTag += tagList.get(n).Name + ", ";
        }
        // Removes the final ", " left by the loop. This needs at least one tag, because an empty
        // string would give a negative end index.
        allTag = allTag.substring(0, allTag.length() - 2);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(allTag);
        int indicator = 0;
        for (int n = 0; n < tagList.size(); n++) {
            FreeTagClickableSpan span = new FreeTagClickableSpan(mContext, tagList.get(n));
            int tagLength = tagList.get(n).Name.length();
            spannable.setSpan(span, indicator, indicator + tagLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // skip past the ", " separator
            indicator += tagLength + 2;
        }
        return spannable;
    }

    class FreeTagClickableSpan extends ClickableSpan {
        Context context;
        PhotoModel.FreeTextTag mFreeTextTag;

        public FreeTagClickableSpan(Context context, PhotoModel.FreeTextTag tag) {
            this.context = context;
            mFreeTextTag = tag;
        }

        @Override
        public void onClick(View widget) {
            // Uses the outer item's context and city manager, not the context stored in this span.
            if (mFreeTextTag != null && mContext != null) {
                ArrayList<String> selectedTag = new ArrayList<>();
                selectedTag.add(mFreeTextTag.Name);
                AnalyticsTracker.getInstance().trackEvent(mContext, "Enlarge.Photo", "Tag.Search", "Keywords: " + mFreeTextTag.Name + ";");
                AnalyticsTracker.getInstance().trackEvent(mContext, "Search.Criteria", "Tag.search", String.format("Keywords: %s; CityID:%s;",
                        mFreeTextTag.Name,
                        "" + mCityDetectionManager.getLivingCity().getCityId()));
                Intent intent = new Intent();
                intent.setClass(mContext, SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // The search screen receives a single-element list under the "selectedTag" key.
                bundle.putStringArrayList("selectedTag", selectedTag);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Removes the default link underline from tag names.
            ds.setUnderlineText(false);
        }
    }

    public class ViewHolder extends WaterfullViewHolder {
        private TextView tagLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            tagLabel = (TextView)itemView.findViewById(R.id.tagLabel);
        }
    }
}
