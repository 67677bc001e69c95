/*
 * Shows a vertical list of nearby points of interest built from a list and a location passed in
 * arguments, and lets flings on the list ask the host activity to grow or shrink the pager that
 * holds it. newInstance packs the data into arguments, and onViewCreated reads them back and
 * builds one PoiMapListItem per POI. It then computes the collapsed and expanded heights before
 * initWaterfullViewEvent wires gestures and scrolling. mListHeight and mMaxListHeight are the two
 * heights the activity is asked to switch between, through FragmentInteractionListener.
 */
package com.norvitix.snap.activity.nearby;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import unnamed.DeviceUtils;
import unnamed.MultiTypeListAdapter;
import unnamed.ViewAnimations;

public class PoiMapListFragment extends OpenSnapSuperFragment {

    /**
     * Implemented by the host activity. The pager height it reports is compared with == against
     * this fragment's two heights, so a resize only happens when it reports exactly one of those
     * values.
     */
    public interface FragmentInteractionListener {
        void onListHeightChanged(int newHeight);

        int getCurrentViewPagerHeight();

        void onBookmarkButtonClicked(PoiMapListItem item);
    }

    private ArrayList<PoiModel> mPois;
    private Location mCurrentLocation;

    /**
     * Coordinates are stored only when a location is given. With none, the later getDouble reads
     * fall back to 0.0, which PoiMapListItem treats as no location, so it shows no distance.
     */
    public static PoiMapListFragment newInstance(ArrayList<PoiModel> pois, Location currentLocation) {
        PoiMapListFragment fragment = new PoiMapListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", pois);
        if (currentLocation != null) {
            args.putDouble("latitude", currentLocation.getLatitude());
            args.putDouble("longitude", currentLocation.getLongitude());
        }
        fragment.setArguments(args);
        return fragment;
    }

