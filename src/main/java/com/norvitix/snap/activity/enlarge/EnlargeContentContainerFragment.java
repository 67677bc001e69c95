/*
 * Shows one photo as a header row in a staggered waterfall list, followed by a "related" header
 * row and paged related photos. The photo, its list position and an isSkip flag come in through
 * arguments. The fragment then either fetches fresh photo detail or renders the passed photo
 * directly. populateView rebuilds the list and restarts related paging, and a load-more footer
 * pulls further pages. Local broadcast receivers, registered with the view and unregistered in
 * onDestroyView, patch list rows or re-fetch detail when comments, likes, ratings or bookmarks
 * change elsewhere. Photo deletion and received detail are forwarded to the host activity when it
 * implements onFragmentInteraction.
 */
package com.norvitix.snap.activity.enlarge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.enlarge.listitems.EnlargePhotoRelatedListitem;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamActivity;
import com.norvitix.snap.activity.home.following.SnapNewsFeedPhotoListItemV2;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.PhotoUrlResolver;
import unnamed.PoiBookmarkManager;
import unnamed.ShareIntentFactory;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;

public class EnlargeContentContainerFragment extends OpenSnapSuperFragment {

    /**
     * Bundle keys used by newInstance and read back in onCreate; ARG_PARAM1 holds the parcelable
     * photo, ARG_PARAM2 the position and ARG_PARAM3 the skip flag.
     */
    public static String ARG_PARAM1 = "photo";
    public static String ARG_PARAM2 = "pos";
    public static String ARG_PARAM3 = "isSkip";

    /**
     * Current photo shown in the header row; it starts as the argument photo and is replaced by
     * populateView when detail arrives, so every later action (share, rate, bookmark, cancel tag)
     * uses the latest copy.
     */
    private PhotoModel mPhoto;

    private SnapNewsFeedPhotoListItemV2 snapNewsFeedPhotoListItem;
    private int pos;
    /**
     * Related photos only, in the order they were appended; its size is used as the offset for the
     * next related page, so nothing else may be added to it.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
    private WaterfullView mWaterfullView;
    private MultiTypeListAdapter adapter;
    private EnlargePhotoRelatedListitem mRelatedListitem;
    /**
     * One-based page counter for analytics only; it is reset to 1 on every repopulate and advanced
     * after each non-empty related page.
     */
    private int ga_RelatedPage = 1;
    /**
     * Bumped by populateView so that related-photo responses started for an earlier population are
     * ignored when they arrive.
     */
    private int relatedRequestGeneration = 0;
    /**
     * Living city id captured once in onCreate and only used in the analytics label for later
     * related pages.
     */
    private int ga_cityId = 0;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * When true, onViewCreated renders the passed photo as-is and skips the initial detail
     * request.
     */
    private boolean isSkip;

    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> photoOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> commentOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> reportOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> deleteOnClickListener;
    private ListItemClickListener<Integer> subOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> relatedPhotoOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> rateClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> poiBookmarkOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> shareOnClickListener;
    /**
     * Host callback; stays null when the host activity does not implement the interface, and every
     * call site checks for null.
     */
    private onFragmentInteraction mListener;

    /**
     * Set false when a detail request starts and true once a response has been applied to the
     * view.
     */
    boolean isRequested = false;
    /**
     * Together with isRequestAvailable this coalesces detail requests: while one is in flight,
     * further calls only mark that one more fetch is wanted, and the callback issues a single
     * follow-up afterwards.
     */
    boolean isRequestBusy = false;
    boolean isRequestAvailable = false;


