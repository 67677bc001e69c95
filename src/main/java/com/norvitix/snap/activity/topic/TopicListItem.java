/*
 * Binds one topic to a grid cell, filling in its name (with an optional country suffix), a hint, a
 * cover image with a placeholder picked by position, a follow switch and a checkbox overlay for
 * edit mode. The constructor builds the photo and follow listeners once. onPopulateViewHolder
 * stores the bound holder in currentViewHolder, restores every view from the model and the edit
 * flags, and only then attaches listeners. The follow listener and the overlay click read
 * currentViewHolder, so they act on whichever holder was bound last. For a level2 topic the follow
 * state is read from and written to its first sub-topic, not the topic itself.
 */
package com.norvitix.snap.activity.topic;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.BitmapUtils;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.StringUtils;
import unnamed.TopicDao;
import unnamed.ViewAnimations;

public class TopicListItem extends BaseListItem<TopicListItem.ViewHolder> {

    /**
     * Read at every bind and changed in place by the follow listener, so a rebind shows the
     * toggled bookmark state.
     */
    public TopicModel model;
    Context context;
    View.OnClickListener photoClick;
    ListItemClickListener<TopicListItem> photoOnClickListener;
    AnimationSwitch.OnCheckedChangeListener followClick;
    private int width;
    private boolean showFollowButton = true;

    private ListItemClickListener<TopicListItem> itemCheckListener;

    /**
     * These public flags are read on each bind; isChecked is also written back by the checkbox
     * listener so a selection survives when the cell is rebound.
     */
    public boolean isEditMode = false;
    public boolean isChecked = false;
    public boolean isEditorPick = false;

    /**
     * Stays null until the first onPopulateViewHolder; followClick reads it without a check, so a
     * toggle can only arrive after a bind.
     */
    ViewHolder currentViewHolder;

