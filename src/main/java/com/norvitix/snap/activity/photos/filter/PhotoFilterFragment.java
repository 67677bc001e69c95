/*
 * A photo editor screen loads one picture, lets the user frame it by panning, zooming and
 * rotating, then pick a colour filter, set brightness and place stickers, and finally saves a
 * square JPEG. onCreate turns the path argument into a file path. onCreateView waits for the first
 * layout, builds bitmaps, filter kits, filter items and stickers on a background thread, then
 * wires the views in initView on the main thread. bmpCrop (shown), bmpCropBg (shown behind it) and
 * a 96×96 thumbnail source are shared by the crop, filter, brightness and save steps. bakeImage
 * re-renders everything from bmpOri, and onDestroy recycles the bitmaps.
 */
package com.norvitix.snap.activity.photos.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import unnamed.FilePathUtils;
import unnamed.MultiTypeListAdapter;
import android.support.v4.view.PagerAdapter;
import unnamed.StickerFileLoader;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

/**
 * Create it through newInstance so that the file_path argument that onCreate reads is present; the
 * views are usable only after initView has run.
 */
public class PhotoFilterFragment extends OpenSnapSuperFragment{

	// ---------------- ENUM ----------------
	public enum PhotoSource {CAMERA, PHOTO_ALBUM};
	public enum PHOTO_TYPE {RESIZE, ORIGINAL};
	public enum PUBLISH_TYPE_ENUM {HOME_COOKING, UNOFFICIAL, OFFICIAL};
	
	// ---------------- VARIABLES ----------------
	
	private View mRootView;
	private ProgressBar mLoadingPage;
	private RelativeLayout mLayoutPage;
	/**
	 * Faded out once loading ends and while the crop mode is active, faded in by applyCropButton
	 * when the user leaves the crop mode.
	 */
	private FrameLayout mLayoutContentViewGPage;

	/**
	 * Shows the full bmpOri for panning, zooming and rotating; applyCrop reads the chosen crop
	 * area and rotation back from it.
	 */
	private GesturedImageView mImageViewContent;
	/**
	 * The thumbnail shows bmpCrop and the background view shows bmpCropBg underneath it, so the
	 * older picture stays visible while the thumbnail is transparent during filtering.
	 */
	private ImageView mImageViewContentThumbnail, mImageViewContentThumbnailBg;
	
	private LinearLayout mLayoutTopBar, mLayoutBottomBar;
	/**
	 * Its measured height is the image view's bottom inset and enters every margin sum of the
	 * sticker panel animations.
	 */
	private RelativeLayout mLayoutBottomWidget;
	
	/**
	 * Progress 50 is neutral brightness; onCreateView sets it before any listener is attached.
	 */
	private SeekBar mSeekBarBrightness;
	private LinearLayout mSeekBarBrightnessLayout;
	
	private RecyclerView mRecyclerViewFilters;
	
	private ImageButton mButtonCrop, mButtonFilters, mButtonStickers, mButtonBrightness;
	private ImageButton mButtonTopReset, mButtonTopRotate, mButtonTopUndo, 
	mButtonTopRedo, mButtonTopDelete;
	
	/**
	 * Holds the placed stickers, draws into bmpStickerBuffer and into the saved image, and reports
	 * undo, redo and remove availability.
	 */
	private StickerView mStickerView;

	// ---------------- DATA ----------------
	
	private boolean hasGeoTag;
	/**
	 * May start as a content URI string; onCreate replaces it with a file path when one can be
	 * resolved.
	 */
	private String mPicturePath;
	private FragmentActivity mContext;
	/**
	 * Stays null when reading EXIF fails; bakeImage copies GPS attributes only when it is set.
	 */
	private ExifInterface originalExif;
	/**
	 * True when BitmapUtils.needsRotation says the file needs rotating; initView and the reset
	 * button then rotate the image view once about its centre.
	 */
	private boolean adjustOrientation;
	/**
	 * Screen width in pixels, used as the side of the square working bitmaps and of the main
	 * FilterKit.
	 */
	private int mCurrentPreviewWidth;
	
	// ----------------- Stickers ----------------------------------------------------------
	
	private RelativeLayout mLayoutStickers;
	private ViewPager mViewPagerStickers;
	private ImageView mButtonStickerHandle;
	private View mStickerBlocker;
	private StickerAdapter stickerAdapter;
	/**
	 * Shared by the sticker blocker and by every sticker page, so one swipe handler opens or
	 * closes the panel from either place.
	 */
	private GestureDetector stickerGesture;
	/**
	 * Filled on the background thread and shared by reference with stickerAdapter, so the pages
	 * see the stickers once the adapter is attached in initView.
	 */
	private ArrayList<PhotoStickerListItem> stickers = new ArrayList<>();
	private PhotoStickerListItem.StickerClickedListener mStickerClickedListener;
	/**
	 * Together with isStickersOpen this keeps openStickers and closeStickers from starting a
	 * second animation while one is running or when the panel is already in the target state.
	 */
	private boolean isStickerAnimating = false;
	private boolean isStickersOpen = false;

