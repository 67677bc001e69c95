/*
 * Shows a staggered grid of photos for one place, a user's home cooking or a shared album, and
 * pages more in through doDownload. Photos come either as a ready list in the arguments, which
 * turns paging off, or from one of three paged requests. Each request appends list items, advances
 * mStartAt, and keeps or drops the load-more footer. mPhotos backs the place bar, the enlarge
 * click index and the share request. A local like broadcast updates matching items in place, and
 * onDestroyView unregisters it and cancels both request tags.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PhotoUrlResolver;
import unnamed.ServerConfig;
import unnamed.ShareIntentFactory;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class AllPhotosFragment extends OpenSnapRecyclerViewFragment {

    /**
     * Offset of the next page to request. Each successful page adds the number of photos it
     * returned, so it also counts the photos loaded so far.
     */
    private int mStartAt = 0;
    /**
     * Page size for the home-cooking and deep-link requests; the POI request reads
     * StorageConfig.pageSize directly.
     */
    private int mRows = StorageConfig.pageSize;
    private int mCityId;
    private PoiModel mPoi;
    /**
     * Photos shown, in display order. It supplies the first photo for the place bar, the position
     * passed to the enlarge screen and the IDs sent for a share URL. It stays null until the
     * arguments or onViewCreated set it.
     */
    private ArrayList<PhotoModel> mPhotos;
    private AllPhotosinterface mListener;
    private ProgressDialog progressDialog;
    private LinearLayout sr2Bar;
    private ImageView sr2Icon;
    private TextView sr2PoiName;
    private int mSnapPoiId;
    private String ssoUserId;
    private int unverifiedPoi;
    /**
     * Which screen opened this one, compared with AllPhotosActivity constants. It picks the
     * layout, the data source and whether the share button acts.
     */
    private int previousPage;
    /**
     * Gates doDownload. It is cleared when photos arrive in the arguments, and onViewCreated sets
     * it again only for a deep link.
     */
    private boolean isDownload=true;
    private String shareUrl,album;
    private boolean isHomeCooking;
    /**
     * Tags passed with requests so they can be cancelled as a group: share-URL requests use this
     * one, photo-page requests use TAG_OTHER_API.
     */
    private static String TAG_SHARE_URL = "TAG_SHARE_URL";

    private static String TAG_OTHER_API = "TAG_OTHER_API";

    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private boolean showShareBtn=false;
    private View.OnClickListener sr2Clicked;

    /**
     * Keys written here must match those read back in onCreateView. A non-null photos list turns
     * paging off, except for FROM_DEEPLINK, which ignores the list and loads by album instead.
     */
    public static AllPhotosFragment newInstance(int previousPage,int snapPoiId, String ssoUserId
            , int unverifiedPoi,boolean isHomeCooking, ArrayList<PhotoModel> photos, String album,String shareUrl) {

        AllPhotosFragment fragment = new AllPhotosFragment();

        Bundle args = new Bundle();
        args.putInt("previousPage", previousPage);
        args.putInt("snap_poi_id", snapPoiId);
        args.putInt("unverifiedPoi", unverifiedPoi);
        args.putString("sso_user_id", ssoUserId);
        args.putBoolean("isHomeCooking",isHomeCooking );
        args.putParcelableArrayList("photos", photos);
        args.putString("album",album);
        args.putString("shareUrl",shareUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host callback, given the username of the first photo's author once the first photo is known.
     */
    public interface AllPhotosinterface {
        public void removeActionBarLine(String username);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement AllPhotosinterface; any other host fails here with
            // a ClassCastException.
            mListener = (AllPhotosinterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            previousPage = getArguments().getInt("previousPage");
            mSnapPoiId = getArguments().getInt("snap_poi_id");
            ssoUserId = getArguments().getString("sso_user_id");
            unverifiedPoi = getArguments().getInt("unverifiedPoi");
            isHomeCooking =getArguments().getBoolean("isHomeCooking",false);
            mPhotos =getArguments().getParcelableArrayList("photos");
            album =getArguments().getString("album");
            shareUrl =getArguments().getString("shareUrl");
            // A supplied list means there is nothing to page. The deep-link branch below replaces
            // it with an empty list that its requests fill.
            if (mPhotos!=null){
                isDownload= false;
            }
            if(previousPage==AllPhotosActivity.FROM_HOME_GROUPPHOTO){
                showShareBtn=false;
                getActivity().invalidateOptionsMenu();
            }
            else if(previousPage==AllPhotosActivity.FROM_DEEPLINK){
                showShareBtn=false;
                mPhotos=new ArrayList<>();
                getActivity().invalidateOptionsMenu();
                // Requests the first album page at mStartAt 0. Its callback fills mPhotos, sets up
                // the place bar, and adds the footer if the page was full.
                requestDeepLinkGroupPhoto(album);
            }


        }

        // Shown while a share URL is fetched and dismissed by that request's callbacks; cancelling
        // it drops the share-URL request.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SnapApiClient.getInstance().cancelRequests(TAG_SHARE_URL);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView ;
        // Group-photo and deep-link views use their own layout; every other source uses the
        // superclass layout.
        if(previousPage==AllPhotosActivity.FROM_HOME_GROUPPHOTO || previousPage==AllPhotosActivity.FROM_DEEPLINK) {
            rootView = inflater.inflate(R.layout.fragment_allphotos, container, false);
        }
        else{
            rootView =super.inflateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These place-bar views are filled by initSr2Bar from the first photo.
        sr2Icon= (ImageView) view.findViewById(R.id.sr2_icon);
        sr2PoiName= (TextView) view.findViewById(R.id.sr2_poi_name);
        sr2Bar= (LinearLayout) view.findViewById(R.id.sr2_bar);

        // Paired with the unregister in onDestroyView. The receiver updates the like state of any
        // shown photo whose ID matches.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver,
                new IntentFilter("broadcast_LIKE_photo"));

        // set layout manager depending on the type of device and its orientation.
        if (DeviceUtils.isTablet(getActivity())){
            if(DeviceUtils.isLandscape(getActivity())) {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));//4
            }else{
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));// 3
            }
        }else {
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));// 2

        }

        // Used only for home-cooking items. The tapped position is found by reference equality in
        // mPhotos, so those items must wrap the same objects appended to mPhotos. If several match
        // the last wins, and if none matches position 0 is passed. The thumbnail URL is resolved
        // from the photo's URL set and its single fallback URL.
        photoOnClickListener=new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                int clickedPos=0;
                String normalPhotoUrl = "";

                for (int i = 0; i < mPhotos.size(); i++)
                {
                    if (mPhotos.get(i) == item.model)
                    {
                        clickedPos = i;
                    }
                }
                normalPhotoUrl = PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls,item.model.PhotoUrl).thumbnail;
                startEnlargeActivity(item.currentViewHolder.imageView, normalPhotoUrl
                        , clickedPos,mPhotos,"Bookmark","Enlarge.photo","");
            }
        };

        sr2Clicked=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the official POI page of the first photo; initSr2Bar attaches this
                // listener only when that photo has a Poi.
                if(mPhotos==null ||mPhotos.size()<=0) return;
                PoiModel poi = mPhotos.get(0).Poi;
                Intent intent = new Intent();
                intent.setClass(getActivity(), Sr2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name",poi.Name);
                bundle.putInt("poiId",poi.OrPoiId);
                bundle.putString("regionId",poi.OrRegionId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

        mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();

        // No paging for supplied photos, so the load-more footer is removed. A deep link's first
        // page is already requested, and its later pages load through doDownload. The first photo
        // drives the bar and the host's action bar.
        if (mPhotos != null){
            isDownload = previousPage == AllPhotosActivity.FROM_DEEPLINK;
            mAdapter.setLoading(null);
            if(mPhotos.size()>0) {
                initSr2Bar(mPhotos.get(0));
                if(mListener!=null)
                    mListener.removeActionBarLine(mPhotos.get(0).Author.Username);
            }
            populateView();
        }
        else{
            mPhotos =new ArrayList<>();
        }

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu is inflated only when showShareBtn is true.
        if(showShareBtn) inflater.inflate(R.menu.fragment_all_photos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For group-photo and deep-link views, the share URL is fetched once and cached in
        // shareUrl, so later taps share at once; other sources ignore the button. Every item is
        // reported as handled.
        if (item.getItemId() == R.id.sr2_share_button) {
            Log.v("share","share clicked");
            if(previousPage==AllPhotosActivity.FROM_HOME_GROUPPHOTO || previousPage==AllPhotosActivity.FROM_DEEPLINK){
                if (StringUtils.isEmpty(shareUrl)) {
                    progressDialog.show();
                    requestShareUrl();
                } else {
                    showShare();
                }
            }
        }
        return true;
    }


    //************** Private Function
    private void populateView() {

        // Wraps every photo in mPhotos in a list item with POI and user info hidden, appends the
        // items to the adapter and redraws. It is called once, for supplied photos.
        ArrayList<ListItem> controls = new ArrayList<ListItem>();


        for (PhotoModel restaurantModel : mPhotos)
        {
            SnapPhotoListItem item = new SnapPhotoListItem(restaurantModel, getActivity(),mPhotos, this,false);
            item.isShowPoi =false;
            item.isShowUserInfo = false;
            controls.add(item);
        }

        mAdapter.addAll(controls);
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Sets up the bar from one photo in three cases. An official Poi gives orange text, a link
     * icon and a bar that opens Sr2Activity. An unofficial POI gives plain text and a location
     * icon. Neither gives the home-cooking label with no icon. The last two clear the click
     * listener so an earlier one does not remain.
     */
    private void initSr2Bar(PhotoModel photoModel){
        String name="";
        if(photoModel.Poi!=null) {
            sr2PoiName.setTextAppearance(getActivity(), R.style.FollowingText_orangeText);
            name=photoModel.Poi.Name;
            sr2Icon.setImageResource(R.drawable.shadow_link);
            sr2Icon.setVisibility(View.VISIBLE);
            sr2Bar.setBackgroundResource(R.drawable.snap_rest_bg);
            sr2Bar.setOnClickListener(sr2Clicked);
        }
        else if(photoModel.unOfficialPoi!=null) {
            sr2PoiName.setTextAppearance(getActivity(), R.style.FollowingText);
            name=photoModel.unOfficialPoi.name;
            sr2Icon.setImageResource(R.drawable.location_icon);
            sr2Icon.setVisibility(View.VISIBLE);
            sr2Bar.setBackgroundResource(R.drawable.transparent_bg);
            sr2Bar.setOnClickListener(null);
        }
        else{
            sr2PoiName.setTextAppearance(getActivity(), R.style.FollowingText);
            name=getActivity().getString(R.string.profile_homeCooking);
            sr2Icon.setVisibility(View.GONE);
            sr2Bar.setBackgroundResource(R.drawable.transparent_bg);
            sr2Bar.setOnClickListener(null);
        }
        sr2PoiName.setText(name);
    }


    /**
     * For a broadcast with a non-empty id, every adapter item whose photo has that SnapPhotoId
     * takes the liked flag. Its like count moves by one, up when liked and down otherwise, and the
     * item is redrawn. Example: a count of 5 with liked true becomes 6.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String id = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);

            if (!StringUtils.isEmpty(id)){
                if (mAdapter!=null && mAdapter.getDataCount()>0) {

                    for (int i=0; i<mAdapter.getDataCount(); i++) {
                        ListItem item = mAdapter.get(i);

                        if (item instanceof SnapPhotoListItem) {
                            if (((SnapPhotoListItem) item).model!=null && ((SnapPhotoListItem) item).model.SnapPhotoId.equals(id)){

                                ((SnapPhotoListItem) item).model.IsLikedPhoto=isLiked;
                                if (isLiked){
                                    ((SnapPhotoListItem) item).model.LikeCount++;
                                }else{
                                    ((SnapPhotoListItem) item).model.LikeCount--;
                                }
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };



    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in onViewCreated and cancels both tags, so pending
        // photo-page and share-URL requests are dropped with the view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);

        SnapApiClient.getInstance().cancelRequests(TAG_OTHER_API);
        SnapApiClient.getInstance().cancelRequests(TAG_SHARE_URL);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".PhotoEnlarge.ViewAll");
    }

    /**
     * Loads the next page only while paging is on: deep links load by album, otherwise the
     * home-cooking list for ssoUserId or a POI album.
     */
    @Override
    public void doDownload() {
        if(isDownload){
            if(previousPage==AllPhotosActivity.FROM_DEEPLINK){
                requestDeepLinkGroupPhoto(album);
            }
            else{
                if(isHomeCooking)  doDownloadHomeCooking(ssoUserId);
                else doDownloadPoi();
            }

        }
    }

    /**
     * Requests pageSize rows starting at mStartAt. A non-zero unverifiedPoi selects the
     * unverified-POI album; otherwise the album is chosen by snap_poi_id. Both requests send
     * ssoUserId.
     */
    protected void doDownloadPoi(){
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("startAt", "" + mStartAt));
        params.add(new Pair<>("rows", "" + StorageConfig.pageSize));

        Map<String, String> keys = new HashMap<>();
        ServerConfig.ApiEndpoint apiEndpoint = ServerConfig.ApiEndpoint.GetUserRestaurantAlbumByPoi;

        if(unverifiedPoi!=0) {
            keys.put("ssoUserId", "" + ssoUserId);
            keys.put("unverifiedPoi", "" + unverifiedPoi);
            apiEndpoint = ServerConfig.ApiEndpoint.GetUserUnverifiedPoiAlbumByPoi;
        }
        else{
            keys.put("ssoUserId", "" + ssoUserId);
            keys.put("snap_poi_id", "" + mSnapPoiId);
            apiEndpoint = ServerConfig.ApiEndpoint.GetUserRestaurantAlbumByPoi;
        }

        SnapApiClient.getInstance().requestPhotoList(getActivity(), apiEndpoint, keys, params, TAG_OTHER_API, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] rawData, SearchPhotoApiModel newData) {

                // A response that arrives after the fragment is detached is dropped.
                if (getActivity() == null){
                    return;
                }

                // These items are built from the page's own list and are not added to mPhotos.
                if (newData != null && newData.photoModels.size() > 0){

                    ArrayList<ListItem> controls = new ArrayList<ListItem>();
                    for (PhotoModel photoModel : newData.photoModels)
                    {
                        controls.add(new SnapPhotoListItem(photoModel, getActivity(),newData.photoModels, AllPhotosFragment.this,false));
                    }
                    mAdapter.addAll(controls);
                    // Example with pageSize 20: a full first page moves mStartAt from 0 to 20 and
                    // keeps the footer. A second page of 7 moves it to 27 and removes the footer,
                    // which ends paging.
                    mStartAt = mStartAt + controls.size();

                    if (newData.photoModels.size() >= StorageConfig.pageSize){
                        mAdapter.setLoading(mLoadMoreItem);
                    }else{
                        mAdapter.setLoading(null);
                    }

                } else {
                    // A null or empty page ends paging. If nothing was ever loaded, the empty view
                    // is shown, flagged as own profile when ssoUserId equals the signed-in user's
                    // ID.
                    mAdapter.setLoading(null);

                    if (mAdapter.getDataCount()==0) {
                        boolean IsOwnProfile = (ssoUserId.equals(UserPrefs.getSsoUserId())) ? (true) : (false);
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, IsOwnProfile );

                    }
                }
                mWaterfullView.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, SearchPhotoApiModel errorData) {

                if (getActivity() == null){
                    return;
                }

                // mStartAt is unchanged, so a retry asks for the same offset again.
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same paging as doDownloadPoi, but for the user's home-cooking photos, with mRows as the page
     * size. Items use photoOnClickListener, and each photo is appended to mPhotos, which keeps the
     * enlarge index lookup in step with the list.
     */
    private void doDownloadHomeCooking(String userId) {
        SnapApiClient.getInstance().getHomeCooking(getActivity(), userId, mStartAt, mRows,
                TAG_OTHER_API, new ApiCallback<SearchPhotoApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawData, SearchPhotoApiModel newData) {

                        if (getActivity() == null){
                            return;
                        }

                        if (newData != null && newData.photoModels.size() > 0){

                            ArrayList<ListItem> controls = new ArrayList<ListItem>();
                            for (PhotoModel photoModel : newData.photoModels)
                            {
                                controls.add(new SnapPhotoListItem(photoModel, getActivity(),photoOnClickListener, AllPhotosFragment.this));
                                mPhotos.add(photoModel);
                            }
                            mAdapter.addAll(controls);
                            mStartAt = mStartAt + controls.size();

                            if (newData.photoModels.size() >= StorageConfig.pageSize){
                                mAdapter.setLoading(mLoadMoreItem);
                            }else{
                                mAdapter.setLoading(null);
                            }

                        } else {
                            mAdapter.setLoading(null);

                            if (mAdapter.getDataCount()==0) {
                                boolean IsOwnProfile = (ssoUserId.equals(UserPrefs.getSsoUserId())) ? (true) : (false);
                                mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, IsOwnProfile );

                            }
                        }
                        mWaterfullView.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception e, SearchPhotoApiModel errorData) {

                        if (getActivity() == null){
                            return;
                        }

                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Sends a JSON object whose snapPhotoIds array lists every photo in mPhotos in order. On
     * success it caches the returned URL in shareUrl and opens the share dialog. On failure only
     * the progress dialog is dismissed, so the next tap requests again.
     */
    private void requestShareUrl() {

        try {

            JSONObject parameters = new JSONObject();
            JSONArray garray = new JSONArray();

            for (PhotoModel photoModel : mPhotos) {
                garray.put(photoModel.SnapPhotoId);
            }

            parameters.put("snapPhotoIds", garray);

            SnapApiClient.getInstance().getGroupPhotoShareUrl(getActivity(), parameters, TAG_SHARE_URL, new ApiCallback<String>() {
                @Override
                public void onSuccess(int statusCode, int errorCode, byte[] rawData, String newData) {
                    Log.v("Share",newData);
                    if(isFragmentAvailable()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            shareUrl = newData;
                        }
                        showShare();
                    }
                }

                @Override
                public void onFailure(int statusCode, int errorCode, Exception e, String errorData) {
                    if (progressDialog != null) {
                        if(isFragmentAvailable()) progressDialog.dismiss();

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one album page at mStartAt. The first page (mStartAt 0) logs an analytics event named
     * by the first photo's place type, fills the place bar and updates the host's action bar;
     * later pages only append. Items hide POI and user info as in populateView, and each photo is
     * appended to mPhotos so sharing covers every loaded page. Paging and the empty view follow
     * doDownloadPoi.
     */
    private void requestDeepLinkGroupPhoto(String album) {
        SnapApiClient.getInstance().getDeepLinkGroupPhotos(getActivity(), album, mStartAt, mRows,
                TAG_OTHER_API, new ApiCallback<SearchPhotoApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawData, SearchPhotoApiModel newData) {
                        if (getActivity() == null){
                            return;
                        }

                        if (newData != null && newData.photoModels.size() > 0){

                            ArrayList<ListItem> controls = new ArrayList<ListItem>();

                            if(mStartAt==0){
                                if (newData.photoModels.get(0).Poi != null) {
                                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo", "ViewAll", "Home.POI");
                                } else if (newData.photoModels.get(0).unOfficialPoi != null) {
                                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo", "ViewAll", "Home.XPOI");
                                } else {
                                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo", "ViewAll", "Home.Homecook");
                                }

                                initSr2Bar(newData.photoModels.get(0));
                                if(mListener!=null)
                                    mListener.removeActionBarLine(newData.photoModels.get(0).Author.Username);
                            }

                            for (PhotoModel photoModel : newData.photoModels)
                            {
                                SnapPhotoListItem item = new SnapPhotoListItem(photoModel, getActivity(), newData.photoModels, AllPhotosFragment.this,false);
                                item.isShowPoi = false;
                                item.isShowUserInfo =false;
                                controls.add(item);
                                mPhotos.add(photoModel);
                            }
                            mAdapter.addAll(controls);
                            mStartAt = mStartAt + controls.size();

                            if (newData.photoModels.size() >= StorageConfig.pageSize){
                                mAdapter.setLoading(mLoadMoreItem);
                            }else{
                                mAdapter.setLoading(null);
                            }

                        } else {
                            mAdapter.setLoading(null);

                            if (mAdapter.getDataCount()==0) {
                                boolean IsOwnProfile = (ssoUserId.equals(UserPrefs.getSsoUserId())) ? (true) : (false);
                                mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, IsOwnProfile );

                            }
                        }
                        mWaterfullView.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception e, SearchPhotoApiModel errorData) {

                        if (getActivity() == null){
                            return;
                        }

                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Does nothing without a share URL. The group share intent is redirected to
     * OpenSnapShareDialog with a title, and the activity switch uses no animation.
     */
    private void showShare() {
        if (!StringUtils.isEmpty(shareUrl)) {
            final Intent i = ShareIntentFactory.createGroupPhotoShareIntent(shareUrl, getActivity());

            i.setClass(getActivity(), OpenSnapShareDialog.class);
            i.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));

            getActivity().startActivity(i);

            getActivity().overridePendingTransition(0, 0);
        }
    }
}
