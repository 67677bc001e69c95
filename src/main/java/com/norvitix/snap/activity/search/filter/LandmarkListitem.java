/*
 * One row in the landmark list. It binds a LandmarkModel's name to filter_landmark_item and
 * highlights the first case-insensitive match of the search keyword in that name. When the model's
 * isChecked flag is set, the row shows a check image and highlighted text. A row click passes the
 * item itself to the supplied ListItemClickListener, which toggles the model; the new state
 * appears the next time the row is populated.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.LandmarkModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class LandmarkListitem extends BaseListItem<LandmarkListitem.ViewHolder> {

    /**
     * Shared with the fragment's lists, so its isChecked flag is the state this row draws.
     */
    public final LandmarkModel model;
    public Context mContext;
    ViewHolder currentViewHolder;

    public LandmarkListitem(Context context, LandmarkModel model, ListItemClickListener<LandmarkListitem> itemOnClickListener, String keyword) {
        this.mContext = context;
        this.model = model;
        this.itemOnClickListener = itemOnClickListener;
        // A null listener means clicks on the row are ignored.
        this.itemClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (LandmarkListitem.this.itemOnClickListener != null)
                    LandmarkListitem.this.itemOnClickListener.onClickListener(LandmarkListitem.this);
            }
        };

        // A null or empty keyword means no highlight.
        this.keyword = keyword;
    }

    private String keyword;

    ListItemClickListener<LandmarkListitem> itemOnClickListener;
    View.OnClickListener itemClick;

    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.landmark_listview_item_main);
            nameLabel = (TextView) itemView.findViewById(R.id.names);
            checkedImage = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_landmark_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Remembers the holder most recently bound to this item.
        currentViewHolder = viewHolder;
        currentViewHolder.mainView.setOnClickListener(itemClick);

        if (!StringUtils.isEmpty(keyword)) {
            // Example: name "Central Park" with keyword "park" gives startPos 8, and the span
            // covers 8 to 12.
            int startPos = model.name.toLowerCase().indexOf(keyword.toLowerCase());
            if (startPos != -1) {
                Spannable finalText = new SpannableString((model.name));
                finalText.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearanceListHighlight), startPos, startPos + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                currentViewHolder.nameLabel.setText(finalText);
            } else {
                // The keyword was found only in the tags, not in the name, so the name is shown
                // plain.
                currentViewHolder.nameLabel.setText("" + model.name);
            }
        } else {
            currentViewHolder.nameLabel.setText("" + model.name);
        }

        // Checked state is applied after the text so the check image and text style always match
        // the model's current flag.
        if (model.isChecked) {
            currentViewHolder.checkedImage.setVisibility(View.VISIBLE);
            currentViewHolder.nameLabel.setTextAppearance(mContext, R.style.TextAppearanceListHighlight);
        } else {
            currentViewHolder.checkedImage.setVisibility(View.INVISIBLE);
            currentViewHolder.nameLabel.setTextAppearance(mContext, R.style.TextAppearanceListBlack);
        }

        currentViewHolder.mainView.setOnClickListener(itemClick);
    }
}
