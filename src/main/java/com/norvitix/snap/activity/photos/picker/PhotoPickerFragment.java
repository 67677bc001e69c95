/*
 * Presents the device's images as a four-column grid, led by a camera tile, and lets the user pick
 * up to five of them in order. onResume checks the storage permission, then loadPhoto queries
 * MediaStore on a background thread, builds PhotoPickerListitem cells and restores the earlier
 * selection from UploadState; onPause writes the current selection back there. The click listener
 * shared by every cell toggles membership in selectedPhotoAlbum, renumbers each cell's badge from
 * that list's order and reports the count to the host activity. takePhoto launches the system
 * camera, which writes to a file the host later reads through getCameraPhotoFile.
 */
package com.norvitix.snap.activity.photos.picker;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.DeviceUtils;
import unnamed.PhotoPickerHelper;
import unnamed.UploadState;

public class PhotoPickerFragment extends OpenSnapSuperFragment {
    public static final String TAG = "PhotoPickerFragment";

    /**
     * Column count for the grid layout manager and for the cell width; onCreate divides the screen
     * width by it, e.g. 1080 px / 4 = 270 px per cell.
     */
    private final int ITEM_SPAN = 4;

    /**
     * Host activity, captured in onAttach; it is told the selection count after every toggle and
     * after each load.
     */
    private OnPhotoSelectedListener mOnPhotoSelectedListener;
    protected OpenSnapRecyclerViewAdapter mAdapter;
    private WaterfullView mWaterfullView;

    /**
     * Every image row found by the last load, newest first; replaced wholesale on each background
     * load.
     */
    private List<PhotoAlbum> mAlbumsList;
    /**
     * Cells currently in the adapter, with the camera tile at index 0 when there are photos; the
     * click handler walks this list to renumber badges.
     */
    private List<PhotoPickerListitem> mPhotoPickerListitem;

    /**
     * Picks in the order they were made, at most five; an album's index here is its cell's
     * zero-based badge order. Saved to UploadState on pause and rebuilt from it on each load.
     */
    private ArrayList<PhotoAlbum> selectedPhotoAlbum;

    private ListItemClickListener<PhotoPickerListitem> photoOnClickListener;
    private View.OnClickListener takePhotoClickListener;

    private UploadState uploadPhotoManager;
    private int listItemWidth;

    public boolean shouldShowPermissionDialog;

    /**
     * Becomes true on the first pick attempt or camera launch; this class never sets it back to
     * false.
     */
    public boolean isSelectedPhoto = false;

    public static PhotoPickerFragment newInstance() {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        return fragment;
    }

    private View rootView;
    private Snackbar snackbar;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement OnPhotoSelectedListener; a failed cast is rethrown with the
            // host's description in the message, so the fragment cannot run without its callback.
            mOnPhotoSelectedListener = (OnPhotoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new OpenSnapRecyclerViewAdapter();
        mPhotoPickerListitem = new ArrayList<>();
        selectedPhotoAlbum = new ArrayList<>();

        uploadPhotoManager = UploadState.getInstance(getActivity());
        listItemWidth = DeviceUtils.getScreenWidth(getActivity());
        // Integer division, so any remainder pixels are dropped.
        listItemWidth = listItemWidth/ITEM_SPAN;

        shouldShowPermissionDialog = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_picker, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterful_view);

