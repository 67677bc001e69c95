/*
 * Binds one menu tile of the home browse grid: its name label, cover image, and a corner badge for
 * bookmarks or nearby. It also sets padding from the tile's index and whether the device is a
 * tablet. A tap on the image passes this whole list item to the listener given at construction.
 * The 2dp inset is converted once in the constructor, and each bind stores its holder in
 * currentViewHolder.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.HomeMenuModel;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.DeviceUtils;
import unnamed.StringUtils;

public class HomeBrowseMenuListitem extends BaseListItem<HomeBrowseMenuListitem.ViewHolder> {
    public final HomeMenuModel model;
    ListItemClickListener<HomeBrowseMenuListitem> photoOnClickListener;
    View.OnClickListener photoClick;
    private Context context;
    /**
     * 2dp in pixels for this screen. It stays 0 when the constructor gets a null context, and
     * every padding call below then sets 0 on all sides.
     */
    int padding;
    HomeBrowseFragment fragment;
    /**
     * The holder from the most recent onPopulateViewHolder call. A rebind replaces it.
     */
    ViewHolder currentViewHolder;
    /**
     * The tile's position in the grid, which picks the side that gets the doubled inset.
     */
    int index;

    public HomeBrowseMenuListitem(Context context, HomeBrowseFragment fragment, HomeMenuModel model, int index, ListItemClickListener<HomeBrowseMenuListitem> photoOnClickListener) {
        this.context = context;
        this.model = model;
        this.fragment = fragment;
        this.photoOnClickListener = photoOnClickListener;
        this.index = index;
        // Built once, so every bind attaches the same listener. The null check on the click
        // listener runs at tap time.
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeBrowseMenuListitem.this.photoOnClickListener != null)
                    HomeBrowseMenuListitem.this.photoOnClickListener.onClickListener(HomeBrowseMenuListitem.this);
            }
        };

        if (context != null)
            padding = (int) DisplayUtils.dpToPx(context, 2);
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_menu;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new HomeBrowseMenuListitem.ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;

        // Padding is set only when a fragment was given. Without one, the item view keeps the
        // layout's padding or what an earlier bind set.
        if (fragment != null) {
            // Tablets: the LEFT column gets a doubled left inset (at density 3, 2dp is 6px, so
            // 12px left and 6px elsewhere). MID and any other column get an even 6px. Phones: odd
            // indexes double the right inset and even indexes double the left. With even and odd
            // tiles side by side, the inner gap is 6+6 = 12px, equal to each outer edge.
            if(DeviceUtils.isTablet(context)){
                if(DisplayUtils.columnForIndex(index).equals(DisplayUtils.Column.LEFT)){
                    holder.itemView.setPadding(2*padding, padding, padding, padding);
                }else if(DisplayUtils.columnForIndex(index).equals(DisplayUtils.Column.MID)){
                    holder.itemView.setPadding(padding, padding, padding, padding);
                }else{
                    holder.itemView.setPadding(padding, padding, padding, padding);
                }
            }else
                if (DisplayUtils.isOdd(index))
                    holder.itemView.setPadding(padding, padding, 2 * padding, padding);
                else
                    holder.itemView.setPadding(2 * padding, padding, padding, padding);
        }

        // Setting GONE, not empty text, makes the label take no space when the model has no name.
        if (!StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
            holder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }

        holder.menuImageView.setOnClickListener(photoClick);

        // An empty coverUrl shows the loading image in place of an earlier cover (setImageResource
        // also replaces the stored request). The image is requested at 158dp converted
        // to pixels for this screen.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            int height=DisplayUtils.dpToPxRounded(holder.menuImageView.getContext(), 158);
            holder.menuImageView.setImageUrl(model.coverUrl, R.drawable.loading_1_1, R.drawable.loading_1_1,height);
        } else {
            holder.menuImageView.setImageResource(R.drawable.loading_1_1);
        }

        // Only MyBookmarks (star) and Nearby (compass) show a badge. Every other type hides it, so
        // a recycled view drops a badge left from an earlier model.
        if (model.menuType == HomeMenuModel.MenuType.MyBookmarks || model.menuType == HomeMenuModel.MenuType.Nearby) {
            holder.takeImageView.setVisibility(View.VISIBLE);
            if (model.menuType == HomeMenuModel.MenuType.MyBookmarks) {
                holder.takeImageView.setImageResource(R.drawable.ic_appicon_star);
            } else if (model.menuType == HomeMenuModel.MenuType.Nearby) {
                holder.takeImageView.setImageResource(R.drawable.ic_navigate_compass);
            }
        } else {
            holder.takeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the tile's three views once per inflated row. Each bind then reuses them without
     * searching the view tree again.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final OpenSnapImageView menuImageView;
        public final ImageView takeImageView;

        public ViewHolder(View rootView) {
            super(rootView);

            this.nameLabel = (TextView) rootView.findViewById(R.id.nameLabel);
            this.menuImageView = (OpenSnapImageView) rootView.findViewById(R.id.menuImageView);
            this.takeImageView = (ImageView) rootView.findViewById(R.id.takeImageView);

        }
    }
}
