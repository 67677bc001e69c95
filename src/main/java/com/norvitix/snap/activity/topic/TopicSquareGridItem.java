/*
 * Binds a topic to a square grid cell two spans wide, showing only its name (with an optional
 * country suffix) and a cover image with a placeholder picked by position. The constructor builds
 * one photo click listener. It forwards taps to photoOnClickListener unless isEditMode is set.
 * onPopulateViewHolder stores the holder, fills both views from the model, and reattaches that
 * listener. The view holder has no follow switch or edit overlay, so the follow and check fields
 * and the extended constructor's arguments do not change what this cell shows.
 */
package com.norvitix.snap.activity.topic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;
import unnamed.BitmapUtils;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

public class TopicSquareGridItem extends BaseListItem<TopicSquareGridItem.ViewHolder> {

    /**
     * Read on every bind; the item never changes it.
     */
    public TopicModel model;
    Context context;
    View.OnClickListener photoClick;
    ListItemClickListener<TopicSquareGridItem> photoOnClickListener;
    AnimationSwitch.OnCheckedChangeListener followClick;
    private int width;
    private boolean showFollowButton = true;

    private ListItemClickListener<TopicSquareGridItem> itemCheckListener;

    public boolean isEditMode = false;
    public boolean isChecked = false;
    public boolean isEditorPick = false;

    /**
     * Set on each bind; nothing else in this class reads it.
     */
    ViewHolder currentViewHolder;

    public TopicSquareGridItem(Context context, TopicModel cityModel, ListItemClickListener<TopicSquareGridItem> photoOnClickListener) {
        this.model = cityModel;
        this.photoOnClickListener = photoOnClickListener;
        this.context = context;

        this.photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while isEditMode is true or when no listener was given.
                if (null != TopicSquareGridItem.this.photoOnClickListener && !isEditMode) {
                    TopicSquareGridItem.this.photoOnClickListener.onClickListener(TopicSquareGridItem.this);
                }
            }
        };
    }

    /**
     * Stores the extra arguments; binding here reads neither of them.
     */
    public TopicSquareGridItem(Context context, TopicModel cityModel, ListItemClickListener<TopicSquareGridItem> photoOnClickListener, ListItemClickListener<TopicSquareGridItem> itemCheckListener, boolean showFollowButton) {
        this(context, cityModel, photoOnClickListener);
        this.itemCheckListener = itemCheckListener;
        this.showFollowButton = showFollowButton;
    }

    @Override
    protected int getViewId() {
        return R.layout.grid_layout_v4;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public  int getSpanSize() {
        // Two spans, one third of the separator's six.
        return 2;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;

        // 240 dp in pixels, passed as both width and height of the cover request.
        width = ViewAnimations.dpToPx(viewHolder.menuImageView.getResources(), 240);

        if (false == StringUtils.isEmpty(model.name)) {
            // The suffix appears only for a non-zero country different from the living city's
            // country, giving text like "Name(Country)".
            if (model.countryId != 0 && model.countryId != CityManager.getInstance(context).getCountryOfCity(CityManager.getInstance(context).getLivingCityId()).getCountryId())
                viewHolder.nameLabel.setText(model.name + "(" + CityManager.getInstance(context).findCountryById(model.countryId).getCountryName(LanguageManager.getInstance(context).getUiLocale()) + ")");
            else
                viewHolder.nameLabel.setText(model.name);
            viewHolder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameLabel.setVisibility(View.GONE);
        }

        // Position 10 gives 0 and picks icon_1; negative positions also end in icon_1 through the
        // default case.
        final int pos = viewHolder.getPosition() % 5;

        // placeholder cycles through five drawables by position
        if (false == StringUtils.isEmpty(model.coverUrl)) {
            switch (pos) {
                case 0:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon1(context), R.drawable.icon_1, width, width);
                    break;
                case 1:

                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon2(context), R.drawable.icon_2, width, width);
                    break;
                case 2:

                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon3(context), R.drawable.icon_3, width, width);
                    break;
                case 3:

                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon4(context), R.drawable.icon_4, width, width);
                    break;
                case 4:

                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon5(context), R.drawable.icon_5, width, width);
                    break;
                default:

                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon1(context), R.drawable.icon_1, width, width);
                    break;
            }

        } else {
            // With no cover URL the placeholder is the final image.
            switch (pos) {
                case 0:
                    viewHolder.menuImageView.setImageResource(R.drawable.icon_1);
                    break;
                case 1:
                    viewHolder.menuImageView.setImageResource(R.drawable.icon_2);
                    break;
                case 2:
                    viewHolder.menuImageView.setImageResource(R.drawable.icon_3);
                    break;
                case 3:
                    viewHolder.menuImageView.setImageResource(R.drawable.icon_4);
                    break;
                case 4:
                    viewHolder.menuImageView.setImageResource(R.drawable.icon_5);
                    break;
                default:
                    viewHolder.menuImageView.setImageResource(R.drawable.icon_1);
                    break;
            }
        }

        // Reattached on each bind so a recycled cell reports taps for this item.
        viewHolder.menuImageView.setOnClickListener(photoClick);
    }

    /**
     * Holds only the name label and the cover image looked up from grid_layout_v4.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final OpenSnapImageView menuImageView;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.text_name);
            menuImageView = (OpenSnapImageView) view.findViewById(R.id.image_menu);
        }
    }
}
