/*
 * A list row for one search tip. It highlights the first case-insensitive match of the typed
 * keyword in the tip's name. A tap passes the row itself to the click listener given by the
 * fragment, which reads the row's model to decide what to open.
 */
package com.norvitix.snap.activity.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class SearchKeywordListitem extends BaseListItem<SearchKeywordListitem.ViewHolder> {

    public Context mContext;
    public final SearchTipItemModel model;
    ListItemClickListener<SearchKeywordListitem> itemOnClickListener;
    View.OnClickListener itemClick;
    ViewHolder currentViewHolder;
    private String keyword;

    public SearchKeywordListitem(Context context, final SearchTipItemModel model, final ListItemClickListener<SearchKeywordListitem> itemOnClickListener, String currentKeyword) {
        mContext = context;
        this.model = model;
        this.itemOnClickListener = itemOnClickListener;
        // Built once per item and bound again in each populate. A null listener makes taps do
        // nothing.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (SearchKeywordListitem.this.itemOnClickListener != null) {
                    SearchKeywordListitem.this.itemOnClickListener.onClickListener(SearchKeywordListitem.this);
                }
            }
        };
        keyword = currentKeyword;
    }

    @Override
    protected int getViewId() {
        return R.layout.row_search_keyword;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder vh) {
        // Records the holder most recently bound to this item.
        currentViewHolder = vh;
        if (!StringUtils.isEmpty(model.name)) {
            // The keyword is lowercased before the search, and the match position is applied to
            // the original name. For example, the name "Pizza Hut" with the keyword "hut" gives
            // start 6 and a highlight over characters 6 to 9.
            int start = model.name.toLowerCase().indexOf(keyword.toLowerCase());
            if (start != -1) {
                Spannable text = new SpannableString(model.name);
                text.setSpan(new TextAppearanceSpan(mContext, R.style.SearchBoxHighlight), start, start + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                vh.nameLabel.setText(text);
            } else {
                vh.nameLabel.setText(model.name + "");
            }
        } else {
            vh.nameLabel.setText(model.name + "");
        }

        vh.mainView.setOnClickListener(itemClick);
    }

    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;

        public ViewHolder(final View view) {
            super(view);
            mainView = view.findViewById(R.id.search_item_wrapper);
            nameLabel = (TextView) view.findViewById(R.id.txt_item_name);
        }
    }
}
