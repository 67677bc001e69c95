/*
 * Offers a "search for" row that repeats the typed keyword with the keyword highlighted, and
 * reports taps on it. setKeyword supplies the text before a bind. onPopulateViewHolder builds the
 * styled label, or hides the row when the keyword is empty. Every bind wires the main layout to
 * itemClick, which passes this item to the supplied ListItemClickListener.
 */
package com.norvitix.snap.activity.search.result;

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

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class SearchKeywordFreeTextListitem extends BaseListItem<SearchKeywordFreeTextListitem.ViewHolder> {
    public boolean isInList = false;
    public Context mContext;
    ListItemClickListener<SearchKeywordFreeTextListitem> itemOnClickListener;
    View.OnClickListener itemClick;
    public SearchKeywordFreeTextListitem(Context context,ListItemClickListener<SearchKeywordFreeTextListitem> itemOnClickListener){
        this.mContext = context;
        this.itemOnClickListener = itemOnClickListener;
        // The listener is read through the outer instance at click time, and a null listener makes
        // taps do nothing.
        this.itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SearchKeywordFreeTextListitem.this.itemOnClickListener != null)
                    SearchKeywordFreeTextListitem.this.itemOnClickListener.onClickListener(SearchKeywordFreeTextListitem.this);
            }
        };
    }
    public String keyword;
    ViewHolder currentViewHolder;
    public  void setKeyword(String keyword){
        this.keyword = keyword;


    }
    @Override
    protected int getViewId() {
        return R.layout.list_item_search_keyword_free_text;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        if(!StringUtils.isEmpty(keyword)) {
            holder.itemView.setVisibility(View.VISIBLE);
            // The string resource is a format template whose first slot receives the keyword.
            String text = String.format(mContext.getString(R.string.search_for), keyword);
            // The highlight starts where the template substitutes the keyword. When it is not
            // found, the label is not updated at all.
            int start = String.format(mContext.getString(R.string.search_for), "\0").indexOf('\0');
            // Formatting the template with a marker character locates the slot. If the slot comes
            // after 11 characters, start is 11 and a 5-character keyword is styled from 11 to 16.
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end join the highlight.
            if(start != -1) {
                Spannable spanTxt = new SpannableString(text);
                spanTxt.setSpan(new TextAppearanceSpan(mContext, R.style.TextAppearanceListHighlight), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.nameLabel.setText(spanTxt);
            }
        }else{
            holder.itemView.setVisibility(View.GONE);
        }
        // The click target is set on every bind, including when the row is hidden.
        holder.mainView.setOnClickListener(itemClick);

    }

    /**
     * A non-static inner class, so each holder keeps a reference to the item that created it.
     */
    public  class  ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.main_layout);
            nameLabel = (TextView) itemView.findViewById(R.id.freetext_name_label);
        }
    }
}
