/*
 * Binds a topic to a grid cell three spans wide, with a name, a hint and a cover image with a
 * placeholder picked by position. In edit mode the cover acts as a bookmark toggle. A tap on the
 * photo flips the bookmark flag in memory (on the first sub-topic for level2 topics), shows or
 * hides the check overlay to match, and then always notifies photoOnClickListener. Nothing is
 * saved here. onPopulateViewHolder redraws the overlay from the same flags, and fakeBookmarked
 * counts as bookmarked for display. When it is set, a tap clears the real flag instead of flipping
 * it.
 */
package com.norvitix.snap.activity.topic;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class TopicListItemV2 extends BaseListItem<TopicListItemV2.ViewHolder> {
    public TopicModel model;
    Context context;
    View.OnClickListener photoClick;
    ListItemClickListener<TopicListItemV2> photoOnClickListener;
    AnimationSwitch.OnCheckedChangeListener followClick;
    private int width;
    private boolean showFollowButton = true;
    private ListItemClickListener<TopicListItemV2> itemCheckListener;
    public boolean isEditMode = false;
    public boolean isChecked = false;
    /**
     * When true, a bind shows the overlay as if bookmarked, and an edit-mode tap forces the real
     * flag to false rather than toggling it.
     */
    public boolean fakeBookmarked = false;
    /**
     * Set on each bind and used by the photo click to update the overlay of the holder bound last.
     */
    ViewHolder currentViewHolder;

    public TopicListItemV2(Context context, TopicModel model, ListItemClickListener<TopicListItemV2> photoOnClickListener) {
        this.model = model;
        this.photoOnClickListener = photoOnClickListener;
        this.context = context;

        // Inside this listener, model means the constructor argument, not the field, so
        // reassigning the public model field later does not change which object a tap edits.
        this.photoClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap only notifies the listener; in edit mode it first
                // changes the bookmark flag and the overlay.
                if(isEditMode){
                    if (model.subtype == TopicModel.SubType.level2) {
                        if (model.subTopicModel.size() > 0) {
                            // Example: a real flag of true with fakeBookmarked set becomes false,
                            // and so does a real flag of false; without fakeBookmarked, true
                            // becomes false and false becomes true.
                            if(fakeBookmarked == true){
                                model.subTopicModel.get(0).isBookmarked = false;
                            }else{
                                model.subTopicModel.get(0).isBookmarked = ! model.subTopicModel.get(0).isBookmarked;
                            }
                            // Both the overlay and the check icon follow the new flag, so they
                            // stay visible together or hidden together.
                            currentViewHolder.layoutEditMode.setVisibility(model.subTopicModel.get(0).isBookmarked ? View.VISIBLE : View.GONE);
                            currentViewHolder.editCheck.setVisibility(model.subTopicModel.get(0).isBookmarked ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        if(fakeBookmarked == true){
                            model.isBookmarked = false;
                        }else{
                            model.isBookmarked = !model.isBookmarked;
                        }
                        currentViewHolder.layoutEditMode.setVisibility(model.isBookmarked ? View.VISIBLE : View.GONE);
                        currentViewHolder.editCheck.setVisibility(model.isBookmarked ? View.VISIBLE : View.GONE);
                    }
                }
                // Unlike the follow-switch item, the listener is notified in edit mode too, after
                // the flag has already changed.
                if (null != TopicListItemV2.this.photoOnClickListener) {
                    TopicListItemV2.this.photoOnClickListener.onClickListener(TopicListItemV2.this);
                }
            }
        };
    }

    /**
     * Stores a check listener and a follow-button flag; neither is read anywhere in this class's
     * binding.
     */
    public TopicListItemV2(Context context, TopicModel cityModel, ListItemClickListener<TopicListItemV2> photoOnClickListener, ListItemClickListener<TopicListItemV2> itemCheckListener, boolean showFollowButton) {
        this(context, cityModel, photoOnClickListener);
        this.itemCheckListener = itemCheckListener;
        this.showFollowButton = showFollowButton;
    }

    @Override
    protected int getViewId() {
        return R.layout.grid_layout_v3;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Three spans, half the width of TopicSeparatorListItem's six.
     */
    @Override
    public int getSpanSize() {
        return 3;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;

        // 240 dp in pixels, used for both sides of the image request.
        width = ViewAnimations.dpToPx(viewHolder.menuImageView.getResources(), 240);

        if (false == StringUtils.isEmpty(model.name)) {
            // A non-zero country that differs from the living city's country is appended in
            // parentheses, such as "Name(Country)".
            if(model.countryId != 0 && model.countryId != CityManager.getInstance(context).getCountryOfCity(CityManager.getInstance(context).getLivingCityId()).getCountryId())
                viewHolder.nameLabel.setText(model.name+"("+CityManager.getInstance(context).findCountryById(model.countryId).getCountryName(LanguageManager.getInstance(context).getUiLocale())+")");
            else
                viewHolder.nameLabel.setText(model.name );
            viewHolder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameLabel.setVisibility(View.GONE);
        }

        if (false == StringUtils.isEmpty(model.hint)) {
            viewHolder.hintLabel.setText(model.hint);
            viewHolder.hintLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hintLabel.setVisibility(View.GONE);
        }

        // For example, position 13 gives 3 and picks icon_4; a negative position falls to the
        // default case, icon_1.
        final int pos = viewHolder.getPosition() % 5;

        // placeholder cycles through five drawables by position
        if (!StringUtils.isEmpty(model.coverUrl)) {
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
            // Without a cover URL only the placeholder is set.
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

        // Attached on every bind so a recycled view calls back into this item.
        viewHolder.menuImageView.setOnClickListener(photoClick);

        // In edit mode the overlay shows if the topic (or a level2 topic's first sub-topic) is
        // bookmarked or fakeBookmarked is set. A level2 topic with no sub-topics shows none.
        if (isEditMode) {
            if (model.subtype == TopicModel.SubType.level2) {
                if (model.subTopicModel.size() > 0) {
                    currentViewHolder.layoutEditMode.setVisibility(model.subTopicModel.get(0).isBookmarked || fakeBookmarked == true  ? View.VISIBLE : View.GONE);
                    currentViewHolder.editCheck.setVisibility(model.subTopicModel.get(0).isBookmarked || fakeBookmarked == true  ? View.VISIBLE : View.GONE);
                } else {
                    currentViewHolder.layoutEditMode.setVisibility(View.GONE);
                    currentViewHolder.editCheck.setVisibility(View.GONE);
                }
            } else {
                currentViewHolder.layoutEditMode.setVisibility(model.isBookmarked || fakeBookmarked == true  ? View.VISIBLE : View.GONE);
                currentViewHolder.editCheck.setVisibility(model.isBookmarked || fakeBookmarked == true  ? View.VISIBLE : View.GONE);
            }
        } else {
            // Outside edit mode only the overlay is hidden; editCheck keeps its last visibility
            // but sits inside or alongside a hidden overlay as the layout defines.
            currentViewHolder.layoutEditMode.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views of grid_layout_v3 once per holder.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final TextView hintLabel;
        public final OpenSnapImageView menuImageView;
        private final RelativeLayout layoutEditMode;
        private ImageView editCheck;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.text_name);
            hintLabel = (TextView) view.findViewById(R.id.text_hint);
            menuImageView = (OpenSnapImageView) view.findViewById(R.id.image_menu);
            layoutEditMode = (RelativeLayout) view.findViewById(R.id.layout_edit_mode);
            editCheck = (ImageView) view.findViewById(R.id.edit_check);
        }
    }
}
