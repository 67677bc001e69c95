/*
 * Runs the publish form for a batch of photo albums held in UploadState, with the photo type, dish
 * name, price, rating and caption widgets shared by every album. onViewCreated reads the arguments
 * and shared upload state, then loadAlbumList makes album 0 current, wires the listeners through
 * initEvent and fills the widgets through reloadPhotoAlbumInfo. Switching albums or opening
 * another editor first calls savePhotoAlbum, which copies the widget values into the current album
 * and writes the list back to UploadState. The venue, dish and caption editors hand control to a
 * child screen or the host activity, which reports back through updatePoiInfo, setDishNameText and
 * setCaptionFragmentData. publishPhoto checks the price and venue, then a background task
 * re-encodes every album image, queues one PhotoTask per album with UploadManager and finishes or
 * replaces the screen.
 */
package com.norvitix.snap.activity.photos.upload;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivityV2;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2.PUBLISH_TYPE_ENUM;
import com.norvitix.snap.activity.photos.upload.util.DecimalDigitsInputFilter;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.CampaignTagItem;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.CampaignTagApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ShareManager;
import unnamed.CityManager;
import unnamed.UploadManager;
import unnamed.PhotoUploadDatabase;
import unnamed.MultiTypeListAdapter;
import unnamed.PhotoPoiData;
import unnamed.PhotoTask;
import unnamed.LanguageManager;
import unnamed.StorageConfig;
import unnamed.RecentPoiStore;
import unnamed.ApiCallback;
import unnamed.DeviceUtils;
import unnamed.BitmapUtils;
import unnamed.StringUtils;
import unnamed.SnapApiClient;
import unnamed.AnalyticsTracker;
import unnamed.SnapUserApi;
import unnamed.UploadState;
import unnamed.UploadConfig;
import unnamed.LocalDataManager;

public class UploadPhotoFragmentV2 extends OpenSnapSuperFragment {
	public static final int REQ_PHOTO_FILTER = 27723;
	public static final String TAG = "UploadPhotoFragment";

	/**
	 * Screen width is divided by this to get the pixel width of each multi-photo thumbnail, which
	 * is also the decode width of the preview; a 1080 px wide screen gives 270.
	 */
	private final int ITEM_SPAN = 4;

	private ArrayList<UploadPhotoListItem> uploadPhotoListItemList;
	private ArrayList<PhotoAlbum> photoAlbumList;
	private ArrayList<String> spinnerStrings;
	private ArrayList<TextAppearanceSpan> userSpanList;
	private ArrayList<UserModel> userTagList;
	private ArrayList<String> hashTagList;
	private PoiModel poi;
	private EditText priceEditText;
	private WaterfullView multiPhotosWaterfull;
	private OpenSnapImageView previewImageView;
	private ImageView editImageView;
	private TextView captionTextView;
	private UploadState uploadPhotoManager;
	private Spinner photoTypeSpinner;
	private FrameLayout multiPhotosAddButton;
	private ImageView chooseRestaurantImageView;
	private ImageView chooseRestaurantWarningSign;
	private RelativeLayout chooseRestaurantLayout;
	private RelativeLayout multiPhotosLayout;
	private RelativeLayout captionLayout;
	private TextView restaurantNameTextView;
	private TextView restaurantAddressTextView;

	private RelativeLayout dishLayout;
	private RelativeLayout priceLayout;
	private RelativeLayout ratingLayout;
	private TextView dishNameLabelTextView;
	private TextView dishNameHintTextView;
	private TextView dishNameFormTextView;
	private TextView priceTitleLabel;
	private ImageView priceWarningSign;
	private RatingBar ratingBar;
	/**
	 * Set true only when updatePoiInfoLayout shows a real venue. It controls whether the price
	 * section is shown and whether a saved price is restored into the form.
	 */
	private boolean isSelectedPoi;
	/**
	 * Empty string when the rating is zero, otherwise the whole-star count as text; a rating of
	 * 3.5 becomes "3".
	 */
	private String ratingStar;
	private PhotoType selectedPhotoType = PhotoType.FOOD;
	private WaterfullView campaignWaterfull;
	private RelativeLayout mainLayout;
	private ScrollView pageScrollView;
	private ProgressDialog progressDialog;
	private CityManager mCityDetectionManager;
	private Context mContext;
	private LanguageManager mLanguageManager;
	private MultiTypeListAdapter multiPhotoAdapter;
	private MultiTypeListAdapter campaignAdapter;
	private View campaignDivider;
	private ListItemClickListener<UploadPhotoCampaignTagListItem> campaignTagListItemOnClick;
	private View publishPageScrollFooter;
	private ListItemClickListener<UploadPhotoListItem> uploadPhotoListItemOnClickListener;
	private UploadPhotoActivityV2.PUBLISH_TYPE_ENUM publishTypeEnum;
	private boolean fromNewsFeed;
	private PhotoAlbum currentPhotoAlbum;
	/**
	 * Position of currentPhotoAlbum in photoAlbumList. savePhotoAlbum writes the album back at
	 * this index, so both must always change together.
	 */
	private int currentPhotoAlbumIndex;
	private String updatedCaption;
	String filterName = "";
	ArrayList<String> stickerList = null;
	int brightness = 0;
	/**
	 * Selected campaign tags keyed by tag id. This map comes from UploadState, is changed in place
	 * by the campaign item click listener, and is stored back in savePhotoAlbum.
	 */
	private HashMap<Integer, CampaignTagItem> campaignTags;
	private PhotoUploadDatabase mSnapPublishPhotoDBManager;
	private String livingCityId;
	private City selectedCity;

	private UploadSNSToggleFragment mUploadSNSToggleFragment;

