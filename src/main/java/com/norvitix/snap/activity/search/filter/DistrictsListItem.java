/*
 * Renders one district row in a filter list from a DistrictsModel and hands row taps to the
 * supplied listener, passing this item. When a search keyword is set, the first case-insensitive
 * match inside the district name gets the highlight text style. A checked district shows the tick
 * image and the highlight style on the whole label; an unchecked one hides the tick and uses the
 * black style. The holder from the latest bind is kept in currentViewHolder.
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
import com.norvitix.snap.lib.network.models.DistrictsModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class DistrictsListItem extends BaseListItem<DistrictsListItem.ViewHolder> {

    public Context mContext;
    public final DistrictsModel model;
    ViewHolder currentViewHolder;
    ListItemClickListener<DistrictsListItem> itemOnClickListener;
    public DistrictsHeaderListItem headerItem;
    private String keyword;

    public DistrictsListItem(Context context , DistrictsModel neighborhoodsModel, ListItemClickListener<DistrictsListItem> onClickListener, DistrictsHeaderListItem headerItem, String keyword) {
        this.mContext = context;
        this.model = neighborhoodsModel;
        this.itemOnClickListener = onClickListener;
        this.headerItem = headerItem;
        // Built once here and reused on every bind. With a null listener, taps do nothing.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(DistrictsListItem.this);
                }
            }
        };
        this.keyword = keyword;
    }

    View.OnClickListener itemClick;

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        holder.mainView.setOnClickListener(itemClick);

        if (!StringUtils.isEmpty(keyword)) {
            // Both sides are lowercased so the match ignores case, and the position found marks
            // the span on the original name. For example, name "Central" with keyword "TRA" gives
            // startPos 3, so characters 3 to 6 ("tra") are styled.
            int startPos = model.name.toLowerCase().indexOf(keyword.toLowerCase());

            if (startPos != -1) {
                SpannableString highlightText = new SpannableString(model.name);
                TextAppearanceSpan highlightTextSpan = new TextAppearanceSpan(mContext, R.style.TextAppearanceListHighlight);
                highlightText.setSpan(highlightTextSpan, startPos, startPos + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameLabel.setText(highlightText);
            } else {
                holder.nameLabel.setText("" + model.name);
            }
        } else {
            // The empty-string concatenation shows a null name as the text "null".
            holder.nameLabel.setText("" + model.name);
        }

        if (model.isChecked) {
            holder.checkedImage.setVisibility(View.VISIBLE);
            // The base appearance is set after the text. For unchecked rows, the keyword span
            // still stands out against the black base style.
            holder.nameLabel.setTextAppearance(mContext, R.style.TextAppearanceListHighlight);
        } else {
            holder.checkedImage.setVisibility(View.INVISIBLE);
            holder.nameLabel.setTextAppearance(mContext, R.style.TextAppearanceListBlack);
        }

        holder.mainView.setOnClickListener(itemClick);

    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * This holder is a non-static inner class, so each holder keeps a reference to the item that
     * created it.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;

        public ViewHolder(View view) {
            super(view);
            mainView = view.findViewById(R.id.layout_content);
            nameLabel = (TextView) view.findViewById(R.id.label_name);
            checkedImage = (ImageView) view.findViewById(R.id.image_checked);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_list_item;
    }
}