    /**
     * Packs the arguments into a Bundle so they survive fragment recreation by the framework,
     * which calls the empty constructor and re-reads them in onCreate.
     */
    public static EnlargeContentContainerFragment newInstance(PhotoModel photo, int pos, boolean isSkip) {
        EnlargeContentContainerFragment fragment = new EnlargeContentContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, photo);
        args.putInt(ARG_PARAM2, pos);
        args.putBoolean(ARG_PARAM3, isSkip);
        fragment.setArguments(args);
        return fragment;
    }

    public EnlargeContentContainerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws ClassCastException when the host does not implement
            // onFragmentInteraction; it is swallowed so the fragment still works without the
            // callbacks.
            mListener = (onFragmentInteraction) context;
        } catch (Exception e){
            //do nothing
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only present when created through newInstance; otherwise mPhoto stays null
        // and onViewCreated would fail when it reads mPhoto.Author.
        if (getArguments() != null) {
            mPhoto = getArguments().getParcelable(ARG_PARAM1);
            pos = getArguments().getInt(ARG_PARAM2);
            isSkip = getArguments().getBoolean(ARG_PARAM3);
        }

        setHasOptionsMenu(true);
        // The adapter is created here, before any view exists, so it outlives view recreation; the
        // listeners and receivers still guard against a null adapter.
        adapter = new MultiTypeListAdapter();
        ga_cityId = CityManager.getInstance(getActivity()).getLivingCityId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Five local receivers are registered per view creation and must stay paired with the five
        // unregister calls in onDestroyView, or events would reach a fragment whose list is gone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentPhotoReceiver, new IntentFilter("broadcast_comment_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver, new IntentFilter("broadcast_bookmark_poi"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver, new IntentFilter("broadcast_bookmark_photo"));
        View view = inflater.inflate(R.layout.fragment_enlarge_container_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Click listeners are created before the header row because its constructor takes them;
        // each one is bound to this fragment's current photo state.
        photoOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 object) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Enlarge.photo");
                ArrayList<PhotoModel> photos = new ArrayList<>();
                photos.add(object.model);
            }
        };

        commentOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 object) {
                // Guests are sent to login instead of the comment screen; the comment screen is
                // opened only when the photo has a non-empty SnapPhotoId.
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                    return;
                }

                if (object.model != null && !StringUtils.isEmpty(object.model.SnapPhotoId)) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo", "Comment");
                    Bundle bundle = new Bundle();
                    bundle.putString("SnapPhotoId", object.model.SnapPhotoId);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EnlargedCommentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        };

        reportOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 object) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReportSpamActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("photo", object.model);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }
        };

        // Deletion is confirmed in a dialog and then delegated to the host through onPhotoDeleted;
        // this fragment does not remove anything itself.
        deleteOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(final SnapNewsFeedPhotoListItemV2 object) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.DialogTheme));
                builder.setTitle(
                        getString(R.string.enlarge_delete_photo_dialog_title))
                        .setMessage(
                                getString(R.string.enlarge_delete_dialog_message))
                        .setPositiveButton(
                                getString(R.string.enlarge_delete_dialog_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (mListener != null) {
                                            mListener.onPhotoDeleted(object.model);
                                        }
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.enlarge_delete_dialog_negative),
                                null).create();
                AlertDialog dialog = builder.create();
                dialog.show();
                // Only hosts deriving from OpenSnapSuperActivity get to adjust the dialog layout
                // after it is shown.
                if (getActivity() instanceof OpenSnapSuperActivity) {
                    ((OpenSnapSuperActivity) getActivity()).updateORDialogLayout(dialog);
                }
            }
        };

        // Row-level refresh callback: the row passes its own adapter position, and only that row
        // is redrawn.
        subOnClickListener = new ListItemClickListener<Integer>() {
            @Override
            public void onClickListener(Integer object) {
                if (object != null && adapter != null) {
                    adapter.notifyItemChanged(object.intValue());
                }
            }
        };

        // The row object is only validated here; the dialog itself rates mPhoto, the fragment's
        // current photo.
        rateClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 object) {
                if (adapter == null || object == null || object.model == null) {
                    return;
                }

                showRatingDialog();
            }
        };

        poiBookmarkOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 object) {
                // Bookmarking is offered only when the photo has a POI attached.
                if (adapter == null || object == null || object.model == null || object.model.Poi == null) {
                    return;
                }

                bookmarkPoi();
            }
        };

        shareOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 object) {
                if (adapter == null || object == null || object.model == null) {
                    return;
                }

                doShare();
            }
        };



        // The header row takes a list of photos; here it always holds exactly the single current
        // photo.
        ArrayList<PhotoModel> photoBound = new ArrayList<>();
        photoBound.add(mPhoto);

        // mPhoto must be non-null at this point because its Author is read directly; isSkip does
        // not change this requirement.
        snapNewsFeedPhotoListItem = new SnapNewsFeedPhotoListItemV2(mPhoto.Author, photoBound, getActivity(), photoOnClickListener, commentOnClickListener, reportOnClickListener, deleteOnClickListener,null, rateClickListener, poiBookmarkOnClickListener, shareOnClickListener, subOnClickListener, this, false, true, true);

        mRelatedListitem = new EnlargePhotoRelatedListitem();

        // Footer item for paging; when the list reaches it, onLoading asks for the next page
        // starting at the number of related photos already held. Example: after one full page of
        // 20, the next request starts at 20.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {

            }

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                requestRelatedPhotos(mPhotos.size());
            }
        };

        mWaterfullView = (WaterfullView) view.findViewById(R.id.enlarge_content_waterfullview);
        mWaterfullView.setAdapter(adapter);


        // The header row is inserted before any request so the photo shows immediately;
        // populateView later clears and re-adds it with fresh data.
        adapter.add(0, snapNewsFeedPhotoListItem);
        mWaterfullView.notifyDataSetChanged();

        // Opens the enlarge screen for a related photo. The list position is found by reference
        // identity against mPhotos, defaults to 0 when not found, and the last match wins.
        relatedPhotoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem object) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.photo", "RelatedPhoto");
                int pos = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i) == object.model) {
                        pos = i;
                    }
                }
                // The full related list is handed over along with the tapped index, so the next
                // screen can page across related photos; the thumbnail URL comes from the
                // resolver's choice between PhotoUrls and PhotoUrl.
                startEnlargeActivity(object.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(object.model.PhotoUrls, object.model.PhotoUrl).thumbnail, pos, mPhotos, "Enlarge.Photo", "RelatedPhoto","");
            }
        };




        // Either path ends in populateView. Without isSkip it only happens after detail arrives,
        // and the header meanwhile shows the argument photo.
        if (!isSkip) {
            requestPhotoDetail();
        } else {
            populateView(mPhoto);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistering mirrors onCreateView; receivers live only as long as the view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentPhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
        // Cancels the in-flight detail request by the same tag getPhotoDetail was given: the
        // class's string form concatenated with the photo id. Related-photo requests use the Class
        // object as tag and are not cancelled here.
        if(mPhoto!=null) {
            SnapApiClient.getInstance().cancel((Object) (EnlargeContentContainerFragment.class + mPhoto.SnapPhotoId));
        }
        super.onDestroyView();
    }

    /**
     * Reports whether the list has scrolled past the first two rows, judged by the first span's
     * first visible position. Example: positions [2,3] give true and [0,1] give false. With a
     * single span, or any other layout manager, it returns false.
     */
    public boolean shouldChangeHeaderTitle(){
        if(mWaterfullView!=null) {
            RecyclerView.LayoutManager layoutManager = mWaterfullView.getLayoutManager();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Passing null makes the layout manager allocate an array sized to its span count.
                int[] into = ((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions((int[]) null);
                if(into.length>1){
                    return (into[0]>=2);
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the list from scratch: clear, re-add the header bound to the new photo, then
     * restart related paging at offset 0. A null photo leaves everything unchanged.
     */
    private void populateView(PhotoModel photoModel){
        if(photoModel==null){
            return;
        }
        this.mPhoto = photoModel;
        adapter.clear();
        snapNewsFeedPhotoListItem.setPhoto(mPhoto);
        snapNewsFeedPhotoListItem.setUserModel(mPhoto.Author);
        adapter.add(snapNewsFeedPhotoListItem);
        if(mPhotos!=null) {
            if(mPhotos.size()>0) {
                mPhotos.clear();
            }
            // Resetting the page counter and bumping the generation before requesting makes any
            // older related response drop itself, so pages from two populations never mix.
            ga_RelatedPage = 1;
            relatedRequestGeneration++;
            requestRelatedPhotos(0);
        }

        mWaterfullView.notifyDataSetChanged();
    }




    /**
     * Builds a share intent for the current photo with its full-size image URI, then redirects it
     * to the in-app share dialog. The category, action and label extras are passed along for
     * analytics.
     */
    public void doShare() {

        // Prepare the share intent
        Intent intent = ShareIntentFactory.createPhotoShareIntent(mPhoto,
                getActivity(), getCurrentBitmapUri());

        // Set up and start the dialog box
        intent.setClass(getActivity(), OpenSnapShareDialog.class);
        intent.putExtra(OpenSnapShareDialog.TITLE,
                getResources().getString(R.string.sr2_share_via));

        Bundle bundle = new Bundle();
        bundle.putString(OpenSnapShareDialog.GA_CATEGORY, "Enlarge.Photo");
        bundle.putString(OpenSnapShareDialog.GA_ACTION, "Dish.Share");
        bundle.putString(OpenSnapShareDialog.GA_LABEL, "sr:enlarge");
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
        // Zero enter and exit animations, so the share dialog appears without a transition.
        getActivity().overridePendingTransition(0,0);

    }

    /**
     * Parses the resolver's full-size URL for the current photo; mPhoto must be non-null.
     */
    private Uri getCurrentBitmapUri(){
        return Uri.parse(PhotoUrlResolver.getInstance(getActivity()).resolveUrls(mPhoto.PhotoUrls, mPhoto.PhotoUrl).full);
    }


    /**
     * Shows a rating bar preset to the photo's rating. Only Done sends the selected value, and a
     * successful update broadcasts it, which ratePhotoReceiver in this same fragment then applies
     * to the matching row.
     */
    private void showRatingDialog() {
        if (mPhoto != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.enlarge_rating_layout, null);
            SnapRatingBar ratingbar = (SnapRatingBar) view
                    .findViewById(R.id.rating_bar);
            ratingbar.setRating(mPhoto.Rating);
            ratingbar.isDrawBg = false;
            // tmpRate is seeded so that pressing Done without touching the bar resubmits the
            // current rating.
            tmpRate = mPhoto.Rating;
            ratingbar
                    .setOnRatingBarChangeListener(new SnapRatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(SnapRatingBar ratingBar,
                                                    int rating) {
                            tmpRate = rating;
                        }
                    });
            builder.setTitle(
                    getActivity().getString(R.string.enlarge_rating_no))
                    .setView(view)
                    .setPositiveButton(
                            getActivity().getString(
                                    R.string.enlarge_rating_dialog_done),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    SnapApiClient.getInstance().updatePhotoRating(getActivity(), mPhoto.SnapPhotoId, tmpRate, new ApiCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(int statusCode, int requestCode, byte[] rawData, Boolean parsedObject) {
                                            Intent intent = new Intent("broadcast_Rate_photo");
                                            intent.putExtra("photoId", mPhoto.SnapPhotoId);
                                            intent.putExtra("rating", tmpRate);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }

                                        // A failed rating update leaves the row unchanged, since
                                        // nothing was applied locally before the request.
                                        @Override
                                        public void onFailure(int statusCode, int requestCode, Exception error, Boolean parsedObject) {

                                        }
                                    });
                                }
                            })
                    .setNegativeButton(
                            getActivity().getString(
                                    R.string.enlarge_rating_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            builder.create().show();
        }
    }


    /**
     * Rating picked in the open dialog, held between the bar's change listener and the Done click.
     */
    private int tmpRate;

    /**
     * Toggles the POI bookmark locally, then hands the POI to the bookmark manager. Login is
     * demanded only when adding a bookmark, and analytics are tracked only on add. Example:
     * isBookmarked false becomes true, and the manager receives the flipped POI.
     */
    public void bookmarkPoi() {
        if (mPhoto.Poi != null) {
            if (LoginLauncher.needsLogin(getActivity()) && !mPhoto.Poi.isBookmarked) {
                LoginLauncher.launch(getActivity(), true);
                return;
            }

            if (!mPhoto.Poi.isBookmarked) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark.source", "Photo", "sr:following");
            }
            mPhoto.Poi.isBookmarked = !mPhoto.Poi.isBookmarked;
            PoiBookmarkManager.getInstance().bookmarkPoi(getActivity(), mPhoto.Poi);
        }
    }



    /**
     * Returns the photo currently shown, which is the fetched detail once populateView has run.
     */
    public PhotoModel getPhoto() {
        return mPhoto;
    }

    /**
     * Re-fetches detail for the shown photo when a comment broadcast carries status 3 and the same
     * photo id. A missing status defaults to -1 and is ignored.
     */
    private BroadcastReceiver commentPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int commentStatus = intent.getIntExtra("status", -1);
            String snapPhotoId = intent.getStringExtra("snapPhotoId");
            if (mPhoto != null && commentStatus == 3 && !StringUtils.isEmpty(snapPhotoId) && snapPhotoId.equals(mPhoto.SnapPhotoId)) {
                requestPhotoDetail();
            }
        }
    };

    /**
     * A like on the shown photo triggers a detail re-fetch. A like on another photo only flips
     * IsLikedPhoto on the first related row with that id and redraws that row.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String snapPhotoId = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);
            if (mPhoto == null) {
                return;
            }
            if (!StringUtils.isEmpty(snapPhotoId)
                    && snapPhotoId.equals(mPhoto.SnapPhotoId)) {
               requestPhotoDetail();
            }else if(adapter!=null){


                for (int i=0;i< adapter.getItemCount();i++){
                    if (adapter.get(i) instanceof SnapPhotoListItem){
                        SnapPhotoListItem holder = ((SnapPhotoListItem) adapter.get(i));
                        // A null id never matches, because equals on a null argument returns
                        // false.
                        if(holder.model.SnapPhotoId.equals(snapPhotoId)){
                            holder.model.IsLikedPhoto = isLiked;
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }

            }
        }
    };

    /**
     * Applies a rating broadcast to the first row of either row type whose photo id matches; the
     * rating defaults to 5 when the extra is missing.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            int rate_point = intent.getIntExtra("rating",5);
            if(adapter==null){
                return;
            }
            for(int i=0;i<adapter.getItemCount();i++) {
                if(adapter.get(i) instanceof SnapNewsFeedPhotoListItemV2){
                    SnapNewsFeedPhotoListItemV2 holder = ((SnapNewsFeedPhotoListItemV2)(adapter.get(i)));
                    // Each row is assumed to have a model with a non-null SnapPhotoId here, since
                    // it is dereferenced without a check.
                    if (holder.model.SnapPhotoId.equals(photoId)) {
                        holder.model.Rating = rate_point;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }else if(adapter.get(i) instanceof SnapPhotoListItem){
                    SnapPhotoListItem holder = ((SnapPhotoListItem)(adapter.get(i)));
                    if (holder.model.SnapPhotoId.equals(photoId)) {
                        holder.model.Rating = rate_point;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Updates the bookmarked flag on the first row whose POI id equals snap_id. The id defaults to
     * 0, so a broadcast without it only matches a POI whose id is 0.
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int snapId = intent.getIntExtra("snap_id",0);
            boolean isBookmarkAdded = intent.getBooleanExtra("bookmarked",false);

            if(adapter==null){
                return;
            }

            for(int i=0;i<adapter.getItemCount();i++) {
                if(adapter.get(i) instanceof SnapNewsFeedPhotoListItemV2){
                    SnapNewsFeedPhotoListItemV2 holder = ((SnapNewsFeedPhotoListItemV2)(adapter.get(i)));
                    if(holder.model.Poi!=null&&snapId==holder.model.Poi.SnapPoiId) {
                        holder.model.Poi.isBookmarked = isBookmarkAdded;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }else if(adapter.get(i) instanceof SnapPhotoListItem){
                    SnapPhotoListItem holder = ((SnapPhotoListItem)(adapter.get(i)));
                    if (holder.model.Poi!=null&&snapId==holder.model.Poi.SnapPoiId) {
                        holder.model.Poi.isBookmarked = isBookmarkAdded;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

        }
    };

    /**
     * For the header photo this re-fetches detail so bookmark state comes from the server. For a
     * related photo it sets the flag and adjusts bookmarkCount by one locally.
     */
    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String snapPhotoId = intent.getStringExtra("id");
            boolean success = intent.getBooleanExtra("bookmarked", false);
            // This loop is bounded by getDataCount, while the other receivers use getItemCount.
            if(snapPhotoId==null||adapter==null||adapter.getDataCount()<=0){
                return;
            }
            for(int i=0;i<adapter.getDataCount();i++){
                Object object = adapter.get(i);
                if(object instanceof SnapNewsFeedPhotoListItemV2){
                    if(((SnapNewsFeedPhotoListItemV2) object).model!=null&&((SnapNewsFeedPhotoListItemV2) object).model.SnapPhotoId.equals(snapPhotoId)){
                        ga_RelatedPage = 1;
                        requestPhotoDetail();
                        break;
                    }
                }else if(object instanceof SnapPhotoListItem){
                    if(((SnapPhotoListItem) object).model!=null&&((SnapPhotoListItem) object).model.SnapPhotoId.equals(snapPhotoId)){
                        ((SnapPhotoListItem) object).model.isBookmarked =success;
                        // The count moves by exactly one per broadcast. Example: 4 becomes 5 on a
                        // successful add, or 3 otherwise.
                        if(success){
                            ((SnapPhotoListItem) object).model.bookmarkCount ++;
                        }else{
                            ((SnapPhotoListItem) object).model.bookmarkCount--;
                        }
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Coalesces requests: a call made while one is in flight only sets isRequestAvailable, and
     * exactly one follow-up is issued when the response has been applied or has failed. The
     * request is tagged with the same string onDestroyView cancels with.
     */
    public void requestPhotoDetail() {
        if (isRequestBusy) {
            isRequestAvailable = true;
            return;
        }
        isRequestBusy = true;
        isRequested = false;
        if(this.mPhoto!=null&&mPhoto.SnapPhotoId!=null) {
            SnapApiClient.getInstance().getPhotoDetail(getActivity(), mPhoto.SnapPhotoId, EnlargeContentContainerFragment.class + mPhoto.SnapPhotoId, new ApiCallback<PhotoDetailApiModel>() {
                @Override
                public void onSuccess(int statusCode, int requestCode, byte[] rawData, PhotoDetailApiModel parsedObject) {
                    // The busy flag is cleared before any early return, so later calls can start a
                    // new request.
                    isRequestBusy = false;
                    if (getActivity() == null) {
                        return;
                    }

                    if (parsedObject == null || parsedObject.photoModel == null) {
                        return;
                    }
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    // The host is told about new detail before the list is rebuilt with it.
                    if(mListener!=null){
                        mListener.onPhotoReceived(parsedObject.photoModel);
                    }

                    populateView(parsedObject.photoModel);

                    isRequested = true;
                    // The queued follow-up is only issued when this response got this far; the
                    // early returns above leave the queued flag set for the next completed
                    // request.
                    if (isRequestAvailable) {
                        isRequestAvailable = false;
                        requestPhotoDetail();
                    }
                }

                @Override
                public void onFailure(int statusCode, int requestCode, Exception error, PhotoDetailApiModel parsedObject) {
                    isRequestBusy = false;
                    if (getActivity() == null) {
                        return;
                    }


                    if (isRequestAvailable) {
                        isRequestAvailable = false;
                        requestPhotoDetail();
                    }
                }
            });
        }
    }


    /**
     * Fetches one page of related photos at the given offset, using the page size from
     * StorageConfig. The generation captured here lets the callback discard responses that predate
     * the latest populateView.
     */
    private void requestRelatedPhotos(final int startAt) {
        final int generation = relatedRequestGeneration;

        SnapApiClient.getInstance().getRelatedPhotos(getActivity(), mPhoto.SnapPhotoId, startAt, StorageConfig.pageSize, EnlargeContentContainerFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int requestCode, byte[] rawData, SearchPhotoApiModel parsedObject) {
                if (generation != relatedRequestGeneration || !isFragmentAvailable()) {
                    return;
                }
                // An empty or missing page ends paging: the load-more footer is removed and
                // nothing is appended.
                if (parsedObject == null || parsedObject.photoModels == null
                        || parsedObject.photoModels.size() <= 0) {
                    adapter.setLoading(null);
                    mWaterfullView.notifyDataSetChanged();

                    return;
                }

                ArrayList<PhotoModel> responds = parsedObject.photoModels;
                ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
                for(PhotoModel p:responds){
                    // Each related photo becomes a grid row flagged as related, with no label,
                    // sharing the related-photo click listener.
                    SnapPhotoListItem s = new SnapPhotoListItem(p,getActivity(),relatedPhotoOnClickListener, EnlargeContentContainerFragment.this);
                    s.isRelatedPhoto = true;
                    s.label = null;
                    listItemList.add(s);
                }


                // Analytics fire from the second page on, labelled with the page number before it
                // is incremented.
                if (ga_RelatedPage > 1 && getActivity() != null) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo", "MorePhoto"
                            , "CityID:" + ga_cityId + "; Page:" + ga_RelatedPage);
                }
                ga_RelatedPage++;
                // The related header row is added only with the first page, so later pages append
                // below it.
                if (startAt == 0) {
                    adapter.add(mRelatedListitem);
                }
                adapter.addAll(listItemList);

                // a full page came back, so more may follow: set the onLoading listener
                if (responds.size() >= StorageConfig.pageSize) {
                    adapter.setLoading(mLoadMoreItem);
                } else {
                    adapter.setLoading(null);
                }
                // Appended after the adapter rows so that mPhotos.size() stays equal to the offset
                // for the next request.
                mPhotos.addAll(responds);
                mWaterfullView.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, int requestCode, Exception error, SearchPhotoApiModel parsedObject) {
                // A failed page ends paging for this population. The footer's retry handler does
                // nothing, so loading stops until the next populateView.
                if (generation == relatedRequestGeneration && isFragmentAvailable()) {
                    adapter.setLoading(null);
                    mWaterfullView.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Callbacks the host activity may implement: onPhotoReceived gets each fetched detail and
     * onPhotoDeleted gets a photo after the delete dialog is confirmed.
     */
    public interface onFragmentInteraction {
        void onPhotoReceived(PhotoModel photoModel);
        void onPhotoDeleted(PhotoModel photoModel);
    }
}
