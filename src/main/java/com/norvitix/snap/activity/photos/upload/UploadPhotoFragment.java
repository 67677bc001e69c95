package com.norvitix.snap.activity.photos.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2.PUBLISH_TYPE_ENUM;
import com.norvitix.snap.activity.photos.upload.interfaces.PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback;
import com.norvitix.snap.activity.photos.upload.interfaces.PublishTagAreaRelativeLayoutCallback;
import com.norvitix.snap.activity.photos.upload.util.DecimalDigitsInputFilter;
import com.norvitix.snap.activity.photos.upload.widget.PublishTagAreaRelativeLayout;
import com.norvitix.snap.activity.photos.upload.widget.PublishTagItem;
import com.norvitix.snap.activity.photos.upload.widget.ShowFilterAutoCompleteTextView;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchDishTipsApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BitmapUtils;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.DisplayUtils;
import unnamed.FreeTextTagDao;
import unnamed.FriendListDatabase;
import unnamed.LanguageManager;
import unnamed.LocalDataManager;
import unnamed.PhotoPoiData;
import unnamed.PhotoTask;
import unnamed.PhotoUploadDatabase;
import unnamed.RecentPoiStore;
import unnamed.ShareManager;
import unnamed.SnapUserApi;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UploadManager;
import unnamed.UploadConfig;

/**
 * Hosts the publish form. poi, isSelectedPoi, selectedCity, selectedPhotoType and taggedUserList
 * are shared by the view setup, the listeners and the publish path, so a change to one of them
 * affects both what the form shows and what gets uploaded.
 */
public class UploadPhotoFragment extends OpenSnapSuperFragment {
    public final static String TAG = "UploadPhotoFragment";
    /**
     * Changed only by setPhotoType. publishPhoto maps it to the analytics sub type (FOOD 2, DECOR
     * 1, PEOPLE 3), and publishPhotoAzure maps it to the metadata sub type string.
     */
    private PhotoType selectedPhotoType = PhotoType.FOOD;

    /**
     * Key of the PhotoTask row in the upload database; the metadata update and the post-publish
     * file lookup both go through it.
     */
    private String uploadPhotoTaskId;

    private RelativeLayout mainLayout;
    private ScrollView pageScrollView;
    
    private RelativeLayout foodTabLayout;
    private RelativeLayout decorTabLayout;
    private RelativeLayout peopleTabLayout;
    private TextView foodTabTextView;
    private TextView decorTabTextView;
    private TextView peopleTabTextView;
    
    //choose restaurant
    private RelativeLayout chooseRestaurantLayout;
    private ImageView chooseRestaurantImageView;
    private TextView restaurantNameTextView;
    private TextView restaurantAddressTextView;
    private ImageView chooseRestaurantWarningSign;
    
    //dish Name
    private RelativeLayout dishLayout;
    private TextView dishNameLabelTextView;
    private TextView dishNameHintTextView;
    private ShowFilterAutoCompleteTextView dishNameFormEditText;
    private ProgressBar dishNameProgressBar;
    
    //price
	private RelativeLayout priceLayout;
    private TextView priceTitleLabel;
    private EditText priceEditText;
    private ImageView priceWarningSign;
    
    //rating
    private RelativeLayout ratingLayout;
    private RatingBar ratingBar;
    /**
     * Whole stars only: the listener casts the float rating, so 3.5 becomes 3. It stays 0 if the
     * bar is never touched, and it is sent only for FOOD photos.
     */
    private int ratingStar;

    //caption
    private RelativeLayout captionLayout;
    private ImageView previewImageView;
    private EditText captionEditText;
    
    //add tags
    private RelativeLayout addTagsRelativeLayout;
    private TextView addTagsTextView;
    private TextView tagsHintsTextView;
    private PublishTagAreaRelativeLayout addTagsArea;
    private ShowFilterAutoCompleteTextView addTagsAreaAutoCompleteTextView;
    
    //add friends
    private RelativeLayout tagFriendsRelativeLayout;
    private TextView tagFriendTextView;
    private TextView whoWithHintsTextView;
    private PublishTagAreaRelativeLayout addFriendsArea;
    private ShowFilterAutoCompleteTextView addFriendsAutoCompleteTextView;

    /**
     * Child fragment holding the share toggles; publishPhoto reads its checked states, and the
     * metadata step hands it to ShareManager.
     */
    private UploadSNSToggleFragment mUploadSNSToggleFragment;

    /**
     * May be null. Publishing is allowed without it only for HOME_COOKING, and the
     * non-home-cooking branch of updatePoiInfo reads poi.Name directly.
     */
    private PoiModel poi;
    private City selectedCity;
    private boolean fromNewsFeed;
    
    private Context mContext;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    /**
     * Gates the price row: the FOOD branch of setPhotoType shows price only while this is true. It
     * is set when the arguments carry a POI with a name, or when updatePoiInfo receives a type
     * other than home cooking.
     */
    private boolean isSelectedPoi;
    
    private UploadManager mPhotoUploadManager;
    private PhotoUploadDatabase mSnapPublishPhotoDBManager;
    
    /**
     * Stays null when the publish_type_enum argument matches none of the three names; publishPhoto
     * then lets the photo through only when poi is non-null.
     */
    private PUBLISH_TYPE_ENUM publishTypeEnum;
    private String photoFilePath;
    /**
     * Full decoded bitmap of the chosen photo, used only as the preview image.
     */
    private Bitmap photoDump;
    
    //dish tips
    private List<String> defaultSuggestionTipList = new ArrayList<String>();
    /**
     * Latest dish names returned by the server search. It is cleared and refilled on each
     * successful response before a new adapter is built over it.
     */
    private List<String> inputSuggestionTipList = new ArrayList<String>();
    private MySimpleArrayAdapter myListDishNameAdapter;
    /**
     * Set true when a friend is picked from the dropdown and false on each non-empty friend
     * search. When the friend text callback receives null, it decides whether the dropdown
     * reopens.
     */
    private boolean performLastSearchKeyword = false;
    
    //friend tags
    private List<UserModel> friendSuggestionList = new ArrayList<UserModel>();
    /**
     * Kept in step with the friend tag items: removePosition deletes by index, so entries must
     * stay in the same order as the tags in addFriendsArea.
     */
    private List<UserModel> taggedUserList = new ArrayList<UserModel>();//add friend tags
    private FriendSuggestionsListAdapter friendSuggestionsListAdapter;
    
    private ArrayAdapter<String> freeTagSuggestionsAdapter;
    /**
     * Filled in place and followed by notifyDataSetChanged, so freeTagSuggestionsAdapter must keep
     * wrapping this same list instance.
     */
    private ArrayList<String> tagsSuggestionList = new ArrayList<String>();
    
    //photofilter related
    String filterName = "";
    ArrayList<String> stickerList = null;
    int brightness = 0;
    /**
     * Passed to ChooseRestaurantFragment; it reads as true when the argument is absent.
     */
    private boolean hasGeoTag;
    
    /**
     * Message id for the debounced dish search. Each keystroke removes any pending message with
     * this id before posting a new one.
     */
    private final int dishNameSearchHandlerId =1;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, and downloadDishTips runs there. It only receives keywords that were
     * left unchanged for the 400 ms delay.
     */
    private Handler dishNameSearchHandler = new Handler(){
    	 @Override
         public void handleMessage(Message msg) {
    	        String keyword = msg.getData().getString("keyword");
    	        downloadDishTips(keyword);
    	        return;
    	    }
    };
    
    /**
     * Tabs of the form. Each value fixes the visible rows in setPhotoType and the sub type sent
     * when publishing.
     */
    public static enum PhotoType {
        FOOD, DECOR, PEOPLE
    }
    