        this.takePhotoClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                takePhoto();
            }
        };

        this.photoOnClickListener = new ListItemClickListener<PhotoPickerListitem>() {

            @Override
            public void onClickListener(PhotoPickerListitem item) {
                // The camera tile is also blocked once five photos are picked, since the captured
                // photo would be a sixth.
                if (item.isCamera) {
                    if (selectedPhotoAlbum.size() >= 5) {
                        showMaxItemSnaakBar();
                    } else {
                        takePhoto();
                    }
                } else {
                    PhotoAlbum album = item.album;
                    // Tapping an already picked photo deselects it and hides any limit or hint
                    // snackbar still on screen.
                    if (selectedPhotoAlbum.contains(album)) {
                        selectedPhotoAlbum.remove(album);
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                    } else {
                        if (!isSelectedPhoto) {
                            isSelectedPhoto = true;
                        }

                        // The limit check sits inside the not-yet-picked branch, so deselecting
                        // still works at five picks; a sixth pick only shows the limit message and
                        // returns before renumbering or notifying the host.
                        if (selectedPhotoAlbum.size() >= 5) {
                            showMaxItemSnaakBar();
                            return;
                        } else {
                            selectedPhotoAlbum.add(album);

                            // Only the first pick shows the hint, and only while the coachmark
                            // keyed by this class's name is unmarked; it is marked right after
                            // showing. Later picks dismiss any snackbar still showing.
                            if (selectedPhotoAlbum.size() ==1) {

                                if (getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), PhotoPickerFragment.class.getName())) {
                                    snackbar = Snackbar.make(rootView, R.string.camera_roll_hint, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                    CoachmarkManager.setCoachmarkDisplayed(getActivity(), PhotoPickerFragment.class.getName());
                                }
                            } else if (snackbar != null && snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        }
                    }

                    // With no picks the inner loop below never runs, so without this reset the
                    // last deselected cell would keep its old badge.
                    if (selectedPhotoAlbum.size() == 0) {
                        for (PhotoPickerListitem photoPickerListitem : mPhotoPickerListitem) {
                            photoPickerListitem.setOrder(-1);
                        }
                    }

                    // Each cell gets its album's index in selectedPhotoAlbum, or -1; e.g. with
                    // picks [A, C], cell C gets 1 and shows badge 2 while cell B gets -1. Removing
                    // A shifts C to 0.
                    for (PhotoPickerListitem photoPickerListitem : mPhotoPickerListitem) {
                        for (int i = 0; i< selectedPhotoAlbum.size(); i++) {
                            if (selectedPhotoAlbum.get(i).equals(photoPickerListitem.album)) {
                                photoPickerListitem.setOrder(i);
                                break;
                            } else {
                                photoPickerListitem.setOrder(-1);
                            }
                        }
                    }

                    if (mOnPhotoSelectedListener != null) {
                        mOnPhotoSelectedListener.onPhotoSelected(selectedPhotoAlbum.size());
                    }

                    // Rebinds every cell so the badges reflect the new orders.
                    mWaterfullView.notifyDataSetChanged();
                }
            }

        };

        mWaterfullView.setAdapter(mAdapter);
        if (DeviceUtils.isTablet(getActivity())) {
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(ITEM_SPAN, StaggeredGridLayoutManager.VERTICAL));
        } else {
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(ITEM_SPAN, StaggeredGridLayoutManager.VERTICAL));
        }
        mWaterfullView.notifyDataSetChanged();
    }

    private void showMaxItemSnaakBar() {
        // A new snackbar is built only when none is on screen, so repeated taps at the limit do
        // not stack messages. The limit 5 is formatted into the string resource, and the
        // indefinite duration keeps the message up until a deselect dismisses it.
        if(snackbar == null || (snackbar != null && !snackbar.isShown())) {
            String message = String.format(getString(R.string.camera_roll_max_item), 5);
            snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up photos added while paused and restores the selection
        // saved in onPause.
        loadPhoto();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the current selection so the next loadPhoto can restore it; the live list is
        // passed, as getSelectedPhotoAlbum returns the field itself.
        savePhoto();
    }

    //////////// PROPERTIES

    private File cameraPhotoFile;
    /**
     * Null until takePhoto has created a file; the host reads it after the camera result arrives.
     */
    public File getCameraPhotoFile() { return this.cameraPhotoFile; }

    private void savePhoto() {
        ArrayList<PhotoAlbum> filterAlbums = getSelectedPhotoAlbum();
        //save selected photo path
        uploadPhotoManager.setAlbums(filterAlbums);
    }

    public void takePhoto() {
        // Without camera permission this only requests it, under request code 2, and returns; the
        // camera is not launched by this call even if the user grants it.
        int ret = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if(ret != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            PhotoPickerHelper helper = new PhotoPickerHelper(getActivity());
            // If no file can be created, nothing below runs and no camera is launched.
            cameraPhotoFile = PhotoPickerHelper.createImageFile();
            // Save temp photo path
            if (cameraPhotoFile != null) {
                // The path is stored through the helper as well as kept in cameraPhotoFile.
                helper.saveTempPhotoPath(cameraPhotoFile.getAbsolutePath());
            }

            // Continue only if the File was successfully created
            if (cameraPhotoFile != null) {
                if (!isSelectedPhoto) {
                    isSelectedPhoto = true;
                }

                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo", "Upload.TakingPht");
                // Use the Samsung camera app directly when it is installed
                if ( canOpenSamsungCamera() ) {
                    takePictureIntent.setComponent(new ComponentName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera"));
                }

                // Makes the camera write the full image to cameraPhotoFile through a file Uri.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPhotoFile));
                // Started from the activity, so the result arrives in the activity's
                // onActivityResult, not this fragment's, under PhotoPickerActivity.REQUEST_CODE_CAMERA.
                getActivity().startActivityForResult(takePictureIntent, PhotoPickerActivity.REQUEST_CODE_CAMERA);

            }
        }
    }

    public boolean canOpenSamsungCamera() {
        // Scans every installed application and returns true at the first whose package name
        // matches, false otherwise.
        List<ApplicationInfo> lstInstalledPackages = getActivity().getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo applicationInfo : lstInstalledPackages) {
            if ( applicationInfo.packageName.equals("com.sec.android.app.camera") ) {
                return true;
            }
        }

        return false;
    }

    private void loadPhoto() {
        // The read-storage permission gates the whole load; without it no query runs and the
        // adapter is left untouched.
        int ret = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            // UploadState.mayRequestStoragePermission acts as a one-shot. The first denied load
            // asks the system and clears it. Later loads show an explanation with a link in the
            // empty view instead.
            if (UploadState.mayRequestStoragePermission) {
                UploadState.mayRequestStoragePermission = false;
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                String subtitle = getString(R.string.no_read_external_permission_subtitle);
                subtitle = subtitle + " " + getString(R.string.no_read_external_permission_privacy);

                // The clickable span starts right after the subtitle text, at the joining space,
                // and runs to the end, so only the appended privacy text re-requests the
                // permission when tapped.
                Spannable linkSequence = Spannable.Factory.getInstance().newSpannable(subtitle);
                linkSequence.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }, getString(R.string.no_read_external_permission_subtitle).length(), subtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mWaterfullView.setShowEmptyViewType(NoResultListitem.Type.NO_READ_EXTERNAL_STORAGE_PERMISSION);
                mWaterfullView.setShowEmptyViewTitle(R.string.no_read_external_permission_title);
                mWaterfullView.setShowEmptyViewSubtitle(linkSequence);
                mWaterfullView.setShowEmptyViewActionBtn(false);
                mWaterfullView.showEmptyView();
                mWaterfullView.notifyDataSetChanged();
            }

            return;
        }

        // Both lists are filled on the background thread and only handed to the fragment's fields
        // in onPostExecute on the UI thread, so the adapter and selection are never swapped
        // mid-build.
        final List<PhotoPickerListitem> items = new ArrayList<>();
        final ArrayList<PhotoAlbum> restoredAlbums = new ArrayList<>();
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                items.clear();
                mAlbumsList = getPhotoAlbum();

                // Selection saved by savePhoto; may be null.
                ArrayList<PhotoAlbum> albumsList = uploadPhotoManager.getAlbums();

                for(PhotoAlbum album : mAlbumsList) {
                    PhotoPickerListitem photoPickerListitem = new PhotoPickerListitem(getActivity(), listItemWidth, album, photoOnClickListener, false);
                    items.add(photoPickerListitem);
                }

                // The camera tile is prepended only when at least one photo exists; with none, the
                // list stays empty and onPostExecute shows an empty view whose button takes a
                // photo instead.
                if (items.size()>0) {
                    PhotoPickerListitem photoPickerListitem = new PhotoPickerListitem(getActivity(), listItemWidth, null, photoOnClickListener, true);
                    items.add(0,photoPickerListitem);
                }

                if (albumsList != null) {
                    restoredAlbums.addAll(albumsList);
                    for (PhotoPickerListitem photoPickerListitem : items) {
                        for (int i = 0; i< albumsList.size(); i++) {
                            PhotoAlbum album = albumsList.get(i);
                            // Saved picks are matched to cells by originalPath; the matching cell
                            // takes the saved album object and its index as its order, so the same
                            // instances end up in selectedPhotoAlbum and the click handler's
                            // contains and remove find them. Saved albums with no matching image
                            // still stay in restoredAlbums and still count.
                            if (photoPickerListitem.album != null && photoPickerListitem.album.originalPath.equals(album.originalPath)) {
                                photoPickerListitem.album = album;
                                photoPickerListitem.setOrder(i);
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mPhotoPickerListitem = items;
                // Clearing before refilling replaces, rather than appends to, the selection from
                // the previous load.
                selectedPhotoAlbum.clear();
                selectedPhotoAlbum.addAll(restoredAlbums);
                mAdapter.clear();
                if (mPhotoPickerListitem.size() == 0) {
                    mWaterfullView.setShowEmptyViewType(NoResultListitem.Type.CAMERA_ROLL);
                    mWaterfullView.setShowEmptyViewTitle(R.string.oops);
                    mWaterfullView.setShowEmptyViewSubtitle(R.string.no_result_camera_no_photo);
                    mWaterfullView.setShowEmptyViewActionBtn(true);
                    mWaterfullView.setShowEmptyViewActionBtnListener(takePhotoClickListener);
                    mWaterfullView.showEmptyView();
                } else {
                    mAdapter.addAll(mPhotoPickerListitem);
                }

                mWaterfullView.notifyDataSetChanged();
                // Reports the restored selection count so the host is in step after every load.
                if (mOnPhotoSelectedListener != null) {
                    mOnPhotoSelectedListener.onPhotoSelected(selectedPhotoAlbum.size());
                }
            }
        }.execute();
    }

    private List<PhotoAlbum> getPhotoAlbum() {

        List<PhotoAlbum> imageList = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED

        };

        if(getActivity() != null) {
            // Sorted by modification date, newest first, so the grid leads with the latest photos.
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            ArrayList<String> imageUniqueID = new ArrayList<>();
            imageList.clear();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Rows of size zero are skipped. Each remaining row becomes one PhotoAlbum for
                    // a single image: id and name describe its bucket, coverID is the image's own
                    // _ID, and both path and originalPath hold the DATA file path.
                    if (cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)) > 0) {
                        PhotoAlbum gal = new PhotoAlbum();
                        gal.id = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        gal.name = cursor
                                .getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        gal.coverID = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID));
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // TODO re-get the path from ContentResolver.
                        gal.path = cursor.getString(columnIndex);
                        gal.originalPath = cursor.getString(columnIndex);
                        imageList.add(gal);
                        imageUniqueID.add(gal.id);

                    }

                }
                cursor.close();
            }

        }
        // Empty when the fragment is detached or the query returns no cursor.
        return imageList;
    }

    public ArrayList<PhotoAlbum> getSelectedPhotoAlbum() {
        return selectedPhotoAlbum;
    }


    //////////// INTERFACE
    public interface OnPhotoSelectedListener {
        /**
         * Both callers in this class pass the current number of selected photos.
         */
        void onPhotoSelected(int position);
    }

    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME, // 0
            MediaStore.Images.Media.DATA, // 1
            MediaStore.Images.Media.LONGITUDE, // 2
            MediaStore.Images.Media._ID, // 3
            MediaStore.Images.Media.BUCKET_ID, // 4
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME // 5
    };

}
