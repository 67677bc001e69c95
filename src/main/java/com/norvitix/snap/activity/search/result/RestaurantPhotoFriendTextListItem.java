/*
 * Shows one text row with a foodie count substituted into a string resource; the count and context
 * are fixed at construction and applied on each bind.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;

public class RestaurantPhotoFriendTextListItem extends BaseListItem<RestaurantPhotoFriendTextListItem.ViewHolder> {
    int foodiescount;
    Context context;
    public RestaurantPhotoFriendTextListItem(Context context,int foodiescount){
        this.foodiescount = foodiescount;
        this.context = context;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_restaurant_photo_friend_text;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // A zero count clears the label.
        if(holder.foodiescountLabel != null && foodiescount != 0){
            // The %num% placeholder in topic_friend_there is replaced with the formatted count, so
            // a count of 3 puts 3 where %num% stood; negative counts are shown too, since only
            // zero clears the label.
            holder.foodiescountLabel.setText(context.getString(R.string.topic_friend_there).replace("%num%",DisplayUtils.formatCount(foodiescount,false)));
        } else if(holder.foodiescountLabel != null){
            holder.foodiescountLabel.setText("");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView foodiescountLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the layout lacks this id, which is why the bind
            // checks the label before using it.
            foodiescountLabel = (TextView) itemView.findViewById(R.id.foodiescount_label);
        }
    }
}