    public TopicListItem(Context context, TopicModel cityModel, ListItemClickListener<TopicListItem> photoOnClickListener) {
        this.model = cityModel;
        this.photoOnClickListener = photoOnClickListener;
        this.context = context;

        this.photoClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A photo tap is dropped while isEditMode is set, so in edit mode only the overlay
                // reacts to taps.
                if (null != TopicListItem.this.photoOnClickListener && !isEditMode) {
                    TopicListItem.this.photoOnClickListener.onClickListener(TopicListItem.this);
                }
            }
        };

        this.followClick= new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch v, boolean isChecked) {
                // Uses the context of the bound view rather than the stored context field.
                final Context context = currentViewHolder.itemView.getContext();
                TopicModel model = TopicListItem.this.model;
                // A guest is sent to login and the switch is set back to the stored state, undoing
                // the visual toggle without touching the model; a level2 topic with no sub-topics
                // is set back to not followed.
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(context, true);
                    currentViewHolder.followBtn.setSelected(model.subtype == TopicModel.SubType.level2
                            ? model.subTopicModel.size() > 0 && model.subTopicModel.get(0).isBookmarked
                            : model.isBookmarked);
                } else {
                    // A level2 topic toggles and saves its first sub-topic, using that sub-topic's
                    // id and city; with no sub-topics the tap changes nothing.
                    if (model.subtype == TopicModel.SubType.level2) {
                        if (model.subTopicModel.size() > 0) {
                            TopicModel topicModel = model.subTopicModel.get(0);

                            // The event is tracked only when the value goes from not bookmarked to
                            // bookmarked, so unfollowing is never tracked.
                            if (!topicModel.isBookmarked) {
                                AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Topic", "sr: tp2");
                            }

                            // The flip happens before the save, so setBookmarked gets the new
                            // value: true after a follow, false after an unfollow.
                            topicModel.isBookmarked = !topicModel.isBookmarked;

                            final TopicDao topicDao = TopicDao.getInstance(context.getApplicationContext());
                            topicDao.setBookmarked(context, (int) topicModel.id, topicModel.cityId, topicModel.isBookmarked);
                        }
                    } else {
                        // Other subtypes follow the same track, flip, then save order, on the
                        // topic's own id and city.
                        if (!TopicListItem.this.model.isBookmarked) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Topic", "sr: tp2");
                        }
                        TopicListItem.this.model.isBookmarked = !TopicListItem.this.model.isBookmarked;
                        final TopicDao topicDao = TopicDao.getInstance(context.getApplicationContext());
                        topicDao.setBookmarked(context, (int) TopicListItem.this.model.id, TopicListItem.this.model.cityId, TopicListItem.this.model.isBookmarked);
                    }
                }
            }
            // Returns true only for guests; the guest branch above then restores the stored state.
            @Override
            public boolean doAllowChecked(AnimationSwitch animationSwitch, boolean checkTo) {
                return OpenSnapAuth.isGuest();
            }
        };
    }

    /**
     * Adds a listener for checkbox changes and a flag that hides the follow switch; both fall back
     * to null and true in the short constructor.
     */
    public TopicListItem(Context context, TopicModel cityModel, ListItemClickListener<TopicListItem> photoOnClickListener, ListItemClickListener<TopicListItem> itemCheckListener, boolean showFollowButton) {
        this(context, cityModel, photoOnClickListener);
        this.itemCheckListener = itemCheckListener;
        this.showFollowButton = showFollowButton;
    }

    @Override
    protected int getViewId() {
        return R.layout.grid_layout_v2;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Kept so the follow listener and the overlay click can reach this holder's views later.
        currentViewHolder = viewHolder;

        // 240 dp converted to pixels and passed as both width and height, so the cover is
        // requested square.
        width = ViewAnimations.dpToPx(viewHolder.menuImageView.getResources(), 240);

        // When the topic's country is set (non-zero) and differs from the country of the living
        // city, its localized name is appended, for example "Harbour(Japan)" with no space;
        // otherwise the bare name is shown.
        if (false == StringUtils.isEmpty(model.name)) {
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

        // Position 7 gives 7 % 5 = 2, which picks icon_3; in Java a negative position gives a
        // negative remainder, which falls to the default case.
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
                // Reached only when the remainder is negative; it uses the same placeholder as
                // position 0.
                default:

                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon1(context), R.drawable.icon_1, width, width);
                    break;
            }

        } else {
            // With no cover URL the placeholder drawable is the final image, and nothing is
            // loaded.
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

        // The listener is detached while the stored state is restored, so restoring cannot be
        // taken as a user toggle. If a level2 topic has no sub-topics, the switch is shown as not
        // followed.
        viewHolder.followBtn.setOnCheckedChangeListener(null);
        if (model.subtype == TopicModel.SubType.level2) {
            if (model.subTopicModel.size() > 0) {
                viewHolder.followBtn.setSelected(model.subTopicModel.get(0).isBookmarked);
            } else {
                viewHolder.followBtn.setSelected(false);
            }

        } else {
            viewHolder.followBtn.setSelected(model.isBookmarked);
        }

        // Attached again only after the restore, so later changes come from the user.
        viewHolder.followBtn.setOnCheckedChangeListener(followClick);

        viewHolder.menuImageView.setOnClickListener(photoClick);

        // Detached before setChecked, so restoring isChecked during a bind does not write back or
        // notify itemCheckListener.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(isChecked);

        if (isEditMode) {
            viewHolder.layoutEditMode.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutEditMode.setVisibility(View.GONE);
        }

        // A tap flips isChecked and pushes it to the checkbox. Because the checkbox and isChecked
        // are kept equal, the value always changes, so the listener below fires once, stores the
        // same value and notifies itemCheckListener.
        viewHolder.layoutEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                currentViewHolder.checkBox.setChecked(isChecked);
            }
        });

        // This listener is the path that syncs isChecked and notifies itemCheckListener, for
        // overlay taps and for direct checkbox taps alike.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TopicListItem.this.isChecked = isChecked;

                if (itemCheckListener != null) {
                    itemCheckListener.onClickListener(TopicListItem.this);
                }
            }
        });

        // Setting visibility last means hiding the switch does not skip restoring its state or
        // attaching its listener.
        if (showFollowButton) {
            viewHolder.followBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.followBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view once by id when the holder is created; all six views are expected
     * in grid_layout_v2.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final TextView hintLabel;
        public final OpenSnapImageView menuImageView;
        public final AnimationSwitch followBtn;
        private final RelativeLayout layoutEditMode;
        private final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.text_name);
            hintLabel = (TextView) view.findViewById(R.id.text_hint);
            menuImageView = (OpenSnapImageView) view.findViewById(R.id.image_menu);
            followBtn = (AnimationSwitch) view.findViewById(R.id.follow_check);
            layoutEditMode = (RelativeLayout) view.findViewById(R.id.layout_edit_mode);
            checkBox = (CheckBox) view.findViewById(R.id.check);
        }
    }
}
