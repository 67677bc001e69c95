/*
 * Shows a single notice board photo, loading the URL passed to newInstance into an
 * OpenSnapImageView when the view is created.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;

public class Sr2NoticeBoardImageFragment extends OpenSnapSuperFragment {

    private OpenSnapImageView mImageViewNoticeBoard;

    public Sr2NoticeBoardImageFragment() {
    }

    /**
     * Stores the URL under "image_url", the key onViewCreated reads.
     */
    public static Sr2NoticeBoardImageFragment newInstance(String imageUrl) {
        Sr2NoticeBoardImageFragment fragment = new Sr2NoticeBoardImageFragment();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_notice_board_img, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mImageViewNoticeBoard = (OpenSnapImageView) view.findViewById(R.id.imageView_noticeboard);

        // Without arguments the image view keeps its layout default.
        if (getArguments() != null) {
            mImageViewNoticeBoard.setImageUrl(getArguments().getString("image_url"));
        }
    }
}
