/*
 * Renders one campaign tag as a selectable chip in a RecyclerView list, or a title row when the
 * item is built with only a context. The full constructors set the tag, the click listener and the
 * starting selection, and clear the title flag. onPopulateViewHolder remembers the holder it last
 * filled and styles the tag text for the current selection. A tap flips the selection, restyles
 * that remembered holder directly, then hands this item to the listener, which can read
 * getIsSelected and getTag. A tap before any bind does nothing because the remembered holder is
 * still null.
 */
package com.norvitix.snap.activity.photos.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.CampaignTagItem;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class UploadPhotoCampaignTagListItem extends BaseListItem<UploadPhotoCampaignTagListItem.ViewHolder> {
    private Context mContext;
    private ListItemClickListener<UploadPhotoCampaignTagListItem> campaignTagListItemOnClick;
    public CampaignTagItem mCampaignTagItem;
    /**
     * Starts true, and only the four-argument constructor, which the three-argument one chains
     * into, sets it false, so an item built from just a context renders as the title row.
     */
    private boolean isTitle = true;
    private boolean isSeleced = false;
    private View.OnClickListener campaignTagOnClick;
    /**
     * Holder from the latest onPopulateViewHolder call; the click handler restyles the chip
     * through it rather than waiting for a rebind.
     */
    private ViewHolder currentViewHodler;

    public UploadPhotoCampaignTagListItem(Context context) {
        mContext = context;
        campaignTagOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentViewHodler != null) {
                    // The flag is flipped before styling so the branch below shows the new state;
                    // for example, an unselected chip becomes selected and gets the selected text
                    // style and background.
                    isSeleced = !isSeleced;
                    if (isSeleced) {
                        currentViewHodler.campaignTextView.setTextAppearance(mContext, R.style.TextAppearanceCampaignTagSelected);
                        currentViewHodler.campaignTextView.setBackgroundResource(R.drawable.upload_photo_campaign_tag_bg_selected);
                    } else {
                        currentViewHodler.campaignTextView.setTextAppearance(mContext, R.style.TextAppearanceCampaignTag);
                        currentViewHodler.campaignTextView.setBackgroundResource(R.drawable.upload_photo_campaign_tag_bg);
                    }
                    // Runs after the restyle, so the listener already sees the new value from
                    // getIsSelected.
                    if (campaignTagListItemOnClick != null) {
                        campaignTagListItemOnClick.onClickListener(UploadPhotoCampaignTagListItem.this);
                    }
                }
            }
        };
    }

    public UploadPhotoCampaignTagListItem(Context context, CampaignTagItem campaignTagItem,
                                          ListItemClickListener<UploadPhotoCampaignTagListItem> campaignTagListItemOnClick) {
        // Chains with a selection of false, so a tag built this way starts unselected.
        this(context, campaignTagItem, campaignTagListItemOnClick, false);
    }

    public UploadPhotoCampaignTagListItem(Context context, CampaignTagItem campaignTagItem,
                                          ListItemClickListener<UploadPhotoCampaignTagListItem> campaignTagListItemOnClick, boolean isSeleced) {
        // Runs the context-only constructor first so the shared click handler exists, then
        // overrides its title and selection defaults.
        this(context);
        mCampaignTagItem = campaignTagItem;
        this.campaignTagListItemOnClick = campaignTagListItemOnClick;
        this.isSeleced = isSeleced;
        isTitle = false;
    }

    public boolean getIsSelected() {
        return isSeleced;
    }

    public CampaignTagItem getTag() {
        return mCampaignTagItem;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_upload_photo_campaign_tag;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewRoot) {
        return new ViewHolder(viewRoot);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Saved so that later taps restyle the chip in this holder.
        currentViewHodler = viewHolder;
        if (isTitle) {
            viewHolder.campaignTitleTextView.setVisibility(View.VISIBLE);
            viewHolder.campaignTextView.setVisibility(View.GONE);
            // Title rows drop the click listener on the row view; tag rows attach theirs to the
            // tag text view instead.
            viewHolder.itemView.setOnClickListener(null);
        } else {
            viewHolder.campaignTitleTextView.setVisibility(View.GONE);
            // The tag item is read here without a null check, so a non-title row needs one; an
            // empty name hides the chip, and with it the only view that takes taps.
            if (!StringUtils.isEmpty(mCampaignTagItem.name)) {
                viewHolder.campaignTextView.setText(mCampaignTagItem.name);
                viewHolder.campaignTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.campaignTextView.setVisibility(View.GONE);
            }

            // Styling is applied from the flag on every bind, so a reused view shows this item's
            // selection and not that of the item it last held.
            if (isSeleced) {
                viewHolder.campaignTextView.setTextAppearance(mContext, R.style.TextAppearanceCampaignTagSelected);
                viewHolder.campaignTextView.setBackgroundResource(R.drawable.upload_photo_campaign_tag_bg_selected);
            } else {
                viewHolder.campaignTextView.setTextAppearance(mContext, R.style.TextAppearanceCampaignTag);
                viewHolder.campaignTextView.setBackgroundResource(R.drawable.upload_photo_campaign_tag_bg);
            }
            viewHolder.campaignTextView.setOnClickListener(campaignTagOnClick);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView campaignTitleTextView;
        TextView campaignTextView;

        public ViewHolder(View view) {
            super(view);
            campaignTitleTextView = (TextView) view.findViewById(R.id.campaignTitleTextView);
            campaignTextView = (TextView) view.findViewById(R.id.campaignTextView);
        }
    }
}
