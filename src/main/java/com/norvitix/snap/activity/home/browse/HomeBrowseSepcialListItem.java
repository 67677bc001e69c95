/*
 * Binds one full-width row of up to three menu tiles, filled left, middle, right from the models
 * list in order. onPopulateViewHolder makes the row span every column of the staggered grid, then
 * calls populateMenuView once per model with the POS at that index. The four getters map a POS to
 * the matching holder views. A tap on a tile's image passes that tile's own model to the listener,
 * not this list item. Slots beyond the model count are not touched, so their visibility is
 * whatever the layout or an earlier bind left.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.HomeMenuModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.StringUtils;

public class HomeBrowseSepcialListItem extends BaseListItem<HomeBrowseSepcialListItem.ViewHolder> {
    /**
     * Declaration order is the slot order: models.get(0) fills LEFT, 1 fills MID, 2 fills RIGHT.
     */
    public enum POS {
        LEFT, MID, RIGHT
    }

    /**
     * Must hold at most three entries. A fourth would index POS.values()[3], which throws
     * ArrayIndexOutOfBoundsException.
     */
    public final ArrayList<HomeMenuModel> models;
    ListItemClickListener<HomeMenuModel> photoOnClickListener;
    View.OnClickListener photoClick;
    private Context context;
    ViewHolder currentViewHolder;

    public HomeBrowseSepcialListItem(Context context, ArrayList<HomeMenuModel> models, ListItemClickListener<HomeMenuModel> photoOnClickListener) {
        this.context = context;
        this.models = models;
        this.photoOnClickListener = photoOnClickListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_three_column_menu;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;

        // The cast requires the row to sit in a StaggeredGridLayoutManager. setFullSpan(true)
        // stretches the row across all columns instead of one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);

        // Example: with two models, LEFT and MID are filled and RIGHT keeps its state from the
        // layout or the last bind.
        for (int i = 0; i < models.size(); i++) {
            populateMenuView(holder, models.get(i), POS.values()[i]);
        }

    }

    /**
     * Fills one slot. The same steps serve every POS; the getters decide which holder views are
     * changed.
     */
    private void populateMenuView(ViewHolder holder, final HomeMenuModel model, POS pos) {
        if (!StringUtils.isEmpty(model.name)) {
            getNameLabel(holder, pos).setText(model.name);
            getNameLabel(holder, pos).setVisibility(View.VISIBLE);
        } else {
            getNameLabel(holder, pos).setVisibility(View.GONE);
        }

        // Each slot gets its own listener that captures that slot's model, so each image reports
        // its own model. The field only keeps the listener made last.
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeBrowseSepcialListItem.this.photoOnClickListener != null)
                    HomeBrowseSepcialListItem.this.photoOnClickListener.onClickListener(model);
            }
        };

        getMenuImageView(holder, pos).setOnClickListener(photoClick);

        // The image is requested at 158dp in pixels, for example 158 × 3.0 = 474px at density 3.
        // With an empty coverUrl the slot's image is not changed here.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            int height=DisplayUtils.dpToPxRounded(getMenuImageView(holder,pos).getContext(), 158);
            getMenuImageView(holder, pos).setImageUrl(model.coverUrl, R.drawable.loading_1_1, R.drawable.loading_1_1,height);
        }

        // Only MyBookmarks (star) and Nearby (compass) show a badge. Any other type hides the
        // slot's badge, so a recycled row drops an old one.
        if (model.menuType == HomeMenuModel.MenuType.MyBookmarks || model.menuType == HomeMenuModel.MenuType.Nearby) {
            getTakeImageView(holder, pos).setVisibility(View.VISIBLE);
            if (model.menuType == HomeMenuModel.MenuType.MyBookmarks) {
                getTakeImageView(holder, pos).setImageResource(R.drawable.ic_appicon_star);
            } else if (model.menuType == HomeMenuModel.MenuType.Nearby) {
                getTakeImageView(holder, pos).setImageResource(R.drawable.ic_navigate_compass);
            }
        } else {
            getTakeImageView(holder, pos).setVisibility(View.GONE);
        }

        // Set after the content is filled, so a slot hidden before shows again once it has a
        // model.
        getFrameLayout(holder, pos).setVisibility(View.VISIBLE);

    }

    /**
     * RIGHT and MID map to their own views and anything else (LEFT) falls to the left views. The
     * other three getters use the same mapping.
     */
    private FrameLayout getFrameLayout(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightLayout;
        } else if (pos == POS.MID) {
            return holder.midLayout;
        } else {
            return holder.leftLayout;
        }
    }

    private TextView getNameLabel(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightNameLabel;
        } else if (pos == POS.MID) {
            return holder.midNameLabel;
        } else {
            return holder.leftNameLabel;
        }
    }

    private OpenSnapImageView getMenuImageView(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightMenuImageView;
        } else if (pos == POS.MID) {
            return holder.midMenuImageView;
        } else {
            return holder.leftMenuImageView;
        }
    }

    private ImageView getTakeImageView(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightTakeImageView;
        } else if (pos == POS.MID) {
            return holder.midTakeImageView;
        } else {
            return holder.leftTakeImageView;
        }
    }

    /**
     * Finds all twelve slot views once per inflated row. The left, mid and right ids pick matching
     * views in the three-column layout.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final FrameLayout leftLayout;
        public final TextView leftNameLabel;
        public final OpenSnapImageView leftMenuImageView;
        public final ImageView leftTakeImageView;

        public final FrameLayout midLayout;
        public final TextView midNameLabel;
        public final OpenSnapImageView midMenuImageView;
        public final ImageView midTakeImageView;

        public final FrameLayout rightLayout;
        public final TextView rightNameLabel;
        public final OpenSnapImageView rightMenuImageView;
        public final ImageView rightTakeImageView;

        public ViewHolder(View rootView) {
            super(rootView);

            this.leftLayout = (FrameLayout) rootView.findViewById(R.id.view_home_browse_left_with_text);

            this.leftNameLabel = (TextView) rootView.findViewById(R.id.leftNameLabel);
            this.leftMenuImageView = (OpenSnapImageView) rootView.findViewById(R.id.leftMenuImageView);
            this.leftTakeImageView = (ImageView) rootView.findViewById(R.id.leftTakeImageView);


            this.midLayout = (FrameLayout) rootView.findViewById(R.id.view_home_browse_mid_with_text);

            this.midNameLabel = (TextView) rootView.findViewById(R.id.midNameLabel);
            this.midMenuImageView = (OpenSnapImageView) rootView.findViewById(R.id.midMenuImageView);
            this.midTakeImageView = (ImageView) rootView.findViewById(R.id.midTakeImageView);


            this.rightLayout = (FrameLayout) rootView.findViewById(R.id.view_home_browse_right_with_text);

            this.rightNameLabel = (TextView) rootView.findViewById(R.id.rightNameLabel);
            this.rightMenuImageView = (OpenSnapImageView) rootView.findViewById(R.id.rightMenuImageView);
            this.rightTakeImageView = (ImageView) rootView.findViewById(R.id.rightTakeImageView);
        }
    }
}