	private UploadManager mPhotoUploadManager;
	private int multiPhotosListItemWidth;
	private boolean hasGeoTag;

	/**
	 * Created lazily from the hosting activity and its local database helper, so it may only be
	 * first called while the fragment is attached.
	 */
	private UploadManager getPhotoUploadManager() {
		if (mPhotoUploadManager == null) {
			mPhotoUploadManager = UploadManager.getInstance(getActivity(),
					LocalDataManager.getInstance(getActivity()).getOpenHelper(),
					UploadConfig.getDefault());
		}
		return mPhotoUploadManager;
	}

	/**
	 * Packs every value into the argument bundle. publishTypeEnum is stored through toString, so a
	 * null type throws NullPointerException here. onViewCreated reads only the news-feed flag,
	 * filter, sticker, brightness and geo-tag entries; the venue, publish type and city are taken
	 * from UploadState.
	 */
	public static UploadPhotoFragmentV2 newInstance(PoiModel poi,
			String photoTaskId, int selectedCityId,
			PUBLISH_TYPE_ENUM publishTypeEnum, boolean fromNewsFeed,
			String filterName, ArrayList<String> stickerList, int brightness, boolean hasGeoTag) {
		UploadPhotoFragmentV2 uploadPhotoFragmentV2 = new UploadPhotoFragmentV2();
		Bundle bundle = new Bundle();
		bundle.putParcelable("poi", poi);
		bundle.putString("task_id", photoTaskId);
		bundle.putString("publish_type_enum", publishTypeEnum.toString());
		bundle.putInt("city_id", selectedCityId);
		bundle.putBoolean("from_news_feed", fromNewsFeed);
		bundle.putString("filterName", filterName);
		bundle.putStringArrayList("stickerList", stickerList);
		bundle.putInt("brightness", brightness);
		bundle.putBoolean("hasGeoTag", hasGeoTag);
		uploadPhotoFragmentV2.setArguments(bundle);
		return uploadPhotoFragmentV2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integer division drops any remainder, so both 1080 and 1082 px give a width of 270.
		multiPhotosListItemWidth = DeviceUtils.getScreenWidth(getActivity());
		multiPhotosListItemWidth /= ITEM_SPAN;
		// The dialog is built once and cannot be cancelled, so it stays up for the whole
		// background submission until publishPhotoThread dismisses it.
		progressDialog = new ProgressDialog(getActivity());

		progressDialog.setTitle(getString(R.string.title_activity_publish_page));
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
	}

