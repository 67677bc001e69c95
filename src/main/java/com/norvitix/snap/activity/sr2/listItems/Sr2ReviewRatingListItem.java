/*
 * Holds one review and binds its five score fields into a row of label-over-score text views. The
 * adapter inflates the layout named by getViewId and builds a ViewHolder that finds the five views
 * once. Each later bind runs onPopulateViewHolder on that holder, which sets the row's visibility
 * from noScore and writes every score through setScore.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringUtils;

/**
 * The five scores of a review (taste, decor, service, hygiene, value), each under its label. A
 * review marked as not a food review ("1" in noScore) has no scores, so the row is hidden.
 */
public class Sr2ReviewRatingListItem extends BaseListItem<Sr2ReviewRatingListItem.ViewHolder> {

    private ReviewApiModel mReview;

    public Sr2ReviewRatingListItem(ReviewApiModel review) {
        mReview = review;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_review_rating;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Only the exact string "1" hides the row; null, "0" or any other value leaves it shown.
        boolean noScore = "1".equals(mReview.noScore);
        // The view is set visible in the other case too, so a holder bound earlier to a no-score
        // review shows again.
        viewHolder.itemView.setVisibility(noScore ? View.GONE : View.VISIBLE);
        setScore(viewHolder.textViewTaste, R.string.review_score_taste, mReview.scoreTaste);
        // Decor is read from scoreEnv and value from scorePrice; the scores are written even while
        // the row is hidden.
        setScore(viewHolder.textViewDecor, R.string.review_score_decor, mReview.scoreEnv);
        setScore(viewHolder.textViewService, R.string.review_score_service, mReview.scoreService);
        setScore(viewHolder.textViewHygiene, R.string.review_score_hygiene, mReview.scoreHygiene);
        setScore(viewHolder.textViewValue, R.string.review_score_value, mReview.scorePrice);
    }

    /** Label over score; a missing score shows as "-". */
    private void setScore(TextView textView, int labelId, String score) {
        // Example: a taste label with score "4" shows the label, a line break, then 4; a score
        // that StringUtils.isEmpty accepts shows the label over "-".
        textView.setText(textView.getContext().getString(labelId) + "\n" + (StringUtils.isEmpty(score) ? "-" : score));
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView textViewTaste;
        TextView textViewDecor;
        TextView textViewService;
        TextView textViewHygiene;
        TextView textViewValue;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in the layout from getViewId, else the field stays null and
            // setScore fails on it.
            textViewTaste = (TextView) itemView.findViewById(R.id.review_score_taste);
            textViewDecor = (TextView) itemView.findViewById(R.id.review_score_decor);
            textViewService = (TextView) itemView.findViewById(R.id.review_score_service);
            textViewHygiene = (TextView) itemView.findViewById(R.id.review_score_hygiene);
            textViewValue = (TextView) itemView.findViewById(R.id.review_score_value);
        }
    }
}
