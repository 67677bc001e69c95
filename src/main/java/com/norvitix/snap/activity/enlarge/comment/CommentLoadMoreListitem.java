/*
 * Footer row of the comment list that offers a load-more button, a spinner while loading, and a
 * retry button after a failure. The status field picks which of the three views is visible when
 * the row is bound. setShowStatus only changes the field, so the row has to be bound again for a
 * new status to appear. Both buttons call the same listener with a null argument and switch the
 * row to the spinner at once, without touching status.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import unnamed.BaseListItem;

public class CommentLoadMoreListitem extends BaseListItem<CommentLoadMoreListitem.ViewHolder> {

    public enum Status{
        Normal,
        Loading,
        Fail
    }

    /**
     * Holder from the latest bind.
     */
    public ViewHolder currentViewHolder;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final Button retryButton;

        public final ProgressBar progressBar;
        public final Button loadmoreBtn;

        public ViewHolder(View view) {
            super(view);
            loadmoreBtn = (Button) view.findViewById(R.id.loadmoreBtn);
            progressBar = (ProgressBar) view.findViewById(R.id.loadmore_progressBar);
            retryButton = (Button) view.findViewById(R.id.loadMore_loadingFailed_retryButton);
            retryButton.setEnabled(true);
        }
    }

    /**
     * Raw listener shared by both buttons. It always receives null, so it cannot tell a load-more
     * tap from a retry.
     */
    private ListItemClickListener loadmoreListItemClickListener;
    public Status status;

    public CommentLoadMoreListitem(ListItemClickListener loadmoreListItemClickListener){
        this.loadmoreListItemClickListener = loadmoreListItemClickListener;
        // A new row starts as Normal, which shows the load-more button.
        this.status = Status.Normal;
    }

    public void setShowStatus(Status newStatus){
        this.status = newStatus;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_listitem_comment_loadmore_view;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;

        // Reset before the status branch. The load-more button is left alone here and set by the
        // branch.
        holder.retryButton.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);

        // The spinner appears at once, but status still holds its old value, so a rebind before
        // setShowStatus is called shows the old view again.
        holder.loadmoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != loadmoreListItemClickListener) {
                    loadmoreListItemClickListener.onClickListener(null);
                }

                holder.retryButton.setVisibility(View.INVISIBLE);
                holder.loadmoreBtn.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        });
        // Same effect as the load-more button, so after a failure a tap shows the spinner and
        // notifies the listener.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != loadmoreListItemClickListener) {
                    loadmoreListItemClickListener.onClickListener(null);
                }
                holder.retryButton.setVisibility(View.INVISIBLE);
                holder.loadmoreBtn.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Exactly one view is visible for each status; for example, Fail shows only the retry
        // button. A null status matches no branch and leaves the load-more button's visibility as
        // it was before.
        if(this.status == Status.Normal) {
            holder.loadmoreBtn.setVisibility(View.VISIBLE);
            holder.retryButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        else if(this.status == Status.Loading){
            holder.loadmoreBtn.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

        }
        else if(this.status == Status.Fail){
            holder.loadmoreBtn.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
