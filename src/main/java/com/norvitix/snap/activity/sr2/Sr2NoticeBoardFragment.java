/*
 * Shows one notice board entry (title, publish time, body) and pages through its photos with one
 * dot per photo that follows the selected page. While attached it replaces the host Sr2Activity's
 * action bar title and restores the saved title on detach. It also notifies the host through
 * InteractionListener when its view is destroyed. The host must be an Sr2Activity that implements
 * InteractionListener, otherwise attaching throws ClassCastException.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Sr2NoticeBoardFragment extends OpenSnapSuperFragment {

    private TextView mTextViewTitle;
    private TextView mTextViewTime;
    private ViewPager mViewPager;
    private LinearLayout mLayoutPagination;
    private TextView mTextViewBody;
    /**
     * One dot per photo, in page order, so a page position indexes its dot directly.
     */
    private ArrayList<ImageView> mPaginations = new ArrayList<>();

    private PoiModel.NoticeBoardModel mData;
    private NoticeBoardImagePagerAdapter mImagePagerAdapter;
    private InteractionListener mListener;
    /**
     * Action bar title saved in onAttach and put back in onDetach.
     */
    private String mPrevPageTitle;

    public Sr2NoticeBoardFragment() {
    }

    /**
     * The entry is stored under "notice_board", which onViewCreated reads back.
     */
    public static Sr2NoticeBoardFragment newInstance(PoiModel.NoticeBoardModel noticeBoard) {
        Sr2NoticeBoardFragment fragment = new Sr2NoticeBoardFragment();
        Bundle args = new Bundle();
        args.putParcelable("notice_board", noticeBoard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_notice_board, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewTitle = (TextView) view.findViewById(R.id.textView_notice_board_title);
        mTextViewTime = (TextView) view.findViewById(R.id.textView_notice_board_time);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_noticeboard);
        mTextViewBody = (TextView) view.findViewById(R.id.textView_notice_board_body);
        mLayoutPagination = (LinearLayout) view.findViewById(R.id.layout_pagination_noticeboard);

        mImagePagerAdapter = new NoticeBoardImagePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            mData = getArguments().getParcelable("notice_board");
            mTextViewTitle.setText(mData.noticeTitle);
            mTextViewTime.setText(mData.noticePublishTime);
            mTextViewBody.setText(mData.noticeBody);

            // With no photos the pager is hidden and no dots are created, so onPageSelected's size
            // check keeps it from indexing an empty list.
            if (mData.photos.size() > 0) {
                // The adapter gets the model's own photo list, not a copy.
                mImagePagerAdapter.photos = mData.photos;
                mViewPager.setAdapter(mImagePagerAdapter);
                createPaginationIcon(mData.photos.size());
            } else {
                mViewPager.setVisibility(View.GONE);
            }
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reset all the page selector icons
                if (mPaginations.size() > 0) {
                    for (ImageView pagination : mPaginations) {
                        pagination.setSelected(false);
                    }

                    // The position comes from the same adapter that sized mPaginations, so it is
                    // within the list.
                    mPaginations.get(position).setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Needs paginationNumber of at least 1, because the first dot is selected at the end; the only
     * caller passes a non-empty photo count.
     */
    private void createPaginationIcon(int paginationNumber) {
        mPaginations.clear();

        // 4 dp
        int dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getActivity().getResources().getDisplayMetrics());
        for (int i = 0; i < paginationNumber; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Four density-independent pixels on each side, converted above; at density 2.0 that
            // is 8 pixels, so adjacent dots are 16 pixels apart.
            layoutParams.setMargins(dp4, 0, dp4, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.page_selector_horizontal);
            mPaginations.add(imageView);
            mLayoutPagination.addView(imageView);
        }
        // The pager opens on page 0, so its dot starts selected before any page change arrives.
        mPaginations.get(0).setSelected(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The current title is read before it is replaced so onDetach can restore it; the cast
        // requires the host to be Sr2Activity.
        mPrevPageTitle = (String) ((Sr2Activity) activity).actionBarTitleLabel.getText();
        ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1);
        ((Sr2Activity) activity).actionBarTitleLabel.setText(R.string.sr2_notice_board_title);

        try {
            // Failing casts are rethrown with the activity's name so a wrong host is reported at
            // attach time.
            mListener = (InteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Sr2Activity) {
            ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1);
            // menu_sr2 has no search item, and its share item is action_share.
            MenuItem search = ((Sr2Activity) getActivity()).mMenu.findItem(R.id.menu_search);
            if (search != null) {
                search.setIcon(R.drawable.ic_as_search_onlight);
            }
            ((Sr2Activity) getActivity()).mMenu.findItem(R.id.action_share).setIcon(R.drawable.ic_as_share_b);
            ((Sr2Activity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ui_button_back_custom_list_ww);
        }
    }

    @Override
    public void onDestroyView() {
        // The host is notified while the view still exists, before the superclass tears it down.
        if (mListener != null) {
            mListener.openBackNoticeBoardFragment();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        ((Sr2Activity) getActivity()).actionBarTitleLabel.setText(mPrevPageTitle);
        ((Sr2Activity) getActivity()).isInNoticeBoard = false;
        // Dropped after detaching so the fragment keeps no reference to the activity.
        mListener = null;
        super.onDetach();
    }

    /**
     * Implemented by the host activity to hear when the notice board view is closed.
     */
    public interface InteractionListener {
        void openBackNoticeBoardFragment();
    }

    /**
     * Each page is a new Sr2NoticeBoardImageFragment built from the photo's medium URL; as a
     * FragmentStatePagerAdapter it can destroy off-screen pages and rebuild them from their saved
     * state.
     */
    class NoticeBoardImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<ReviewApiModel.ReviewPhoto> photos = new ArrayList<>();

        public NoticeBoardImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return Sr2NoticeBoardImageFragment.newInstance(photos.get(position).urlMedium);
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }
}
