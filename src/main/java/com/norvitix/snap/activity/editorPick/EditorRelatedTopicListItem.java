/*
 * A list row that shows either a topic or an editor-pick summary as a full-width card with a cover
 * image and a title. The constructor that receives a model also sets isTopic. onPopulateViewHolder
 * reads that flag to decide which title view and whether the editor-pick frame are visible. It
 * then loads the cover, or a drawable picked by position when there is no URL, and adds the
 * country name to the title when it differs from the living city's country. A tap on the cover
 * passes the item itself to the supplied ListItemClickListener.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;
import unnamed.BitmapUtils;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.TopicSummaryModel;

public class EditorRelatedTopicListItem extends BaseListItem<EditorRelatedTopicListItem.ViewHolder> {
    /**
     * isTopic decides which of topicModel and editorPick is read. If the flagged model is null,
     * populate runs neither branch, so the cover URL and title stay empty and the visibility
     * toggles are left as the recycled holder had them.
     */
    public TopicModel topicModel = null;
    public TopicSummaryModel editorPick = null;
    /**
     * Defaults to true, so an item built with the two-argument constructor alone is treated as a
     * topic with no model.
     */
    public boolean isTopic = true;
    private Context context;
    private View.OnClickListener photoClick;
    private ListItemClickListener<EditorRelatedTopicListItem> topicOnClickListener;

    /**
     * Both data constructors delegate here. photoClick is built once and reads
     * topicOnClickListener at click time, doing nothing when it is null.
     */
    public EditorRelatedTopicListItem(Context context, ListItemClickListener<EditorRelatedTopicListItem> topicOnClickListener) {
        this.context = context;
        this.topicOnClickListener = topicOnClickListener;
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditorRelatedTopicListItem.this.topicOnClickListener != null) {
                    EditorRelatedTopicListItem.this.topicOnClickListener.onClickListener(EditorRelatedTopicListItem.this);
                }
            }
        };
    }

    public EditorRelatedTopicListItem(Context context, TopicModel topic, ListItemClickListener<EditorRelatedTopicListItem> topicOnClickListener) {
        this(context, topicOnClickListener);
        this.topicModel = topic;
        isTopic = true;
    }

    public EditorRelatedTopicListItem(Context context, TopicSummaryModel topic, ListItemClickListener<EditorRelatedTopicListItem> topicOnClickListener) {
        this(context, topicOnClickListener);
        this.editorPick = topic;
        isTopic = false;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_editor_related_topic_photos_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

        String coverUrl = "";
        String title = "";

        // Zero means no country, and it suppresses the country suffix below.
        int countryId = 0;
        if ((topicModel != null) && isTopic) {
            coverUrl = topicModel.coverUrl;
            title = topicModel.name;
            countryId = topicModel.countryId;
            holder.layoutEditorPick.setVisibility(View.GONE);
            holder.textViewEditorTitle.setVisibility(View.GONE);
            holder.textViewTopicTitle.setVisibility(View.VISIBLE);
        } else if ((editorPick != null) && !isTopic) {
            coverUrl = editorPick.coverUrl;
            title = editorPick.name;
            countryId = editorPick.countryId;
            holder.layoutEditorPick.setVisibility(View.VISIBLE);
            holder.textViewEditorTitle.setVisibility(View.VISIBLE);
            holder.textViewTopicTitle.setVisibility(View.GONE);
        }
        holder.menuImageView.setOnClickListener(photoClick);

        // Placeholder image cycles through five variants by list position
        int iconResId;
        // For example, position 7 gives 7 % 5 = 2 and so topic_2_icon. A position of -1 gives -1 %
        // 5 = -1, which reaches the default branch with iconResId 0.
        switch (holder.getPosition() % 5) {
            case 0:
                iconResId = R.drawable.topic_0_icon;
                break;
            case 1:
                iconResId = R.drawable.topic_1_icon;
                break;
            case 2:
                iconResId = R.drawable.topic_2_icon;
                break;
            case 3:
                iconResId = R.drawable.topic_3_icon;
                break;
            case 4:
                iconResId = R.drawable.topic_4_icon;
                break;
            default:
                iconResId = 0;
                break;
        }
        // The same index picks the matching BitmapUtils icon to pass with iconResId. With no URL,
        // the drawable is set directly instead. For a negative index neither switch sets anything,
        // so the view keeps its previous image.
        if (!StringUtils.isEmpty(coverUrl)) {
            switch (holder.getPosition() % 5) {
                case 0:
                    holder.menuImageView.setImageUrl(coverUrl, BitmapUtils.getIcon1(context), iconResId);
                    break;
                case 1:
                    holder.menuImageView.setImageUrl(coverUrl, BitmapUtils.getIcon2(context), iconResId);
                    break;
                case 2:
                    holder.menuImageView.setImageUrl(coverUrl, BitmapUtils.getIcon3(context), iconResId);
                    break;
                case 3:
                    holder.menuImageView.setImageUrl(coverUrl, BitmapUtils.getIcon4(context), iconResId);
                    break;
                case 4:
                    holder.menuImageView.setImageUrl(coverUrl, BitmapUtils.getIcon5(context), iconResId);
                    break;
                default:
                    break;
            }
        } else {
            switch (holder.getPosition() % 5) {
                case 0:
                    holder.menuImageView.setImageResource(R.drawable.topic_0_icon);
                    break;
                case 1:
                    holder.menuImageView.setImageResource(R.drawable.topic_1_icon);
                    break;
                case 2:
                    holder.menuImageView.setImageResource(R.drawable.topic_2_icon);
                    break;
                case 3:
                    holder.menuImageView.setImageResource(R.drawable.topic_3_icon);
                    break;
                case 4:
                    holder.menuImageView.setImageResource(R.drawable.topic_4_icon);
                    break;
                default:
                    break;
            }
        }
        if (!StringUtils.isEmpty(title)) {
            // Append the country name when the topic belongs to a country other than the living city's
            if (countryId != 0 && countryId != CityManager.getInstance(context).getCountryOfCity(CityManager.getInstance(context).getLivingCityId()).getCountryId()) {
                getTextViewTitle(holder).setText(title + "(" + CityManager.getInstance(context).findCountryById(countryId).getCountryName(LanguageManager.getInstance(context).getUiLocale()) + ")");
            } else {
                getTextViewTitle(holder).setText(title);
            }
            getTextViewTitle(holder).setVisibility(View.VISIBLE);
        } else {
            // An empty title hides whichever title view getTextViewTitle picks.
            getTextViewTitle(holder).setVisibility(View.GONE);
        }
    }

    /**
     * Chooses by isTopic alone, the same flag that set the title views' visibility above, so the
     * text goes into the view that was made visible.
     */
    private TextView getTextViewTitle(ViewHolder holder) {
        if (isTopic) {
            return holder.textViewTopicTitle;
        }
        return holder.textViewEditorTitle;
    }

    /**
     * Caches the four views looked up from the row layout. menuImageView is the view with id
     * imgCover.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewTopicTitle;
        public final TextView textViewEditorTitle;
        public final OpenSnapImageView menuImageView;
        public final FrameLayout layoutEditorPick;
        public ViewHolder(View itemView) {
            super(itemView);
            this.textViewTopicTitle = (TextView) itemView.findViewById(R.id.textViewTopicTitle);
            this.textViewEditorTitle = (TextView)itemView.findViewById(R.id.textViewEditorTitle);
            this.menuImageView = (OpenSnapImageView)itemView.findViewById(R.id.imgCover);
            this.layoutEditorPick = (FrameLayout)itemView.findViewById(R.id.layoutEditorPick);
        }
    }
}
