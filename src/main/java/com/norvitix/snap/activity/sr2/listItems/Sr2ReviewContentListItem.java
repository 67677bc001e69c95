/*
 * Shows a review's full HTML body in a WebView. Before loading, it turns literal
 * backslash-r-backslash-n text sequences into HTML line breaks.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.webkit.WebView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2ReviewContentListItem extends BaseListItem<Sr2ReviewContentListItem.ViewHolder>{

    private ReviewApiModel mReview;

    public Sr2ReviewContentListItem(ReviewApiModel mReview) {
        this.mReview = mReview;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_review_content;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {

        // This matches the four characters backslash, r, backslash, n as literal text, not real
        // line-break characters. The replacement is written back into the model, so later binds
        // find nothing left to replace.
        if (mReview.bodyCompleteHTML.contains("\\r\\n")){
            mReview.bodyCompleteHTML = mReview.bodyCompleteHTML.replace("\\r\\n",
                    "<br>");
        }
        // A null base URL with an explicit HTML type and UTF-8 encoding renders the body as a
        // standalone page.
        viewHolder.webView.loadDataWithBaseURL(null, mReview.bodyCompleteHTML, "text/html", "utf-8", null);

    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        WebView webView;

        public ViewHolder(final View itemView) {
            super(itemView);

            webView = (WebView) itemView.findViewById(R.id.web_view);
        }
    }
}