	@Override
	public void onDestroyView() {
		// Cancel all pending requests
		SnapUserApi.getInstance().cancelRequests(UploadPhotoFragmentV2.class);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are only inflated here; they are filled in onViewCreated once the upload state has
		// been read.
		return initViews(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// UploadState, the city manager and the database must all be set before loadAlbumList
		// runs, because reloadPhotoAlbumInfo and updatePoiInfoLayout use them.
		uploadPhotoManager = UploadState.getInstance(getActivity());
		isSelectedPoi = false;
		mContext = getActivity();
		mCityDetectionManager = new CityManager(mContext.getApplicationContext());
		mLanguageManager = new LanguageManager(mContext.getApplicationContext());
		mSnapPublishPhotoDBManager = getPhotoUploadManager().getPhotoUploadDatabase();
		Bundle bundle = getArguments();
		fromNewsFeed = bundle.getBoolean("from_news_feed");
		filterName = bundle.getString("filterName");
		stickerList = bundle.getStringArrayList("stickerList");
		brightness = bundle.getInt("brightness", 0);
		// When the argument is missing, the photo is treated as having a geo tag.
		hasGeoTag = bundle.getBoolean("hasGeoTag", true);
		// The labels must stay in PhotoType ordinal order (FOOD, DECOR, MENU, PEOPLE), because a
		// spinner position is used directly as an index into PhotoType.values().
		spinnerStrings = new ArrayList<String>(Arrays.asList(this.getString(R.string.publish_page_food_text), this.getString(R.string.publish_page_decor_text), this.getString(R.string.publish_page_menu_text), this.getString(R.string.publish_page_people_text)));
		poi = UploadState.getInstance(getActivity()).getPoi();

		publishTypeEnum = UploadState.getInstance(getActivity()).getPublishType();
		campaignTags = UploadState.getInstance(getActivity()).getCampaignTags();
		int livingCityId = mCityDetectionManager.getLivingCityId();
		// Kept as a string because that is the form the campaign-tag request takes.
		this.livingCityId = livingCityId + "";
		int selectedCityId = UploadState.getInstance(getActivity()).getCityId();
		// A stored city id of 0 means no city was picked yet, so the user's living city is used
		// instead.
		if (selectedCityId == 0) {
			selectedCity = mCityDetectionManager.findCityById(livingCityId);
		} else {
			selectedCity = mCityDetectionManager.findCityById(selectedCityId);
		}
		loadAlbumList();
	}

	@SuppressWarnings("unchecked")
    public void loadAlbumList() {
		photoAlbumList = uploadPhotoManager.getAlbums();
		// With a null or empty album list nothing is wired: no listeners are set, the widgets stay
		// empty and currentPhotoAlbum stays null.
		if (photoAlbumList != null && photoAlbumList.size() > 0) {
			// This sets currentPhotoAlbumIndex to 0 and picks the first album in a single
			// expression.
			currentPhotoAlbum = photoAlbumList.get( currentPhotoAlbumIndex = 0);
			// Listeners and the spinner adapter are set before reloadPhotoAlbumInfo, so the
			// album's photo type can be selected in a filled spinner.
			initEvent();
			reloadPhotoAlbumInfo(currentPhotoAlbum);
		}
	}

	private View initViews(LayoutInflater inflater, ViewGroup container) {
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_upload_photo_v2, container, false);
		pageScrollView = (ScrollView) mainLayout.findViewById(R.id.page_scroll_view);
		chooseRestaurantLayout = (RelativeLayout) mainLayout.findViewById(R.id.choose_restaurant_layout);
		chooseRestaurantImageView = (ImageView) mainLayout.findViewById(R.id.choose_restaurant_imageView);
		restaurantNameTextView = (TextView) mainLayout.findViewById(R.id.restaurant_name_textView);
		restaurantAddressTextView = (TextView) mainLayout.findViewById(R.id.restaurant_address_textView);
		chooseRestaurantWarningSign = (ImageView) mainLayout.findViewById(R.id.choose_restaurant_warning_sign_imageView);

		campaignWaterfull = (WaterfullView) mainLayout.findViewById(R.id.campaign_waterfullview);
		campaignWaterfull.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		campaignDivider = mainLayout.findViewById(R.id.campaign_divider);
		multiPhotosLayout = (RelativeLayout) mainLayout.findViewById(R.id.multi_photos_layout);
		multiPhotosWaterfull = (WaterfullView) mainLayout.findViewById(R.id.multi_photos_list_waterfullview);
		multiPhotosWaterfull.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		multiPhotosAddButton = (FrameLayout) mainLayout.findViewById(R.id.multi_photos_add_button);
		dishLayout = (RelativeLayout) mainLayout.findViewById(R.id.dish_content_layout);
		dishNameLabelTextView = (TextView) mainLayout.findViewById(R.id.dish_name_label_textView);
		dishNameHintTextView = (TextView) mainLayout.findViewById(R.id.dish_name_hint_text_view);
		dishNameFormTextView = (TextView) mainLayout.findViewById(R.id.dish_name_form_textView);
		priceLayout = (RelativeLayout) mainLayout.findViewById(R.id.price_container_layout);
		priceTitleLabel = (TextView) mainLayout.findViewById(R.id.price_title_textView);

		priceEditText = (EditText) mainLayout.findViewById(R.id.edit_price_textview);
		priceEditText.setFilters(new InputFilter[] { (new DecimalDigitsInputFilter(8, 2)) });
		priceWarningSign = (ImageView) mainLayout.findViewById(R.id.price_warning_sign_imageView);

		ratingLayout = (RelativeLayout) mainLayout.findViewById(R.id.rating_bar_layout);
		ratingBar = (RatingBar) mainLayout.findViewById(R.id.rating_bar);

		photoTypeSpinner = (Spinner) mainLayout.findViewById(R.id.photo_type_spinner);
		publishPageScrollFooter = mainLayout.findViewById(R.id.publish_page_scroll_footer);
		captionLayout = (RelativeLayout) mainLayout.findViewById(R.id.caption_layout);
		previewImageView = (OpenSnapImageView) mainLayout.findViewById(R.id.preview_imageView);
		editImageView = (ImageView) mainLayout.findViewById(R.id.edit_imageView);
		captionTextView = (TextView) mainLayout.findViewById(R.id.caption_text_view);

		// The toggle fragment is kept in a field because submitPhoto passes it to ShareManager to
		// choose the accounts to share to.
		mUploadSNSToggleFragment = new UploadSNSToggleFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.share_sns_container, mUploadSNSToggleFragment).commit();

