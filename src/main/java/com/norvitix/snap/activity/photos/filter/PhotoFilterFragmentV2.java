/*
 * Drives a single-photo editor screen with crop, filter, sticker and brightness tools, and renders
 * the edited square image to a JPEG file. Creation reads a path and an album index. The first
 * layout pass then loads the bitmaps, sticker list and filter thumbnails on a background task
 * before wiring the views, and applyChange restores any edits saved earlier on the matching
 * PhotoAlbum in UploadState. The square bitmaps bmpCrop, bmpCropBg and bmpThumbOri are shared by
 * the preview, the filter pipeline and bakeImage, so every pipeline step must run in order on
 * them. saveChange writes the current edits back to that album entry, and bakeImage crops,
 * filters, brightens and stamps stickers onto a new file.
 */
package com.norvitix.snap.activity.photos.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.photos.filter.render.FilterKit;
import com.norvitix.snap.activity.photos.filter.render.Sticker;
import com.norvitix.snap.activity.photos.filter.render.StickerView;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.GesturedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AnalyticsTracker;
import unnamed.BitmapUtils;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.DisplayUtils;
import unnamed.FilePathUtils;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import android.support.v4.view.PagerAdapter;
import unnamed.StickerFileLoader;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UploadState;
import unnamed.ViewAnimations;

public class PhotoFilterFragmentV2 extends OpenSnapSuperFragment {

    public enum PhotoSource {
        CAMERA,
        PHOTO_ALBUM
    }

    public enum PHOTO_TYPE {
        RESIZE,
        ORIGINAL
    }

    public enum PUBLISH_TYPE_ENUM {
        HOME_COOKING,
        UNOFFICIAL,
        OFFICIAL;
    }

    /**
     * Icon ids are the keys the filter list uses to tell entries apart; id 0 marks the unfiltered
     * entry, and that is what the click listener and applyChange test against.
     */
    private static final int FILTER_ID_SHARPEN = 11;
    private static final int FILTER_ID_ORIGINAL = 0;

    private FilterKit mFilterKit;
    private FilterKit mThumbFilterKit;

    /**
     * This stays false until a filter other than the original is chosen or restored. bakeImage
     * checks it after filtering.
     */
    private boolean mFilterApplied = false;


