package com.norvitix.snap.activity.superclass;

import android.app.Activity;

/**
 * Base of the paged list fragments. It counts the pages loaded so far; whether the next loaded
 * page counts is set by the subclass (a refresh restarts at the first page without counting it).
 */
public class OpenSnapListSuperFragment extends OpenSnapSuperFragment {

    /** Implemented by host activities that want to hear of every further page loaded. */
    public interface PagingInteractionListener {
        void newPage();
    }

    /** The host activity when it implements PagingInteractionListener, else null. */
    protected PagingInteractionListener mPagingInteractionListener;

    private int mCurrentPage = 1;
    private boolean mNeedAdd;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PagingInteractionListener) {
            mPagingInteractionListener = (PagingInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPagingInteractionListener = null;
    }

    public void setNeedAdd(boolean needAdd) {
        mNeedAdd = needAdd;
    }

    public boolean isNeedAdd() {
        return mNeedAdd;
    }

    public void addPage() {
        mCurrentPage++;
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public void resetPage() {
        mCurrentPage = 1;
    }
}
