package com.norvitix.snap.activity.widget.waterfall;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item animator for a list that grows and shrinks at the top: added rows slide down from the
 * list's top edge, removed rows slide back up into it.
 */
public class SlideInOutTopItemAnimator extends DefaultItemAnimator {

    private final RecyclerView mRecyclerView;

    public SlideInOutTopItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setTranslationY(-mRecyclerView.getHeight());
        view.animate().translationY(0).setDuration(getAddDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                dispatchAddFinished(holder);
            }
        }).start();
        return false;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().translationY(-view.getBottom()).setDuration(getRemoveDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setTranslationY(0);
                dispatchRemoveFinished(holder);
            }
        }).start();
        return false;
    }
}