		return mainLayout;
	}

	private void initEvent() {
		setupPreviewImageView();
		setupCampaignView();
		setupMultiPhotoListView();
		setupChooseRestaurantCallBackEvent();
		setupPhotoTypeSpinner();
		setupDishNameTextView();
		setupCaptionTextView();
		setupRatingEvent();
	}

	private void setupPreviewImageView() {
		// Mirrors the finger-down state onto the edit icon. It returns false so the event still
		// reaches the click listener below.
		previewImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					editImageView.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					editImageView.setPressed(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					editImageView.setPressed(false);
					break;
				}
				return false;
			}
		});
		View.OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotoFilterActivityV2.class);
				// The filter screen gets the index of the album being edited. The request is
				// started from the activity, so its result goes to the activity's onActivityResult
				// and not to this fragment.
				intent.putExtra("Index", currentPhotoAlbumIndex);

				getActivity().startActivityForResult(intent, 27721);
			}
		};
		previewImageView.setOnClickListener(listener);
		editImageView.setOnClickListener(listener);
	}

	/**
	 * Called once a venue is chosen. A poi with a parseable region id replaces selectCity with
	 * that region's city; if parsing throws, the error is printed and the passed city is kept. If
	 * no city results, the current city is used. The city id is stored in UploadState before the
	 * venue layout is refreshed.
	 */
	public void updatePoiInfo(PoiModel poi, City selectCity, PUBLISH_TYPE_ENUM publish_type_enum) {
		this.poi = poi;
		restaurantAddressTextView.setVisibility(View.VISIBLE);
		restaurantNameTextView.setVisibility(View.VISIBLE);
		chooseRestaurantWarningSign.setVisibility(View.GONE);
		this.publishTypeEnum = publish_type_enum;
		if (poi != null) {
			try {
				selectCity = mCityDetectionManager.findCityByRegionId(Integer.parseInt(poi.OrRegionId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		selectedCity = selectCity;
		
		// A null here can come from either a null selectCity or a region lookup that found
		// nothing.
		if (selectedCity == null) {
			selectedCity = mCityDetectionManager.findCityById(Integer.parseInt(mCityDetectionManager.getCurrentCityId()));
		}
		Log.v("selectedCity", "selectedCity start "+selectedCity);
		UploadState.getInstance(getActivity()).setCityId(selectedCity.getCityId());
		updatePoiInfoLayout();
	}

	private void updatePoiInfoLayout() {
		// Home cooking needs no venue: isSelectedPoi is cleared, the price is hidden and dish and
		// rating are shown. When this does not apply and poi is null, the layout is left as it
		// was.
		if (publishTypeEnum != null && publishTypeEnum == PUBLISH_TYPE_ENUM.HOME_COOKING) {

			this.isSelectedPoi = false;
			restaurantNameTextView.setText(getResources().getString(R.string.choose_restaurant_page_home_cooking_btn_text));
			restaurantAddressTextView.setText(getString(R.string.choose_restaurant_page_home_cooking_btn_sub_text));
			restaurantAddressTextView.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			dishLayout.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			chooseRestaurantImageView.setImageResource(R.drawable.home_cooking);

		} else if (poi != null) {
			isSelectedPoi = true;
			restaurantNameTextView.setText(poi.Name);
			if (poi.Address != null) {
				restaurantAddressTextView.setText(poi.Address);
				restaurantAddressTextView.setVisibility(View.VISIBLE);
			} else {
				restaurantAddressTextView.setVisibility(View.GONE);
			}

			if (publishTypeEnum != null && publishTypeEnum == PUBLISH_TYPE_ENUM.OFFICIAL) {
				chooseRestaurantImageView.setImageResource(R.drawable.official_restaurant);
			} else {
				chooseRestaurantImageView.setImageResource(R.drawable.restaurant);
			}
            // The currency is found through region, then city, then country, then sign. A
            // non-empty sign is appended to the price label in parentheses, for example label plus
            // "($)"; an empty sign leaves the label as it is.
            int cityId=mCityDetectionManager.getCityIdOfRegion(selectedCity.getNorviTixRegionId());
			int countryId = mCityDetectionManager.getCountryOfCity(cityId).getCountryId();
			if (countryId == 0) {
				countryId = mCityDetectionManager.getCountryOfCity(cityId).getCountryId();
			}
			String currencySign = mCityDetectionManager.getCurrencySign(countryId);
			String priceHint = getString(R.string.publish_page_price);
			if (!StringUtils.isEmpty(currencySign)) {
				priceHint = priceHint + "(" + currencySign + ")";
			}
			priceTitleLabel.setText(priceHint);
			priceLayout.setVisibility(View.VISIBLE);
		}

	}

	private void setupChooseRestaurantCallBackEvent() {
		chooseRestaurantLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo", "Select.POI");
				// -999 lies outside any valid latitude or longitude range and is passed when the
				// current photo has no location.
				Location geoLatLong = currentPhotoAlbum.geoLatLong;
				double latitude = -999, longitude = -999;
				if (geoLatLong!=null) {
					 latitude = geoLatLong.getLatitude();
					 longitude = geoLatLong.getLongitude();
				}
				if (getActivity() instanceof UploadPhotoActivityV2) {
					((UploadPhotoActivityV2) getActivity()).updateActionBarTitle(getString(R.string.choose_restaurant_page_title));
				}
				// The chooser is added on top of this form with a back-stack entry, so going back
				// returns to the form with its views untouched.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ChooseRestaurantFragment.newInstance(latitude,longitude,hasGeoTag)).addToBackStack(null).commit();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackEvent(getActivity(), ".Tagging");
		// The result 0 equals PackageManager.PERMISSION_GRANTED. Without permission to read
		// external storage, the hosting activity is finished every time the fragment resumes.
		int locationPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
		if (locationPermissionCheck != 0) {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupRatingEvent() {
		ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (rating == 0) {
					ratingStar = "";
				} else {
					ratingStar = "" + (int) rating;
				}
			}
		});
	}

	private void setupPhotoTypeSpinner() {
		if (spinnerStrings != null) {
			// Each row uses the custom spinner layout, and its text goes into the view with id
			// spinner_textView.
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.upload_publish_page_photo_type_spinner, R.id.spinner_textView);
			spinnerAdapter.addAll(spinnerStrings);
			photoTypeSpinner.setAdapter(spinnerAdapter);
			photoTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					// Positions past the end of the enum are ignored, so extra spinner rows cannot
					// index outside PhotoType.values().
					if (i < PhotoType.values().length) {
						setPhotoType(PhotoType.values()[i]);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			// The spinner starts on FOOD; reloadPhotoAlbumInfo later selects the type saved in the
			// current album.
			photoTypeSpinner.setSelection(PhotoType.FOOD.ordinal());
		}
	}

	private void setupCampaignView() {
		// The item reports its state after the toggle through getIsSelected. A selected item adds
		// its tag to the shared map by id, and a deselected one removes it.
		campaignTagListItemOnClick = new ListItemClickListener<UploadPhotoCampaignTagListItem>() {
			@Override
			public void onClickListener(UploadPhotoCampaignTagListItem objData) {
				if (objData != null) {
					if (objData.getIsSelected()) {
						campaignTags.put(objData.mCampaignTagItem.id, objData.mCampaignTagItem);
					} else {
						campaignTags.remove(objData.mCampaignTagItem.id);
					}
				}
			}
		};
		campaignAdapter = new MultiTypeListAdapter();
		campaignWaterfull.setAdapter(campaignAdapter);

		SnapApiClient.getInstance().getCampaignTags(getActivity().getApplicationContext(), livingCityId, this, new ApiCallback<CampaignTagApiModel>() {
			@Override
			public void onSuccess(int status, int requestId, byte[] data, CampaignTagApiModel result) {
				// A leading item built from the context alone goes first, and only when the server
				// returned at least one tag.
				if (result.campaignTags.size() > 0) {
					campaignAdapter.add(new UploadPhotoCampaignTagListItem(getActivity()));

					for (int i = 0; i < result.campaignTags.size(); i++) {
						// Tags already saved in campaignTags are matched by id and added as
						// selected. With saved id 5 and server ids 3, 5 and 7, only 5 starts
						// selected.
						if (campaignTags != null && campaignTags.size() > 0) {
							boolean isSelected = false;
							for (Map.Entry<Integer, CampaignTagItem> entry : campaignTags.entrySet()) {
								if (entry.getValue().id == result.campaignTags.get(i).id) {
									campaignAdapter.add(new UploadPhotoCampaignTagListItem(getActivity(), result.campaignTags.get(i), campaignTagListItemOnClick, true));
									isSelected = true;
									break;
								}
							}
							if (!isSelected) {
								campaignAdapter.add(new UploadPhotoCampaignTagListItem(getActivity(), result.campaignTags.get(i), campaignTagListItemOnClick));
							}
						} else {
							campaignAdapter.add(new UploadPhotoCampaignTagListItem(getActivity(), result.campaignTags.get(i), campaignTagListItemOnClick));
						}
					}
					// The tag strip replaces the divider when there are tags. An empty result or a
					// failed request hides the strip and shows the divider.
					campaignWaterfull.notifyDataSetChanged();
					campaignWaterfull.setVisibility(View.VISIBLE);
					campaignDivider.setVisibility(View.GONE);
				} else {
					campaignWaterfull.setVisibility(View.GONE);
					campaignDivider.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, int requestId, Exception ex, CampaignTagApiModel errorData) {
				campaignWaterfull.setVisibility(View.GONE);
				campaignDivider.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setupMultiPhotoListView() {
		// A single album needs no switcher. The method returns early, so multiPhotoAdapter and
		// uploadPhotoListItemList stay null in that case.
		if (photoAlbumList.size() == 1) {
			multiPhotosLayout.setVisibility(View.GONE);
			publishPageScrollFooter.setVisibility(View.GONE);
			return;
		} else {
			multiPhotosLayout.setVisibility(View.VISIBLE);
			publishPageScrollFooter.setVisibility(View.VISIBLE);
		}

		// The add button goes back to the previous screen through the activity's back handling.
		multiPhotosAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		});
		multiPhotoAdapter = new MultiTypeListAdapter();
		multiPhotosWaterfull.setAdapter(multiPhotoAdapter);
		uploadPhotoListItemList = new ArrayList<UploadPhotoListItem>();
		uploadPhotoListItemOnClickListener = new ListItemClickListener<UploadPhotoListItem>() {
			@Override
			public void onClickListener(UploadPhotoListItem data) {
				// Tapping the already selected item does nothing.
				if (!data.mSelect) {
					// The form must be saved into the outgoing album before switching, or its
					// unsaved edits would be overwritten by reloadPhotoAlbumInfo.
					savePhotoAlbum();
					// reset all tabItem status for switch to other tab
					if (uploadPhotoListItemList != null) {
						for (int i = 0; i < uploadPhotoListItemList.size(); i++) {
							UploadPhotoListItem uploadPhotoListItem = uploadPhotoListItemList.get(i);
							if (uploadPhotoListItem != null && uploadPhotoListItem.mPhotoAlbum != null) {
								uploadPhotoListItem.setSelected(false);
								// The item for the album being left is pointed at
								// currentPhotoAlbum, so the strip holds the object that
								// savePhotoAlbum just filled.
								if (i == currentPhotoAlbumIndex) {
									uploadPhotoListItem.mPhotoAlbum = currentPhotoAlbum;
								}
							}
						}
					}

					data.setSelected(true);

					// The new index is found by looking the item's album up in photoAlbumList,
					// which keeps currentPhotoAlbumIndex and currentPhotoAlbum in step.
					currentPhotoAlbumIndex = photoAlbumList.indexOf(data.mPhotoAlbum);
					currentPhotoAlbum = data.mPhotoAlbum;
					reloadPhotoAlbumInfo(data.mPhotoAlbum);
				}
			}
		};

		// The first album starts selected, and only the last item shows a footer; null albums get
		// no item.
		photoAlbumList = uploadPhotoManager.getAlbums();
		for (int i = 0; i < photoAlbumList.size(); i++) {
			PhotoAlbum photoAlbum = photoAlbumList.get(i);
			boolean mSelect = false;
			if (i == 0) {
				mSelect = true;
			}
			if (photoAlbum != null) {
				UploadPhotoListItem uploadPhotoListItem;
				uploadPhotoListItem = new UploadPhotoListItem(getActivity(), photoAlbum, multiPhotosListItemWidth, uploadPhotoListItemOnClickListener, mSelect);
				if (i == photoAlbumList.size() - 1) {
					uploadPhotoListItem.mShowFooter = true;
				}
				uploadPhotoListItemList.add(uploadPhotoListItem);
			}
		}
		multiPhotoAdapter.addAll(uploadPhotoListItemList);
		multiPhotosWaterfull.notifyDataSetChanged();
	}

	private void setupDishNameTextView() {
		dishLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current dish text is handed to the activity, and the edited value comes back
				// through setDishNameText.
				if (getActivity() != null && getActivity() instanceof UploadPhotoActivityV2) {
					((UploadPhotoActivityV2) getActivity()).onDishNameClicked(dishNameFormTextView.getText().toString());
				}
			}
		});
	}

	private void setupCaptionTextView() {
		captionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null && getActivity() instanceof UploadPhotoActivityV2) {
					// The form is saved first so that widget values survive while the caption
					// editor is open.
					savePhotoAlbum();
					((UploadPhotoActivityV2) getActivity()).onCaptionClicked(currentPhotoAlbum.path,multiPhotosListItemWidth,currentPhotoAlbumIndex);
				}
			}
		});
	}

	/**
	 * A non-empty name shows the form text, hides the hint and removes centring from the label and
	 * hint. An empty name restores the centred, hint-only layout and clears the text.
	 */
	public void setDishNameText(String dishName) {
		if (!StringUtils.isEmpty(dishName)) {
			setViewCenterVertical(dishNameLabelTextView, false);
			setViewCenterVertical(dishNameHintTextView, false);
			dishNameHintTextView.setVisibility(View.GONE);
			dishNameFormTextView.setVisibility(View.VISIBLE);
			dishNameFormTextView.setText(dishName);
		} else {
			setViewCenterVertical(dishNameLabelTextView, true);
			setViewCenterVertical(dishNameHintTextView, true);
			dishNameHintTextView.setVisibility(View.VISIBLE);
			dishNameFormTextView.setVisibility(View.GONE);
			dishNameFormTextView.setText("");
		}
	}

	/**
	 * Besides showing the caption, this copies the album's tag lists and updated caption into
	 * fields, which the next savePhotoAlbum writes into the current album.
	 */
	public void setCaptionFragmentData(PhotoAlbum photoAlbum) {
		if (photoAlbum != null && !StringUtils.isEmpty(photoAlbum.caption.toString())) {
			captionTextView.setText(photoAlbum.caption);
		} else {
			captionTextView.setText("");
		}
		userSpanList = photoAlbum.userSpanList;
		userTagList = photoAlbum.userTagList;
		hashTagList = photoAlbum.hashTagList;
		updatedCaption = photoAlbum.updatedCaption;
	}

	/**
	 * Needs a non-null currentPhotoAlbum, so there must be at least one album. An out-of-range
	 * spinner position such as -1 (no selection) is stored as FOOD.
	 */
	public void savePhotoAlbum() {
		int spinnerIndex = photoTypeSpinner.getSelectedItemPosition();
		if (spinnerIndex < 0 || spinnerIndex > PhotoType.values().length) {
			spinnerIndex = 0;
		}
		currentPhotoAlbum.photoType = PhotoType.values()[spinnerIndex];
		currentPhotoAlbum.caption = captionTextView.getText();
		currentPhotoAlbum.updatedCaption = updatedCaption;
		currentPhotoAlbum.dishName = dishNameFormTextView.getText().toString();
		currentPhotoAlbum.price = priceEditText.getText().toString();
		// Half stars are dropped by the int cast; 3.5 is saved as 3.
		currentPhotoAlbum.rating = (int) ratingBar.getRating();
		currentPhotoAlbum.userTagList = userTagList;
		currentPhotoAlbum.hashTagList = hashTagList;
		currentPhotoAlbum.userSpanList = userSpanList;
		// Venue, publish type and campaign tags go into UploadState only when the host is
		// UploadPhotoActivityV2; the album list is written back in every case.
		if (getActivity() != null && getActivity() instanceof UploadPhotoActivityV2) {
			UploadState.getInstance(getActivity()).setPoi(poi);
			UploadState.getInstance(getActivity()).setPublishType(publishTypeEnum);
			UploadState.getInstance(getActivity()).setCampaignTags(campaignTags);
		}
		photoAlbumList.set(currentPhotoAlbumIndex, currentPhotoAlbum);
		uploadPhotoManager.setAlbums(photoAlbumList);
	}

	// Reload photo album information to layout
	private void reloadPhotoAlbumInfo(PhotoAlbum photoAlbum) {

		// The venue layout is refreshed first because it sets isSelectedPoi, which the price
		// restore below reads.
		updatePoiInfoLayout();

		if (photoAlbum.path != null) {
			previewImageView.setImageFile(new File(photoAlbum.path), multiPhotosListItemWidth);
		}

		// Selecting the type fires the spinner listener, which shows or hides the dish, price and
		// rating sections through setPhotoType.
		photoTypeSpinner.setSelection(photoAlbum.photoType.ordinal());

		// Dish name and price are restored only for FOOD albums; for other types those views keep
		// their current text.
		if (photoAlbum.photoType.equals(PhotoType.FOOD)) {
			if (!StringUtils.isEmpty(photoAlbum.dishName)) {
				dishNameFormTextView.setText(photoAlbum.dishName);
				dishNameFormTextView.setVisibility(View.VISIBLE);
				setViewCenterVertical(dishNameLabelTextView, false);
				setViewCenterVertical(dishNameHintTextView, false);
			} else {
				dishNameFormTextView.setText("");
				dishNameFormTextView.setVisibility(View.GONE);
				setViewCenterVertical(dishNameLabelTextView, true);
				setViewCenterVertical(dishNameHintTextView, true);
			}
			// A saved price is shown only when a venue is selected, because the price section
			// exists only for venues.
			if (isSelectedPoi && !StringUtils.isEmpty(photoAlbum.price)) {
				this.priceEditText.setText(String.valueOf(photoAlbum.price));
			} else {
				this.priceEditText.setText("");
			}
		}

		// A zero or negative saved rating clears the bar.
		if (photoAlbum.rating > 0) {
			ratingBar.setRating(photoAlbum.rating);
		} else {
			ratingBar.setRating(0);
		}

		if (photoAlbum.caption != null) {
			captionTextView.setText(photoAlbum.caption);
		} else {
			captionTextView.setText("");
		}

		// These lists are held in fields until the next savePhotoAlbum copies them back into the
		// current album.
		userTagList = photoAlbum.userTagList;
		hashTagList = photoAlbum.hashTagList;
		userSpanList = photoAlbum.userSpanList;
		updatedCaption = photoAlbum.updatedCaption;
	}

	/**
	 * Runs on the background thread started by publishPhotoThread. It returns the first queued
	 * task, or null when the host is not UploadPhotoActivityV2 or there are no albums.
	 */
	public PhotoTask submitPhoto() {
		PhotoTask photoTaskItem = null;
		if (getActivity() != null && getActivity() instanceof UploadPhotoActivityV2) {
			UploadState uploadPhotoManager = UploadState.getInstance(getActivity());

			HashMap<Integer, CampaignTagItem> campaignTags = uploadPhotoManager.getCampaignTags();

			if (campaignTags != null && campaignTags.size() > 0) {
				// The analytics label lists every selected tag name followed by ";", so tags A and
				// B give "campaignName:A;B;".
				String campaignName = "campaignName:";
				Iterator<CampaignTagItem> iterator = campaignTags.values().iterator();
				while (iterator.hasNext()) {
					CampaignTagItem o = iterator.next();
					campaignName += o.name + ";";
				}
				AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo", "Select.campaign", campaignName);
			}

			ArrayList<PhotoAlbum> albumList = uploadPhotoManager.getAlbums();
			boolean hasUserTag = false;
			// All tasks share one batch id from UploadState. With three albums they get totalCount
			// "3" and taskIndex "0", "1" and "2".
			for (int i = 0; i < albumList.size(); i++) {
				PhotoAlbum photoAlbum = albumList.get(i);
				File copyFile = copyFile(photoAlbum);

				PhotoPoiData uploadPhoto = photoAlbum.getPhotoData(getContext());

				PhotoTask task = new PhotoTask();
				// This is the source file's name, which is also the name of the re-encoded copy in
				// the image folder.
				task.fileName = copyFile.getName();
				task.taskId = photoAlbum.taskId;
				task.batchId = uploadPhotoManager.getUploadId();
				task.totalCount = "" + albumList.size();
				task.taskIndex = "" + i;
				
				// The user-tag event is sent at most once per submission, for the first album that
				// has user tags.
				if (!hasUserTag && photoAlbum.userTagList != null && photoAlbum.userTagList.size() > 0) {
					hasUserTag = true;
					AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo", "Tag.User");
				}
				ShareManager shareManager = new ShareManager(getActivity());
				shareManager.shareToAccounts(mUploadSNSToggleFragment, uploadPhoto.shareAccounts);
				
				getPhotoUploadManager().addTask(task, uploadPhoto);
				// Only the first task is kept as the return value; every task is still queued
				// above.
				if (photoTaskItem == null) {
					photoTaskItem = task;
				}
			}
		}
		return photoTaskItem;
	}

	/**
	 * Writes a re-encoded JPEG with the source file name into the image folder. Unedited photos
	 * are size-limited and cropped to a square first, while edited ones are encoded as they are.
	 * The untouched source is then copied byte for byte into the app folder. Any exception is
	 * printed and ignored, and the source file is returned either way.
	 */
	public File copyFile(PhotoAlbum photoAlbum) {
		File outFile = new File(photoAlbum.path);
		// The folder path and file name are joined by plain concatenation, so
		// StorageConfig.appFolder must end with a path separator.
		File appFile = new File(StorageConfig.appFolder + outFile.getName());

		File folder = new File(StorageConfig.imageFolder);
		FileOutputStream stream = null;
		try {
			if (!folder.exists()) {
				folder.mkdirs();
			}

			File newFile = new File(folder, outFile.getName());
			Bitmap bm = BitmapUtils.loadBitmap(mContext, photoAlbum.path);

			stream = new FileOutputStream(newFile);
			if (!photoAlbum.isEdited) {
				Bitmap limitBitmap = BitmapUtils.limitSize(bm);
				Bitmap filteredBitmap = BitmapUtils.cropToSquare(limitBitmap);

				filteredBitmap.compress(Bitmap.CompressFormat.JPEG, BitmapUtils.jpegQuality, stream);
				// Both derived bitmaps are recycled right after encoding to free their pixel
				// memory before the next album is processed.
				filteredBitmap.recycle();
				limitBitmap.recycle();
			} else {
				bm.compress(Bitmap.CompressFormat.JPEG, BitmapUtils.jpegQuality, stream);
			}
			stream.flush();

			// Closing here and again in closeQuietly is harmless, since closing a FileOutputStream
			// a second time has no effect.
			stream.close();
			bm.recycle();

            copy(outFile, appFile);
            
			// Bitmap.compress writes no EXIF data, so the GPS attributes are copied onto both
			// written files afterwards.
			if (photoAlbum.exifInterface != null) {
				BitmapUtils.copyGpsAttributes(photoAlbum.exifInterface, appFile.getPath());
				BitmapUtils.copyGpsAttributes(photoAlbum.exifInterface, newFile.getPath());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(stream);
		}
		return outFile;
	}

	/**
	 * Deletes only the files directly inside the modify folder; the folder itself is kept, and
	 * File.delete fails on a subfolder that is not empty.
	 */
	public void deleteModifyFolder() {
		File folder = new File(StorageConfig.modifyFolder);
		if (folder.isDirectory()) {
			String[] children = folder.list();
			for (int i = 0; i < children.length; i++) {
				new File(folder, children[i]).delete();
			}
		}
	}

	public void publishPhoto() {
		boolean pricePass = true;
		// The price is checked only for FOOD with non-empty text. "12.5" passes, while "." makes
		// parseDouble throw and leaves pricePass false.
		if (selectedPhotoType == PhotoType.FOOD && !StringUtils.isEmpty(this.priceEditText.getText().toString())) {
			pricePass = false;
			try {
				double parseDouble = Double.parseDouble(this.priceEditText.getText().toString());
				pricePass = true;
			} catch (Exception e) {
				
			}
		}

		// Publishing also needs home cooking or a chosen venue. On any failure the venue warning
		// is shown, and the price warning only when the price failed.
		if (pricePass && (publishTypeEnum == PUBLISH_TYPE_ENUM.HOME_COOKING || poi != null)) {
			chooseRestaurantWarningSign.setVisibility(View.GONE);
			publishPhotoThread();
		} else {
			chooseRestaurantWarningSign.setVisibility(View.VISIBLE);
			if (!pricePass) {
				priceWarningSign.setVisibility(View.VISIBLE);
			} else {
				priceWarningSign.setVisibility(View.GONE);
			}
		}
	}

	private void showProgressDialog(boolean show) {
		if (progressDialog != null) {

			if (show) {
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Shows the blocking dialog and records the venue in the recent list before starting the
	 * background work. Submission and folder cleanup run off the main thread, and the screen
	 * change runs in onPostExecute.
	 */
	private void publishPhotoThread() {
		showProgressDialog(true);
		if (poi != null) {
			RecentPoiStore.savePoi(getActivity(),poi);
		}
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				submitPhoto();
				deleteModifyFolder();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The follow-up work runs only when isFragmentAvailable returns true, because it
				// uses getActivity.
				if (isFragmentAvailable()) {
					ArrayList<PhotoAlbum> photoAlbumList = UploadState.getInstance(getActivity()).getAlbums();
					for (PhotoAlbum photoAlbum : photoAlbumList) {
						File outFile = new File(photoAlbum.path);
						
						File appFile = new File(StorageConfig.appFolder + outFile.getName());
						// Only edited albums whose app-folder copy exists are handed to the media
						// scanner.
						if (appFile.exists()) {
							if (photoAlbum.isEdited) {
								MediaScannerConnection.scanFile(getActivity(), new String[] { StorageConfig.appFolder + outFile.getName() }, null, null);
							}
						}
					}
					
					showProgressDialog(false);
					// When opened from the news feed, the caller gets RESULT_OK. Otherwise the
					// main activity is started as the root of a new, cleared task, with the
					// show_news_feed extra set.
					if (fromNewsFeed) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OpenSnapMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("show_news_feed", true);
						startActivity(intent);
						getActivity().finish();
					}
				}
			}
		};
		// This event is sent as soon as the task is built, before submitPhoto has run.
		AnalyticsTracker.getInstance().trackEvent(getActivity(), ".success");
		// From Honeycomb on, plain execute runs tasks one after another on a single thread, so the
		// thread pool is chosen to keep this task from waiting behind others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 at end of file. An IOException is printed and
	 * may leave dst partly written.
	 */
	public void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Accepts null. Failures while closing are printed and not thrown.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	  
	/**
	 * Copies the file into the app folder under the target name, then asks the media scanner to
	 * index the copy.
	 */
	private void copyImageToPublic(String sourcePath, String target) {
		try {

			File targetFIle = new File(StorageConfig.appFolder, target);
			File sourceFile = new File(sourcePath);
			UploadManager.copyFile(sourceFile, targetFIle);

			UploadManager.notifyMediaScanner(mContext.getApplicationContext(), targetFIle);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a stored task exists and its status equals "stop".
	 */
	private boolean checkTaskFailed(String taskId) {
		PhotoTask uploadStatus = mSnapPublishPhotoDBManager.getPhotoTask(taskId);
		if (uploadStatus != null) {
			Log.v("checkTaskFailed", "checkTaskFailed 01 " + uploadStatus.status);
			if (uploadStatus.status.equals("stop")) {
				return true;
			}
		}
		return false;
	}

	private void updateTaskStatus(String taskId, String status) {
		mSnapPublishPhotoDBManager.updateTaskStatus(taskId, status);
	}

	private void updateTaskQueueStatus(String uploadId, String status) {
		mSnapPublishPhotoDBManager.updateTaskQueueStatus(uploadId, status);
	}

	/**
	 * FOOD shows dish and rating, and shows price only when a venue is selected. DECOR, MENU and
	 * PEOPLE hide all three sections.
	 */
	private void setPhotoType(PhotoType selectedPhotoTypePosition) {
		switch (selectedPhotoTypePosition) {
		case FOOD:
			selectedPhotoType = PhotoType.FOOD;
			dishLayout.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			if (isSelectedPoi) {
				priceLayout.setVisibility(View.VISIBLE);
			} else {
				priceLayout.setVisibility(View.GONE);
			}
			break;
		case DECOR:
			selectedPhotoType = PhotoType.DECOR;
			dishLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			ratingLayout.setVisibility(View.GONE);
			break;
		case MENU:
			selectedPhotoType = PhotoType.MENU;
			dishLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			ratingLayout.setVisibility(View.GONE);
			break;
		case PEOPLE:
			selectedPhotoType = PhotoType.PEOPLE;
			dishLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			ratingLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Adds the CENTER_IN_PARENT rule when the flag is true and clears it by setting 0 when false.
	 * The view's layout params must be RelativeLayout.LayoutParams or the cast throws.
	 */
	private void setViewCenterVertical(final View view, boolean isCenterVertical) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, isCenterVertical ? RelativeLayout.TRUE : 0);
		view.setLayoutParams(params);
	}

	/**
	 * The constant order must match spinnerStrings, because spinner positions and ordinals are
	 * used as indices into each other.
	 */
	public enum PhotoType {
		FOOD, DECOR, MENU, PEOPLE
	}
}