    private int mListHeight;
    private int mMaxListHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_map_list_fragment, container, false);
    }

    private FragmentInteractionListener mListener;

    private WaterfullView mWaterfullViewPoi;
    private ListItemClickListener<PoiMapListItem> mBookmarkButtonClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWaterfullViewPoi = (WaterfullView) view.findViewById(R.id.nearby_map_list_poi_waterfullview_list);
        TextView textViewCount = (TextView) view.findViewById(R.id.nearby_map_list_count_textview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mWaterfullViewPoi.setLayoutManager(layoutManager);
        MultiTypeListAdapter adapter = new MultiTypeListAdapter();
        mWaterfullViewPoi.setAdapter(adapter);

        // Collapsed height in pixels; up-flings expand only from exactly this value.
        mListHeight = getResources().getDimensionPixelOffset(R.dimen.nearby_poi_list_height);

        // Stays false for zero or one POI, which hides the count and leaves items unnumbered.
        boolean isMultiplePois = false;
        mBookmarkButtonClickListener = new ListItemClickListener<PoiMapListItem>() {
            @Override
            public void onClickListener(PoiMapListItem item) {
                if (mListener != null) {
                    mListener.onBookmarkButtonClicked(item);
                }
            }
        };

        if (getArguments() != null) {
            mPois = getArguments().getParcelableArrayList("data");
            double mapLatitude = getArguments().getDouble("latitude");
            double mapLongitude = getArguments().getDouble("longitude");
            // Rebuilt from the stored coordinates, so each item measures distance from the
            // position passed to newInstance.
            Location mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(mapLatitude);
            mCurrentLocation.setLongitude(mapLongitude);

            if (mPois != null) {
                if (mPois.size() > 1) {
                    isMultiplePois = true;
                    // Any %count% in the view's existing text is replaced with the list size, so
                    // with 3 POIs it becomes 3.
                    String text = textViewCount.getText().toString().replace("%count%", "" + mPois.size());
                    textViewCount.setText(text);
                    textViewCount.setVisibility(View.VISIBLE);
                } else {
                    textViewCount.setVisibility(View.GONE);
                }

                ArrayList poiMapListItems = new ArrayList<>();
                for (int i = 0; i < mPois.size(); i++) {
                    // Items get 1-based numbers in a multi-POI list and -1 otherwise;
                    // PoiMapListItem hides numbers that are not above 0.
                    int index = -1;
                    if (isMultiplePois) {
                        index = i + 1;
                    }

                    PoiMapListItem item = new PoiMapListItem(index, mPois.get(i), mPois.size() > 1, getActivity(), mCurrentLocation, mBookmarkButtonClickListener);
                    poiMapListItems.add(item);
                }
                adapter.addAll(poiMapListItems);
                mWaterfullViewPoi.notifyDataSetChanged();
            }
        }

        // Expanded height is the screen height less a theme dimension and 110 dp. With a 1920 px
        // screen, 150 px from the theme and 330 px for 110 dp, it is 1440 px. It is set before
        // initWaterfullViewEvent because the listeners read it.
        mMaxListHeight = DeviceUtils.getScreenHeight(getActivity()) - (ViewAnimations.resolveThemeDimension(getActivity()) + ViewAnimations.dpToPx(getResources(), 110));
        initWaterfullViewEvent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity doesn't implement the interface, mListener stays null, and every
        // callback below checks for that and does nothing.
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
        }
    }

    /**
     * Runs at the end of onViewCreated, after both heights and mPois are set, because it reads
     * them to decide when to resize and whether to attach the gesture listener.
     */
    private void initWaterfullViewEvent() {
        final GestureDetector gestureDetector = new GestureDetector(mWaterfullViewPoi.getContext(), new ViewAnimations.SwipeGestureListener() {
            @Override
            public void onUpFling() {
                // Expands only from the collapsed height, so an up fling while already expanded or
                // mid-change is ignored.
                if (mListener != null && mListener.getCurrentViewPagerHeight() == mListHeight) {
                    mListener.onListHeightChanged(mMaxListHeight);
                }
            }

            @Override
            public void onDownFling() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mWaterfullViewPoi.getLayoutManager();
                int currentIndex = layoutManager.findFirstVisibleItemPosition();
                Log.d("RR", "onDownFling with current visible item index : " + currentIndex);
                // Collapses only when expanded and item 0 is visible, meaning the list is at its
                // top, so a down fling inside a scrolled list just scrolls it.
                if (mListener != null && mListener.getCurrentViewPagerHeight() == mMaxListHeight && currentIndex == 0) {
                    mListener.onListHeightChanged(mListHeight);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });

        RecyclerView.OnItemTouchListener onRecycleScrollListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector only observes events; returning false lets the RecyclerView keep
                // scrolling and item clicks keep working.
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };

        mWaterfullViewPoi.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set while the list undoes its own scroll, because the scrollBy below fires
            // onScrolled again.
            boolean isAdjusting = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("RR", "Scroll state " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mListener == null) {
                    return;
                }
                int height = mListener.getCurrentViewPagerHeight();
                // While the pager is between its collapsed and expanded heights, undo the list scroll
                if (height < mListHeight || height >= mMaxListHeight || isAdjusting) {
                    // This branch also takes the callback raised by the corrective scrollBy: it
                    // finds the flag set and clears it instead of scrolling back again, which
                    // would repeat without end.
                    isAdjusting = false;
                } else {
                    isAdjusting = true;
                    // Scrolling by -dy cancels the movement: a 40 px scroll is answered with -40
                    // px, so the list stays put while the pager is between heights.
                    recyclerView.scrollBy(0, -dy);
                }
            }
        });

        // Gesture resizing is only wired for lists with more than one POI; the scroll listener
        // above is set in every case.
        if (mPois != null && mPois.size() > 1) {
            mWaterfullViewPoi.addOnItemTouchListener(onRecycleScrollListener);
        }
    }
}