	/**
	 * 
	 * @param poi - restaurant info 
	 * @param photoFilePath - file path or URI of the photo
	 * @param uploadPhotoTaskId - id of the upload task for this photo
	 * @param publishTypeEnumName - PUBLISH_TYPE_ENUM
	 * @param fromNewsFeed - True OR False
	 * @param cityId - City id for publishing
	 * @param filterName - name of filter applied
	 * @param sticker - sticker list
	 * @param brightness - brightness value
	 * @param hasGeoTag - true mean has geotag.
	 */
    public static UploadPhotoFragment newInstance(PoiModel poi,String photoFilePath, String uploadPhotoTaskId, int cityId, PUBLISH_TYPE_ENUM publishTypeEnumName, boolean fromNewsFeed,
    		String filterName, ArrayList<String> sticker, int brightness, boolean hasGeoTag) {
    	// Every key written here is read back by onViewCreated under the same string, so a renamed
    	// key must change in both places. publishTypeEnumName must be non-null because toString is
    	// called on it.
    	UploadPhotoFragment f = new UploadPhotoFragment();
            Bundle args = new Bundle();
            args.putParcelable("poi", poi);
            args.putString("task_id", uploadPhotoTaskId);
            args.putString("publish_type_enum", publishTypeEnumName.toString());
            args.putString("photo_file", photoFilePath);
            args.putInt("city_id", cityId);
            args.putBoolean("from_news_feed", fromNewsFeed);
            //photofilter related  
            args.putString("filterName", filterName);
            args.putStringArrayList("stickerList", sticker);
            args.putInt("brightness", brightness);
            args.putBoolean("hasGeoTag", hasGeoTag);
            f.setArguments(args);
            return f;
    }

    /**
     * Created lazily from the current activity, so it must first be called while the fragment is
     * attached. Later calls, including the one from the background publish task, reuse the same
     * instance.
     */
    private UploadManager getPhotoUploadManager() {
 		if (mPhotoUploadManager == null) {
 			mPhotoUploadManager = UploadManager.getInstance(getActivity(), LocalDataManager.getInstance(getActivity()).getOpenHelper(), UploadConfig.getDefault());
 		}
 		return mPhotoUploadManager;
 	}

    /**
     * Cancels the dish tip searches, which are tagged with this class in downloadDishTips, so no
     * callback arrives for views that are being torn down.
     */
    @Override
    public void onDestroyView() {
    	// cancel all requests
    	SnapUserApi.getInstance().cancelRequests(UploadPhotoFragment.class);
    	super.onDestroyView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews assigns every view field here, before onViewCreated and the listeners use
        // them.
        super.onCreateView(inflater, container, savedInstanceState);
        return initViews(inflater, container);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset before the arguments are read, so a recreated view only shows the price row again
        // if the POI still has a name.
        isSelectedPoi = false;
        mContext = getActivity();
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
	    mLanguageManager = new LanguageManager(mContext.getApplicationContext());
	    // Database handle used by the task status helpers lower down.
	    mSnapPublishPhotoDBManager = getPhotoUploadManager().getPhotoUploadDatabase();
	    Bundle fragmentArguments = getArguments();
	    fromNewsFeed = fragmentArguments.getBoolean("from_news_feed");
	    photoFilePath = fragmentArguments.getString("photo_file");
	    filterName = fragmentArguments.getString("filterName");
        stickerList = fragmentArguments.getStringArrayList("stickerList");
        brightness = fragmentArguments.getInt("brightness",0);
        hasGeoTag = fragmentArguments.getBoolean("hasGeoTag", true);
        // The string is first decoded as a file path; if that yields null it is treated as a
        // content URI and opened through the content resolver. An IOException (including a missing
        // URI target) is printed and leaves photoDump null, so the preview shows nothing. A null
        // path also leaves the preview empty.
        if (photoFilePath != null) {
            try{            	
            	photoDump = BitmapFactory.decodeFile(photoFilePath);            	
            	if(photoDump==null){
            		Uri photoUri = Uri.parse(photoFilePath);
            		InputStream is = mContext.getContentResolver().openInputStream(photoUri);
            		photoDump = BitmapFactory.decodeStream(is);
            		is.close();
            	}
            }catch (IOException e) {
				e.printStackTrace();
			}
        }
        previewImageView.setImageBitmap(photoDump);
        
        uploadPhotoTaskId = fragmentArguments.getString("task_id");

        poi = fragmentArguments.getParcelable("poi");
        String publishTypeEnumName = fragmentArguments.getString("publish_type_enum");

        // Converts the argument string back to the enum by comparing enum names.
        if (publishTypeEnumName.equals(PUBLISH_TYPE_ENUM.HOME_COOKING.toString())) {
            publishTypeEnum = PUBLISH_TYPE_ENUM.HOME_COOKING;
        } else if (publishTypeEnumName.equals(PUBLISH_TYPE_ENUM.OFFICIAL.toString())) {
            publishTypeEnum = PUBLISH_TYPE_ENUM.OFFICIAL;
        } else if (publishTypeEnumName.equals(PUBLISH_TYPE_ENUM.UNOFFICIAL.toString())) {
            publishTypeEnum = PUBLISH_TYPE_ENUM.UNOFFICIAL;
        }

        // City priority: a non-zero city_id argument, then the POI's region, then the current city
        // if that region is unknown, and otherwise the stored upload city. For example, with
        // city_id 0 and OrRegionId "12", findCityByRegionId(12) is tried first. OrRegionId must be
        // numeric or parseInt throws.
        int cityId = fragmentArguments.getInt("city_id");

        if (cityId != 0) {
            selectedCity = mCityDetectionManager.findCityById(cityId);
        } else {
            if (poi != null && !StringUtils.isEmpty(poi.OrRegionId)) {
                selectedCity = mCityDetectionManager.findCityByRegionId(Integer.parseInt(poi.OrRegionId));
                if(selectedCity == null) {
                    selectedCity = mCityDetectionManager.findCityById(Integer.parseInt(mCityDetectionManager.getCurrentCityId()));
                }
            } else {
                selectedCity = mCityDetectionManager.findCityById(mCityDetectionManager.getUploadPhotoCityId());
            }
        }

        // Available width is the screen width minus the frame border.
        int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int lineBorderWidth = DisplayUtils.dimenToPixels(getActivity(), R.dimen.publish_page_video_frame_border_width);
        screenWidth = screenWidth-lineBorderWidth;
        final int orginalPortalImageSize[] = {495,93};
        final int scaledPortalImageHeight = DisplayUtils.scaleProportionally(orginalPortalImageSize[0], orginalPortalImageSize[1], screenWidth);
        // 9 dp converted to pixels (18 px at density 2.0); both tag dropdowns use it as their
        // vertical offset below the input.
        final float dpValue = 9f;
        final int pixelValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getActivity().getResources().getDisplayMetrics());
        
        addTagsRelativeLayout = (RelativeLayout)mainLayout.findViewById(R.id.upload_photo_layout_add_tags_relativelayout);
        // Free-tag area, built in code and inserted under the tag label with an 8 dp left margin.
        // It starts hidden until the row is tapped.
        addTagsArea = new PublishTagAreaRelativeLayout(mContext,50);
        addTagsArea.setMinimumHeight(scaledPortalImageHeight/2);
        addTagsArea.setMinimumHeight(1);
        // In this area, space and the Done action both commit the typed text as a tag; the friend
        // area turns both off.
        addTagsArea.setSpaceToAddTag(true);
        addTagsArea.setDoneToAddTag(true);
        addTagsAreaAutoCompleteTextView = addTagsArea.getShowFilterAutoCompleteTextView();
        addTagsAreaAutoCompleteTextView.setDropDownVerticalOffset(pixelValue);
        addTagsAreaAutoCompleteTextView.setFocusableInTouchMode(true);
        addTagsAreaAutoCompleteTextView.setFocusable(true);
        RelativeLayout.LayoutParams addTagsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addTagsLayoutParams.addRule(RelativeLayout.BELOW, R.id.publish_page_tag_tag_tv);
        int margin = (int) DisplayUtils.dpToPx(getActivity(), 8);
        addTagsLayoutParams.setMargins(margin, 0, 0, 0);
        addTagsRelativeLayout.addView(addTagsArea,addTagsLayoutParams);
        
        //view for centered hint text
        addTagsTextView = (TextView)mainLayout.findViewById(R.id.publish_page_tag_tag_tv);
        tagsHintsTextView = (TextView)mainLayout.findViewById(R.id.publish_page_tag_hints_tv);
	    // Labels stay centered while the area is hidden. The row click handlers turn centering off
	    // when the area opens, and the focus callback turns it back on when the area collapses
	    // empty.
	    setViewCenterVertical(addTagsTextView,true);
	    setViewCenterVertical(tagsHintsTextView,true);
        addTagsArea.setVisibility(View.GONE);
        
