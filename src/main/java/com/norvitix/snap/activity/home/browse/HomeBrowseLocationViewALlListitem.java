/*
 * Tapping this list row logs an analytics event tagged with the user's living city id, then opens
 * TopicActivity for the model's topic. Extras carry the topic id, a fixed location title from
 * string resources, edit mode off, and the selected topic count. Call setSelectedTopicSize before
 * the tap to send a count other than 0.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.topic.TopicActivity;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;

public class HomeBrowseLocationViewALlListitem extends BaseListItem<HomeBrowseLocationViewALlListitem.ViewHolder> {
    private TopicModel model;
    /**
     * Sent as "shown_topic_size". It stays 0 unless setSelectedTopicSize runs before the row is
     * tapped.
     */
    private int selectedTopicSize = 0;
    public HomeBrowseLocationViewALlListitem(TopicModel model){
        this.model  = model;

    }
    public void setSelectedTopicSize(int sizeHomeTopic) {
        this.selectedTopicSize = sizeHomeTopic;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_location_view_all;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
    	return new ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // The listener reads model and selectedTopicSize at tap time, not bind time, so a later
        // setSelectedTopicSize call still reaches the intent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Context context=holder.itemView.getContext();
                    int cityId = CityManager.getInstance(context).getLivingCityId();
                    AnalyticsTracker.getInstance().trackEvent(context, "Topic.2nd.Level", "View.All",
                            "CityID:" + cityId);
                    Intent intent = new Intent(holder.itemView.getContext(), TopicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("topic_id", (int) model.id);
                    // The title always comes from the location string resource, never from the
                    // model's own name.
                    bundle.putString("topic_name", context.getString(R.string.topic_location_title));
                    bundle.putBoolean("is_edit", false);
                    bundle.putInt("shown_topic_size", selectedTopicSize);
                    intent.putExtras(bundle);

                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTopic;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }


}
