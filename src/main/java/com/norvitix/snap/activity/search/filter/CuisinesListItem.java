/*
 * Builds the row for one sub-cuisine under a group header in the search filter list. When a
 * keyword is present, the first case-insensitive match of it in the name is highlighted. The check
 * image and the text style follow model.isChecked. A tap passes this item to the listener.
 * headerListItem links the row to its CuisinesHeaderListItem but is not read here.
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
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class CuisinesListItem extends BaseListItem<CuisinesListItem.ViewHolder> {
    public Context mContext;
    public final SubCuisinesModel model;
    ListItemClickListener<CuisinesListItem> itemOnClickListener;
    ViewHolder currentViewHolder;
    public CuisinesHeaderListItem headerListItem;
    private String keyword;

    View.OnClickListener itemClick;

    public CuisinesListItem(Context context, SubCuisinesModel pModel, ListItemClickListener<CuisinesListItem> listener, CuisinesHeaderListItem cuisinesHeaderListItem, String pKeyword) {
        this.mContext = context;
        this.model = pModel;
        this.itemOnClickListener = listener;
        this.headerListItem = cuisinesHeaderListItem;
        this.itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(CuisinesListItem.this);
                }
            }
        };
        // The keyword only affects highlighting. An empty keyword shows the plain name.
        this.keyword = pKeyword;
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        this.currentViewHolder = holder;
        holder.mainView.setOnClickListener(itemClick);
        // Highlight the part of the name that matches the search keyword
        if (!StringUtils.isEmpty(keyword)) {
            // Both strings are lowercased, so the match ignores case, and only the first
            // occurrence is found. For example, name "Thai Curry" and keyword "CUR" give index 5,
            // so the span covers characters 5 to 8, "Cur".
            int index = model.name.toLowerCase().indexOf(keyword.toLowerCase());
            if (index != -1) {
                Spannable spannable = new SpannableString(model.name);
                spannable.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearanceListHighlight), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameLabel.setText(spannable);
            } else {
                // The plain name is set on the no-match path so that a reused holder drops a
                // highlight span left by an earlier item.
                holder.nameLabel.setText("" + model.name);
            }
        } else {
            holder.nameLabel.setText("" + model.name);
        }
        // The text appearance here applies to the whole view, while the keyword span still styles
        // its own range. A checked row's full name takes the same style as the keyword highlight.
        if (model.isChecked) {
            holder.checkedImage.setVisibility(View.VISIBLE);
            holder.nameLabel.setTextAppearance(mContext, R.style.TextAppearanceListHighlight);
        }else {
            // INVISIBLE rather than GONE keeps the image's layout space, so the text does not
            // shift between checked and unchecked rows.
            holder.checkedImage.setVisibility(View.INVISIBLE);
            holder.nameLabel.setTextAppearance(mContext, R.style.TextAppearanceListBlack);
        }
        holder.mainView.setOnClickListener(itemClick);
    }

    /**
     * Because this is an inner class, each holder keeps a reference to the CuisinesListItem that
     * created it.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;
        public ViewHolder(View v) {
            super(v);
            mainView = v.findViewById(R.id.container);
            nameLabel = (TextView) v.findViewById(R.id.title);
            checkedImage = (ImageView) v.findViewById(R.id.favouriteCheckboxImageView);
        }
    }
}
