/*
 * Builds one ranked place card inside a chart row. The constructor captures the place, its rank
 * and the chart topic, picks the first door photo and prepares a blur transformation.
 * onPopulateViewHolder then writes these into the card's views. Tapping the card logs an analytics
 * event when a chart topic is present, then opens Sr2Activity for the place. The click listener
 * and the transformation are created once per item and reused on every bind.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoBlurHalfViewTransformation;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.StringUtils;

public class HomeBrowseChartContentListItem extends BaseListItem<HomeBrowseChartContentListItem.ViewHolder> {

    private Context                    mContext;
    /**
     * Rank number shown on the card, displayed exactly as the caller passed it.
     */
    private int                        mIndex;
    private TopicModel                 mTopicModel;
    private PoiModel                   mPoi;
    private View.OnClickListener       mViewOnClick;
    private String                     mPhotoUrl;
    private PicassoBlurHalfViewTransformation mTransformation;

    public HomeBrowseChartContentListItem(Context context, PoiModel poi, int position, TopicModel topicModel) {
        mContext = context;
        mPoi = poi;
        mIndex = position;
        mTopicModel = topicModel;
        mViewOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Analytics is only sent for cards built with a chart topic. Any exception here is
                // caught and printed, such as parseInt throwing on an OrRegionId that is not a
                // number, so the screen below still opens.
                if (mTopicModel != null) {
                    try {
                        long tpId3 = mTopicModel.id;
                        int cityID = CityManager.getInstance(mContext).getCityIdOfRegion(
                                Integer.parseInt(mPoi.OrRegionId));
                        int poiID = mPoi.OrPoiId;

                        AnalyticsTracker.getInstance().trackEvent(mContext, "SR2.Source",
                                "Chart", String.format("POIID: %s; CityID:%s; TpID3:%s", poiID + "",
                                        cityID + "", tpId3 + ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sr2Activity receives the place name, its numeric id under poiId, and its region
                // id as a string under regionId.
                Intent intent = new Intent();
                intent.setClass(mContext, Sr2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", mPoi.Name);
                bundle.putInt("poiId", mPoi.OrPoiId);
                bundle.putString("regionId", mPoi.OrRegionId + "");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        };
        // Only the first door photo's medium-size URL is kept. With no door photos mPhotoUrl stays
        // null, and the image is later given a null URL. doorPhotos itself must not be null here.
        if (poi.doorPhotos.size() > 0) {
            mPhotoUrl = poi.doorPhotos.get(0).urlMedium;
        }
        // One transformation per item, reused on every bind; its numeric arguments are passed as
        // they stand.
        mTransformation=new PicassoBlurHalfViewTransformation(mContext,0.6f,1.0f,4.0f);
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_chart_content;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        String name = mPoi.Name;
        // The district name is appended in brackets, taken from district first and otherwise from
        // the first entry of districts. For example, "Cafe A" in district "Central" shows as "Cafe
        // A (Central)".
        if(mPoi.district!=null&&!StringUtils.isEmpty(mPoi.district.Name)){
            name+=" ("+mPoi.district.Name+")";
        }else if(mPoi.districts!=null&&mPoi.districts.size()>0&&!StringUtils.isEmpty(mPoi.districts.get(0).Name)){
            name+=" ("+mPoi.districts.get(0).Name+")";
        }
        viewHolder.textViewTitle.setText(name);
        // Height is 0 until the card has been laid out, so the first bind keeps the layout's own
        // title height. After that the title takes three fifths of the card, e.g. a 200 px card
        // gives a 120 px title.
        if (viewHolder.itemView.getHeight() > 0) {
            viewHolder.textViewTitle.setHeight((int) (viewHolder.itemView.getHeight()*3.0f/5.0f));
        }
        viewHolder.textViewTitle.setMaxLines(2);
        viewHolder.textViewRank.setText(mIndex + "");
        // "?isblur=1" is appended to the photo URL before loading it with the blur transformation,
        // and a null URL is passed through as null.
        viewHolder.imageViewDoorPhoto.setImageUrl(mPhotoUrl == null ? null : mPhotoUrl+"?isblur=1",mTransformation);
        viewHolder.itemView.setOnClickListener(mViewOnClick);
    }

    public class ViewHolder extends WaterfullViewHolder {

        private final OpenSnapImageView imageViewDoorPhoto;
        private final TextView          textViewRank;
        private final TextView          textViewTitle;

        public ViewHolder(View view) {
            super(view);
            imageViewDoorPhoto = (OpenSnapImageView) view.findViewById(R.id.imageViewDoorPhoto);
            textViewRank = (TextView) view.findViewById(R.id.textViewRank);
            textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        }
    }
}
