/*
 * Binds one full-width row of up to two menu tiles, left then right, from the models list in
 * order. onPopulateViewHolder makes the row span every column of the staggered grid, then fills
 * the slot for each model's index through populateMenuView. The four getters map a POS to the
 * holder's left or right views. A tap on a tile's image passes that tile's own model to the
 * listener. A slot with no model is not touched, so it keeps what the layout or an earlier bind
 * set.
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

public class HomeBrowseTopTwoListItem extends BaseListItem<HomeBrowseTopTwoListItem.ViewHolder> {
    /**
     * models.get(0) fills LEFT and models.get(1) fills RIGHT.
     */
    public enum POS {
        LEFT, RIGHT
    }

    /**
     * Must hold at most two entries. A third would index POS.values()[2] and throw
     * ArrayIndexOutOfBoundsException.
     */
    public final ArrayList<HomeMenuModel> models;
    ListItemClickListener<HomeMenuModel> photoOnClickListener;
    View.OnClickListener photoClick;
    private Context context;
    ViewHolder currentViewHolder;

    public HomeBrowseTopTwoListItem(Context context, ArrayList<HomeMenuModel> models, ListItemClickListener<HomeMenuModel> photoOnClickListener) {
        this.context = context;
        this.models = models;
        this.photoOnClickListener = photoOnClickListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_top_two;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;

        // The cast requires a StaggeredGridLayoutManager parent. Full span makes this row take the
        // whole width rather than one column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);

        // Example: a single model fills LEFT only, and the right slot keeps its earlier state.
        for (int i = 0; i < models.size(); i++) {
            populateMenuView(holder, models.get(i), POS.values()[i]);
        }

    }

    /**
     * Fills one slot; the getters choose which holder views the same steps change.
     */
    private void populateMenuView(ViewHolder holder, final HomeMenuModel model, POS pos) {
        if (!StringUtils.isEmpty(model.name)) {
            getNameLabel(holder, pos).setText(model.name);
            getNameLabel(holder, pos).setVisibility(View.VISIBLE);
        } else {
            getNameLabel(holder, pos).setVisibility(View.GONE);
        }

        // The listener captures this slot's model, so the left and right images each report their
        // own model. The field holds only the last one created.
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeBrowseTopTwoListItem.this.photoOnClickListener != null)
                    HomeBrowseTopTwoListItem.this.photoOnClickListener.onClickListener(model);
            }
        };

        getMenuImageView(holder, pos).setOnClickListener(photoClick);

        // Requested at 158dp in pixels (474px at density 3). An empty coverUrl leaves the slot's
        // image as it was.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            int height=DisplayUtils.dpToPxRounded(getMenuImageView(holder,pos).getContext(), 158);
            getMenuImageView(holder, pos).setImageUrl(model.coverUrl, R.drawable.loading_1_1, R.drawable.loading_1_1,height);
        }

        // Only MyBookmarks (star) and Nearby (compass) show a badge. Other types hide it, so a
        // reused row does not keep an old badge.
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

        // Runs last, so a slot hidden before becomes visible once its content is set.
        getFrameLayout(holder, pos).setVisibility(View.VISIBLE);

    }

    /**
     * Only RIGHT maps to the right views; every other POS, which here means LEFT, maps to the left
     * ones. The other getters follow the same rule.
     */
    private FrameLayout getFrameLayout(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightLayout;
        } else {
            return holder.leftLayout;
        }
    }

    private TextView getNameLabel(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightNameLabel;
        } else {
            return holder.leftNameLabel;
        }
    }

    private OpenSnapImageView getMenuImageView(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightMenuImageView;
        } else {
            return holder.leftMenuImageView;
        }
    }

    private ImageView getTakeImageView(ViewHolder holder, POS pos) {
        if (pos == POS.RIGHT) {
            return holder.rightTakeImageView;
        } else {
            return holder.leftTakeImageView;
        }
    }

    /**
     * Finds both slots' views once per inflated row so each bind reuses them.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final FrameLayout leftLayout;
        public final TextView leftNameLabel;
        public final OpenSnapImageView leftMenuImageView;
        public final ImageView leftTakeImageView;

        public final FrameLayout rightLayout;
        public final TextView rightNameLabel;
        public final OpenSnapImageView rightMenuImageView;
        public final ImageView rightTakeImageView;

        public ViewHolder(View rootView) {
            super(rootView);

            this.leftLayout = (FrameLayout) rootView.findViewById(R.id.view_home_browse_left);

            this.leftNameLabel = (TextView) rootView.findViewById(R.id.leftNameLabel);
            this.leftMenuImageView = (OpenSnapImageView) rootView.findViewById(R.id.leftMenuImageView);
            this.leftTakeImageView = (ImageView) rootView.findViewById(R.id.leftTakeImageView);

            this.rightLayout = (FrameLayout) rootView.findViewById(R.id.view_home_browse_right);

            this.rightNameLabel = (TextView) rootView.findViewById(R.id.rightNameLabel);
            this.rightMenuImageView = (OpenSnapImageView) rootView.findViewById(R.id.rightMenuImageView);
            this.rightTakeImageView = (ImageView) rootView.findViewById(R.id.rightTakeImageView);
        }
    }
}