	// ---------------- IMPORTANT VARIABLES ----------------
	
	private boolean mFilterApplied = false;
	
	/**
	 * The sharpen filter's position in filterIconIds.
	 */
	private final static int FILTER_ID_SHARPEN = 11;
	/**
	 * Compared with a clicked item's iconId: choosing this one clears mFilterApplied, which makes
	 * bakeImage sharpen the output instead.
	 */
	private final static int FILTER_ID_ORIGINAL = 0;
	
	/**
	 * Parallel to filterIconLabels; index i pairs an icon id with its label, so both arrays must
	 * keep the same length (13) and order.
	 */
	private final int[] filterIconIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, FILTER_ID_SHARPEN, 12 };
	private final int[] filterIconLabels = { R.string.smiley_editor_page_filter_icon_original, R.string.smiley_editor_page_filter_icon_xo,
			R.string.smiley_editor_page_filter_icon_autotone, R.string.smiley_editor_page_filter_icon_contrast,
			R.string.smiley_editor_page_filter_icon_ginger, R.string.smiley_editor_page_filter_icon_cafe,
			R.string.smiley_editor_page_filter_icon_lighten, R.string.smiley_editor_page_filter_icon_bakery,
			R.string.smiley_editor_page_filter_icon_toast, R.string.smiley_editor_page_filter_icon_bordeaux,
			R.string.smiley_editor_page_filter_icon_peach, R.string.smiley_editor_page_filter_icon_sharpen,
			R.string.smiley_editor_page_filter_icon_fresh };
	/**
	 * Built-in stickers, shown in this order, used only when no sticker files were loaded for the
	 * current country.
	 */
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
			R.drawable.photo_sticker_28, R.drawable.photo_sticker_29};
	
	/**
	 * Holds the label string resource id (titleId) of the chosen filter, not its icon id, and
	 * stays 0 until the first filter click.
	 */
	int mCurrentFilterType;
	private PhotoFilterListItem.FilterClickedListener mFilterClickedListener;
	private MultiTypeListAdapter mAdapterFilters;
	ArrayList<PhotoFilterListItem> mFilterListItems = new ArrayList<>();
	
	/**
	 * Renders into bmpCrop at preview size; mThumbFilterKit renders the 96×96 thumbnail source
	 * that the filter list items use.
	 */
	private FilterKit mFilterKit;
	private FilterKit mThumbFilterKit;
	
	/**
	 * Filled from the image view's crop area and rounded into mCurrentCropRect, the source
	 * rectangle that is drawn out of bmpOri.
	 */
	RectF mCropRect = new RectF();
	Rect mCurrentCropRect = new Rect();
	/**
	 * Brightness passed to FilterKit: 1.0 until the bar first moves, then (progress − 50) / 100 ×
	 * 255 cut to an int, for example progress 80 gives 76.
	 */
	float mCurrentBrightness = 1.0F;
	
	/**
	 * Size-limited decoded source; every crop is drawn from it again, so filters and brightness
	 * never build up on earlier results.
	 */
	private Bitmap bmpOri = null;
	/**
	 * Same size as bmpCrop; holds the filtered picture without brightness, which applyBrightness
	 * reads so that brightness changes replace each other rather than add up.
	 */
	private Bitmap bmpCropBg = null;
	private Bitmap bmpCrop = null;
	private Canvas bmpCropCanvas = null;
	private Paint bmpCropPaint = null;
	private Paint bmpFilterPaint;
	private Bitmap bmpSharpen;
	/**
	 * Blank square the same size as bmpCrop, handed to the sticker view as its drawing buffer.
	 */
	private Bitmap bmpStickerBuffer;
	/**
	 * 96×96 crop of the photo that every filter list item filters for its preview.
	 */
	private Bitmap bmpThumbOri;
	private Canvas bmpThumbOriCanvas = null;
	
	// ================================= FRAGMENT LIFE CYCLE ==========================================
	public String getCurrentFilterName() {
		String result = "";
		try {
			// mCurrentFilterType is a string resource id; when it is 0 or not a string resource,
			// getString throws and the empty result is kept.
			result = getString(mCurrentFilterType);
		} catch (Exception ex) {
			
		}
		return result;
	}
	
	public int getCurrentBrightness() {
		// Maps progress to a signed value centred on 0: 50 gives 0, 75 gives 50, 0 gives −100.
		return (mSeekBarBrightness.getProgress() - 50) * 2;
	}
	
	public boolean getHasGeoTag() {
		return hasGeoTag;
	}
	
	public ArrayList<String> getCurrentStickerNames() {
		ArrayList<String> names = new ArrayList<String>();
		// Each name is the sticker file name or the drawable's resource entry name, as set in
		// initDataBackground.
		for (Sticker sticker : mStickerView.getStickers()) {
			names.add(sticker.name);
		}
		return names;
	}
	
	/**
	 * The path may be a file path or a URI string; onCreate sorts this out from the file_path
	 * argument.
	 */
	public static PhotoFilterFragment newInstance(String path, String source) {
		
		PhotoFilterFragment fragment = new PhotoFilterFragment();
		
		Bundle args = new Bundle();
		args.putString("file_path", path);
		args.putString("photo_source", source);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		mPicturePath = args.getString("file_path");	

		// Without a path there is nothing to edit, so the user is told and the host activity is
		// finished.
		if (mPicturePath == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.upload_photo_failed_load), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			File photoFile = new File(mPicturePath);
			// When no file exists at the given string, it is treated as a URI and resolved to a
			// path through FilePathUtils.
			if (photoFile == null || !photoFile.exists()) {
				Uri photoUri = Uri.parse(mPicturePath);
				mPicturePath = FilePathUtils.getPathFromUri(getActivity(), photoUri);
			}
			
			// If resolving fails the raw argument is put back, so the later decode and EXIF read
			// still receive the original string.
			if (mPicturePath == null) {
				mPicturePath = args.getString("file_path");
			}
			
		}
	}
	/**
	 * Reads the DATA column of the first row that the content resolver returns; when the query
	 * yields no cursor, the URI's own path is returned.
	 */
	private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
        	return contentUri.getPath();
        }
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String result = cursor.getString(idx);
        cursor.close();
        return result;
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.frame_snap_photo_edit_v2, container, false);
		
		// --------------------- INITIALIZE -----------------------------
		
		// LOADING PAGE
		mLoadingPage = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
		mLayoutPage = (RelativeLayout) mRootView.findViewById(R.id.layout_page);
		mLayoutContentViewGPage = (FrameLayout) mRootView.findViewById(R.id.layout_content_view_g_page);
		
		// MAIN
		mLayoutStickers = (RelativeLayout) mRootView.findViewById(R.id.layout_stickers);
		mStickerView = (StickerView) mRootView.findViewById(R.id.view_sticker);
		mStickerBlocker = mRootView.findViewById(R.id.button_sticker_blocker);
		mButtonStickerHandle = (ImageButton) mRootView.findViewById(R.id.button_sticker_handle);
		
		mImageViewContent = (GesturedImageView) mRootView.findViewById(R.id.image_content);
		mImageViewContentThumbnail = (ImageView) mRootView.findViewById(R.id.image_content_thumbnail);
		mImageViewContentThumbnailBg = (ImageView) mRootView.findViewById(R.id.image_content_thumbnail_bg);

		// TOP BAR	
		mLayoutTopBar = (LinearLayout) mRootView.findViewById(R.id.layout_top_bar);
		mLayoutBottomBar = (LinearLayout) mRootView.findViewById(R.id.layout_bottom_bar);
		mLayoutBottomWidget = (RelativeLayout) mRootView.findViewById(R.id.layout_bottom_widget);
		
		mButtonTopReset = (ImageButton) mRootView.findViewById(R.id.button_top_reset);
		mButtonTopRotate = (ImageButton) mRootView.findViewById(R.id.button_top_rotate);
		mButtonTopUndo = (ImageButton) mRootView.findViewById(R.id.button_top_undo);
		mButtonTopRedo = (ImageButton) mRootView.findViewById(R.id.button_top_redo);
		mButtonTopDelete = (ImageButton) mRootView.findViewById(R.id.button_top_delete);
		
		// BOTTOM BAR
		mSeekBarBrightness = (SeekBar) mRootView.findViewById(R.id.seekbar_brightness);
		// The midpoint is neutral; getCurrentBrightness and the change listener both measure from
		// 50.
		mSeekBarBrightness.setProgress(50);
		
		mSeekBarBrightnessLayout = (LinearLayout) mRootView.findViewById(R.id.layout_seekbar_brightness);
		
		mRecyclerViewFilters = (RecyclerView) mRootView.findViewById(R.id.recyclerview_filters);
		mViewPagerStickers = (ViewPager) mRootView.findViewById(R.id.viewpager_stickers);
		
		mButtonCrop = (ImageButton) mRootView.findViewById(R.id.button_bottom_crop);
		mButtonFilters = (ImageButton) mRootView.findViewById(R.id.button_bottom_filters);
		mButtonStickers = (ImageButton) mRootView.findViewById(R.id.button_bottom_stickers);
		mButtonBrightness = (ImageButton) mRootView.findViewById(R.id.button_bottom_brightness);
		
		// The bottom widget is partly transparent in the crop mode; the filter, sticker and
		// brightness modes fade it in fully.
		mLayoutBottomWidget.setAlpha(0.7176471f);
		// Undo, redo and delete are sticker actions, so they stay hidden until the sticker mode
		// fades them in.
		mButtonTopUndo.setVisibility(View.INVISIBLE);
		mButtonTopRedo.setVisibility(View.INVISIBLE);
		mButtonTopDelete.setVisibility(View.INVISIBLE);
		
		mButtonTopUndo.setSelected(false);
		mButtonTopRedo.setSelected(false);
		mButtonTopDelete.setSelected(false);
				
		mRecyclerViewFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		
		stickerAdapter = new StickerAdapter();
		// The adapter shares this list instance, so stickers added later on the background thread
		// reach it without another assignment.
		stickerAdapter.mStickers = stickers;
		
		// SEPARATE TO 2 TASK		
		mImageViewContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				// Decoding and bitmap setup run in the background; initView and every view change
				// run in onPostExecute on the main thread.
				new AsyncTask<Void, Void, Boolean>() {
					
					@Override
					protected Boolean doInBackground(Void... params) {
						
						if (getActivity() != null || isAdded()) {
							try {
								initDataBackground();
							} catch (Exception ex) {
								ex.printStackTrace();
								return false;
							}
							
							// Checked again after the slow work because the fragment can be
							// detached while the picture decodes; false makes onPostExecute skip
							// initView.
							if (!isFragmentAvailable()) {
								return false;
							} else {
								return true;
							}
						}
						
						return false;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						
						// TASK FINISH
						
						if (!result) {
							return;
						}
						
						// initView needs the bitmaps and adapters built in initDataBackground, so
						// it can only run after the background step succeeds.
						initView(mRootView);
						
						// SET CONTENT VIEW
						ViewAnimations.fadeOut(mLayoutContentViewGPage);
						ViewAnimations.fadeIn(mImageViewContent);
						
						// REMOVE LOADING PAGE
						mLoadingPage.animate().setDuration(250).alpha(0f);
						mLayoutPage.setAlpha(0f);
						mLayoutPage.setVisibility(View.VISIBLE);
						mLayoutPage.animate().setDuration(250).alpha(1f);
						
					}
					
				}.execute();
				
				// The listener removes itself after its first call, so loading starts only once
				// even though layout happens many times; the removal method changed name in Jelly
				// Bean.
				ViewTreeObserver obs = mImageViewContent.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
				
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
		// ANALYTICS //
		AnalyticsTracker.getInstance().trackScreen(getActivity(), ".EditPht");
	}
	
	/**
	 * Runs on the background thread and sets up every data field that initView later reads; it
	 * builds no view state.
	 */
	private void initDataBackground() {
		
		mContext = getActivity();
		
		// Without an activity nothing is built and the fields stay null.
		if (mContext == null) {
			return;
		}
		
		Bitmap b = BitmapUtils.loadBitmap(mContext, mPicturePath);
		// limitSize may hand back the same bitmap or a new one; the decoded bitmap is recycled
		// only in the second case, so bmpOri never points to a recycled bitmap.
		bmpOri = BitmapUtils.limitSize(b);
		if (b != null && !b.isRecycled() && (b != bmpOri)) {
			b.recycle();
		}

		try {
			originalExif = new ExifInterface(mPicturePath);
			if (originalExif != null) {
				String latitude = originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE); 
				String longitude = originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				// A geotag counts only when both latitude and longitude are non-empty; any
				// exception while reading EXIF also leaves it false.
				if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
					hasGeoTag = true;
				} else {
					hasGeoTag = false;
				}
			} else {
				hasGeoTag = false;
			}
		} catch (Exception ex) {
			hasGeoTag = false;
		}

		// --------------------- DATA -----------------------------
		adjustOrientation = BitmapUtils.needsRotation(mPicturePath);
		// A click on the filter that is already current is ignored; otherwise the selection moves
		// to this item and the filter is rendered.
		mFilterClickedListener = new PhotoFilterListItem.FilterClickedListener() {
			
			@Override
			public void onClicked(PhotoFilterListItem item) {
				
				if (mCurrentFilterType != item.titleId) {
					
					// Only the Original item clears mFilterApplied, which makes bakeImage sharpen
					// the output instead.
					mFilterApplied = !(item.iconId == FILTER_ID_ORIGINAL);
					
					// Every item is cleared before the clicked one is marked, so exactly one item
					// is shown as selected.
					for (int i = 0; i < mAdapterFilters.getDataCount(); i++) {
						((PhotoFilterListItem) mAdapterFilters.get(i)).isSelected = false;
					}
					
					item.isSelected = true;
					// Set before applyFilter so that, if a render is still running and the call is
					// dropped, the completion callback sees that this newer id differs from
					// reqTitleId and renders it.
					mCurrentFilterType = item.titleId;
					// APPLY FILTERS TO CROP BITMAP BG
					applyFilter(item.titleId);
					
					// UPDATE ADAPTER
					mAdapterFilters.notifyDataSetChanged();
					
				}
				
			};
		};
		// Closes the panel first, then places a sticker built from the chosen item.
		mStickerClickedListener = new PhotoStickerListItem.StickerClickedListener() {
			
			@Override
			public void onClicked(PhotoStickerListItem item) {
				// add sticker
				closeStickers();
				addSticker(item.sticker);
			}
		};
		
		CityManager cityManager = CityManager.getInstance(mContext);
		// Stickers for the current country are loaded first, then listed as files; each file
		// becomes one item named after the file.
		StickerFileLoader.getInstance().load(cityManager.getContext(), cityManager.getCurrentCountry());
		List<File> files = StickerFileLoader.getInstance().loadStickerFiles(cityManager.getContext(), cityManager.getCurrentCountry());
		if (files != null) {
			for (File file : files) {
				Sticker sticker = new Sticker(file, mContext);
				sticker.name = file.getName();
				stickers.add(new PhotoStickerListItem(sticker, mStickerClickedListener));
			}
		}
		// The built-in drawables are used only when the country has no sticker files yet.
		if (stickers.size() == 0) {
			for (int id : stickerIds) {
				Sticker sticker = new Sticker(id, mContext);
				sticker.name = mContext.getResources().getResourceEntryName(id);
				stickers.add(new PhotoStickerListItem(sticker, mStickerClickedListener));
			}
		}
		
		// The preview is a square as wide as the screen, for example 1080×1080 on a
		// 1080-pixel-wide display.
		mCurrentPreviewWidth = DeviceUtils.getScreenWidth(mContext) * 1;
		bmpCrop = Bitmap.createBitmap(mCurrentPreviewWidth, mCurrentPreviewWidth, Bitmap.Config.ARGB_8888);
		// Copies of the still-blank bmpCrop give two more buffers with the same size and config,
		// which applyCopy and applyBrightness rely on.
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

		// All filter items render their preview from this one 96×96 source through
		// mThumbFilterKit, so recropping it and refreshing the adapter updates every preview.
		bmpThumbOri = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		bmpThumbOriCanvas = new Canvas(bmpThumbOri);
				
        mFilterKit = new FilterKit(mContext, mCurrentPreviewWidth, mCurrentPreviewWidth, bmpCrop); 
		mThumbFilterKit = new FilterKit(mContext, 96, 96, bmpThumbOri);
		mAdapterFilters = new MultiTypeListAdapter();
		
		for (int i = 0; i < filterIconIds.length; i++) {
			PhotoFilterListItem item = new PhotoFilterListItem(mThumbFilterKit, bmpThumbOri, filterIconIds[i], filterIconLabels[i], mFilterClickedListener);
			// The first entry (Original) starts out selected.
			if (i == 0) {
				item.isSelected = true;
			}
			mFilterListItems.add(item);
		}
		
		mAdapterFilters.addAll(mFilterListItems);
		
	}
	
	/**
	 * Slides the sticker panel up by animating its top margin over 100 ms from −padx to newMargin
	 * − padx and darkens the pager from alpha 255 down to 183. With px = 960, padx = 42 and a
	 * 300-pixel bottom widget, newMargin is −660 and the final margin is −702.
	 */
	private void openStickers() {
		if (isStickerAnimating || isStickersOpen) {
			return;
		}
		
		isStickerAnimating = true;
		
		final int px = ViewAnimations.dpToPx(getActivity().getResources(), 320);
		final int padx = ViewAnimations.dpToPx(getActivity().getResources(), 14);
		final int newMargin = -(px - mLayoutBottomWidget.getHeight());
		
		Animation a = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
	    		params.topMargin = (-padx) + (int)(newMargin*(interpolatedTime));
	    		mLayoutStickers.setLayoutParams(params);
	    		mViewPagerStickers.setBackgroundColor(Color.argb(255 - (int)(72f* interpolatedTime), 0,0,0));
			}
		};
		a.setDuration(100);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
	    		// The final margin is set exactly, because the per-frame int casts can stop short
	    		// of it.
	    		params.topMargin = -(px+padx-mLayoutBottomWidget.getHeight());
	    		mLayoutStickers.setLayoutParams(params);
	    		mViewPagerStickers.setBackgroundColor(Color.argb(183, 0,0,0));
	    		mViewPagerStickers.setAlpha(1f);
	    		// Hiding the blocker when the panel is open lets touches reach the sticker pages.
	    		mStickerBlocker.setVisibility(View.INVISIBLE);
	    		mButtonStickerHandle.setSelected(true);
	    		isStickerAnimating = false;
	    		isStickersOpen = true;
			}
		});
		mLayoutStickers.startAnimation(a);
	}
	
	/**
	 * Reverses openStickers: the top margin moves from its current value down by 320 dp minus the
	 * bottom widget height, alpha returns from 183 to 255, and the blocker is shown at once so
	 * that it catches touches during and after the slide.
	 */
	private void closeStickers() {
		if (isStickerAnimating || !isStickersOpen) {
			return;
		}
		
		isStickerAnimating = true;
		mStickerBlocker.setVisibility(View.VISIBLE);
		final int px = ViewAnimations.dpToPx(getActivity().getResources(), 320) - mLayoutBottomWidget.getHeight();
		final int padx = ViewAnimations.dpToPx(getActivity().getResources(), 14);
		final int oldMargin = ((RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams()).topMargin;
		Animation a = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
	    		params.topMargin = oldMargin + (int)(px*(interpolatedTime));
	    		mLayoutStickers.setLayoutParams(params);
	    		mViewPagerStickers.setBackgroundColor(Color.argb(183 + (int)(72f * interpolatedTime), 0, 0, 0));
			}
		};
		a.setDuration(100);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
	    		// Snaps to the closed margin −padx regardless of rounding in the animation frames.
	    		params.topMargin = (-padx);
	    		mLayoutStickers.setLayoutParams(params);
	    		mViewPagerStickers.setBackgroundColor(Color.argb(255,0,0,0));
	    		mViewPagerStickers.setAlpha(0.5f);
	    		mButtonStickerHandle.setSelected(false);
	    		isStickerAnimating = false;
	    		isStickersOpen = false;
			}
		});
		mLayoutStickers.startAnimation(a);
	}
	
	/**
	 * Runs on the main thread after the background load; attaches the bitmaps and adapters and
	 * sets up the four bottom modes (crop, filters, stickers, brightness) and their top-bar
	 * buttons.
	 */
	private void initView(View root) {

		// EVENT FUNCTIONS
		mImageViewContent.setImageBitmap(bmpOri);
		mImageViewContent.setVisibility(View.VISIBLE);
		
		// Swiping up opens the panel, swiping down closes it, and a single tap opens it.
		stickerGesture = new GestureDetector(getActivity(), new ViewAnimations.SwipeGestureListener() {
			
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
		// The blocker passes every touch to the gesture detector and consumes it, so taps on the
		// closed panel go to stickerGesture.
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
				return ;
			}
		});
		// The handle toggles the panel; the state flags make a toggle during an animation do
		// nothing.
		mButtonStickerHandle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isStickersOpen) {
					closeStickers();
				} else {
					openStickers();
				}
			}
		});
		// The crop mode shows the full image view for pan, zoom and rotate with the reset and
		// rotate buttons; the crop is taken when another mode is chosen.
		mButtonCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonCrop.setSelected(true);
				mButtonFilters.setSelected(false);
				mButtonStickers.setSelected(false);
				mButtonBrightness.setSelected(false);
						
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
		
		mButtonFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the crop mode commits the crop first; applyCropButton does nothing
				// unless the crop button is still selected, so it runs before the selection flags
				// change.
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
		// The sticker mode swaps reset and rotate for undo, redo and delete, then opens the panel.
		mButtonStickers.setOnClickListener(new View.OnClickListener() {
			@Override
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
				
				openStickers();
			}
		});
		mButtonBrightness.setOnClickListener(new View.OnClickListener() {
			@Override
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
		
		mButtonTopReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the view to its initial state, including the one rotation that initView
				// applies when the EXIF orientation needs it.
				mImageViewContent.reset();
				if (adjustOrientation) {
					mImageViewContent.rotateCenter();
				}
				mImageViewContent.invalidate();
				mImageViewContentThumbnail.invalidate();
			}
		});
		mButtonTopRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageViewContent.rotateCenter();
			}
		});
		mButtonTopUndo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStickerView.undo();
			}
		});
		mButtonTopRedo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStickerView.redo();
			}
		});
		mButtonTopDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStickerView.removeCurrentSticker();
			}
		});
		 // The top sticker buttons follow the sticker view's state each time it reports a change.
		 mStickerView.setOnActionAvailableListener(new StickerView.OnActionAvailableListener() {
			
			@Override
			public void onActionAvailable(StickerView view) {
				if (view.isUndoAvailable()) {
					mButtonTopUndo.setEnabled(true);
				} else {
					mButtonTopUndo.setEnabled(false);
				}
				
				if (view.isRedoAvailable()) {
					mButtonTopRedo.setEnabled(true);
				} else {
					mButtonTopRedo.setEnabled(false);
				}
				
				if (view.isRemoveAvailable()) {
					mButtonTopDelete.setEnabled(true);
				} else {
					mButtonTopDelete.setEnabled(false);
				}
			}
		});
		
		mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// snap to the middle when close to it
				if (progress > 47 && progress < 53) {
					mSeekBarBrightness.setProgress(50);
				}
				// Signed distance from the middle; for example progress 80 gives hv 30 and a
				// brightness of (int)(0.3 × 255) = 76.
				int hv = progress - 50;
				
				mCurrentBrightness = (int) ((hv / 100f) * 255);
				// Reads bmpCropBg (filtered, without brightness) and writes bmpCrop, so each
				// slider move replaces the previous brightness rather than stacking on it.
				mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);
				mImageViewContentThumbnail.invalidate();
				
			}
		});
		
		mViewPagerStickers.setAdapter(stickerAdapter);
		
		mLayoutTopBar.getHeight();
		// Measured by now because initView runs after the first layout pass.
		int bottomH = mLayoutBottomWidget.getHeight();
		
		mImageViewContent.insetTop = 0;
		// Keeps the image view's framing clear of the bottom widget that overlaps it.
		mImageViewContent.insetBottom = bottomH;
		mImageViewContent.reset();
		if (adjustOrientation) {
			mImageViewContent.rotateCenter();
		}
		mStickerView.setBuffer(bmpStickerBuffer);
		mRecyclerViewFilters.setAdapter(mAdapterFilters);
		// bmpCrop stays the displayed bitmap for the whole session; filters and brightness redraw
		// it in place and invalidate the view.
		mImageViewContentThumbnail.setImageBitmap(bmpCrop);
		mImageViewContentThumbnailBg.setImageBitmap(bmpCropBg);
		// The screen opens in the crop mode, which applyCropButton checks for.
		mButtonCrop.setSelected(true);

	}
	
	private void addSticker(Sticker sticker) {
		// A new Sticker is built from the panel's template and that one is placed, so one template
		// can be placed many times.
		Sticker copySticker = new Sticker(sticker);
		mStickerView.addSticker(copySticker);
		mStickerView.invalidate();
	}
	
	/**
	 * Draws the chosen region of bmpOri scaled onto the whole canvas, rotated about its centre by
	 * the view's rotation. Only the width is read, so the canvas must be square: on the 96×96
	 * thumbnail the centre is (48, 48) and the target is 0,0–96,96.
	 */
	private void applyCrop(Canvas canvas) {
		mImageViewContent.getCropArea(mCropRect);
		mCropRect.round(mCurrentCropRect);
		canvas.save();
		int bw = canvas.getWidth();
		int bw_center = (int) (canvas.getWidth() * 0.5);
		canvas.rotate(mImageViewContent.getRotation(), bw_center, bw_center);
		canvas.drawBitmap(bmpOri, mCurrentCropRect, new Rect(0, 0, bw, bw), bmpCropPaint);
		canvas.restore();
	}
	
	private void applyCropBitmap() {
		applyCrop(bmpCropCanvas);
	}
	
	private void applyCropBitmapThumb() {
		applyCrop(bmpThumbOriCanvas);
	}
	
	/**
	 * Runs only when leaving the crop mode and clears the crop selection, so later mode switches
	 * do nothing here. It recrops the thumbnail source, refreshes the filter previews, shows the
	 * content layout and re-renders the current filter on the new crop.
	 */
	private void applyCropButton() {

		if (mButtonCrop.isSelected()) {
			mButtonCrop.setSelected(false);
			applyCropBitmapThumb();
			mAdapterFilters.notifyDataSetChanged();
			ViewAnimations.fadeIn(mLayoutContentViewGPage);
			applyFilter(mCurrentFilterType, true);
		}
	}

	public void applyFilter(int titleId) {
		applyFilter(titleId, false);
	}
	
	/**
	 * At most one filter render runs at a time; reqTitleId records which filter that render is
	 * drawing.
	 */
	private boolean isFilterBusy = false;
	private int reqTitleId;
	public void applyFilter(int titleId, boolean isCrop) {
		if (isFilterBusy) {
			return;
		} else {
			isFilterBusy = true;
		}
		reqTitleId = titleId;
		// The current picture is saved to the background bitmap before bmpCrop is recropped from
		// bmpOri, and the thumbnail is then made transparent, so the user keeps seeing the old
		// image while the new one renders.
		mFilterKit.applyCopy(bmpCrop, bmpCropBg);
		applyCropBitmap();
		// After a new crop the old background shows the previous framing, so it is hidden as well
		// until the render finishes.
		if (isCrop) {
			mImageViewContentThumbnailBg.setVisibility(View.INVISIBLE);
		}
		mImageViewContentThumbnailBg.invalidate();
		mImageViewContentThumbnail.setAlpha(0f);
		applyFilterInternal(titleId, isCrop);

	}
	
	private void applyFilterInternal(final int titleId, final boolean isCrop) {

		new AsyncTask() {
			long t;
			
			@Override
			protected Object doInBackground(Object[] params) {
				long millis = System.currentTimeMillis();
				// Filters bmpCrop in place on a worker thread, using the FilterKit type mapped
				// from the label resource id.
				mFilterKit.apply(mFilterKit.getFilterType(titleId), bmpCrop, bmpCrop);
				t = System.currentTimeMillis() - millis;
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				mImageViewContentThumbnail.invalidate();
				// Fades the new result in over 50 ms. Only when the fade ends are the background
				// restored, the filtered picture stored for brightness, brightness reapplied and
				// the busy flag cleared.
				mImageViewContentThumbnail.animate().setDuration(50).alpha(1f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (isCrop) {
							mImageViewContentThumbnailBg.setVisibility(View.VISIBLE);
						}
						mFilterKit.applyCopy(bmpCrop, bmpCropBg);
						mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);
						isFilterBusy = false;

						// a different filter was chosen while this one was running
						if (mCurrentFilterType != reqTitleId) {
							applyFilter(mCurrentFilterType);
						}
					}
				});
				
				double timeInSecond = t / 1000d;

			}
		}.execute();

	}
	
	/**
	 * Sharpens in place with the filter mapped from the auto-sharpen label.
	 */
	private void applySharpenFilter(Bitmap target) {
		mFilterKit.apply(mFilterKit.getFilterType(R.string.smiley_editor_page_filter_icon_auto_sharpen), target, target);
	}
	
	/**
	 * Saves the finished square image and returns its path, or null when any step throws. The
	 * picture is rebuilt from bmpOri (crop, filter, sharpen when Original is chosen, brightness),
	 * then drawn with the stickers onto bmpCropBg and compressed to JPEG.
	 */
	public String bakeImage() {
		
		File folder = new File(StorageConfig.thumbnailFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// The folder string is joined to the name with no separator, so it must end in one; the
		// name is a random UUID with its dashes removed, 32 hex characters plus .jpg.
		String targetFile = StorageConfig.thumbnailFolder + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
		// save thumbnail
		try {
			mFilterKit.applyCopy(bmpCrop, bmpCropBg);
			applyCropBitmap();
			mFilterKit.apply(mFilterKit.getFilterType(mCurrentFilterType), bmpCrop, bmpCrop);
			if (!mFilterApplied) {
				applySharpenFilter(bmpCrop);
			}
			mFilterKit.applyCopy(bmpCrop, bmpCropBg);
			mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);
			File targetFileObj = new File(targetFile);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(targetFileObj);
				// bmpCropBg is used as the output surface: bmpCrop is drawn onto it and then the
				// stickers, and the composite is what gets compressed.
				Canvas canvas = new Canvas(bmpCropBg);
				canvas.drawBitmap(bmpCrop, 0, 0, bmpCropPaint);
				mStickerView.drawToCanvas(canvas, true);
				bmpCropBg.compress(Bitmap.CompressFormat.JPEG, BitmapUtils.jpegQuality, out);
				// After the composite is written, bmpCrop and bmpCropBg are paired again so
				// editing can continue from the same state.
				mFilterKit.applyCopy(bmpCrop, bmpCropBg);
				out.flush();
				out.close();
				// Only GPS attributes are carried over from the source, and only when its EXIF was
				// read successfully.
				if (originalExif != null) {
					BitmapUtils.copyGpsAttributes(originalExif, targetFileObj.getPath());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		System.gc();
		return targetFile;
	}
	
	/**
	 * Frees every working bitmap and both filter kits. Fields are set to null so later calls
	 * see null rather than recycled bitmaps.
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
		
		mImageViewContentThumbnailBg = null;
		mImageViewContentThumbnail = null;
		bmpCropCanvas = null;
		System.gc();
		super.onDestroy();
	}
	
	// ================================= ADAPTER ==========================================
	public class StickerAdapter extends PagerAdapter {
		/**
		 * With the 5 columns set below, a full page is 5 rows of 5.
		 */
		public static final int STICKER_PER_PAGE = 25;
		public ArrayList<PhotoStickerListItem> mStickers;
		/**
		 * Pages that are alive now, keyed by position; entries are added in instantiateItem and
		 * removed in destroyItem.
		 */
		SparseArray<RecyclerView> views = new SparseArray<RecyclerView>();
		
		@Override
		public int getCount() {
			// Rounds up so a partly filled last page counts: 35 stickers give ceil(1.4) = 2 pages,
			// and an empty list gives none.
			return (int) Math.ceil(mStickers.size() / (STICKER_PER_PAGE * 1f));
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == (View) obj;
		}

		@Override
		public Object instantiateItem(ViewGroup parents, int position) {
			RecyclerView recyclerView = new RecyclerView(parents.getContext());
			// Feeds touches to the shared swipe detector but returns false, so the grid still
			// scrolls and taps still reach its items.
			recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
				
				@Override
				public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				}
				
				@Override
				public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
					stickerGesture.onTouchEvent(e);
					return false;
				}
				
				@Override
				public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				}
			});
			MultiTypeListAdapter adapter = new MultiTypeListAdapter();
			// Each page takes the next slice of up to 25 items: page 1 of 35 stickers holds items
			// 25 to 34.
			int i = position * STICKER_PER_PAGE;
			int count = 0;
			while (i < mStickers.size() && count < STICKER_PER_PAGE) {
				adapter.add(mStickers.get(i));
				i++;
				count++;
			}
			recyclerView.setAdapter(adapter);
			StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(lm);
			recyclerView.setHasFixedSize(true);
			((ViewPager) parents).addView(recyclerView);
			views.put(position, recyclerView);
			return recyclerView;
		}

		@Override
		public void destroyItem(ViewGroup parents, int position, Object obj) {
			View page = (View) obj;
			((ViewPager) parents).removeView(page);
			views.remove(position);
		}
		
		@Override
		public void notifyDataSetChanged() {
			for (int i = 0; i < views.size(); i++) {
				int key = views.keyAt(i);
				RecyclerView rv = views.get(key);
			}
			super.notifyDataSetChanged();
		}
		
	}
	
}
