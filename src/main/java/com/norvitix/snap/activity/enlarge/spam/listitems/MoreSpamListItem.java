package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.spam.MoreReasonFragment;

import unnamed.BaseListItem;

public class MoreSpamListItem extends BaseListItem<MoreSpamListItem.ViewHolder>{

    public String title;
    public String desc;
    public MoreSpamListItem.ViewHolder currentViewHolder;
    public boolean hasContent;
    public MoreSpamListItem(String title,String desc,boolean hasContent ){
        this.title =title;
        this.desc =desc;
        this.hasContent = hasContent;
    }

    @Override
    protected int getViewId() {
        return R.layout.item_report_spam_more;
    }

    @Override
    protected MoreSpamListItem.ViewHolder onCreateViewHolder(View v) {
        return new MoreSpamListItem.ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(MoreSpamListItem.ViewHolder vh) {
        this.currentViewHolder = vh;
        currentViewHolder.textViewTitle.setText(this.title);
        // Without real content the text is cleared and only a hint is shown, so the opened
        // fragment receives empty text and not the hint. With content, the text is set and passed
        // on when the row is clicked.
        if(!hasContent){
            currentViewHolder.textViewDesc.setText("");
            currentViewHolder.textViewDesc.setHint(this.desc);
        }else {
            currentViewHolder.textViewDesc.setText(this.desc);
        }
        currentViewHolder.textViewDesc.setClickable(true);

        currentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MoreReasonFragment in place of the report list (the container
                // ReportSpamActivity puts it in) with the text currently shown, and adds it to the
                // back stack so Back returns here. The row's context must be a FragmentActivity or
                // the cast fails.
                MoreReasonFragment moreReasonFragment = MoreReasonFragment.newInstance(currentViewHolder.textViewDesc.getText().toString());
                ((FragmentActivity)currentViewHolder.itemView.getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.activity_common_container,
                        moreReasonFragment).addToBackStack(null).commit();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewTitle;
        public final TextView textViewDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewDesc = itemView.findViewById(R.id.textViewDesc);
        }
    }
}