        tagFriendsRelativeLayout = (RelativeLayout)mainLayout.findViewById(R.id.upload_photo_fragment_who_with_relativelayout);
        // Friend tag area, set up the same way as the free-tag area but placed under the who-with
        // label.
        addFriendsArea = new PublishTagAreaRelativeLayout(mContext,100);
        addFriendsArea.setMinimumHeight(1);
        addFriendsArea.setSpaceToAddTag(false);
        addFriendsArea.setDoneToAddTag(false);
        addFriendsAutoCompleteTextView = addFriendsArea.getShowFilterAutoCompleteTextView();
        addFriendsAutoCompleteTextView.setDropDownVerticalOffset(pixelValue);
        addFriendsAutoCompleteTextView.setFocusableInTouchMode(true);
        addFriendsAutoCompleteTextView.setFocusable(true);
        
        //view for centered hint text
        tagFriendTextView =  (TextView)mainLayout.findViewById(R.id.upload_photo_fragment_who_with_text_view);
        whoWithHintsTextView = (TextView)mainLayout.findViewById(R.id.upload_photo_fragment_who_with_hint_text_view);
        setViewCenterVertical(tagFriendTextView,true);
        setViewCenterVertical(whoWithHintsTextView,true);
 		addFriendsArea.setVisibility(View.GONE);
 		
        RelativeLayout.LayoutParams addFriendsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addFriendsLayoutParams.addRule(RelativeLayout.BELOW, R.id.upload_photo_fragment_who_with_text_view);
        margin = (int) DisplayUtils.dpToPx(getActivity(), 8);
        addFriendsLayoutParams.setMargins(margin, 0, 0, 0);
        tagFriendsRelativeLayout.addView(addFriendsArea,addFriendsLayoutParams);
        
        // A POI with a name marks the restaurant as chosen, which later allows the price row. An
        // empty address hides the address line.
        if (poi != null) {
            if (!StringUtils.isEmpty(poi.Name)) {
                isSelectedPoi = true;
                restaurantNameTextView.setText(poi.Name);
            }
            if (StringUtils.isEmpty(poi.Address)) {
                restaurantAddressTextView.setVisibility(View.GONE);
            } else {
                restaurantAddressTextView.setVisibility(View.VISIBLE);
                restaurantAddressTextView.setText(poi.Address);
            }
        }
        //view for centered hint text
        setViewCenterVertical(dishNameLabelTextView,true);
        setViewCenterVertical(dishNameHintTextView,true);
        // Called after isSelectedPoi is settled, so the FOOD branch shows or hides the price row
        // to match.
        setPhotoType(PhotoType.FOOD);

