/*
 * Shows, as a paged list, the users who liked one snap photo, whose id comes from the arguments
 * written by newInstance. doDownload asks SnapApiClient for mRows users starting at mStartAt,
 * wraps each returned UserModel in a FindUserListItem, and appends the items to both the adapter
 * and mDownloadedItems. mStartAt, mDownloadedItems and the adapter are shared state: a swipe
 * refresh empties all three before the superclass handles the refresh, and the load-more row calls
 * doDownload again for the next page or for a retry. Requests are tagged with this class so that
 * onDestroyView can cancel them.
 */
package com.norvitix.snap.activity.enlarge;

import android.content.Context;
import android.os.Bundle;

import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.LikedUserApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

public class EnlargeLikedContentFragment extends OpenSnapRecyclerViewFragment{
    public static String TAG = "EnlargeLikedContentFragment";
    /**
     * Bundle key under which newInstance stores the photo id and onCreate reads it back.
     */
    private static final String SNAP_PHOTO_ID = "snapPhotoId";

    private String snapPhotoId;
    private Context mContext;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    /**
     * City id, read once in onCreate and passed to every list item built from a page.
     */
    private int mCityId;

    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Every item added since the last refresh. Its size tells onLoading whether a first page
     * exists and tells onSuccess whether to show the empty view.
     */
    private ArrayList<FindUserListItem> mDownloadedItems = new ArrayList<>();
    /**
     * mStartAt grows by the number of users each page returns. mRows stays at
     * StorageConfig.pageSize.
     */
    private int mStartAt = 0, mRows = StorageConfig.pageSize;

    public EnlargeLikedContentFragment(){
    }

    public static EnlargeLikedContentFragment newInstance(String SnapPhotoId) {
        EnlargeLikedContentFragment fragment = new EnlargeLikedContentFragment();

        Bundle args = new Bundle();
        args.putString(SNAP_PHOTO_ID, SnapPhotoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The managers are built from the application context, while mContext keeps the activity
        // and is later passed to the API call.
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());

        mCityId = mCityDetectionManager.getLivingCity().getCityId();

        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem loadMore) {
                // With nothing downloaded yet, the row does nothing, so the first page must come
                // from a doDownload call made elsewhere. A retry always downloads.
                if(mDownloadedItems.size() > 0)
                    doDownload();
            }
            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem loadMore) {
                doDownload();
            }
        };
        if (getArguments() != null) {
            // Without arguments, snapPhotoId stays null and is sent as it is with each request.
            snapPhotoId = getArguments().getString(SNAP_PHOTO_ID);
        }
    }

    @Override
    public void onSwipeRefresh() {
        // The offset, the adapter and the downloaded list are reset together, so the next request
        // starts again at 0 and no old rows remain beside new ones.
        mAdapter.clear();
        mDownloadedItems.clear();
        mStartAt = 0;
        super.onSwipeRefresh();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, which is the tag doDownload passes.
        SnapApiClient.getInstance().cancelRequests(EnlargeLikedContentFragment.class);
        super.onDestroyView();
    }

    @Override
    public void doDownload() {
        // Both load triggers are switched off while the request runs. onSuccess gives the
        // load-more row back to the adapter only after a full page.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        SnapApiClient.getInstance().getLikedUsers(mContext, snapPhotoId, mStartAt, mRows, EnlargeLikedContentFragment.class, new ApiCallback<LikedUserApiModel>() {
            @Override
            public void onSuccess(int statusCode, int repeatedCount, byte[] rawHeaders, LikedUserApiModel model) {
                // The fragment may have been detached while the request ran; in that case the
                // result is dropped and no state changes.
                if (getActivity() == null) return;

                List<FindUserListItem> list = new ArrayList<>();

                for (int i = 0; i < model.users.size(); i++) {
                    UserModel data = model.users.get(i);

                    // The last argument is false only when data.SnapUserId equals
                    // UserPrefs.getUserId().
                    FindUserListItem item = new FindUserListItem(getActivity(),
                            data,
                            EnlargeLikedContentFragment.this,
                            mCityId,
                            mLanguageManager.getLanguage().getLangCode(),
                            !UserPrefs.getUserId().equals(data.SnapUserId));

                    list.add(item);
                }

                mAdapter.addAll(list);
                mDownloadedItems.addAll(list);

                // With pageSize 20, a full page of 20 moves the offset 0→20 and keeps the
                // load-more row. A page of 7 removes it, since no more pages are expected.
                mStartAt += list.size();
                if (list.size() >= StorageConfig.pageSize) {
                    mAdapter.setLoading(mLoadMoreItem);
                } else {
                    mAdapter.setLoading(null);
                }

                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();

                // This holds only when the first page after a start or refresh came back empty,
                // because items are removed only on refresh. The load-more row was already dropped
                // above, since 0 is below pageSize.
                if (mDownloadedItems.size() < 1) {
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.OFFERS, 0, false);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int repeatedCount, Exception error, LikedUserApiModel response) {
                if (getActivity() == null) return;

                // mStartAt is not advanced on failure, so a retry asks again for the same page.
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }
}