    /**
     * Parallel to filterIconLabels: entry i of each array builds one PhotoFilterListItem, so both
     * arrays must keep the same length (13) and the same order.
     */
    private final int[] filterIconIds = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            FILTER_ID_SHARPEN,
            12
    };

    /**
     * String resource ids that label each filter; the chosen label id is also what
     * mCurrentFilterType stores and what FilterKit.getFilterType maps to a filter.
     */
    private final int[] filterIconLabels = {
            R.string.smiley_editor_page_filter_icon_original,
            R.string.smiley_editor_page_filter_icon_xo,
            R.string.smiley_editor_page_filter_icon_autotone,
            R.string.smiley_editor_page_filter_icon_contrast,
            R.string.smiley_editor_page_filter_icon_ginger,
            R.string.smiley_editor_page_filter_icon_cafe,
            R.string.smiley_editor_page_filter_icon_lighten,
            R.string.smiley_editor_page_filter_icon_bakery,
            R.string.smiley_editor_page_filter_icon_toast,
            R.string.smiley_editor_page_filter_icon_bordeaux,
            R.string.smiley_editor_page_filter_icon_peach,
            R.string.smiley_editor_page_filter_icon_sharpen,
            R.string.smiley_editor_page_filter_icon_fresh
    };


    // built-in sticker drawables, used when no downloaded stickers are available
    private final int[] stickerIds = {
            R.drawable.photo_sticker_01, R.drawable.photo_sticker_12, R.drawable.photo_sticker_23,
            R.drawable.photo_sticker_30, R.drawable.photo_sticker_31, R.drawable.photo_sticker_32,
            R.drawable.photo_sticker_33, R.drawable.photo_sticker_34, R.drawable.photo_sticker_35,
            R.drawable.photo_sticker_02, R.drawable.photo_sticker_03, R.drawable.photo_sticker_04,
            R.drawable.photo_sticker_05, R.drawable.photo_sticker_06, R.drawable.photo_sticker_07,
            R.drawable.photo_sticker_08, R.drawable.photo_sticker_09, R.drawable.photo_sticker_10,
            R.drawable.photo_sticker_11, R.drawable.photo_sticker_13, R.drawable.photo_sticker_14,
            R.drawable.photo_sticker_15, R.drawable.photo_sticker_16, R.drawable.photo_sticker_17,
            R.drawable.photo_sticker_18, R.drawable.photo_sticker_19, R.drawable.photo_sticker_20,
            R.drawable.photo_sticker_21, R.drawable.photo_sticker_22, R.drawable.photo_sticker_24,
            R.drawable.photo_sticker_25, R.drawable.photo_sticker_26, R.drawable.photo_sticker_27,
            R.drawable.photo_sticker_28, R.drawable.photo_sticker_29
    };


    /**
     * Set from getActivity() on the background thread in initDataBackground; it stays null until
     * that has run.
     */
    private FragmentActivity mContext;

    /**
     * True only when the album entry's EXIF carries both a GPS latitude and a GPS longitude; set
     * in initImage.
     */
    private boolean hasGeoTag;

    /**
     * Whether the source file needs rotating, as reported by BitmapUtils.needsRotation; when set,
     * the image view is rotated once after each reset.
     */
    private boolean adjustOrientation;

    //initial info
    private String mPicturePath;
    /**
     * Index into UploadState's album list; every restore and save reads or writes the PhotoAlbum
     * at this position.
     */
    private int currentPhotoIndex;
    /**
     * EXIF of the album entry; bakeImage copies its GPS attributes into the baked JPEG.
     */
    private ExifInterface originalExif;

    // UI Page
    private View mRootView;
    private ProgressBar mLoadingPage;
    private RelativeLayout mLayoutPage;

    private FrameLayout mLayoutContentViewGPage;
    private GesturedImageView mImageViewContent;
    private ImageView mImageViewContentThumbnail;
    private ImageView mImageViewContentThumbnailBg;
    /**
     * Label id of the filter the running applyFilter call started with, compared with
     * mCurrentFilterType when that call ends.
     */
    private int reqTitleId;
    /**
     * Guards the shared bitmaps: while a filter pass runs, new applyFilter calls return at once
     * and brightness changes skip their live redraw.
     */
    private boolean isFilterBusy = false;
    private StickerView mStickerView;

    private LinearLayout mLayoutTopBar;

    private ImageButton mButtonTopReset;
    private ImageButton mButtonTopRotate;

    private ImageButton mButtonTopUndo;
    private ImageButton mButtonTopRedo;
    private ImageButton mButtonTopDelete;

    private LinearLayout mLayoutBottomBar;

    private RelativeLayout mLayoutBottomWidget;

    private SeekBar mSeekBarBrightness;
    private LinearLayout mSeekBarBrightnessLayout;

    private RecyclerView mRecyclerViewFilters;
    private RelativeLayout mLayoutStickers;
    private View mStickerBlocker;
    private ImageView mButtonStickerHandle;
    private ViewPager mViewPagerStickers;
    public LinearLayout sliderPageControl;

    private ImageButton mButtonCrop;
    private ImageButton mButtonFilters;
    private ImageButton mButtonStickers;
    private ImageButton mButtonBrightness;

    /**
     * Label resource id of the selected filter, or -1 when applyChange restores an entry with
     * nothing saved.
     */
    int mCurrentFilterType;
    RectF mCropRect = new RectF();
    Rect mCurrentCropRect = new Rect();

    /**
     * Brightness offset handed to FilterKit.applyBrightness; computed from the seek bar as
     * (progress - 50) / 100 * 255, so progress 75 gives 63.
     */
    float mCurrentBrightness = 1;

    /**
     * Raw seek bar position (neutral 50) kept so saveChange can restore the slider exactly.
     */
    int mCurrentSeekbarBrightness = 50;


    private MultiTypeListAdapter mAdapterFilters;
    ArrayList<PhotoFilterListItem> mFilterListItems = new ArrayList<>();

    private ArrayList<PhotoStickerListItem> stickers = new ArrayList<>();
    private StickerAdapter stickerAdapter;

    /**
     * bmpOri is the size-limited source photo. bmpCrop holds the square crop shown in the preview
     * and is the filter target, and bmpCropBg is a same-size companion shown behind it that
     * applyBrightness reads from. bmpThumbOri is a 96x96 crop used by the filter list thumbnails,
     * and bmpStickerBuffer is a scratch bitmap handed to the sticker view.
     */
    private Bitmap bmpOri = null;
    private Bitmap bmpCropBg = null;
    private Bitmap bmpCrop = null;
    private Canvas bmpCropCanvas = null;
    private Paint bmpCropPaint = null;
    private Paint bmpFilterPaint = null;
    private Bitmap bmpThumbOri = null;
    private Canvas bmpThumbOriCanvas = null;
    private Bitmap bmpSharpen = null;
    private Bitmap bmpStickerBuffer = null;
    /**
     * Side of the square preview bitmaps in pixels, taken as the full screen width.
     */
    private int mCurrentPreviewWidth;

    private PhotoFilterListItem.FilterClickedListener mFilterClickedListener;
    private PhotoStickerListItem.StickerClickedListener mStickerClickedListener;

    private GestureDetector stickerGesture;

    /**
     * mCurrentFilterType is a string resource id, so the label is read back with getString; any
     * failure, such as the -1 set when no filter was saved, yields an empty string.
     */
    public String getCurrentFilterName() {
        String name = "";
        try {
            name = getString(this.mCurrentFilterType);
        } catch (Exception e) {
        }

        return name;
    }

    /**
     * Maps the seek bar to a signed percentage around the neutral 50: progress 50 gives 0,
     * progress 75 gives 50 and progress 0 gives -100.
     */
    public int getCurrentBrightness() {
        return (this.mSeekBarBrightness.getProgress() - 50) * 2;
    }

    public boolean getHasGeoTag() {
        return this.hasGeoTag;
    }

    /**
     * Collects the name of each sticker currently placed on the sticker view, in the order the
     * view returns them.
     */
    public ArrayList<String> getCurrentStickerNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (Sticker s : this.mStickerView.getStickers()) {
            names.add(s.name);
        }
        return names;
    }


    /**
     * Stores the photo path under "file_path" and the album index under "Index"; onCreate reads
     * both back from the arguments.
     */
    public static PhotoFilterFragmentV2 newInstance(final String path, final int index) {
        final PhotoFilterFragmentV2 f = new PhotoFilterFragmentV2();
        final Bundle arg = new Bundle();
        arg.putString("file_path", path);
        arg.putInt("Index", index);
        f.setArguments(arg);
        return f;
    }

    /**
     * When the path is null, checkImageAvailable finishes the activity; otherwise a path that is
     * not an existing file is resolved as a URI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mPicturePath = args.getString("file_path");
        currentPhotoIndex = args.getInt("Index");
        mPicturePath = checkImageAvailable(mPicturePath);
    }

    /**
     * A null path shows a load-failure toast and finishes the host activity, and null is still
     * returned. A string that does not name an existing file is parsed as a URI and passed to
     * FilePathUtils.getPathFromUri.
     */
    private String checkImageAvailable(String path) {
        if (path == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.upload_photo_failed_load), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            File file = new File(path);
            if (file == null || !file.exists()) {
                Uri uri = Uri.parse(path);
                path = FilePathUtils.getPathFromUri(getActivity(), uri);
            }
        }
        return path;
    }

    /**
     * Queries the content resolver and reads the "_data" column of the first row; when the
     * resolver returns no cursor, the URI's own path is returned instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex("_data");
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    /**
     * Only binds views and sets their starting state here; loading waits for the first global
     * layout, when the screen-sized preview can be built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.smiley_editor_page_v2, container, false);

        this.mLoadingPage = (ProgressBar) mRootView.findViewById(R.id.progress_page);
        this.mLayoutPage = (RelativeLayout) mRootView.findViewById(R.id.smiley_editor_page_main_content);

        this.mLayoutContentViewGPage = (FrameLayout) mRootView.findViewById(R.id.smiley_editor_page_content_view_group);

        this.mLayoutStickers = (RelativeLayout) mRootView.findViewById(R.id.smiley_editor_page_layout_sticker);

        this.mStickerView = (StickerView) mRootView.findViewById(R.id.smiley_editor_page_sticker_view);

        this.mStickerBlocker = mRootView.findViewById(R.id.smiley_editor_page_sticker_blocker);

        this.mButtonStickerHandle = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_sticker_handle);


        this.mImageViewContent = (GesturedImageView) mRootView.findViewById(R.id.smiley_editor_page_content_view);

        this.mImageViewContentThumbnail = (ImageView) mRootView.findViewById(R.id.smiley_editor_page_content_view_thumbnail);

        this.mImageViewContentThumbnailBg = (ImageView) mRootView.findViewById(R.id.smiley_editor_page_content_view_thumbnail_bg);

        this.mLayoutTopBar = (LinearLayout) mRootView.findViewById(R.id.smiley_editor_page_top_bar);
        this.mLayoutBottomBar = (LinearLayout) mRootView.findViewById(R.id.smiley_editor_page_bottom_bar);
        this.mLayoutBottomWidget = (RelativeLayout) mRootView.findViewById(R.id.smiley_editor_page_bottom_widget);

        this.mButtonTopReset = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_top_item_reset);
        this.mButtonTopRotate = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_top_item_rotate);

        this.mButtonTopUndo = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_top_item_undo);
        this.mButtonTopRedo = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_top_item_redo);
        this.mButtonTopDelete = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_top_item_delete);

        this.mSeekBarBrightness = (SeekBar) mRootView.findViewById(R.id.smiley_editor_page_seekbar_brightness);
        this.mSeekBarBrightness.setProgress(50);
        this.mSeekBarBrightnessLayout = (LinearLayout) mRootView.findViewById(R.id.smiley_editor_page_layout_seekbar_brightness);


        this.mRecyclerViewFilters = (RecyclerView) mRootView.findViewById(R.id.smiley_editor_page_recycler_view_filter);

        mViewPagerStickers = (ViewPager) mRootView.findViewById(R.id.smiley_editor_page_content_view_sticker_list);

        this.mButtonCrop = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_bottom_item_crop);
        this.mButtonFilters = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_bottom_item_filters);
        this.mButtonStickers = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_bottom_item_stickers);
        this.mButtonBrightness = (ImageButton) mRootView.findViewById(R.id.smiley_editor_page_bottom_item_brightness);

        sliderPageControl = (LinearLayout) mRootView.findViewById(R.id.smiley_editor_page_sticker_slider_pageControl);

        this.mLayoutBottomWidget.setAlpha(0.7176471f);
        // Undo, redo and delete act on stickers, so they stay hidden until the sticker tab fades
        // them in.
        mButtonTopUndo.setVisibility(View.INVISIBLE);
        mButtonTopRedo.setVisibility(View.INVISIBLE);
        mButtonTopDelete.setVisibility(View.INVISIBLE);

        mButtonTopUndo.setSelected(false);
        mButtonTopRedo.setSelected(false);
        mButtonTopDelete.setSelected(false);

        mRecyclerViewFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        stickerAdapter = new StickerAdapter();
        // The adapter shares this list object, so stickers added later by initDataBackground
        // appear without handing the list over again.
        stickerAdapter.mStickers = stickers;

        // Fires after the image view is laid out; the listener removes itself at the end of its
        // first call, so loading starts only once.
        mImageViewContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                AsyncTask<Void, Void, Boolean> at1 = new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void[] params) {
                        // Gives up before any work when the fragment has no activity and is not
                        // added.
                        if (getActivity() == null && !isAdded()) {
                            return false;
                        }
                        try {
                            initDataBackground();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        // The load counts as a success only if the fragment is still usable
                        // afterwards; a false result makes onPostExecute skip all view work.
                        if (isFragmentAvailable()) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result == false) {
                            return;
                        }
                        // Runs on the UI thread after the bitmaps, adapters and listeners exist,
                        // since initView reads all of them.
                        initView(mRootView);

                        ViewAnimations.fadeOut(mLayoutContentViewGPage);
                        ViewAnimations.fadeIn(mImageViewContent);
                        mLoadingPage.animate().setDuration(250).alpha(0.f);
                        mLayoutPage.setAlpha(0.f);
                        mLayoutPage.setVisibility(View.VISIBLE);
                        mLayoutPage.animate().setDuration(250).alpha(1.f);

                        // Builds one page dot per sticker page, for example two dots for the 35
                        // built-in stickers at 25 per page; the first dot starts selected.
                        sliderPageControl.removeAllViews();
                        for (int i = 0; i < stickerAdapter.getCount(); i++) {
                            ImageView iv = new ImageView(mContext);
                            iv.setImageResource(R.drawable.dot_selector);
                            // Two dp of horizontal padding on each side spaces the dots apart.
                            int padding = (int) DisplayUtils.dpToPx(mContext, 2);
                            iv.setPadding(padding, 0, padding, 0);
                            if (i == 0) {
                                iv.setSelected(true);
                            } else {
                                iv.setSelected(false);
                            }
                            // The page index is stored as the tag so onPageSelected can find the
                            // matching dot with findViewWithTag.
                            iv.setTag(i);
                            sliderPageControl.addView(iv);
                        }

                        // Restores the saved edits of this album entry only after the views are
                        // wired, because it writes into the sticker view, seek bar and filter
                        // adapter.
                        applyChange();
                    }
                };
                at1.execute();

                // Removing the listener keeps later layout passes from starting another load; API
                // 16 and above use the renamed removal method.
                ViewTreeObserver obs = mImageViewContent.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    obs.removeOnGlobalLayoutListener(this);
                else
                    obs.removeGlobalOnLayoutListener(this);
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".EditPht");
    }

    // initial data
    private void initDataBackground() {
        // Runs on a background thread; returns early with nothing set if the fragment has already
        // lost its activity.
        mContext = getActivity();
        if (mContext == null) {
            return;
        }
        // The multiplier of 1.0 keeps the preview side equal to the screen width.
        mCurrentPreviewWidth = (int) (DeviceUtils.getScreenWidth(mContext) * 1.0);

        // Must run before the FilterKits are built below, because they take bmpCrop and
        // bmpThumbOri as inputs.
        initImage();

        mFilterClickedListener = new PhotoFilterListItem.FilterClickedListener() {
            @Override
            public void onClicked(PhotoFilterListItem item) {

                // A second click on the selected filter does nothing, which avoids a needless
                // filter pass.
                if (mCurrentFilterType == item.titleId) {
                    return;
                }

                // Any entry other than the icon-0 original counts as an applied filter, which
                // bakeImage uses to decide whether to sharpen.
                mFilterApplied = item.iconId != FILTER_ID_ORIGINAL;

                for (int i = 0; i < mAdapterFilters.getDataCount(); i++) {
                    ((PhotoFilterListItem) mAdapterFilters.get(i)).isSelected = false;
                }

                item.isSelected = true;

                // The current type is set before applyFilter, so a click made while a pass is busy
                // is still picked up when that pass ends and sees reqTitleId differ.
                mCurrentFilterType = item.titleId;

                applyFilter(item.titleId);

                mAdapterFilters.notifyDataSetChanged();
            }
        };

        this.mStickerClickedListener = new PhotoStickerListItem.StickerClickedListener() {
            @Override
            public void onClicked(PhotoStickerListItem item) {
                closeStickers();
                addSticker(item.sticker);
            }
        };

        CityManager cityManager = CityManager.getInstance(mContext);

        // Loads downloaded sticker files for the current country; each becomes a list item named
        // after its file name.
        List<File> files = StickerFileLoader.getInstance().loadStickerFiles(cityManager.getContext(), cityManager.getCurrentCountry());
        if (files != null) {
            for (File file : files) {
                Sticker sticker = new Sticker(file, getActivity());
                sticker.name = file.getName();
                stickers.add(new PhotoStickerListItem(sticker, this.mStickerClickedListener));
            }
        }

        // The built-in drawables are used only when no sticker files were loaded; each takes its
        // resource entry name as its name.
        if (stickers.size() == 0) {
            for (int id : stickerIds) {
                Sticker sticker = new Sticker(id, getActivity());
                sticker.name = getResources().getResourceEntryName(id);
                stickers.add(new PhotoStickerListItem(sticker, this.mStickerClickedListener));
            }
        }

        // The preview kit works at preview size on bmpCrop, while the thumbnail kit works at
        // 96x96, the size of bmpThumbOri.
        this.mFilterKit = new FilterKit(mContext,
                mCurrentPreviewWidth, mCurrentPreviewWidth, bmpCrop);

        mThumbFilterKit = new FilterKit(mContext, 96, 96, bmpThumbOri);

        mAdapterFilters = new MultiTypeListAdapter();

        PhotoFilterListItem listItem = null;
        // Index 0 (the original) starts selected; applyChange may move the selection afterwards.
        for (int i = 0; i < filterIconIds.length; i += 1) {
            listItem = new PhotoFilterListItem(mThumbFilterKit, bmpThumbOri, filterIconIds[i], filterIconLabels[i], mFilterClickedListener);
            if (i == 0) {
                listItem.isSelected = true;
            }

            mFilterListItems.add(listItem);

        }

        mAdapterFilters.addAll(mFilterListItems);

    }

    /**
     * Rebuilds every working bitmap for the current mPicturePath, so changeImage can call it again
     * for another photo.
     */
    private void initImage() {

        Bitmap temp = BitmapUtils.loadBitmap(mContext, mPicturePath);
        // limitSize may return the same bitmap or a smaller one; the check below recycles the
        // loaded one only when a new bitmap came back.
        this.bmpOri = BitmapUtils.limitSize(temp);

        if ((temp != null) && !(temp.isRecycled()) && (temp != this.bmpOri)) {
            temp.recycle();
        }


        try {
            // Any failure here, such as an index outside the album list, is caught below and
            // leaves hasGeoTag false.
            PhotoAlbum photoItem = UploadState.getInstance(getActivity()).getAlbums().get(currentPhotoIndex);
            if (photoItem != null) {
                this.originalExif = photoItem.exifInterface;

                if (this.originalExif != null) {
                    String latitude = this.originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String longitude = this.originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    // Both coordinates must be non-empty; a latitude without a longitude counts as
                    // no geotag.
                    if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
                        this.hasGeoTag = true;
                    } else {
                        this.hasGeoTag = false;
                    }
                } else {
                    this.hasGeoTag = false;
                }

            }
        } catch (Exception e) {
            this.hasGeoTag = false;
        }

        // Decided from the file itself, not from the album entry's EXIF read above.
        this.adjustOrientation = BitmapUtils.needsRotation(mPicturePath);

        // The crop, background and sticker buffer bitmaps all share the preview's square size and
        // config, which the copy and brightness steps between them rely on.
        bmpCrop = Bitmap.createBitmap(mCurrentPreviewWidth, mCurrentPreviewWidth, Bitmap.Config.ARGB_8888);
        // Copies of the freshly created blank bitmap, so each gets its own pixel buffer of the
        // same size.
        bmpCropBg = bmpCrop.copy(bmpCrop.getConfig(), true);
        bmpStickerBuffer = bmpCrop.copy(bmpCrop.getConfig(), true);

        bmpCropCanvas = new Canvas(bmpCrop);

        bmpCropPaint = new Paint();
        bmpCropPaint.setAntiAlias(true);
        bmpCropPaint.setFilterBitmap(true);
        bmpCropPaint.setDither(true);

        bmpFilterPaint = new Paint();
        bmpFilterPaint.setAntiAlias(true);
        bmpFilterPaint.setFilterBitmap(true);
        bmpFilterPaint.setDither(true);

        // initialize thumb
        bmpThumbOri = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // The thumbnail canvas draws straight into bmpThumbOri, which every filter list item reads
        // as its source.
        bmpThumbOriCanvas = new Canvas(bmpThumbOri);
    }

    /**
     * Pushes the edit state saved on the album entry back into the UI. The selection state is
     * worked out off the UI thread, and the views and bitmaps are updated in onPostExecute.
     */
    private void applyChange() {

        if (getActivity() == null) {
            return;
        }

        AsyncTask at = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // A tempFilterType of -1 means no filter was saved; otherwise the list entry whose
                // label id matches is selected.
                PhotoAlbum item = UploadState.getInstance(getActivity()).getAlbums().get(currentPhotoIndex);
                if (item.tempFilterType != -1) {
                    for (int i = 0; i < mAdapterFilters.getDataCount(); i++) {
                        PhotoFilterListItem filteritem = (PhotoFilterListItem) mAdapterFilters.get(i);
                        if (filteritem.titleId == item.tempFilterType) {
                            filteritem.isSelected = true;
                            mCurrentFilterType = item.tempFilterType;
                        } else {
                            filteritem.isSelected = false;
                        }
                    }
                    // A saved filter counts as applied, even when that saved type is the original.
                    mFilterApplied = true;
                } else {
                    // With nothing saved, the icon-0 original entry is selected and the current
                    // type becomes the saved -1.
                    for (int i = 0; i < mAdapterFilters.getDataCount(); i++) {
                        PhotoFilterListItem filteritem = (PhotoFilterListItem) mAdapterFilters.get(i);
                        if (filteritem.iconId == FILTER_ID_ORIGINAL) {
                            filteritem.isSelected = true;
                            mCurrentFilterType = item.tempFilterType;
                        } else {
                            filteritem.isSelected = false;
                        }
                    }
                    // No saved filter means bakeImage will sharpen the photo.
                    mFilterApplied = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The sticker view is cleared and handed the buffer again before saved stickers
                // are restored, so stickers from a previous photo do not carry over.
                mStickerView.clear();
                mStickerView.setBuffer(bmpStickerBuffer);
                mStickerView.invalidate();
                PhotoAlbum item = UploadState.getInstance(getActivity()).getAlbums().get(currentPhotoIndex);
                // The saved matrix and the three position values are restored together, so the
                // image view's pan, zoom and rotation match the last save.
                if (item.tempmMatrix != null) {
                    mImageViewContent.setLastPosData1(item.tempLastPosData1);
                    mImageViewContent.setLastPosData2(item.tempLastPosData2);
                    mImageViewContent.setLastPosData3(item.tempLastPosData3);
                    mImageViewContent.setMatrix(item.tempmMatrix);
                }
                // Saved stickers are rebuilt by name against the loaded sticker list; see
                // getSticker.
                if (item.tempSticker != null && item.tempSticker.size() > 0) {
                    mStickerView.setStickers(getSticker(item));
                }
                mStickerView.applyChange();
                // The seek bar is set programmatically here, so its listener returns at the
                // fromUser check and the brightness value is taken from the save instead.
                mCurrentBrightness = item.tempBrightness;
                mSeekBarBrightness.setProgress(item.tempBrightnessSeekbarValue);
                // Renders the restored crop into the thumbnail bitmap before the filter list is
                // pointed at it and redrawn.
                applyCropBitmapThumb();
                updateFilterAdapter();
                // Runs a full preview pass with the restored type; with -1 it uses whatever filter
                // FilterKit.getFilterType returns for that id.
                applyFilter(mCurrentFilterType);
                mAdapterFilters.notifyDataSetChanged();
            }
        };
        at.execute();
    }

    /**
     * For each saved sticker name, every loaded sticker with that name adds a new Sticker that
     * shares its drawable, name and id. The saved matrix is attached, so a name with no loaded
     * match is dropped.
     */
    public ArrayList<Sticker> getSticker(PhotoAlbum item) {
        ArrayList<Sticker> stickers = new ArrayList<>();
        if (item != null && item.tempSticker != null && item.tempSticker.size() > 0) {
            ArrayList<PhotoAlbum.StickerName> stickerNames = item.tempSticker;
            if (this.stickers != null) {
                for (PhotoAlbum.StickerName n : stickerNames) {
                    for (PhotoStickerListItem i : this.stickers) {
                        if (i.sticker != null && i.sticker.name.equals(n.name)) {
                            Sticker sticker = new Sticker();
                            sticker.setDrawable(i.sticker.getDrawable());
                            sticker.name = i.sticker.name;
                            sticker.id = i.sticker.id;
                            // The saved matrix keeps the sticker's placement, scale and rotation
                            // from when it was saved.
                            sticker.matrix = n.matrix;
                            stickers.add(sticker);
                        }
                    }
                }
            }

        }
        return stickers;
    }

    /**
     * Counterpart of applyChange: it writes the filter, stickers, brightness and image view
     * position to the album entry at currentPhotoIndex.
     */
    public void saveChange() {
        PhotoAlbum item = UploadState.getInstance(getActivity()).getAlbums().get(currentPhotoIndex);
        item.tempFilterType = mCurrentFilterType;
        item.setSticker(mStickerView.getStickers());
        item.tempBrightnessSeekbarValue = mCurrentSeekbarBrightness;
        item.tempBrightness = mCurrentBrightness;
        // The matrix is copied, so later gestures on the image view do not change the saved state.
        item.tempmMatrix = new Matrix(mImageViewContent.getCurrentMatrix());
        item.tempLastPosData1 = mImageViewContent.getLastPosData1();
        item.tempLastPosData2 = mImageViewContent.getLastPosData2();
        item.tempLastPosData3 = mImageViewContent.getLastPosData3();
        item.tempLastPosData1 = mImageViewContent.getLastPosData1();
    }

    /**
     * Switches the editor to another photo of the album. The path and index are updated first, the
     * bitmaps are rebuilt off the UI thread, and the entry's saved edits are then restored.
     */
    public void changeImage(String path, int position) {
        this.mPicturePath = checkImageAvailable(path);
        this.currentPhotoIndex = position;
        AsyncTask at = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                initImage();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The image and thumbnail views are pointed at the new bitmap objects, because
                // initImage replaced them.
                mImageViewContent.setImageBitmap(bmpOri);
                mImageViewContent.setVisibility(View.VISIBLE);
                mImageViewContentThumbnail.setImageBitmap(bmpCrop);
                mImageViewContentThumbnailBg.setImageBitmap(bmpCropBg);
                mLoadingPage.animate().setDuration(250).alpha(0.f);
                mLayoutPage.setAlpha(0.f);
                mLayoutPage.setVisibility(View.VISIBLE);
                mLayoutPage.animate().setDuration(250).alpha(1.f);
                applyChange();
            }
        };
        at.execute();
    }

    /**
     * Slides the sticker drawer up over 100 ms by animating its top margin from 0 to newMargin,
     * while the background alpha fades from 255 to 183. The animating flag blocks a second open or
     * close until this one ends.
     */
    private void openStickers() {
        if (!this.isStickerAnimating && !this.isStickersOpen) {
            this.isStickerAnimating = true;
            // The drawer is 370 dp tall; the part covered by the bottom widget is left out of the
            // slide distance.
            int drawerheight = ViewAnimations.dpToPx(getActivity().getResources(), 370);
            final int padx = ViewAnimations.dpToPx(getActivity().getResources(), 0);
            final int px = drawerheight;
            // For example a 1110 px drawer over a 150 px bottom widget gives a margin of -960, so
            // halfway through the animation the margin is -480.
            final int newMargin = -(drawerheight - mLayoutBottomWidget.getHeight());

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                    // With padx at 0, the margin runs linearly from 0 to newMargin.
                    p.topMargin = (-padx + (int) (newMargin * interpolatedTime));
                    mLayoutStickers.setLayoutParams(p);

                    // Alpha drops by 72 over the run, from 255 to 183.
                    mViewPagerStickers.setBackgroundColor(Color.argb(255 - (int) (72 * interpolatedTime), 0, 0, 0));
                    mButtonStickerHandle.setBackgroundColor(Color.argb(255 - (int) (72 * interpolatedTime), 0, 0, 0));
                }
            };

            a.setDuration(100);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation a) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                    // Sets the exact end margin and colours, because the last animated frame can
                    // stop short of interpolatedTime 1.
                    p.topMargin = (-(px + padx - PhotoFilterFragmentV2.this.mLayoutBottomWidget.getHeight()));
                    mLayoutStickers.setLayoutParams(p);

                    mViewPagerStickers.setBackgroundColor(Color.argb(72 + 111, 0, 0, 0));
                    mViewPagerStickers.setAlpha(1.f);
                    mButtonStickerHandle.setBackgroundColor(Color.argb(72 + 111, 0, 0, 0));
                    mButtonStickerHandle.setAlpha(1.f);
                    // The touch blocker hides once open, so taps reach the sticker pages;
                    // closeStickers shows it again.
                    mStickerBlocker.setVisibility(View.INVISIBLE);
                    mButtonStickerHandle.setSelected(true);
                    isStickerAnimating = false;
                    isStickersOpen = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mLayoutStickers.startAnimation(a);
        }
    }

    /**
     * True while a drawer animation runs; both open and close check it, so they never overlap.
     */
    private boolean isStickerAnimating = false;

    /**
     * Tracks whether the drawer rests in its open position; the handle button uses it to toggle.
     */
    private boolean isStickersOpen = false;

    /**
     * Reverses openStickers: the top margin moves from its current value back to 0 and the alpha
     * returns from 183 to 255.
     */
    private void closeStickers() {
        if (!this.isStickerAnimating && this.isStickersOpen) {
            this.isStickerAnimating = true;
            // Shown at once so taps during and after closing go to the gesture detector instead of
            // the sticker grid.
            mStickerBlocker.setVisibility(View.VISIBLE);
            int height = ViewAnimations.dpToPx(getActivity().getResources(), 370) - mLayoutBottomWidget.getHeight();
            final int padx = ViewAnimations.dpToPx(getActivity().getResources(), 0);
            final int px = height;

            // Starting from the current margin, for example -960, and adding the 960 px slide
            // distance brings it back to 0.
            int oldMargin = ((RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams()).topMargin;
            final int oldMarginInt = oldMargin;

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                    p.topMargin = (oldMarginInt + (int) (px * interpolatedTime));
                    mLayoutStickers.setLayoutParams(p);

                    // 183 is the alpha openStickers leaves behind, so the colour change is
                    // continuous.
                    mViewPagerStickers.setBackgroundColor(Color.argb(183 + (int) (72 * interpolatedTime), 0, 0, 0));
                    mButtonStickerHandle.setBackgroundColor(Color.argb(183 + (int) (72 * interpolatedTime), 0, 0, 0));
                }
            };

            a.setDuration(100);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation a) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                    // Snaps to the closed position in case the last frame stopped short.
                    p.topMargin = (-padx);
                    mLayoutStickers.setLayoutParams(p);

                    mViewPagerStickers.setBackgroundColor(Color.argb(255, 0, 0, 0));
                    // The closed sticker strip is shown at half opacity.
                    mViewPagerStickers.setAlpha(0.5f);
                    mButtonStickerHandle.setBackgroundColor(Color.argb(255, 0, 0, 0));
                    mButtonStickerHandle.setAlpha(1.f);
                    mButtonStickerHandle.setSelected(false);
                    isStickerAnimating = false;
                    isStickersOpen = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mLayoutStickers.startAnimation(a);
        }
    }

    /**
     * Runs once after the background load. It shows the source bitmap, wires every button, gesture
     * and listener, sets up the image view insets and starts on the crop tab.
     */
    private void initView(View view) {

        mImageViewContent.setImageBitmap(bmpOri);
        mImageViewContent.setVisibility(View.VISIBLE);

        // An upward fling or a tap opens the drawer, and a downward fling closes it.
        this.stickerGesture = new GestureDetector(getActivity(), new ViewAnimations.SwipeGestureListener() {
            @Override
            public void onUpFling() {
                openStickers();
            }

            @Override
            public void onDownFling() {
                closeStickers();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                openStickers();
                return true;
            }
        });

        // The blocker feeds every touch to the gesture detector and consumes it, so nothing below
        // it receives the touch while the drawer is closed.
        mStickerBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerGesture.onTouchEvent(event);
                return true;
            }
        });
        mStickerBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickers();
            }
        });

        // The handle toggles based on isStickersOpen; calls made during an animation are dropped
        // by the guards in open and close.
        mButtonStickerHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhotoFilterFragmentV2.this.isStickersOpen) {
                    PhotoFilterFragmentV2.this.closeStickers();
                } else {
                    PhotoFilterFragmentV2.this.openStickers();
                }
            }
        });

        // The crop tab shows the pannable source image and fades out the filtered preview group,
        // so the user adjusts the crop on the original.
        mButtonCrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mButtonCrop.setSelected(true);
                mButtonFilters.setSelected(false);
                mButtonStickers.setSelected(false);
                mButtonBrightness.setSelected(false);


                // Hiding the preview group reveals the gestured image view underneath for
                // cropping.
                ViewAnimations.fadeOut(mLayoutContentViewGPage);


                ViewAnimations.fadeIn(mButtonTopReset, 150, null);
                ViewAnimations.fadeIn(mButtonTopRotate, 150, null);

                ViewAnimations.fadeOut(mButtonTopUndo);
                ViewAnimations.fadeOut(mButtonTopRedo);
                ViewAnimations.fadeOut(mButtonTopDelete);

                ViewAnimations.fadeTo(mLayoutBottomWidget, 150, 0.7176471f);

                mImageViewContent.setVisibility(View.VISIBLE);
                mImageViewContent.setAlpha(1f);

                mRecyclerViewFilters.setVisibility(View.GONE);
                mLayoutStickers.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.GONE);
            }
        });

        // Every non-crop tab first calls applyCropButton, which commits the crop only when leaving
        // the crop tab.
        mButtonFilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the crop tab was selected, this re-renders the crop and starts a filter pass
                // before the filter list is shown.
                applyCropButton();

                ViewAnimations.fadeOut(mButtonTopReset);
                ViewAnimations.fadeOut(mButtonTopRotate);
                ViewAnimations.fadeOut(mButtonTopUndo);
                ViewAnimations.fadeOut(mButtonTopRedo);
                ViewAnimations.fadeOut(mButtonTopDelete);

                mButtonCrop.setSelected(false);
                mButtonFilters.setSelected(true);
                mButtonStickers.setSelected(false);
                mButtonBrightness.setSelected(false);

                ViewAnimations.fadeIn(mLayoutBottomWidget, 150);

                mRecyclerViewFilters.setVisibility(View.VISIBLE);
                mLayoutStickers.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.GONE);
            }
        });

        // The sticker tab swaps the reset and rotate buttons for undo, redo and delete, then opens
        // the drawer.
        mButtonStickers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                applyCropButton();

                ViewAnimations.hide(mButtonTopReset);
                ViewAnimations.hide(mButtonTopRotate);

                ViewAnimations.fadeIn(mButtonTopUndo, 150, null);
                ViewAnimations.fadeIn(mButtonTopRedo, 150, null);
                ViewAnimations.fadeIn(mButtonTopDelete, 150, null);

                mButtonCrop.setSelected(false);
                mButtonFilters.setSelected(false);
                mButtonStickers.setSelected(true);
                mButtonBrightness.setSelected(false);

                ViewAnimations.fadeIn(mLayoutBottomWidget, 150);

                mLayoutStickers.setVisibility(View.VISIBLE);
                mRecyclerViewFilters.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.GONE);

                // Opens the drawer straight away so the sticker pages are visible on entering the
                // tab.
                openStickers();
            }
        });

        mButtonBrightness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                applyCropButton();

                ViewAnimations.fadeOut(mButtonTopReset);
                ViewAnimations.fadeOut(mButtonTopRotate);
                ViewAnimations.fadeOut(mButtonTopUndo);
                ViewAnimations.fadeOut(mButtonTopRedo);
                ViewAnimations.fadeOut(mButtonTopDelete);

                mButtonCrop.setSelected(false);
                mButtonFilters.setSelected(false);
                mButtonStickers.setSelected(false);
                mButtonBrightness.setSelected(true);

                ViewAnimations.fadeIn(mLayoutBottomWidget, 150);

                mLayoutStickers.setVisibility(View.GONE);
                mRecyclerViewFilters.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.VISIBLE);
            }
        });


        // Reset clears the user's pan, zoom and rotation, then reapplies the one rotation the file
        // needs, matching the state set up in initView.
        mButtonTopReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mImageViewContent.reset();
                // The same rotation initView applies, so a reset returns to that starting
                // orientation.
                if (PhotoFilterFragmentV2.this.adjustOrientation) {
                    mImageViewContent.rotateCenter();
                }
                mImageViewContent.invalidate();
                mImageViewContentThumbnail.invalidate();
            }
        });

        // Rotates the image view about its centre; applyCrop later reads that rotation.
        mButtonTopRotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mImageViewContent.rotateCenter();
            }
        });

        mButtonTopUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mStickerView.undo();
            }
        });

        mButtonTopRedo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mStickerView.redo();
            }
        });

        mButtonTopDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mStickerView.removeCurrentSticker();
            }
        });

        // Enables each of undo, redo and delete only while the sticker view reports that action as
        // available.
        mStickerView.setOnActionAvailableListener(
                new StickerView.OnActionAvailableListener() {
                    @Override
                    public void onActionAvailable(StickerView sv) {
                        if (sv.isUndoAvailable()) {
                            mButtonTopUndo.setEnabled(true);
                        } else {
                            mButtonTopUndo.setEnabled(false);
                        }

                        if (sv.isRedoAvailable()) {
                            mButtonTopRedo.setEnabled(true);
                        } else {
                            mButtonTopRedo.setEnabled(false);
                        }

                        if (sv.isRemoveAvailable()) {
                            mButtonTopDelete.setEnabled(true);
                        } else {
                            mButtonTopDelete.setEnabled(false);
                        }
                    }
                }
        );

        // Recomputes brightness from the slider and redraws the preview straight away, unless a
        // filter pass is using the bitmaps.
        mSeekBarBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(final SeekBar s, int progress, boolean fromUser) {
                        // Programmatic setProgress calls, such as the snap below and the restore
                        // in applyChange, are ignored here, so they do not recompute brightness.
                        if (!fromUser) {
                            return;
                        }

                        // snap to the neutral value near the middle
                        if (progress > 47 && progress < 53) {
                            progress = 50;
                            mSeekBarBrightness.setProgress(50);
                        }

                        // The raw position is kept for saveChange, while the brightness value is
                        // rescaled: progress 0 gives (int)(-0.5 * 255) = -127 and progress 100
                        // gives 127.
                        mCurrentSeekbarBrightness = progress;
                        mCurrentBrightness = (int) (((float) (progress - 50) / 100) * 255);

                        // When a filter pass is busy, the new value is still stored and is used
                        // when that pass ends.
                        if (!isFilterBusy) {
                            mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);
                            mImageViewContentThumbnail.invalidate();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar s) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar s) {

                    }
                });

        // Keeps the page dots in step with the sticker pager: every dot is deselected, then the
        // one whose tag equals the page index is selected.
        mViewPagerStickers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (sliderPageControl != null && sliderPageControl.getChildCount() > 0) {
                    for (int i = 0; i < sliderPageControl.getChildCount(); i++) {
                        View v = sliderPageControl.getChildAt(i);
                        if (v != null && v instanceof ImageView) {
                            ((ImageView) v).setSelected(false);
                        }
                    }
                }
                // Tags are boxed Integer page indices set in onCreateView, so findViewWithTag
                // matches by equals.
                View v = sliderPageControl.findViewWithTag(position);
                if (v != null && v instanceof ImageView) {
                    ((ImageView) v).setSelected(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPagerStickers.setAdapter(stickerAdapter);

        int insetTop = mLayoutTopBar.getHeight();

        int insetBottom = mLayoutBottomWidget.getHeight();

        // The bottom inset keeps the crop area clear of the bottom widget; the top inset is held
        // at 0.
        mImageViewContent.insetTop = 0;
        mImageViewContent.insetBottom = insetBottom;
        mImageViewContent.reset();

        if (PhotoFilterFragmentV2.this.adjustOrientation) {
            mImageViewContent.rotateCenter();
        }

        // The sticker view draws through this shared buffer; applyChange hands the same buffer
        // over again after clearing.
        mStickerView.setBuffer(bmpStickerBuffer);
        mRecyclerViewFilters.setAdapter(mAdapterFilters);

        mImageViewContentThumbnail.setImageBitmap(bmpCrop);
        mImageViewContentThumbnailBg.setImageBitmap(bmpCropBg);

        // Starting on the crop tab is what lets the first switch to another tab commit the crop
        // through applyCropButton.
        mButtonCrop.setSelected(true);

    }

    /**
     * A copy is added, so moving or scaling the placed sticker does not change the template kept
     * in the sticker list.
     */
    private void addSticker(Sticker s) {
        Sticker newSticker = new Sticker(s);
        mStickerView.addSticker(newSticker);
        mStickerView.invalidate();
    }

    /**
     * Renders the image view's crop area of bmpOri into a square canvas. The region is rotated
     * about the canvas centre by the view's rotation and scaled to fill w x w; only the width is
     * read, so the canvas must be square.
     */
    private void applyCrop(Canvas canvas) {
        mImageViewContent.getCropArea(mCropRect);
        // Rounding turns the float crop rectangle into the integer source rectangle that
        // drawBitmap needs.
        mCropRect.round(mCurrentCropRect);

        canvas.save();
        int w = canvas.getWidth();
        // For a square canvas, the point (w/2, w/2) is its centre; for a 1080 px canvas it is
        // (540, 540).
        int center = (int) (canvas.getWidth() * 0.5);
        canvas.rotate(mImageViewContent.getRotation(), center, center);
        // The paint has bitmap filtering and anti-aliasing on, so scaling the crop region up or
        // down stays smooth.
        canvas.drawBitmap(bmpOri, mCurrentCropRect, new Rect(0, 0, w, w), bmpCropPaint);
        canvas.restore();
    }

    private void applyCropBitmap() {
        applyCrop(bmpCropCanvas);
    }

    private void applyCropBitmapThumb() {
        applyCrop(bmpThumbOriCanvas);
    }

    /**
     * Acts only while the crop tab is selected. It deselects crop, re-renders the thumbnail
     * source, refreshes the filter thumbnails, fades the preview back in and runs a filter pass in
     * crop mode.
     */
    private void applyCropButton() {
        if (mButtonCrop.isSelected()) {
            mButtonCrop.setSelected(false);
            applyCropBitmapThumb();
            mAdapterFilters.notifyDataSetChanged();
            ViewAnimations.fadeIn(mLayoutContentViewGPage);
            // Crop mode hides the background image during the pass, so the old crop does not show
            // behind the new one.
            applyFilter(mCurrentFilterType, true);
        }
    }

    /**
     * Non-crop variant, used by the filter list and by applyChange.
     */
    public void applyFilter(int titleId) {
        applyFilter(titleId, false);
    }

    /**
     * Synchronous half of a filter pass. It takes the busy flag, re-crops the source into bmpCrop,
     * hides the preview and starts the background filter step.
     */
    public void applyFilter(int titleId, boolean isCrop) {
        // Calls made while busy are dropped, but the callers set mCurrentFilterType first, so the
        // pass that ends re-applies it.
        if (isFilterBusy) {
            return;
        }
        isFilterBusy = true;
        // Remembered so the ending pass can tell whether the selection changed while it ran.
        reqTitleId = titleId;

        // Runs before the re-crop, so bmpCropBg keeps the previous result to show behind the
        // hidden preview.
        mFilterKit.applyCopy(bmpCrop, bmpCropBg);
        applyCropBitmap();
        if (isCrop)
            mImageViewContentThumbnailBg.setVisibility(View.INVISIBLE);

        mImageViewContentThumbnailBg.invalidate();

        // The preview starts fully transparent and fades in once the filter has run.
        mImageViewContentThumbnail.setAlpha(0);
        applyFilterInternal(titleId, isCrop);
    }

    /**
     * Points every filter list item at bmpThumbOri, whose pixels were redrawn by
     * applyCropBitmapThumb.
     */
    private void updateFilterAdapter() {
        if (mAdapterFilters != null) {
            for (int i = 0; i < mAdapterFilters.getDataCount(); i++) {
                ListItem listItem = mAdapterFilters.get(i);
                if (listItem instanceof PhotoFilterListItem) {
                    ((PhotoFilterListItem) listItem).setImageSrc(bmpThumbOri);
                }
            }
        }
    }

    /**
     * Runs the filter on bmpCrop in the background. Afterwards it fades the preview in and
     * re-applies brightness from bmpCropBg into bmpCrop, then clears the busy flag and starts
     * another pass if the selection changed.
     */
    private void applyFilterInternal(final int titleId, final boolean isCrop) {

        AsyncTask<Void, Void, Void> executor = new AsyncTask<Void, Void, Void>() {
            long deltaTime;

            @Override
            protected Void doInBackground(Void[] arg0) {
                long startTime = System.currentTimeMillis();
                // Filters in place, with bmpCrop as both source and destination.
                mFilterKit.apply(mFilterKit.getFilterType(titleId), bmpCrop, bmpCrop);
                deltaTime = System.currentTimeMillis() - startTime;
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mImageViewContentThumbnail.invalidate();
                // The final steps run in the fade's end callback, so brightness and the busy flag
                // change only after the preview is visible again.
                mImageViewContentThumbnail.animate().setDuration(50).alpha(1f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isCrop) {
                                    mImageViewContentThumbnailBg.setVisibility(View.VISIBLE);
                                }
                                // The filtered result becomes the base that applyBrightness reads,
                                // so brightness is applied on top of the filter and not the other
                                // way round.
                                mFilterKit.applyCopy(bmpCrop, bmpCropBg);
                                mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);
                                // Cleared before the check below, since applyFilter returns at
                                // once while the flag is set.
                                PhotoFilterFragmentV2.this.isFilterBusy = false;

                                // a different filter was picked while this one was running
                                if (mCurrentFilterType != reqTitleId) {
                                    applyFilter(mCurrentFilterType);
                                }
                            }
                        });

                double deltaTimeInSecond = deltaTime / 1000.0;
            }

        };
        executor.execute();
    }

    /*
     * Applies the auto-sharpen filter to the bitmap in place
     */
    private void applySharpenFilter(Bitmap bitmap) {
        int titleId = R.string.smiley_editor_page_filter_icon_auto_sharpen;
        mFilterKit.apply(mFilterKit.getFilterType(titleId), bitmap, bitmap);
    }


    /**
     * Renders the final image and returns the JPEG path, or null on any failure. The crop is
     * rebuilt at preview size, filtered, sharpened when no filter was chosen and brightened, and
     * stickers are drawn on top before compressing.
     */
    public String bakeImage() {
        File tempdir = new File(StorageConfig.thumbnailFolder);
        if (!tempdir.exists()) {
            tempdir.mkdirs();
        }

        // The file name is a random UUID with its hyphens removed, so each bake writes a new file.
        String bakePath = StorageConfig.thumbnailFolder + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";

        try {
            // Same order as applyFilter: bmpCropBg is updated first, then bmpCrop is re-cropped
            // from the source.
            mFilterKit.applyCopy(bmpCrop, bmpCropBg);

            applyCropBitmap();
            // Runs synchronously on the calling thread, not through the busy-guarded preview
            // pipeline.
            mFilterKit.apply(mFilterKit.getFilterType(mCurrentFilterType), bmpCrop, bmpCrop);
            // The sharpen step runs only when mFilterApplied is false, meaning the original is in
            // use or was restored as unsaved.
            if (mFilterApplied == false) {
                applySharpenFilter(bmpCrop);
            }
            // After this step the brightness result in bmpCrop is built from the filtered image.
            mFilterKit.applyCopy(bmpCrop, bmpCropBg);
            mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);

            File baked = new File(bakePath);

            try {
                FileOutputStream bakedFO = new FileOutputStream(baked);
                // Draws on bmpCropBg, so stickers are added to the saved output while bmpCrop, the
                // preview, stays without them.
                Canvas stickerCanvas = new Canvas(bmpCropBg);
                stickerCanvas.drawBitmap(bmpCrop, 0, 0, bmpCropPaint);
                // The true flag asks the sticker view to draw into the output canvas; the flag's
                // meaning is defined in StickerView.
                mStickerView.drawToCanvas(stickerCanvas, true);


                bmpCropBg.compress(Bitmap.CompressFormat.JPEG, BitmapUtils.jpegQuality, bakedFO);

                // Resets bmpCropBg from bmpCrop so the sticker-stamped pixels do not stay in the
                // preview base.
                mFilterKit.applyCopy(bmpCrop, bmpCropBg);

                bakedFO.flush();
                bakedFO.close();

                // Only GPS attributes are copied, and only when the album entry had EXIF; this
                // runs after the stream is closed, so the file is complete.
                if (this.originalExif != null) {
                    BitmapUtils.copyGpsAttributes(this.originalExif, baked.getPath());
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            System.gc();
            // Reached only when writing succeeded; both I/O failures and any other exception
            // return null.
            return bakePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recycles every working bitmap, releases both filter kits and every list sticker, and drops
     * view references; the bitmaps are unusable after this.
     */
    @Override
    public void onDestroy() {
        if (bmpOri != null) {
            bmpOri.recycle();
            bmpOri = null;
        }
        if (bmpCrop != null) {
            bmpCrop.recycle();
            bmpCrop = null;
        }
        if (bmpCropBg != null) {
            bmpCropBg.recycle();
            bmpCropBg = null;
        }
        if (bmpThumbOri != null) {
            bmpThumbOri.recycle();
            bmpThumbOri = null;
        }
        if (bmpStickerBuffer != null) {
            bmpStickerBuffer.recycle();
            bmpStickerBuffer = null;
        }
        if (mFilterKit != null) {
            mFilterKit.destroy();
        }
        if (mThumbFilterKit != null) {
            mThumbFilterKit.destroy();
        }
        if (bmpSharpen != null) {
            bmpSharpen.recycle();
            bmpSharpen = null;
        }

        // Each sticker list item releases its sticker's resources.
        if (stickers != null) {
            for (PhotoStickerListItem s : stickers) {
                s.sticker.release();
            }
        }

        if (mFilterListItems != null) {
            for (PhotoFilterListItem p : mFilterListItems) {

            }
        }

        // Dropping these references lets the views and the canvas be collected along with the
        // fragment.
        mImageViewContentThumbnailBg = null;
        mImageViewContentThumbnail = null;
        bmpCropCanvas = null;
        if (mStickerView != null) {
            mStickerView = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Splits the sticker list into pages of 25, each a five-column vertical grid; the dot
     * indicator and ViewPager both rely on getCount.
     */
    public class StickerAdapter extends PagerAdapter {

        public ArrayList<PhotoStickerListItem> mStickers;

        /**
         * With five columns, a full page holds five rows.
         */
        public static final int STICKER_PER_PAGE = 25;

        /**
         * Live page views keyed by position; instantiateItem adds them and destroyItem removes
         * them.
         */
        SparseArray<RecyclerView> views = new SparseArray<RecyclerView>();

        @Override
        public int getCount() {
            // Rounds up, so 35 stickers make ceil(35 / 25) = 2 pages and an empty list makes 0.
            return (int) Math.ceil((float) mStickers.size() / STICKER_PER_PAGE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            // Feeds touches to the drawer gesture detector while returning false, so the grid
            // still scrolls and receives clicks.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    stickerGesture.onTouchEvent(e);
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            MultiTypeListAdapter adapter = new MultiTypeListAdapter();

            // Page p takes stickers p*25 up to the end of the list; for 35 stickers, page 1 gets
            // items 25 to 34, which is 10 stickers.
            int i = position * STICKER_PER_PAGE;
            int j = 0;
            while (i < mStickers.size() && j < STICKER_PER_PAGE) {
                adapter.add(mStickers.get(i));
                i++;
                j++;
            }

            recyclerView.setAdapter(adapter);
            // Each page gets its own adapter over the same shared list items, so a click runs the
            // fragment's sticker listener.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setHasFixedSize(true);

            ((ViewPager) container).addView(recyclerView);

            // Keyed by page position, so destroyItem can remove the same entry.
            views.put(position, recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object returned by instantiateItem is the RecyclerView itself, matching
            // isViewFromObject's identity check.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
            views.remove(position);
        }

        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < views.size(); i++) {
                int key = views.keyAt(i);
                RecyclerView view = views.get(key);
            }
            super.notifyDataSetChanged();
        }
    }
}
