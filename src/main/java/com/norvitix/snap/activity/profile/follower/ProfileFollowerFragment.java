/*
 * Shows a paged list of the users who follow a given user, under a header image effect driven by
 * the ProfileFragment found by tag. onCreateView builds the header row, reads the user id from the
 * arguments and the city and language, and registers a local broadcast receiver. doDownload
 * requests one page starting at mStart and turns the users into list items on a background thread.
 * It then appends them to the adapter on the main thread and advances mStart. Follow broadcasts
 * update matching rows and are passed on to the hosting activity. onDestroyView cancels pending
 * requests and unregisters the receiver.
 */
package com.norvitix.snap.activity.profile.follower;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.FollowerApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.FollowUserManager;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

public class ProfileFollowerFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Page counter. It starts at 1, is reset to 1 when the view is first built, and goes up by one
     * after each non-empty page.
     */
    private int mPage = 1;
    /**
     * Offset of the next request: the total number of users received so far.
     */
    private int mStart = 0;
    private int mCityId;
    private String mLanguageCode;

    private LanguageManager mLanguageManager;

    private OnFragmentInteractionListener mListener;
    private HeaderImageEffectHost mHeaderEffectHost;

    public HeaderImageEffectItem headerItem;

    private String ssoUserID;

    /**
     * Every item converted so far. Its size decides whether an empty response shows the empty view
     * or only ends paging.
     */
    ArrayList<FindUserListItem> listItems = new ArrayList<>();

    /**
     * Stores the id under the "ssoUserID" key, which onCreateView reads back from the arguments.
     */
    public static ProfileFollowerFragment newInstance(String ssoUserId) {
        ProfileFollowerFragment fragment = new ProfileFollowerFragment();
        Bundle args = new Bundle();
        args.putString("ssoUserID", ssoUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A retained view that is still attached to a parent is detached and reused as it is,
        // keeping its rows, header and paging state. With no view yet, or one without a parent,
        // the view is built again and paging restarts from offset 0.
        if(mRootView != null && mRootView.getParent() != null && mRootView.getParent() instanceof  ViewGroup){
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            // With needAdd false, the first page's onPostExecute skips addPage and newPage. It
            // then sets the flag to true, so every later page runs them.
            setNeedAdd(false);
            mRootView = super.onCreateView(inflater, container, savedInstanceState);

            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources()
                    .getDimensionPixelSize(R.dimen.header_image_effect_height));
            mPage = 1;
            mStart = 0;

            // The header item goes in first so it sits above every follower row and the loading
            // item.
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);

            if(getArguments() != null){
                this.ssoUserID = getArguments().getString("ssoUserID");
            }

            // mHeaderEffectHost is only assigned when a ProfileFragment with that tag exists in
            // the activity.
            ProfileFragment pf = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if(pf != null){
                mHeaderEffectHost = pf;
            }

            CityManager cityManager = new CityManager(getActivity().getApplicationContext());
            mLanguageManager = new LanguageManager(getActivity().getApplicationContext());
            // City and language are read once per view build. The language code is read again for
            // each item in doInBackground.
            this.mCityId = cityManager.getLivingCity().getCityId();
            this.mLanguageCode = mLanguageManager.getLanguage().getLangCode();
        }

        // Registration runs on every onCreateView, including reuse, and pairs with the unregister
        // in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests registered under this class as tag, the same tag doDownload passes.
        SnapUserApi.getInstance().cancel(ProfileFollowerFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Links list scrolling to the header host and to this fragment as client, so the header
        // effect follows the scroll position.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView,mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public void doDownload() {

        ApiCallback<FollowerApiModel> callback = new ApiCallback<FollowerApiModel>() {

            @Override
            public void onSuccess(int statusCode, int rawDataHash, byte[] rawData, final FollowerApiModel parsedObject) {

                // The response can arrive after the fragment is detached, when getActivity is
                // null. The result is then dropped.
                if(getActivity() == null) return;

                Log.v("ProfileFollowerFragment","ProfileFollowerFragment " + (parsedObject.users != null ? parsedObject.users.size() : 0));

                // An empty page shows the empty view only when nothing has been loaded yet. An
                // empty page after earlier results removes the load-more item and returns.
                if(parsedObject.users == null || parsedObject.users.size() <=0 ){
                    if(listItems.size() < 1){
                        mAdapter.setLoading(null);
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        // Viewing your own profile shows the follower-specific empty message. Any
                        // other user gets the generic no-result text.
                        if(ssoUserID.equalsIgnoreCase(UserPrefs.getSsoUserId())){
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_follower);
                        } else{
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                        }
                        mAdapter.add(0,headerItem);
                        mWaterfullView.notifyDataSetChanged();
                    } else {
                        mAdapter.setLoading(null);
                        mWaterfullView.notifyDataSetChanged();
                    }
                    return;
                }

                // The activity is captured here on the main thread, so the background task does
                // not call getActivity.
                final FragmentActivity activity = getActivity();


                new AsyncTask<Void, Void, ArrayList<FindUserListItem>>(){

                    @Override
                    protected ArrayList<FindUserListItem> doInBackground(Void... params) {
                        ArrayList<FindUserListItem> tempListData= new ArrayList<FindUserListItem>();

                        for (UserModel userModel : parsedObject.users) {
                            // The boolean argument is false only for the row whose SSO id equals
                            // the signed-in user's.
                            FindUserListItem item = new FindUserListItem(activity, userModel, ProfileFollowerFragment.this, mCityId,  mLanguageManager.getLanguage().getLangCode(), UserPrefs.getSsoUserId().equals(userModel.SSOUserId) ? false : true, mListener);
                            // Follow state cached in FollowUserManager, looked up by SnapUserId,
                            // overrides the server's value on the same UserModel the item holds.
                            UserModel followModel = FollowUserManager.getInstance().getUser(userModel.SnapUserId);
                            if (followModel != null) {
                                userModel.isFollowed = followModel.isFollowed;
                            }
                            tempListData.add(item);
                        }

                        return tempListData;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<FindUserListItem> tempListData) {
                        super.onPostExecute(tempListData);
                        // Recording the items here makes a later empty page end paging instead of
                        // showing the empty view.
                        listItems.addAll(tempListData);

                        // The offset grows by the number of users received. For example, if
                        // pageSize is 20 and 20 arrive, the next request starts at 20, then
                        // 40.
                        mPage ++;
                        mStart += tempListData.size();

                        // The adapter is filled here, on the main thread: it tells the list, whose
                        // views belong to that thread.
                        mAdapter.addAll(tempListData);

                        // For example, with pageSize 20, a page of 20 keeps the load-more item,
                        // while a page of 7 removes it.
                        if(parsedObject.users.size() >= StorageConfig.pageSize){
                            mAdapter.setLoading(mLoadMoreItem);
                        } else {
                            mAdapter.setLoading(null);
                        }
                        if(isNeedAdd()) {
                            addPage();
                            if(mPagingInteractionListener != null){
                                mPagingInteractionListener.newPage();
                            }
                        }
                        setNeedAdd(true);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }.execute();


            }

            @Override
            public void onFailure(int requestCode, int statusCode, Exception exception, FollowerApiModel errorObject) {
                // mStart is unchanged on failure, so a retry asks again for the same offset.
                if(getActivity() == null) return;
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        };

        // Asks for up to pageSize followers starting at mStart, tagged with this class so
        // onDestroyView can cancel the request.
        SnapApiClient.getInstance().getFollowers(getActivity(), ssoUserID, mStart, StorageConfig.pageSize, ProfileFollowerFragment.class, callback);
    }


    /**
     * Returns the first child view currently laid out in the list.
     */
    @Override
    public View getHeaderPlaceHolder() {
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Handles "broadcast_follow_user" intents carrying "id" and "followed". Every row whose user
     * has that SSO id is updated, and the listener is called once per matching row.
     */
    private BroadcastReceiver userFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String SSOUserId = intent.getStringExtra("id");
            boolean isFollowed = intent.getBooleanExtra("followed", false);

            // Nothing to update before any rows exist.
            if(mAdapter == null || mAdapter.getDataCount() <=0 ) return;

            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ListItem listItem = mAdapter.get(i);
                if(listItem instanceof FindUserListItem) {
                    if(((FindUserListItem) listItem).user != null && ((((FindUserListItem) listItem).user.SSOUserId.equals(SSOUserId)))){
                        ((FindUserListItem) listItem).user.isFollowed = isFollowed;
                        mAdapter.notifyItemChanged(i);
                        if(mListener != null){
                            mListener.onFollowButtonClicked(SSOUserId, isFollowed);
                        }
                    }
                }
            }

        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is only set when the activity implements the interface. Otherwise it stays
        // null and the follow callbacks are skipped.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that late broadcasts do not call into a detached activity.
        mListener = null;
        super.onDetach();
    }

    /**
     * Callbacks to the hosting activity for follow state changes.
     */
    public interface OnFragmentInteractionListener {
        void onFollowButtonClicked(String ssoUserId, boolean isFollow);
        void onPoiFollowButtonClicked(boolean isFollow);
    }

}