        // Must run after the tag areas exist, because the setup methods attach listeners and
        // adapters to them.
        initEvent();
    	
    }
    
    /**
     * Inflates the form without attaching it and resolves every view field. Each call also adds a
     * new toggle child fragment into its container.
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.activity_upload_photo_v2, container, false);

		pageScrollView = (ScrollView) mainLayout.findViewById(R.id.upload_photo_v2_scroll_view);

		foodTabLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_portrait_food_layout);
		decorTabLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_portrait_decor_layout);
		peopleTabLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_portrait_people_layout);

		foodTabTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_portrait_food_text_view);
		decorTabTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_portrait_decor_text_view);
		peopleTabTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_portrait_people_text_view);

		chooseRestaurantLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_choose_restaurant_layout);
		chooseRestaurantImageView = (ImageView) mainLayout.findViewById(R.id.upload_photo_v2_choose_restaurant_icon);
		restaurantNameTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_choose_restaurant_name_text_view);
		restaurantAddressTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_choose_restaurant_address_text_view);
		chooseRestaurantWarningSign = (ImageView) mainLayout.findViewById(R.id.upload_photo_v2_choose_restaurant_warning_sign);

		dishLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_dish_layout);
		dishNameLabelTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_dish_text_view);
		dishNameHintTextView = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_dish_hint_text_view);
		dishNameFormEditText = (ShowFilterAutoCompleteTextView) mainLayout.findViewById(R.id.upload_photo_v2_dish_form_edit_text);
		dishNameProgressBar = (ProgressBar) mainLayout.findViewById(R.id.upload_photo_v2_dish_progress_bar);

		priceLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_price_layout);
		priceTitleLabel = (TextView) mainLayout.findViewById(R.id.upload_photo_v2_price_label);
		priceEditText = (EditText) mainLayout.findViewById(R.id.upload_photo_v2_price_edit_text);
		// The price field accepts input only through DecimalDigitsInputFilter(8, 2).
		priceEditText.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter(8, 2)});
		priceWarningSign = (ImageView) mainLayout.findViewById(R.id.upload_photo_v2_price_warning_sign);

		ratingLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_rating_layout);
		ratingBar = (RatingBar) mainLayout.findViewById(R.id.upload_photo_v2_rating_bar);

		captionLayout = (RelativeLayout) mainLayout.findViewById(R.id.upload_photo_v2_caption_layout);
		previewImageView = (ImageView)mainLayout.findViewById(R.id.upload_photo_v2_photo_image_view);
		captionEditText = (EditText) mainLayout.findViewById(R.id.upload_photo_v2_caption_edit_text);

		mUploadSNSToggleFragment = new UploadSNSToggleFragment();
		getChildFragmentManager().beginTransaction().add(R.id.upload_photo_v2_toggle_link_layout, mUploadSNSToggleFragment).commit();

		return mainLayout;
	}

    private void initEvent(){
    	// Any touch on the scroll view hides the keyboard and closes all three dropdowns. It
    	// returns false, so the scroll itself still runs.
    	pageScrollView.setOnTouchListener(new View.OnTouchListener() {         
          @Override
          public boolean onTouch(View v, MotionEvent event) {
              InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(dishNameFormEditText.getWindowToken(), 0);
              if(dishNameFormEditText!=null){
            	  dishNameFormEditText.dismissDropDown();
              }
              if(addTagsAreaAutoCompleteTextView!=null){
            	  addTagsAreaAutoCompleteTextView.dismissDropDown();
              }
              if(addFriendsAutoCompleteTextView!=null){
            	  addFriendsAutoCompleteTextView.dismissDropDown();
              }
              return false;
          }
        });
    	
    	setupPhotoTypeLayout();
        setupChooseRestaurantCallBackEvent();
        setupDishNameAutoCompleteTextView();
        setupRatingEvent();
        setupAddTagEvent();
        setupAddFreeTagsAutoCompleteTextView();
        setupAddUserTagsEvent();
        setupAddFriendsAutoCompleteTextView();
    }
    
    /**
     * Applies a restaurant choice. The POI's region city replaces the city passed in; if
     * poi.OrRegionId is missing or not numeric, the exception is printed and the passed city is
     * kept. If the result is still null, the current city is used. Home cooking shows fixed labels
     * and hides price; any other type requires a non-null poi, re-applies the current tab and adds
     * the currency sign to the price label.
     */
    public void updatePoiInfo(PoiModel poi, City city, PUBLISH_TYPE_ENUM type) {
        this.poi = poi;
        restaurantAddressTextView.setVisibility(View.VISIBLE);
        restaurantNameTextView.setVisibility(View.VISIBLE);
        chooseRestaurantWarningSign.setVisibility(View.GONE);

        this.publishTypeEnum = type;

        if (poi != null) {
            try {
                city = mCityDetectionManager.findCityByRegionId(Integer.parseInt(poi.OrRegionId));
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        selectedCity = city;
        //check if city is null
        if(selectedCity == null) {
            selectedCity = mCityDetectionManager.findCityById(Integer.parseInt(mCityDetectionManager.getCurrentCityId()));
        }

        Log.v("selectedCity", "selectedCity start " + selectedCity);

        // Home cooking has no restaurant, so isSelectedPoi is cleared; the FOOD tab then keeps the
        // price row hidden.
        if (publishTypeEnum == PUBLISH_TYPE_ENUM.HOME_COOKING) {
            isSelectedPoi = false;
            restaurantNameTextView.setText(getResources().getString(R.string.choose_restaurant_page_home_cooking_btn_text));
            restaurantAddressTextView.setText(getString(R.string.choose_restaurant_page_home_cooking_btn_sub_text));
            restaurantAddressTextView.setVisibility(View.VISIBLE);

            priceLayout.setVisibility(View.GONE);
            dishLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            chooseRestaurantImageView.setImageResource(R.drawable.cooking_gray_cabbage);
            priceLayout.setVisibility(View.GONE);

        } else {
            isSelectedPoi = true;
            restaurantNameTextView.setText(poi.Name);
            if (poi.Address != null) {
                restaurantAddressTextView.setText(poi.Address);
                restaurantAddressTextView.setVisibility(View.VISIBLE);
            } else {
                restaurantAddressTextView.setVisibility(View.GONE);
            }


            chooseRestaurantImageView.setImageResource(R.drawable.cooking_fork_knife);
            // Re-applying the current tab lets the FOOD branch show the price row now that
            // isSelectedPoi is true.
            setPhotoType(selectedPhotoType);
            // Currency lookup chain: region id to city id, then city to country, then country to
            // currency sign.
            int cityId = mCityDetectionManager.getCityIdOfRegion(selectedCity.getNorviTixRegionId());
            int countryId = mCityDetectionManager.getCountryOfCity(cityId).getCountryId();
            if (countryId == 0) {
                countryId = mCityDetectionManager.getCountryOfCity(cityId).getCountryId();
            }
            String sign = mCityDetectionManager.getCurrencySign(countryId);

            // With a non-empty sign such as "$", the label becomes the price string followed by
            // "($)"; an empty sign leaves the plain label.
            String priceLabel = getString(R.string.publish_page_price);
                if (!StringUtils.isEmpty(sign)) {
                    priceLabel = priceLabel + "(" + sign + ")";
                }
                priceTitleLabel.setText(priceLabel);
        }

    }
    
    /**
     * Each tab only calls setPhotoType, which holds all the row visibility logic.
     */
    private void setupPhotoTypeLayout(){
    	foodTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	setPhotoType(PhotoType.FOOD);
            }
        });
    	
    	decorTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	setPhotoType(PhotoType.DECOR);
            }
        });
    	
    	peopleTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	setPhotoType(PhotoType.PEOPLE);
            }
    	});
    }
    
    
    /**
     * Opens the restaurant picker with the photo's geotag coordinates, or -999 for both when no
     * geotag can be read. Adding the transaction to the back stack lets Back return to this form
     * with its state.
     */
    private void setupChooseRestaurantCallBackEvent() {
        chooseRestaurantLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo","Select.POI");
                Location geoTag = BitmapUtils.readGeoTag(photoFilePath);
                double geoLatitude = -999;
                double geoLongtitude = -999;
                if (geoTag != null) {
                    geoLatitude = geoTag.getLatitude();
                    geoLongtitude = geoTag.getLongitude();
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout,
                        ChooseRestaurantFragment.newInstance(geoLatitude,geoLongtitude, hasGeoTag)).addToBackStack(null).commit();
            }
        });
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	AnalyticsTracker.getInstance().trackScreen(getActivity(),".Tagging" );
    }

    /**
     * Closes the tag dropdowns before pausing, so neither popup stays on screen while the fragment
     * is paused.
     */
    @Override
    public void onPause(){
    	if (addTagsAreaAutoCompleteTextView != null) {
			addTagsAreaAutoCompleteTextView.dismissDropDown();
		}
    	if (addFriendsAutoCompleteTextView != null) {
    		addFriendsAutoCompleteTextView.dismissDropDown();
    	}
        super.onPause();
        }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    }
    
    /**
     * Keeps ratingStar in step with the bar for every change, whether from the user or from code.
     */
    private void setupRatingEvent() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingStar = (int) rating;

            }
        });
    }

    /**
     * Enter collapses the area if no tags exist and moves focus to the main layout. The focus loss
     * then runs the listener below, which turns the pending text into a tag. Returning true
     * consumes the key.
     */
    private void setupAddTagEvent() {
        addTagsArea.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTagsArea.getInputEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (addTagsArea.getTagItemList().size() == 0) {
                        addTagsArea.setVisibility(View.GONE);
                    }
                    mainLayout.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Gaining focus adds a leading "#" if the text lacks one and moves the caret to the end,
        // so an empty field becomes "#". Losing focus passes the text as typed to createTag.
        // Either way, the callback receives the new tag count so visibility is handled in one
        // place.
        addTagsArea.getInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {

                    if (!(((EditText) view).getText().toString().startsWith("#"))) {
                        ((EditText) view).setText("#" + ((EditText) view).getText().toString());
                        ((EditText) view).setSelection(((EditText) view).getText().length());
                    }
                } else {
                    addTagsArea.createTag(((EditText) view).getText().toString());
                }
                addTagsArea.getCallback().onFocusChanged(addTagsArea.getTagItemList().size(),
                		hasFocus);
            }
        });
        addTagsArea.setCallback(new PublishTagAreaRelativeLayoutCallback() {

            @Override
            public void onFocusChanged(int tag_size, boolean hasFocus) {
                // Gaining focus clears stale suggestions and the hint. Losing focus with no tags
                // collapses the area and centers the labels again; with tags, the area stays open
                // and the labels stay at the top.
                if (hasFocus == true) {
                	tagsSuggestionList.clear();
                    freeTagSuggestionsAdapter.notifyDataSetChanged();
                    tagsHintsTextView.setVisibility(View.GONE);
                } else {
                    if (tag_size == 0) {
                    	setViewCenterVertical(addTagsTextView,true);
                	    setViewCenterVertical(tagsHintsTextView,true);
                	    tagsHintsTextView.setVisibility(View.VISIBLE);
                	    
                    	addTagsArea.setVisibility(View.GONE);
                    }
                    else{
                    	setViewCenterVertical(addTagsTextView,false);
                	    setViewCenterVertical(tagsHintsTextView,false);
                	    tagsHintsTextView.setVisibility(View.GONE);
                    	addTagsArea.setVisibility(View.VISIBLE);
                    }

                    addTagsAreaAutoCompleteTextView.dismissDropDown();                   
                }
            }

            @Override
            public void inputEditTextTextChanged(String s) {

                if (freeTagSuggestionsAdapter == null || addTagsAreaAutoCompleteTextView == null) {
                    return;
                }
                if (s != null) {
                	tagsSuggestionList.clear();
                    String tag = "";
                    if (s.startsWith("#")) {
                        tag = s.substring(1, s.length());
                    } else {
                        tag = s;
                    }
                    if(tag.length()>0) {
	                    FreeTextTagDao dao = FreeTextTagDao.getInstance(getActivity().getApplicationContext());
	                    List<PhotoModel.FreeTextTag> searchTags = dao.searchTags(tag);	                    
	                    for (PhotoModel.FreeTextTag t : searchTags) {
	                    	tagsSuggestionList.add(t.Name);
	                    }              	            
	                    freeTagSuggestionsAdapter.notifyDataSetChanged();
	                    if (tagsSuggestionList.size() > 0) {
	                    	Rect rect = new Rect();
	                    	addTagsAreaAutoCompleteTextView.getGlobalVisibleRect(rect);
	                        Log.d("OpenSnap", "getGlobalVisibleRect "+rect.left + " "+rect.top+ " "+rect.right+ " "+rect.bottom);
	                        // The target scroll is the current offset plus the input's top minus
	                        // its padding and the status bar height. For example, scrollY 200, top
	                        // 900, padding 10 and status bar 50 give 1040.
	                        pageScrollView.smoothScrollTo(0,pageScrollView.getScrollY()+ (rect.top - addTagsAreaAutoCompleteTextView.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity()))); 
	                    	addTagsAreaAutoCompleteTextView.showDropDown();
	                    } else {
	                    	addTagsAreaAutoCompleteTextView.dismissDropDown();
	                    }
                    }else{
                    	addTagsAreaAutoCompleteTextView.dismissDropDown();
                    }

                } else {
                	tagsSuggestionList.clear();
                	freeTagSuggestionsAdapter.notifyDataSetChanged();
                }
            }

            // Free tags keep no parallel list, so a removal needs no bookkeeping here.
            @Override
            public void removePosition(int position) {
            }
        });
    }
    
    /**
     * The adapter wraps tagsSuggestionList directly. A picked row becomes a tag only if its index
     * is inside the list and the text is not empty.
     */
    private void setupAddFreeTagsAutoCompleteTextView(){
    	if (addTagsAreaAutoCompleteTextView != null) {
        	freeTagSuggestionsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_view_auto_complete_custom_dropdown_item, R.id.text1, tagsSuggestionList);
        	addTagsAreaAutoCompleteTextView.setAdapter(freeTagSuggestionsAdapter);
        	addTagsAreaAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    
                	if (tagsSuggestionList != null && addTagsArea != null) {
                    	if (position >= 0 && position < tagsSuggestionList.size()) {
                    		String suggestion = tagsSuggestionList.get(position);

    	                    if (!StringUtils.isEmpty(suggestion)) {
    	                    	addTagsArea.createTag(suggestion);
    	                    }
                    	}
                	}
                }
            });
        }
    }
    
    /**
     * Same Enter handling as the free tags, but an empty friend area also centers its labels again
     * right away.
     */
    private void setupAddUserTagsEvent(){
    	addFriendsArea.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
    	addFriendsArea.getInputEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (addFriendsArea.getTagItemList().size() == 0) {
                    	addFriendsArea.setVisibility(View.GONE);
                    	setViewCenterVertical(tagFriendTextView,true);
                    	setViewCenterVertical(whoWithHintsTextView,true);
                    }
                    mainLayout.requestFocus();
                    
                    return true;
                }
                return false;
            }
        });
    	// Same focus behavior as the free tags, with "@" as the prefix.
    	addFriendsArea.getInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {

                    if (!(((EditText) view).getText().toString().startsWith("@"))) {
                        ((EditText) view).setText("@" + ((EditText) view).getText().toString());
                        ((EditText) view).setSelection(((EditText) view).getText().length());
                    }
                } else {
                    addFriendsArea.createTag(((EditText) view).getText().toString());
                }
                addFriendsArea.getCallback().onFocusChanged(addFriendsArea.getTagItemList().size(),
                		hasFocus);
            }
        });
    	addFriendsArea.setCallback(new PublishTagAreaRelativeLayoutCallback() {

            @Override
            public void onFocusChanged(int tag_size, boolean hasFocus) {
                // Mirrors the free-tag callback, but gaining focus only hides the hint and leaves
                // the friend suggestions untouched.
                if (hasFocus == true) {
                	whoWithHintsTextView.setVisibility(View.GONE);
                } else {
                    if (tag_size == 0) {
                    	whoWithHintsTextView.setVisibility(View.VISIBLE);
                    	addFriendsArea.setVisibility(View.GONE);
                    }
                    else{
                    	whoWithHintsTextView.setVisibility(View.GONE);
                    	addFriendsArea.setVisibility(View.VISIBLE);
                    }
                    addFriendsAutoCompleteTextView.dismissDropDown();
                }
            }

            @Override
            public void inputEditTextTextChanged(String s) {

                if (friendSuggestionsListAdapter == null || addFriendsAutoCompleteTextView == null) {
                    return;
                }
                if (s != null) {
                    String username = "";
                    if (s.startsWith("@")) {
                        username = s.substring(1, s.length());
                    } else {
                        username = s;
                    }
                    if(username.length()>0) {
                    	performLastSearchKeyword = false;                    	
                    	makeFriendSuggestionList(username);
                    	if(friendSuggestionList.size()>0){                    		
                    		Rect rect = new Rect();
                    		addFriendsAutoCompleteTextView.getGlobalVisibleRect(rect);
                            pageScrollView.smoothScrollTo(0,pageScrollView.getScrollY()+ (rect.top - addFriendsAutoCompleteTextView.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                    		addFriendsAutoCompleteTextView.showDropDown();
                    	}
                    	else{
                    		addFriendsAutoCompleteTextView.dismissDropDown();
                    	}
                    }else{
                    	addFriendsAutoCompleteTextView.dismissDropDown();                    	
                    }
                } else {
                	// A null text reopens the dropdown only if the last action was picking a
                	// friend.
                	if(performLastSearchKeyword){
                		addFriendsAutoCompleteTextView.showDropDown();
                	}
                	else{
                		addFriendsAutoCompleteTextView.dismissDropDown();
                	}
                }
            }

            @Override
            public void removePosition(int position) {
                // Removes by index only when that index exists in taggedUserList, so a tag with no
                // matching user entry is ignored.
                if (taggedUserList.size() > position) {
                    taggedUserList.remove(position);
                }
            }
        });
    }
    /**
     * A friend picked from the adapter's callback becomes a tag (by username) and is added to
     * taggedUserList in the same order, which removePosition relies on. Users with an empty
     * username are ignored.
     */
    private void setupAddFriendsAutoCompleteTextView(){
    	if (addFriendsAutoCompleteTextView != null) {
    		friendSuggestionList.clear();
    		friendSuggestionsListAdapter = new FriendSuggestionsListAdapter(getActivity(), friendSuggestionList, new PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback() {

    			@Override
    			public void publishPageFragmentFriendDefaultAutoCompleteListAdapterCallback(int position) {
    				if (friendSuggestionList != null && addFriendsArea != null) {
    					if (position >= 0 && position < friendSuggestionList.size()) {
    						UserModel userModel = friendSuggestionList.get(position);
    						String username = userModel.Username;

    						if (!StringUtils.isEmpty(username)) {
    							performLastSearchKeyword = true;
    							addFriendsArea.createTag(username);
	    						taggedUserList.add(userModel);
	    						addFriendsAutoCompleteTextView.dismissDropDown();
    						}
    					}
    				}
    			}
    		});
    		addFriendsAutoCompleteTextView.setAdapter(friendSuggestionsListAdapter);
    	}
    }
    
    /**
     * Restores the default suggestions only for empty or one-character text: "a" switches back,
     * while "ab" keeps whatever adapter is set.
     */
    private void changeDishNameAdapter(String dishStr) {
        if (StringUtils.isEmpty(dishStr) || dishStr.length() <= 1) {
        	dishNameFormEditText.setAdapter(myListDishNameAdapter);
        }
    }
    
    private void setupDishNameAutoCompleteTextView(){
    	// Focus reaching the dish row is passed on to the hidden editor, which becomes visible.
    	dishLayout.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    		@Override
            public void onFocusChange(View v, boolean hasFocus) {
    			if(hasFocus){
    				dishNameFormEditText.setVisibility(View.VISIBLE);
    				dishNameFormEditText.requestFocus(); 
    			}
    		}
    	});

    	// Tapping the tag row scrolls it near the top, moves the labels out of the center, and
    	// opens and focuses the tag area with the keyboard.
    	addTagsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {      
            	if(pageScrollView!=null){
            		Rect rect = new Rect();
            		addTagsRelativeLayout.getGlobalVisibleRect(rect);
                    Log.d("OpenSnap", "getGlobalVisibleRect "+rect.left + " "+rect.top+ " "+rect.right+ " "+rect.bottom);
                    pageScrollView.smoothScrollTo(0,pageScrollView.getScrollY()+ (rect.top - addTagsRelativeLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity()))); 
            	}
            	setViewCenterVertical(addTagsTextView,false);
            	setViewCenterVertical(tagsHintsTextView,false);
            	addTagsArea.setVisibility(View.VISIBLE);
            	addTagsArea.performClick();
            	addTagsArea.requestFocus();
            			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            			//force to show soft keyboard
            			imm.showSoftInput(addTagsAreaAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    	
    	// Same reveal sequence for the friend row.
    	tagFriendsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(pageScrollView!=null){
            		Rect rect = new Rect();
            		tagFriendsRelativeLayout.getGlobalVisibleRect(rect);
                    Log.d("OpenSnap", "getGlobalVisibleRect "+rect.left + " "+rect.top+ " "+rect.right+ " "+rect.bottom);
                    pageScrollView.smoothScrollTo(0,pageScrollView.getScrollY()+ (rect.top - tagFriendsRelativeLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));            		
            	}
            	setViewCenterVertical(tagFriendTextView,false);
            	setViewCenterVertical(whoWithHintsTextView,false);
                addFriendsArea.setVisibility(View.VISIBLE);
                addFriendsArea.performClick();
               			addFriendsArea.requestFocus();
                		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                		//force to show soft keyboard
                		imm.showSoftInput(addFriendsAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);

            }
        });
    	
    	// Same reveal sequence for the dish row, which focuses the dish editor directly.
    	dishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(pageScrollView!=null){
            		Rect rect = new Rect();
            		dishLayout.getGlobalVisibleRect(rect);
                    Log.d("OpenSnap", "getGlobalVisibleRect "+rect.left + " "+rect.top+ " "+rect.right+ " "+rect.bottom);
                    pageScrollView.smoothScrollTo(0,pageScrollView.getScrollY()+ (rect.top - dishLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));            		
            	}
            	setViewCenterVertical(dishNameLabelTextView,false);
            	setViewCenterVertical(dishNameHintTextView,false);
            	dishNameFormEditText.setVisibility(View.VISIBLE);
            	dishNameFormEditText.requestFocus();
            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        		//force to show soft keyboard
        		imm.showSoftInput(dishNameFormEditText, InputMethodManager.SHOW_IMPLICIT);
            }
    	});
    	// The caption row only moves focus and the keyboard to the caption field.
    	captionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
                captionEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				//force to show soft keyboard
				imm.showSoftInput(captionEditText, InputMethodManager.SHOW_IMPLICIT);
            }
    	});
    	
    	// Initial adapter over the default list; the text watcher and the search callback swap
    	// adapters later.
    	myListDishNameAdapter = new MySimpleArrayAdapter(getActivity(), defaultSuggestionTipList);
		dishNameFormEditText.setAdapter(myListDishNameAdapter);

		dishNameFormEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		dishNameFormEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter with an empty dish name hides the editor and centers the labels again;
                    // focus then moves to the main layout.
                    if (dishNameFormEditText.getText().toString().length()==0) {
                    	dishNameFormEditText.setVisibility(View.GONE);
                    	setViewCenterVertical(dishNameLabelTextView,true);
                    	setViewCenterVertical(dishNameHintTextView,true);

                    }
                    mainLayout.requestFocus();
                    
                    return true;
                }
                return false;
            }
        });
    	
    	dishNameFormEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            	// Skips work once isFragmentAvailable() reports false, for example for text events
            	// while the fragment is going away.
            	if(!isFragmentAvailable()){
            		return;
            	}
                // Empty text shows the hint and the default suggestions. Typed text clears the
                // adapter and schedules a search, unless the text came from a dropdown pick
                // (clickedByDropdown). Typing "p", "ph", "pho" quickly leaves one pending message,
                // so one search for "pho" runs 400 ms after the last key.
                if (dishNameFormEditText.getText().length() == 0) {
                	dishNameHintTextView.setVisibility(View.VISIBLE);
                	changeDishNameAdapter(dishNameFormEditText.getText().toString());
                	dishNameFormEditText.showDropDown();

                } else {
                	dishNameHintTextView.setVisibility(View.GONE);
                	dishNameFormEditText.setAdapter(null);
                	dishNameFormEditText.dismissDropDown();
                    if (!dishNameFormEditText.clickedByDropdown) {
                    	dishNameSearchHandler.removeMessages(dishNameSearchHandlerId);
	                	Message msg = dishNameSearchHandler.obtainMessage();
	                	Bundle b = new Bundle();
	                	b.putString("keyword", dishNameFormEditText.getText().toString());
	                	msg.setData(b);
	                	msg.what = dishNameSearchHandlerId;
						dishNameSearchHandler.sendMessageDelayed(msg, 400);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    	dishNameFormEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gained opens the suggestions and scrolls the dish row near the top; focus
                // lost with empty text hides the editor again.
                if (hasFocus) {
                	changeDishNameAdapter(dishNameFormEditText.getText().toString());
                	dishNameFormEditText.showDropDown();
                	if(pageScrollView!=null){
                		Rect rect = new Rect();
                		dishLayout.getGlobalVisibleRect(rect);
                        pageScrollView.smoothScrollTo(0,pageScrollView.getScrollY()+ (rect.top - dishLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));            		
                	}
                } else {                	
                	if(dishNameFormEditText.getText().toString().length()==0){
                		dishNameFormEditText.setVisibility(View.GONE);
                	}
                }
            }
        });

    }
    
	/**
	 * Builds the analytics fields, commits any unfinished free-tag text, checks the price, and
	 * then either starts the upload or shows warnings. When the checks fail, the restaurant
	 * warning is shown in every case, and the price warning only when the price failed.
	 */
	public void publishPhoto() {

		String filterId = filterName;
		String stampIds = "";
		if(stickerList!=null){
			// Joins the sticker ids with commas and no trailing comma: ["a","b","c"] becomes
			// "a,b,c".
			for(int i=0;i<stickerList.size();i++){
				stampIds += stickerList.get(i);
				if(i!=(stickerList.size()-1)){
					stampIds += ",";
				}
			}
		}
		String shareString = "";
		// With both toggles checked the result is "fb/twitter;", with one it is "fb;" or
		// "twitter;", and with neither it stays empty.
		if (mUploadSNSToggleFragment.isFBchecked()) {
			shareString += "fb";
        }
        if (mUploadSNSToggleFragment.isFBchecked() && mUploadSNSToggleFragment.isTwitterchecked()) {
        	shareString += "/";
        }

        if (mUploadSNSToggleFragment.isTwitterchecked()) {
        	shareString += "twitter";
        }
        if(mUploadSNSToggleFragment.isFBchecked()||mUploadSNSToggleFragment.isTwitterchecked()){
        	shareString += ";";
        }
		// The analytics label joins type and sub type as digits, so OFFICIAL with DECOR gives
		// "type-11" and HOME_COOKING with FOOD gives "type-32".
		int type = 3;
        
		if (publishTypeEnum == PUBLISH_TYPE_ENUM.HOME_COOKING) {
            type = 3;
        } else if (publishTypeEnum == PUBLISH_TYPE_ENUM.OFFICIAL) {
            type = 1;
        } else if (publishTypeEnum == PUBLISH_TYPE_ENUM.UNOFFICIAL) {
            type = 2;
        }
		int subType = 2;
		switch (selectedPhotoType) {
	        case FOOD:
	        	subType = 2;
	            break;
	        case DECOR:
	        	subType = 1;
	            break;
	        case PEOPLE:
	        	subType = 3;
	            break;
        }
		AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo","Edit.photo", String.format("FilterID:%s; StampID:%s",filterId,stampIds));
		AnalyticsTracker.getInstance().trackEvent(getActivity(), "Upload.photo","Publish.Photo", "share: "+shareString+" type-"+type+subType);
		boolean priceValidate = true;
		String freeTag = addTagsArea.getInputEditText().getText().toString();
		// Text still sitting in the tag input is turned into a tag here, so it is included in the
		// metadata.
		if(!StringUtils.isEmpty(freeTag)) {
			addTagsArea.createTag(freeTag);
		}		
		   
		// Only FOOD photos check the price: an empty field passes, and non-empty text must parse
		// as a double.
		if(selectedPhotoType == PhotoType.FOOD){				
			if(!StringUtils.isEmpty(priceEditText.getText().toString())){
				priceValidate = false;
				try{
					Double.parseDouble(priceEditText.getText().toString());
					priceValidate = true;
				}catch(Exception ignore){
					priceValidate =false;
				}		             
			}
		}
		if (priceValidate && (publishTypeEnum == PUBLISH_TYPE_ENUM.HOME_COOKING || poi != null)) {
			chooseRestaurantWarningSign.setVisibility(View.GONE);
			publishPhotoThread();
		} else {
			chooseRestaurantWarningSign.setVisibility(View.VISIBLE);   
			if(priceValidate == false){
				priceWarningSign.setVisibility(View.VISIBLE);   
			}
			else {
				priceWarningSign.setVisibility(View.GONE);
			}
		}

	}
	
	
	/**
	 * Records the POI as recent, then runs the upload work off the main thread and the follow-up
	 * on it. On API 11 and later the thread-pool executor is used, so the task runs alongside
	 * other AsyncTasks instead of queuing behind them serially.
	 */
	private void publishPhotoThread() {
		if(poi != null ) {
        	RecentPoiStore.savePoi(getActivity(), poi);
        }
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
            protected Void doInBackground(Void...params) {
				// The metadata is saved against the task before the file copy, and both finish
				// before onPostExecute runs.
				publishPhotoAzure();

                // copy to public folder
                PhotoTask t = getPhotoUploadManager().getPhotoUploadDatabase().getPhotoTask(uploadPhotoTaskId);
                // The public copy drops ".sharp" from the stored name, so "abc.jpg.sharp" is
                // copied from the thumbnail folder to the app folder as "abc.jpg".
                String newFileName="";
                // remove .sharp only
                newFileName = t.fileName;
                if(t.fileName.endsWith(".sharp")){
                	String pureFileName = newFileName.replace(".sharp","");
                	newFileName = pureFileName;
                }
                File tempFile = new File(StorageConfig.thumbnailFolder + t.fileName);
                File publicFile = new File(StorageConfig.appFolder + newFileName);
                copy(tempFile,publicFile);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The task row must exist: t.fileName is read below without a null check.
				PhotoTask t = getPhotoUploadManager().getPhotoUploadDatabase().getPhotoTask(uploadPhotoTaskId);
                if(getActivity() == null || !isAdded()){
					return;
				}
				// Recomputes the same public name as the background copy, so the media scanner
				// indexes the new file.
				MediaScannerConnection.scanFile(getActivity(), new String[] { StorageConfig.appFolder + (t.fileName.endsWith(".sharp") ? t.fileName.replace(".sharp","") : t.fileName) }, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});
				// When opened from the news feed, the activity returns RESULT_OK to its caller and
				// finishes. Otherwise the main activity is started in a cleared task with
				// show_news_feed set.
				if (fromNewsFeed) {
					/**
					 * if fromNewsFeed, use setResult instead of force back to news feed page
					 */
					getActivity().setResult(Activity.RESULT_OK);

					getActivity().finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), OpenSnapMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("show_news_feed", true);
					startActivity(intent);
					getActivity().finish();
				}

			}
		};
        // Recorded when the task starts, before the upload work has finished.
        AnalyticsTracker.getInstance().trackScreen(getActivity(),".success");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Streams src into dst through a 1 KB buffer until read returns -1. An IOException is printed
	 * and may leave dst partly written. Each stream is closed in its own try, so a failure closing
	 * one still closes the other.
	 */
	public void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (IOException ignore) {}
			try { if (out != null) out.close(); } catch (IOException ignore) {}
		}
	}
	/**
	 * Collects the form into PhotoPoiData and hands it to the upload manager under
	 * uploadPhotoTaskId.
	 */
	private void publishPhotoAzure() {
		if(poi != null ) {
        	RecentPoiStore.savePoi(getActivity(), poi);
        }
		String dishName = dishNameFormEditText.getText().toString();
		String caption = captionEditText.getText().toString();

		PhotoPoiData data = new PhotoPoiData();
		// Empty when there is no POI or its id is not positive.
		data.snapPoiId = poi != null && poi.SnapPoiId > 0 ? String.valueOf(poi.SnapPoiId) : "";
        if(selectedCity == null) {
            selectedCity = mCityDetectionManager.findCityById(mCityDetectionManager.getLivingCityId());
        }
		data.cityId = String.valueOf(selectedCity.getCityId());

		// data.cityId ends up as the POI region's city when OrRegionId is present, and as the
		// living city otherwise.
		if (poi != null && !StringUtils.isEmpty(poi.OrRegionId)) {
			data.cityId = String.valueOf(mCityDetectionManager.getCityIdOfRegion(Integer.parseInt(poi.OrRegionId)));
		} else {
			data.cityId = String.valueOf(mCityDetectionManager.getLivingCityId());
		}

		if (publishTypeEnum == PUBLISH_TYPE_ENUM.OFFICIAL) {
			data.photoPoiType = "poi";
		} else if (publishTypeEnum == PUBLISH_TYPE_ENUM.UNOFFICIAL) {
			data.photoPoiType = "unofficialpoi";
			// UNOFFICIAL needs a non-null poi, because its name is sent as the unofficial POI
			// name.
			data.unofficialPoiName = poi.Name;
		} else if (publishTypeEnum == PUBLISH_TYPE_ENUM.HOME_COOKING) {
			data.photoPoiType = "homecooking";
		}

		// Dish name, price and rating are sent only for FOOD, which is also the default; DECOR and
		// PEOPLE send just their sub type. An empty price field leaves data.price unset.
		switch (selectedPhotoType) {
			case DECOR:
				data.photoSubType = "environment";
				break;
			case PEOPLE:
				data.photoSubType = "selfie";
				break;
			case FOOD:
			default:
				data.photoSubType = "food";
				data.dishName = dishName;
				String price = priceEditText.getText().toString();
				if (!StringUtils.isEmpty(price)) {
					data.price = price;
				}
				data.rating = ratingStar;
				break;
		}
		data.photoCaption = caption;

		// Each tagged user's SSOUserId goes into osFriendTags. Users whose SSO id is empty are
		// also mapped from snsUserId to Username in fbFriendTags.
		for (UserModel userModel : taggedUserList) {
			data.osFriendTags.add(userModel.SSOUserId);
			if (StringUtils.isEmpty(userModel.SSOUserId)) {
				data.fbFriendTags.put(userModel.snsUserId, userModel.Username);
			}
		}

		// freetag

		List<PublishTagItem> tagArray = addTagsArea.getTagItemList();
        // Free tags are read from the tag items, so pending text counts only if publishPhoto
        // turned it into a tag earlier.
        for (PublishTagItem iterateObject : tagArray) {
            data.freeTextTags.add(iterateObject.getText());
        }

		// ShareManager fills data.shareAccounts from the toggle fragment before the metadata is
		// stored.
		new ShareManager(getActivity()).shareToAccounts(mUploadSNSToggleFragment, data.shareAccounts);

		getPhotoUploadManager().updatePhotoMetadata(uploadPhotoTaskId, data);
	}

	/**
	 * Copies a file into the app folder under the given name and tells the media scanner about it;
	 * an IOException is printed and the scan is skipped.
	 */
	private void copyImageToPublic(String path, String fileName) {

        try {
            File targetFile = new File(StorageConfig.appFolder, fileName);
            UploadManager.copyFile(new File(path), targetFile);
            UploadManager.notifyMediaScanner(mContext.getApplicationContext(), targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the task row exists and its status is exactly "stop".
     */
    private boolean checkTaskFailed(String uploadPhotoTaskId) {
		PhotoTask task = mSnapPublishPhotoDBManager.getPhotoTask(uploadPhotoTaskId);

		return (task != null && task.status.equals("stop"));

	}

	/**
	 * Writes the status straight through to the upload database.
	 */
	private void updateTaskStatus(String taskId, final String status) {
		mSnapPublishPhotoDBManager.updateTaskStatus(taskId, status);
	}

	private void updateTaskQueueStatus(String taskId, final String status) {
		mSnapPublishPhotoDBManager.updateTaskQueueStatus(taskId, status);
	}
	
	/**
	 * Returns at once if the fragment is detached. Otherwise it shows the spinner and queries dish
	 * tips for the keyword, using the app language, the living city, and the POI id (or -1 when
	 * there is no POI or its id is not positive). The request is tagged with this class so
	 * onDestroyView can cancel it.
	 */
	private void downloadDishTips(final String key){
    	if(getActivity()==null){
    		return;
    	}
    	dishNameProgressBar.setVisibility(View.VISIBLE);
        final String langCode = LanguageManager.getInstance(getActivity()).getLanguage().getLangCode();
        
        int cityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
        int snapPoiId = -1;
    	if (poi != null) {
    		if (poi.SnapPoiId > 0) {
    			snapPoiId = poi.SnapPoiId;
    		}
    	}
    	SnapUserApi.getInstance().searchDishTips(getActivity(), key, "dishname_search", snapPoiId, langCode, cityId, UploadPhotoFragment.class, 
    			new ApiCallback<SearchDishTipsApiModel> () {
	    			@Override
	    	        public void onSuccess(int requestCode, int statusCode, byte[] rawResponse, SearchDishTipsApiModel response) {
	    				// Both callbacks check getActivity() first because the response can arrive
	    				// after the fragment detaches.
	    				if(getActivity()==null){
        					return;
        				}
	    				dishNameProgressBar.setVisibility(View.GONE);
	    				inputSuggestionTipList.clear();
	    				List<SearchDishTipsApiModel.SearchTip> dishTipList = response.searchTips;
	    				List<String> suggestionList = new ArrayList<String>();
	    				for(int i=0;i<dishTipList.size();i++){
	    					SearchDishTipsApiModel.SearchTip tip = dishTipList.get(i);
	    					suggestionList.add(tip.name);
	    				}
	    				// A new adapter is shown only while the dish field has focus and this
	    				// fragment is still the one in the main content container; an empty result
	    				// closes the dropdown.
	    				if(suggestionList.size()>0){
	    					inputSuggestionTipList.clear();
	    					inputSuggestionTipList.addAll(suggestionList);
	    		            if (dishNameFormEditText.isFocused()) {
	    		                if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_main_content_layout) instanceof UploadPhotoFragment) {
	    		                	MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getActivity(), inputSuggestionTipList);	    		                    
	    		                	dishNameFormEditText.setAdapter(adapter);
	    		                	dishNameFormEditText.showDropDown();
	    		                }
	    		            }
	    				}
	    				else{
	    					dishNameFormEditText.dismissDropDown();
	    				}
	    	        }

	    	        @Override
	    	        public void onFailure(int requestCode, int statusCode, Exception error, SearchDishTipsApiModel response) {
	    	        	if(getActivity()==null){
        					return;
        				}
	    	        	dishNameProgressBar.setVisibility(View.GONE);

	    	        }
	    		});
	 }
	
    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    class TipsViewHolder {
	      TextView tips;
    }
	
	/**
	 * Dropdown adapter for dish names that highlights the typed words inside each suggestion.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		private List<String> values = null;
		public MySimpleArrayAdapter(Context context, List<String> values) {
			super(context, R.layout.layout_view_auto_complete_dish_tips_dropdown_item, values);
			this.values = values;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {
			// Counts straight from the list it was given, so changes to that list show after a
			// notify.
			return values.size();
		}

		@Override
		public Filter getFilter() {
			// The filter never narrows anything: it always returns the whole list. The dropdown
			// therefore shows the server results exactly as received.
			return new Filter() {
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	                // Any exception while notifying is printed rather than thrown out of the
	                // filter callback.
	                try {
	                	// only refresh while the fragment is available and the popup is showing
	                	if(isFragmentAvailable() && dishNameFormEditText != null && dishNameFormEditText.isPopupShowing()) {
		                    if (results.count > 0) {
		                        MySimpleArrayAdapter.this.notifyDataSetChanged();
		                    } else {
		                        MySimpleArrayAdapter.this.notifyDataSetInvalidated();
		                    }
	                	}
	                } catch(Exception e) {
	                	e.printStackTrace();
	                }
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence mConstraint) {
	                FilterResults filterResults = new FilterResults();
	                filterResults.values = values;
	                filterResults.count = values.size();
	                return filterResults;
	            }
	        };
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  TipsViewHolder holder;
		  View rowView = convertView;
		  // Standard view recycling: a new row is inflated and gets a holder only when convertView
		  // is null.
		  if (rowView == null) {
			  rowView = mInflater.inflate(R.layout.layout_view_auto_complete_dish_tips_dropdown_item, parent, false);
		      // configure view holder
		      holder = new TipsViewHolder();
		      holder.tips = (TextView) rowView.findViewById(R.id.text1);
		      rowView.setTag(holder);
		  }
		  else {
			  holder = (TipsViewHolder) rowView.getTag();
		  }

		  // fill data
		  
		   String dit = values.get(position);
		   // Tip words are split on single spaces, and each typed word highlights the first tip
		   // word that contains it, ignoring case. For input "pork ric" and the tip "Fried Rice
		   // Pork", "Pork" and "Rice" are highlighted.
		   String[] nameArray= values.get(position).split(" ");
		   SpannableString str = new SpannableString(dit);	
		   
		   if(!StringUtils.isEmpty(dishNameFormEditText.getText().toString())){
			   String[] t = dishNameFormEditText.getText().toString().split(" ");
			   
			   // highlight the first word of the tip that contains each typed word
			   for (int j = 0; j < t.length; j++) {
				  int index = 0;
				  boolean found = false;
				   for (int i = 0; i < nameArray.length; i++) {
					   if(nameArray[i].toLowerCase().contains(t[j].toLowerCase())&&!found){
						   index = i;
						   found = true;
					   }
				   }
				   if(found) {
					   // Span positions come from the first occurrence of that word in the whole
					   // tip, so a word that appears earlier inside another word is highlighted at
					   // that earlier place.
					   int startPos = dit.indexOf(nameArray[index]);
					   str.setSpan(new TextAppearanceSpan(getActivity(), R.style.HighLightPopUpTextStyle), startPos, startPos + nameArray[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				   }
			   }
		   }
		   holder.tips.setText(str, TextView.BufferType.SPANNABLE);
		  return rowView;
		}

	}

	/**
	 * method for making friend suggestion list when input typed
	 */
	private void makeFriendSuggestionList(String mockFriendName) {

        if(!isFragmentAvailable()){
    		return;
    	}
        
	    FriendListDatabase friendListDatabase = FriendListDatabase.getInstance(getActivity().getApplicationContext());
	    
	    ArrayList<UserModel> userNamePrefixMatchList = friendListDatabase.searchUsersByName(mockFriendName);
	    
	    friendSuggestionList.clear();
	    friendSuggestionList.addAll(userNamePrefixMatchList);
		filterTaggedUser();
		friendSuggestionsListAdapter.notifyDataSetChanged();
		addFriendsAutoCompleteTextView.showDropDown();
	}
	
	/**
	 * Removes suggestions whose SnapUserId is already tagged. i is stepped back after each removal
	 * so the next item, which moves into slot i, is still checked. Entries that are null or have
	 * neither id are kept.
	 */
	private void filterTaggedUser() {
		if (taggedUserList == null || friendSuggestionList == null) {
			return;
		}
		
		for (int i = 0; i < friendSuggestionList.size(); i++) {
			UserModel model = friendSuggestionList.get(i);
			if (model == null) {
				continue;
			}
			if (StringUtils.isEmpty(model.SnapUserId) && StringUtils.isEmpty(model.SSOUserId)) {
				continue;
			}
			if (isContainsORUserInTaggedMapping(model.SnapUserId)) {
				friendSuggestionList.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Linear scan comparing SnapUserId; a null id never counts as tagged.
	 */
	private boolean isContainsORUserInTaggedMapping(String snapUserId) {
		Log.d("OpenSnap", "isContainsXXXUserInTaggedMapping >>> snapUserId " + snapUserId);
		if (snapUserId == null) {
			return false;
		}
		for (UserModel userModel: taggedUserList) {
			if (snapUserId.equals(userModel.SnapUserId)) {
				return true;
			}
		}
		return false;
	}
	
	 /**
	  * Clears all three tabs, then selects one. PEOPLE and DECOR hide the dish, price and rating
	  * rows and use the second caption hint. FOOD shows dish and rating and uses the first hint.
	  */
	 private void setPhotoType(PhotoType type) {

        foodTabLayout.setSelected(false);
        decorTabLayout.setSelected(false);
        peopleTabLayout.setSelected(false);
        foodTabTextView.setTextAppearance(mContext, R.style.ComboTabLabel);
        decorTabTextView.setTextAppearance(mContext, R.style.ComboTabLabel);
        peopleTabTextView.setTextAppearance(mContext, R.style.ComboTabLabel);
        switch (type) {
            case PEOPLE:
                peopleTabTextView.setTextAppearance(mContext, R.style.ComboTabLabelSelected);
                peopleTabLayout.setSelected(true);
                selectedPhotoType = PhotoType.PEOPLE;
                dishLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                captionEditText.setHint(mContext.getString(R.string.publish_page_caption_hint_text_2));   
                ratingLayout.setVisibility(View.GONE);
                break;
            case DECOR:
                decorTabTextView.setTextAppearance(mContext, R.style.ComboTabLabelSelected);
                decorTabLayout.setSelected(true);
                selectedPhotoType = PhotoType.DECOR;
                dishLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                captionEditText.setHint(mContext.getString(R.string.publish_page_caption_hint_text_2));
                ratingLayout.setVisibility(View.GONE);

                break;
            case FOOD:
            default:
            	foodTabTextView.setTextAppearance(mContext, R.style.ComboTabLabelSelected);
                foodTabLayout.setSelected(true);
                selectedPhotoType = PhotoType.FOOD;
                dishLayout.setVisibility(View.VISIBLE);
                captionEditText.setHint(mContext.getString(R.string.publish_page_caption_hint_text));
                ratingLayout.setVisibility(View.VISIBLE);
                if(isSelectedPoi) {
                    // only food type can show this category if has selection
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
                break;

        }

    }
	
	/**
	 * Adds or clears CENTER_IN_PARENT: RelativeLayout.TRUE centers the view, and 0 removes the
	 * rule. The view's parent must be a RelativeLayout for the cast to work, and setLayoutParams
	 * triggers the relayout.
	 */
	private void setViewCenterVertical(View view,boolean isCenter) {
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	    int centreInParentValue = RelativeLayout.TRUE;
	    if(!isCenter){
	    	centreInParentValue = 0;
	    }
	    	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, centreInParentValue);
	    view.setLayoutParams(layoutParams);
	}

	


}
