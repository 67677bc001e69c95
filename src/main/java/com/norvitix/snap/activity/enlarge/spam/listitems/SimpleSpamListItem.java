/*
 * Renders one report reason as a checkbox row. The checked state comes from the fragment-wide
 * selected id, not from the item. Every user toggle is reported to the supplied listener, which
 * decides what the selection becomes.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.FeedbackTypeModel;

import unnamed.BaseListItem;

public class SimpleSpamListItem extends BaseListItem<SimpleSpamListItem.ViewHolder>{
    /**
     * May be null, and toggles are then ignored.
     */
    private ListItemClickListener<SimpleSpamListItem> simpleSpamListItemListItemClickListener;
    public FeedbackTypeModel feedbackTypeModel;
    public SimpleSpamListItem.ViewHolder currentViewHolder;
    public boolean isChecked = false;
    public SimpleSpamListItem(FeedbackTypeModel feedbackTypeModel, ListItemClickListener<SimpleSpamListItem> simpleSpamListItemListItemClickListener ){
        this.feedbackTypeModel =feedbackTypeModel;
        this.simpleSpamListItemListItemClickListener=simpleSpamListItemListItemClickListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.item_report_spam_simple;
    }

    @Override
    protected SimpleSpamListItem.ViewHolder onCreateViewHolder(View v) {
        return new SimpleSpamListItem.ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(SimpleSpamListItem.ViewHolder vh) {
        this.currentViewHolder = vh;
        currentViewHolder.textViewRule.setText(feedbackTypeModel.name);
        // The reason id travels with the checkbox as its tag.
        currentViewHolder.checkBox.setTag(feedbackTypeModel.id);
        // The listener is detached before the state is set; otherwise setChecked on a recycled
        // checkbox would fire the old row's listener and report a toggle the user never made.
        currentViewHolder.checkBox.setOnCheckedChangeListener(null);
        // selectedId must be non-null here. The row whose id equals it is checked and every other
        // row is cleared, so with distinct ids the list shows one chosen reason.
        if (ReportSpamFragment.selectedId.equals(feedbackTypeModel.id)) {
            currentViewHolder.checkBox.setChecked(true);
        } else {
            currentViewHolder.checkBox.setChecked(false);
        }
        currentViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(simpleSpamListItemListItemClickListener!=null){
                    simpleSpamListItemListItemClickListener.onClickListener(SimpleSpamListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewRule;
        public final AppCompatCheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewRule = itemView.findViewById(R.id.textViewRule);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
