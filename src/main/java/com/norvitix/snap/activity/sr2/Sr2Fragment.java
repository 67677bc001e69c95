/*
 * Shows the detail screen of one point of interest: a collapsible header with cover photo, name,
 * scores, award badge and follow/bookmark buttons, above a ViewPager of info, photo and optional
 * review child fragments. onCreate reads the arguments and builds the child fragments.
 * onViewCreated binds the views, wires the listeners, makes the toolbar background transparent and
 * starts two requests: one for bookmark/follow status and one for the full detail. The two
 * callbacks fill mPoiStatus and mPoi in either order, and each copies the status counts onto mPoi
 * once both exist. The pager only gets its adapter after the detail request succeeds. The
 * HeaderImageEffectHost methods keep the header height, the toolbar alpha and the menu icon
 * colours in step as pages change and header heights are reported.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.splashscreen.DeepLinkActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.OpenSnapFragmentPagerAdapter;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.PoiStatusApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2DetailApiModel;

import java.util.ArrayList;

import unnamed.OpenSnapAuth;
import unnamed.CityManager;
import android.support.v4.app.FragmentManager;
import unnamed.LoginLauncher;
import unnamed.LanguageManager;
import unnamed.PoiBookmarkManager;
import unnamed.PoiFollowManager;
import unnamed.ViewAnimations;
import unnamed.ApiCallback;
import unnamed.Language;
import unnamed.DeviceUtils;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;
import unnamed.SnapApiClient;
import unnamed.AnalyticsTracker;

public class Sr2Fragment extends OpenSnapSuperFragment implements HeaderImageEffectHost {

	public final static String TAG = "Sr2Fragment";

	/**
	 * Values of mPoi.awardStatus that select the finalist or winner badge in the detail callback;
	 * any other value, or null, hides the badge.
	 */
	private final static String POI_AWARD_FINALIST = "10";
	private final static String POI_AWARD_WINNER = "20";

	/**
	 * Derived from the region id in onCreate. It stays 0 when the region string cannot be parsed.
	 * It is used in analytics labels and in the isCityInCountry12 checks that hide reviews and
	 * scores.
	 */
	private int mCityId;
	private int mPoiId;
	/**
	 * Kept as a string for the child fragments and both API calls; it is parsed to an int only for
	 * the city lookup.
	 */
	private String mRegionId;
	/**
	 * Pager position: 0 info, 1 photos, 2 reviews. It starts from the "page" argument and is
	 * updated by setSelectedPage and by the PHOTO deep-link action. setSelectedPage reads its old
	 * value before overwriting it.
	 */
	private int mCurrentPagePosition;
	/**
	 * Only the value 2 is acted on, in onPhotoListLayoutReady, where it opens the Menu sub-tab;
	 * the photo fragment's own getCurrentPage() uses 3 for Menu and 2 for Decor.
	 */
	private int mCurrentPhotoSubPagePosition;

	// views
	private OpenSnapImageView mImageViewCover;
	private LinearLayout mLayoutScore;
	private LinearLayout mLayoutCount;
	private ImageView mImageViewAwardBadge;
	private TextView mTextViewScoreOK;
	private TextView mTextViewScoreSmile;
	private TextView mTextViewScoreCry;
	private TextView mTextViewPoiName1;
	private ProgressBar mProgressBarHeader;
	private RelativeLayout mLayoutHeader;
	private RelativeLayout mLayoutPhotoDecor;
	private RelativeLayout mLayoutPhotoMenu;
	private RelativeLayout mLayoutPhotoLatest;
	private RelativeLayout mLayoutPhotoTaste;
	private ImageView mIVArrowDecor;
	private ImageView mIVArrowMenu;
	private ImageView mIVArrowLatest;
	private ImageView mIVArrowTaste;
	private ImageView mIVSortTaste;

	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTab;
	private LinearLayout mLayoutPhotoSubTab;
	private LinearLayout mLayoutActionButton;
	private RelativeLayout mButtonFollowPoi;
	private ImageView mButtonFollowPoiIcon;
	private TextView mButtonFollowPoiTextview;
	private RelativeLayout mButtonBookmarkPoi;
	private ImageView mButtonBookmarkPoiIcon;
	private TextView mButtonBookmarkPoiTextview;
	private TextView mTextViewFollowCount;
	private TextView mTextViewBookmarkCount;
	private RelativeLayout mLayoutSessionBar;
	private Drawable mDrawablePhotoSubTabArrow;

	/**
	 * mPoi comes from the detail request and mPoiStatus from the status request; either can still
	 * be null while the other callback runs.
	 */
	private PoiModel mPoi;
	private PoiStatusApiModel mPoiStatus;

	/**
	 * Full (expanded) header height in pixels. getHeaderHeight resolves it lazily, and
	 * setSelectedPage resets it to the door dimension, plus the sub-tab height on the photos page.
	 */
	private int mDoorHeight;
	/**
	 * Last height applied to the session bar, so setHeaderHeight only builds new layout params
	 * when the height actually changes.
	 */
	private float lastDoorHeight;
	/**
	 * -1 means no height has been set yet; setSelectedPage replaces it with the door dimension
	 * before adding the sub-tab height.
	 */
	private int mCurrentHeaderHeight = -1;
	private int mPhotoSubTabHeight;
	/**
	 * Layout params of the container this fragment is placed in. The BELOW rule is cleared while
	 * attached so the header can sit under the transparent toolbar, and onDetach restores it.
	 */
	private RelativeLayout.LayoutParams mParentParams;

	private Sr2PagerAdapter mAdapter;
	private Sr2InfoFragment mFragmentSr2Info;
	private Sr2PhotoFragment mFragmentSr2Photo;
	/**
	 * Stays null when skipReviewTab is set, and the adapter then has only two pages.
	 */
	private Sr2ReviewFragment mFragmentSr2Review;

	/**
	 * Host activity, only if it implements InteractionListener; it is cleared in onDetach.
	 */
	private InteractionListener mListener;
	/**
	 * Stays 0 if the theme has no actionBarSize attribute, which lowers the minimum header height.
	 */
	private int actionBarHeight;
	/**
	 * Toolbar background whose alpha follows the header collapse in setHeaderHeight.
	 */
	private Drawable mActionBarBackgroundDrawable;

	private String gaLabel = "Others";
	/**
	 * skipGA suppresses the onResume screen hit and skipGAEvent suppresses some Traffic events.
	 * Both are set when the fragment opens on a non-zero page and are cleared after the first
	 * onPageSelected.
	 */
	private boolean skipGA = false;
	private boolean skipGAEvent = false;
	/**
	 * True for cities where isCityInCountry12 holds; the review tab, its strip entry and its
	 * fragment are then left out.
	 */
	private boolean skipReviewTab = false;
	private DeepLinkActivity.SR2ACTION sr2Action;

	/**
	 * Builds the fragment with its arguments. sr2Action is an ordinal of
	 * DeepLinkActivity.SR2ACTION; onCreate maps any value of 0 or less to NORMAL.
	 */
	public static Sr2Fragment newInstance(int poiId, int currentPage, int currentSubPage, String regionId, String gaLabel, int sr2Action) {
		Sr2Fragment fragment = new Sr2Fragment();

		Bundle args = new Bundle();
		args.putInt("poiId", poiId);
		args.putString("regionId", regionId);
		args.putInt("page", currentPage);
		args.putInt("subPage", currentSubPage);
		args.putString("gaLabel", gaLabel);
		args.putInt("sr2action", sr2Action);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments all ids stay 0, sr2Action stays null and no deep-link action runs
		// after loading.
		if (getArguments() != null) {
			mPoiId = getArguments().getInt("poiId");
			mRegionId = getArguments().getString("regionId");

			mCurrentPagePosition = getArguments().getInt("page");
			gaLabel = getArguments().getString("gaLabel");

			int action = getArguments().getInt("sr2action");
			// A positive value indexes SR2ACTION.values(); a value past the last constant throws
			// ArrayIndexOutOfBoundsException.
			if (action > 0) {
				sr2Action = DeepLinkActivity.SR2ACTION.values()[getArguments().getInt("sr2action")];
			} else {
				sr2Action = DeepLinkActivity.SR2ACTION.NORMAL;
			}
			mCurrentPhotoSubPagePosition = getArguments().getInt("subPage");
			// Opening on a page other than info means the pager will fire a selection for that
			// page. The flags keep onResume from sending a screen hit and keep the first selection
			// from sending some Traffic events.
			if (mCurrentPagePosition != 0) {
				skipGA = true;
				skipGAEvent = true;
			} else {
				skipGA = false;
				skipGAEvent = false;
			}
			try {
				// A null or non-numeric region id throws NumberFormatException, which is caught
				// here; mCityId then stays 0.
				mCityId = CityManager.getInstance(getActivity()).getCityIdOfRegion(Integer.parseInt(mRegionId));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		// Sent on every onCreate, including when the fragment is recreated.
		AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Get.Detail", String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
		// The child fragments are created before any view exists so the adapter's getItem hands
		// out these same instances.
		mFragmentSr2Info = Sr2InfoFragment.newInstance(mPoiId, mRegionId);
		mFragmentSr2Photo = Sr2PhotoFragment.newInstance(mPoiId, mRegionId);

		if (getActivity() != null && CityManager.getInstance(getActivity()).isCityInCountry12(mCityId)) {
			skipReviewTab = true;
		}

		if (!skipReviewTab)
			mFragmentSr2Review = Sr2ReviewFragment.newInstance(mPoiId, mRegionId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assumes the container sits in a RelativeLayout. Passing 0 as the anchor clears the BELOW
		// rule so the container can extend up behind the toolbar.
		mParentParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		mParentParams.addRule(RelativeLayout.BELOW, 0);
		View view = inflater.inflate(R.layout.fragment_sr2, container, false);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof InteractionListener)
			mListener = (InteractionListener) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mLayoutHeader = (RelativeLayout) view.findViewById(R.id.layout_header);
		mImageViewCover = (OpenSnapImageView) view.findViewById(R.id.imageview_cover);
		mLayoutScore = (LinearLayout) view.findViewById(R.id.sr2_layout_score);
		mLayoutCount = (LinearLayout) view.findViewById(R.id.sr2_layout_count);
		mImageViewAwardBadge = (ImageView) view.findViewById(R.id.sr2_imageview_badge);
		mTextViewScoreOK = (TextView) view.findViewById(R.id.sr2_textview_score_ok);
		mTextViewScoreSmile = (TextView) view.findViewById(R.id.sr2_textview_score_smile);
		mTextViewScoreCry = (TextView) view.findViewById(R.id.sr2_textview_score_cry);
		mTextViewPoiName1 = (TextView) view.findViewById(R.id.sr2_textview_header_poi_name1);
		// The progress bar is found inside the header layout and is hidden once the detail
		// arrives.
		mProgressBarHeader = (ProgressBar) mLayoutHeader.findViewById(R.id.header_progressbar);

		mLayoutPhotoDecor = (RelativeLayout) view.findViewById(R.id.sr2_photo_listing_decor);
		mLayoutPhotoMenu = (RelativeLayout) view.findViewById(R.id.sr2_photo_listing_menu);
		mLayoutPhotoLatest = (RelativeLayout) view.findViewById(R.id.sr2_photo_listing_latest);
		mLayoutPhotoTaste = (RelativeLayout) view.findViewById(R.id.sr2_photo_listing_taste);
		mIVArrowLatest = (ImageView) view.findViewById(R.id.sr2_photo_listing_arrow_latest);
		mIVArrowDecor = (ImageView) view.findViewById(R.id.sr2_photo_listing_arrow_decor);
		mIVArrowTaste = (ImageView) view.findViewById(R.id.sr2_photo_listing_arrow_taste);
		mIVArrowMenu = (ImageView) view.findViewById(R.id.sr2_photo_listing_arrow_menu);
		mIVSortTaste = (ImageView) view.findViewById(R.id.sr2_button_sort_taste_listing);


		mViewPager = (ViewPager) view.findViewById(R.id.sr2_viewpager_layout);
		mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.sr2_tab_layout);
		mLayoutPhotoSubTab = (LinearLayout) view.findViewById(R.id.sr2_layout_photo_subtab);

		mLayoutActionButton = (LinearLayout) view.findViewById(R.id.sr2_layout_action_button);
		mButtonFollowPoi = (RelativeLayout) view.findViewById(R.id.sr2_layout_follow_poi);
		mButtonFollowPoiIcon = (ImageView) view.findViewById(R.id.sr2_button_follow_poi);
		mButtonFollowPoiTextview = (TextView) view.findViewById(R.id.sr2_textview_follow_poi_label);
		mButtonBookmarkPoi = (RelativeLayout) view.findViewById(R.id.sr2_layout_bookmark_poi);
		mButtonBookmarkPoiIcon = (ImageView) view.findViewById(R.id.sr2_button_bookmark_poi);
		mButtonBookmarkPoiTextview = (TextView) view.findViewById(R.id.sr2_textview_bookmark_poi_label);
		mTextViewFollowCount = (TextView) view.findViewById(R.id.sr2_textview_poi_follow_count);
		mTextViewBookmarkCount = (TextView) view.findViewById(R.id.sr2_textview_poi_bookmark_count);

		mLayoutSessionBar = (RelativeLayout) view.findViewById(R.id.sr2_layout_header_item);

		// Uses the child fragment manager because the pages are nested in this fragment.
		mAdapter = new Sr2PagerAdapter(getChildFragmentManager());

		mSlidingTab.setCustomTabView(R.layout.layout_sliding_tab_textview, R.id.sr2_textview_sliding_tab_title);
		mSlidingTab.setNeedFixWidth(true);
		mSlidingTab.setDividerColors(getResources().getColor(R.color.sr2_divider_color));

		// Must run after all the views above are bound, since it attaches listeners to them.
		initEvent();

		// set up height params

		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		// On Lollipop and newer, mutate() gives this drawable its own state, so the alpha change
		// does not reach other drawables sharing that state. The toolbar starts fully transparent
		// over the expanded header.
		mActionBarBackgroundDrawable = ((Toolbar) getActivity().findViewById(R.id.toolbar)).getBackground();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mActionBarBackgroundDrawable.mutate().setAlpha(0);
		else
			mActionBarBackgroundDrawable.setAlpha(0);

		mPhotoSubTabHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sr2_photo_subtab_height);
		// Highlights the Taste sub-tab as the initial photo listing selection.
		if (mFragmentSr2Photo != null)
			setSelectedLayout(mLayoutPhotoTaste);
		// Starts both requests only after the views exist, because their callbacks write straight
		// into them.
		downloadSr2Info();
	}

	/**
	 * Shows the bookmark coach mark once, keyed by this class name. The bubble sits 20dp above the
	 * door bottom, 70dp right of screen centre. Example: door 300px, density 2, screen 1080px wide
	 * gives y = 300 - 40 = 260 and x = 540 + 140 = 680.
	 */
	private void showCoachMark() {
		if (getActivity() != null) {
			if (!CoachmarkManager.isCoachmarkDisplayed(getActivity(), Sr2Fragment.class.getName())) {
				ArrayList<CoachmarkBubble> bubbleList = new ArrayList<CoachmarkBubble>();

				int y = getResources().getDimensionPixelOffset(R.dimen.sr2_door_height) - ViewAnimations.dpToPx(getResources(), 20f);
				int x = DeviceUtils.getScreenWidth(getActivity()) / 2 + ViewAnimations.dpToPx(getResources(), 70f);

				bubbleList.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_bookmark_restaurant)));
				CoachmarkManager.displayCoachmark(getActivity(), bubbleList, Sr2Fragment.class.getName());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends one screen hit for the page being resumed. On the photos page the sub-page decides
		// the label: 0 Latest, 1 Taste up or down by rating direction, 2 Decor, 3 Menu. The
		// activity is cast to Sr2Activity without a check.
		if (!skipGA)
			if (((Sr2Activity) getActivity()).isInNoticeBoard) {
				AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.NoticsBoard.%s.%s", mCityId + "", mPoiId));
			} else if (mViewPager != null) {
				if (mViewPager.getCurrentItem() == 0) {
					AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.info.%s.%s", mCityId + "", mPoiId));
				} else if (mViewPager.getCurrentItem() == 1) {
					if (mFragmentSr2Photo != null) {
						if (mFragmentSr2Photo.getCurrentPage() == 0) {
							AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Latest.%s.%s", mCityId + "", mPoiId));
						} else if (mFragmentSr2Photo.getCurrentPage() == 1) {
							if (mFragmentSr2Photo.getRatingDirection().equals("asc")) {
								AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.TasteUP.%s.%s", mCityId + "", mPoiId));
							} else {
								AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.TasteDown.%s.%s", mCityId + "", mPoiId));
							}
						} else if (mFragmentSr2Photo.getCurrentPage() == 3) {
							AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Menu.%s.%s", mCityId + "", mPoiId));
						} else if (mFragmentSr2Photo.getCurrentPage() == 2) {
							AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Decor.%s.%s", mCityId + "", mPoiId));
						}
					}
				} else if (mViewPager.getCurrentItem() == 2) {
					AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Reviews.%s.%s", mCityId + "", mPoiId));
				}
			}
	}

	@Override
	public void onDetach() {
		// Restores the container's BELOW rule that onCreateView cleared, so the next content is
		// placed under the toolbar again.
		mParentParams.addRule(RelativeLayout.BELOW, R.id.toolbar_container);
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Cancels only SnapApiClient requests tagged with this class, such as the status request.
		// The detail request goes through NorviTixApiClient, so its callback has its own
		// getActivity/isAdded check.
		SnapApiClient.getInstance().cancel(Sr2Fragment.class);
		super.onDestroyView();
	}

	@Override
	public int getHeaderHeight() {
		// Uses the measured session bar height first. Before layout that height is 0, so the door
		// dimension is used instead. The result is cached until setSelectedPage resets it.
		if (mDoorHeight == 0) {
			mDoorHeight = mLayoutSessionBar.getHeight();
		}

		if (mDoorHeight == 0) {
			mDoorHeight = getResources().getDimensionPixelSize(R.dimen.sr2_door_height);
		}

		return mDoorHeight;
	}

	@Override
	public int getMinimumHeaderHeight() {
		// Collapsed header height: tab strip plus action bar, plus the sub-tab row on the photos
		// page. Example: 48 + 56 + 40 = 144px on photos, 104px elsewhere.
		if (mAdapter.getItem(mCurrentPagePosition) instanceof Sr2PhotoFragment) {
			return mSlidingTab.getHeight() + actionBarHeight + mPhotoSubTabHeight;
		} else {
			return mSlidingTab.getHeight() + actionBarHeight;
		}
	}

	@Override
	public void setHeaderHeight(int height) {
		mCurrentHeaderHeight = height;
		// Fraction collapsed: 0 at full door height, 1 at the minimum. Example: door 600, minimum
		// 200, height 400 gives 1 - 200/400 = 0.5, so alpha is 127 after the int cast.
		float num = 1 - ((float) (height - getMinimumHeaderHeight()) / (float) (mDoorHeight - getMinimumHeaderHeight()));
		float alpha = 255 * num;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mActionBarBackgroundDrawable.mutate().setAlpha((int) alpha);
		else
			mActionBarBackgroundDrawable.setAlpha((int) alpha);

		// Replaces the session bar params with fresh ones, so any rules on the old params are not
		// carried over.
		if (lastDoorHeight != height) {
			mLayoutSessionBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

			lastDoorHeight = height;
		}

		if (getActivity() instanceof Sr2Activity) {
			if (((Sr2Activity) getActivity()).actionBarTitleLabel != null) {
				((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha((int) alpha);
			}
			if (((Sr2Activity) getActivity()).mMenu != null) {
				// Above 0.9 collapsed (alpha about 229 or more) the white search, map and up icons
				// are used; otherwise the plain variants.
				if (num > 0.9) {
					setMenuIcon(R.id.action_search, R.drawable.action_search_white);
					setMenuIcon(R.id.action_map, R.drawable.action_map_white);
					((Sr2Activity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.font_selector_white);
				} else {
					setMenuIcon(R.id.action_search, R.drawable.action_search);
					setMenuIcon(R.id.action_map, R.drawable.action_map);
					((Sr2Activity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.font_selector_black);
				}
			}
		}
	}

	@Override
	public int getCurrentHeaderHeight() {
		return mCurrentHeaderHeight;
	}

	private void initEvent() {
		mButtonBookmarkPoi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookmarkPoi();
			}
		});

		mButtonFollowPoi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followPoi();
			}
		});

		// Page changes are received through the sliding tab's listener.
		mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean startScroll = false;
			int currentState = ViewPager.SCROLL_STATE_IDLE;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Resizes the header for the new page before tracking; startScroll tells whether
				// the page was reached by swiping.
				setSelectedPage(position, startScroll);

				// Info and Reviews always send both hits. On photos, Taste sends its Traffic event
				// only without skipGAEvent, and Menu sends both hits only without it. Any sub-page
				// other than 0, 1 or 3 is tracked as Decor.
				if (position == 0) {
					AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Info", String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
					AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.info.%s.%s", mCityId + "", mPoiId));
				} else if (position == 1) {
					if (mFragmentSr2Photo != null) {
						if (mFragmentSr2Photo.getCurrentPage() == 0) {
							AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.Latest",
									String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
							AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Latest.%s.%s", mCityId + "", mPoiId));
						} else if (mFragmentSr2Photo.getCurrentPage() == 1) {
							if (mFragmentSr2Photo.getRatingDirection().equals("asc")) {
								if (!skipGAEvent)
									AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.TasteUp",
											String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
								AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.TasteUP.%s.%s", mCityId + "", mPoiId));
							} else {
								if (!skipGAEvent)
									AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.TasteDown",
											String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
								AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.TasteDown.%s.%s", mCityId + "", mPoiId));
							}
						} else if (mFragmentSr2Photo.getCurrentPage() == 3) {
							if (!skipGAEvent) {
								AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.Menu",
										String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
								AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Menu.%s.%s", mCityId + "", mPoiId));
							}
						} else {
							AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.Decor",
									String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
							AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Decor.%s.%s", mCityId + "", mPoiId));
						}
					}
				} else if (position == 2) {
					AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Review", String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
					AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Reviews.%s.%s", mCityId + "", mPoiId));
				}
				// Clearing the flags here limits the suppression to the first selection after
				// opening or after photoFragmentMenuClick.
				skipGAEvent = false;
				skipGA = false;
				startScroll = false;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// startScroll is true only between a drag that started settling and the pager
				// going idle, so it marks a page reached by swiping.
				if (currentState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
					startScroll = true;
				} else if (currentState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
					startScroll = false;
				}
				currentState = state;

			}
		});

		// Latest tracks and switches only when it is not already current, but always re-syncs the
		// header and the highlight.
		mLayoutPhotoLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragmentSr2Photo != null) {
					if (mFragmentSr2Photo.getCurrentPage() != 0) {
						AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.Latest",
								String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
						AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Latest.%s.%s", mCityId + "", mPoiId));
						mFragmentSr2Photo.onClickLatest();
					}
					mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
				}

				setSelectedLayout(mLayoutPhotoLatest);
			}
		});
		mLayoutPhotoTaste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other sub-tabs, Taste calls onClickTaste and tracks on every tap.
				// Tracking reads the rating direction after the click.
				if (mFragmentSr2Photo != null) {

					mFragmentSr2Photo.onClickTaste();
					mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
					if (mFragmentSr2Photo.getRatingDirection().equals("asc")) {
						AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.TasteUp",
								String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
						AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.TasteUP.%s.%s", mCityId + "", mPoiId));
					} else {
						AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.TasteDown",
								String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
						AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.TasteDown.%s.%s", mCityId + "", mPoiId));
					}
				}

				// The sort arrow image is refreshed only when Taste was already selected, which
				// setSelectedLayout checks before resetting the selected flags.
				setSelectedLayout(mLayoutPhotoTaste);
			}
		});
		mLayoutPhotoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragmentSr2Photo != null) {
					// Menu is sub-page 3 in the photo fragment's numbering.
					if (mFragmentSr2Photo.getCurrentPage() != 3) {
						AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.Menu",
								String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
						mFragmentSr2Photo.onClickMenu();
						AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Menu.%s.%s", mCityId + "", mPoiId));
					}
					mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
				}

				setSelectedLayout(mLayoutPhotoMenu);
			}
		});
		mLayoutPhotoDecor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragmentSr2Photo != null) {
					// Decor is sub-page 2 in the photo fragment's numbering.
					if (mFragmentSr2Photo.getCurrentPage() != 2) {
						AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Photo.Decor",
								String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));
						mFragmentSr2Photo.onClickDecor();
						AnalyticsTracker.getInstance().track(getActivity(), String.format(".SR2.Photos.Decor.%s.%s", mCityId + "", mPoiId));
					}
					mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
				}
				setSelectedLayout(mLayoutPhotoDecor);
			}
		});
	}

	/**
	 * Adds or removes the photo sub-tab row and keeps the header sizes in step. Example: door
	 * 300px, sub-tab 40px; info to photos grows the current height 300 to 340, and photos to
	 * reviews shrinks it back to 300. The shrink tests the old mCurrentPagePosition, so it must
	 * run before the position is updated. needScroll is not read.
	 */
	private void setSelectedPage(int position, boolean needScroll) {
		if (mAdapter.getItem(position) instanceof Sr2PhotoFragment) {

			// On the photos page the sub-tab row is pinned to the bottom and the tab strip loses
			// its bottom rule.
			mLayoutPhotoSubTab.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutPhotoSubTab.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutPhotoSubTab.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) mSlidingTab.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			mLayoutSessionBar.getLayoutParams().height += mPhotoSubTabHeight;

			// -1 means no height has been set yet; the door dimension is used as the base.
			if (mCurrentHeaderHeight < 0) {
				mCurrentHeaderHeight = getResources().getDimensionPixelSize(R.dimen.sr2_door_height);
			}
			mCurrentHeaderHeight += mPhotoSubTabHeight;

		} else {
			mLayoutPhotoSubTab.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidingTab.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mSlidingTab.setLayoutParams(params);

			if (mCurrentPagePosition == 1) {
				mLayoutSessionBar.getLayoutParams().height -= mPhotoSubTabHeight;
				mCurrentHeaderHeight -= mPhotoSubTabHeight;
			}
		}

		mCurrentPagePosition = position;

		// Resets the expanded height that setHeaderHeight and getHeaderHeight use for the page
		// just selected.
		if (mCurrentPagePosition == 1) {
			mDoorHeight = getResources().getDimensionPixelSize(R.dimen.sr2_door_height) + mPhotoSubTabHeight;
		} else {
			mDoorHeight = getResources().getDimensionPixelSize(R.dimen.sr2_door_height);
		}

		// Asks the newly shown page's header item to re-apply its scroll state to this host, so
		// the header matches that page. A page whose header item is still null is skipped.
		if (mCurrentPagePosition == 0 && mFragmentSr2Info != null && mFragmentSr2Info.headerItem != null) {
			mFragmentSr2Info.headerItem.scrollToFill(Sr2Fragment.this, mFragmentSr2Info);
		} else if (mCurrentPagePosition == 1 && mFragmentSr2Photo != null && mFragmentSr2Photo.headerItemTaste != null) {
			mFragmentSr2Photo.getCurrentHeaderItem(mFragmentSr2Photo.getCurrentPage()).scrollToFill(Sr2Fragment.this, mFragmentSr2Photo);
		} else {
			if (!skipReviewTab && mFragmentSr2Review != null && mFragmentSr2Review.headerItem != null)
				mFragmentSr2Review.headerItem.scrollToFill(Sr2Fragment.this, mFragmentSr2Review);
		}

	}

	/**
	 * Hides every arrow and the sort icon, then shows the ones for the chosen view. isSelected is
	 * read before the selection flags are reset at the end, so the sort icon only changes on a
	 * repeat tap on Taste.
	 */
	private void setSelectedLayout(View view) {
		mIVArrowDecor.setVisibility(View.GONE);
		mIVArrowLatest.setVisibility(View.GONE);
		mIVArrowTaste.setVisibility(View.GONE);
		mIVArrowMenu.setVisibility(View.GONE);
		mIVSortTaste.setVisibility(View.GONE);
		if (view == mLayoutPhotoDecor) {
			mIVArrowDecor.setVisibility(View.VISIBLE);
		} else if (view == mLayoutPhotoMenu) {
			mIVArrowMenu.setVisibility(View.VISIBLE);
		} else if (view == mLayoutPhotoTaste) {
			mIVArrowTaste.setVisibility(View.VISIBLE);
			mIVSortTaste.setVisibility(View.VISIBLE);
			if(view.isSelected()){
				// Uses getRatingSortDirection, while the tracking code uses getRatingDirection.
				if (mFragmentSr2Photo.getRatingSortDirection().equals("asc")) {
					mIVSortTaste.setImageResource(R.drawable.action_sort_up_red);
					} else {
						mIVSortTaste.setImageResource(R.drawable.action_sort_down_red);
					}
				
			}
		} else if (view == mLayoutPhotoLatest) {
			mIVArrowLatest.setVisibility(View.VISIBLE);
		}

		mLayoutPhotoDecor.setSelected(false);
		mLayoutPhotoMenu.setSelected(false);
		mLayoutPhotoTaste.setSelected(false);
		mLayoutPhotoLatest.setSelected(false);
		view.setSelected(true);
	}

	private void downloadSr2Info() {

		// The status request is tagged with this class so onDestroyView can cancel it.
		SnapApiClient.getInstance().getPoiBookmarkStatus(getActivity(), mPoiId, mRegionId, Sr2Fragment.class, new ApiCallback<PoiStatusApiModel>() {

			@Override
			public void onSuccess(int statusCode, int requestCode, byte[] response, PoiStatusApiModel model) {

				// Returns early when the superclass reports the fragment is not available.
				if (!isFragmentAvailable()) {
					return;
				}

				// The host first gets the partial model (isFull false); the detail callback sends
				// the full one later with true.
				if (model != null && model.poiModel != null) {
					if (mListener != null) {
						mListener.updatePoiModel(model.poiModel, false);
					}
				}

				// The buttons are enabled even when the response carries no model; the early
				// return below only skips filling them in.
				mButtonFollowPoi.setEnabled(true);
				mButtonBookmarkPoi.setEnabled(true);

				if (model == null || model.poiModel == null) {
					return;
				}

				if (mButtonBookmarkPoiIcon != null) {
					// PoiBookmarkManager may return null. A non-null value wins over the server
					// flag and is written into both models; null falls back to model.isBookmarked.
					Boolean isBookmarked = PoiBookmarkManager.getInstance().isBookmarked(model.poiModel.SnapPoiId);
					if (isBookmarked != null) {
						model.isBookmarked = isBookmarked;
						model.poiModel.isBookmarked = isBookmarked;

						mButtonBookmarkPoiIcon.setSelected(isBookmarked);
					} else {
						mButtonBookmarkPoiIcon.setSelected(model.isBookmarked);
					}
				}

				if (mButtonBookmarkPoiTextview != null) {
					Boolean isBookmarked = PoiBookmarkManager.getInstance().isBookmarked(model.poiModel.SnapPoiId);
					if (isBookmarked != null) {
						model.isBookmarked = isBookmarked;
						mButtonBookmarkPoiIcon.setSelected(isBookmarked);
					} else {
						mButtonBookmarkPoiIcon.setSelected(model.isBookmarked);
					}

					// The label uses model.isBookmarked, which the block above may already have
					// replaced with the local value.
					if (model.isBookmarked) {
						mButtonBookmarkPoiTextview.setText(getString(R.string.bookmarked));
					} else {
						mButtonBookmarkPoiTextview.setText(getString(R.string.bookmark));
					}
				}

				if (mButtonBookmarkPoi != null) {
					mButtonBookmarkPoi.setVisibility(View.VISIBLE);
				}

				if (mButtonFollowPoiIcon != null) {
					mButtonFollowPoiIcon.setSelected(model.isFollowed);
				}

				if (mButtonFollowPoiTextview != null) {
					if (model.isFollowed) {
						mButtonFollowPoiTextview.setText(getString(R.string.following));
					} else {
						mButtonFollowPoiTextview.setText(getString(R.string.follow));
					}
				}

				if (mButtonFollowPoi != null) {
					mButtonFollowPoi.setVisibility(View.VISIBLE);
				}

				// If the detail arrived first, the status is copied onto it here; otherwise the
				// detail callback copies mPoiStatus when it runs.
				if (mPoi != null) {
					mPoi.isBookmarked = model.isBookmarked;
					mPoi.isFollowed = model.isFollowed;
					mPoi.bookmarkCount = model.bookmarkCount;
					mPoi.followCount = model.followCount;
				}

				mTextViewBookmarkCount.setText(model.bookmarkCount + " " + getString(R.string.bookmarked));
				mTextViewFollowCount.setText(model.followCount + " " + getString(R.string.following));
				mPoiStatus = model;

				if (mPoiStatus != null) {
					// Updates the photos tab views directly; the strips list entry is updated in
					// the detail callback.
					if (mAdapter != null)
						mAdapter.setPageTitle(1, getResources().getString(R.string.sr2_photos_tab), String.valueOf(mPoiStatus.totalPhotoCount));

				}

			}

			@Override
			public void onFailure(int statusCode, int requestCode, Exception e, PoiStatusApiModel model) {
				if (!isFragmentAvailable()) {
					return;
				}
				// On failure the photos count in strips becomes "0"; strips always holds at least
				// the info and photos entries.
				mAdapter.strips.set(1, new Pair<String, String>(getResources().getString(R.string.sr2_photos_tab), String.valueOf(0)));
			}
		});

		NorviTixApiClient.getInstance().getPoiDetail(getActivity(), mPoiId, mRegionId, LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(),
				new ApiCallback<Sr2DetailApiModel>() {

					@Override
					public void onSuccess(int statusCode, int requestCode, byte[] response, Sr2DetailApiModel model) {

						// With an empty pois list nothing is shown: the progress bar stays visible
						// and the pager gets no adapter.
						if (model.pois.size() > 0) {
							// The host and the photo fragment get the model before the
							// availability check, so they are updated even if this fragment has
							// gone.
							mPoi = model.pois.get(0);
							if (mListener != null) {
								mListener.updatePoiModel(mPoi, true);
							}

							if (mFragmentSr2Photo != null) {
								mFragmentSr2Photo.poiModel = mPoi;
							}

							if (getActivity() == null || !isAdded()) {
								return;
							}

							mProgressBarHeader.setVisibility(View.GONE);
							// A door photo id of 0 shows the local door_icon. Otherwise the medium
							// URL is loaded with door_icon passed as both fallback drawables. With
							// no door photos the cover keeps its layout state.
							if (mPoi.doorPhotos.size() > 0) {
								if (mPoi.doorPhotos.get(0).doorPhotoId == 0) {
									mImageViewCover.setImageResource(R.drawable.door_icon);
								} else {
									mImageViewCover.setImageUrl(mPoi.doorPhotos.get(0).urlMedium, getResources().getDrawable(R.drawable.door_icon),
											getResources().getDrawable(R.drawable.door_icon));
								}
								mImageViewCover.setVisibility(View.VISIBLE);
							}

							mTextViewPoiName1.setText(mPoi.Name);
							mTextViewPoiName1.setVisibility(View.VISIBLE);
							mTextViewScoreOK.setText(String.valueOf(mPoi.scoreOk));
							mTextViewScoreSmile.setText(String.valueOf(mPoi.scoreSmile));
							mTextViewScoreCry.setText(String.valueOf(mPoi.scoreCry));

							if (CityManager.getInstance(getActivity()).isCityInCountry12(mCityId)) {
								// INVISIBLE keeps the score row's space in the header while hiding
								// it.
								mLayoutScore.setVisibility(View.INVISIBLE);
							} else {
								mLayoutScore.setVisibility(View.VISIBLE);
							}

							Language language = LanguageManager.getInstance(getActivity().getApplicationContext()).getUiLocale();

							if (mPoi.awardStatus != null && mPoi.awardStatus.equals(POI_AWARD_FINALIST)) {
								// Simplified and traditional Chinese UI locales get the Chinese
								// badge artwork; every other locale gets the English one.
								if (language == Language.SC || language == Language.TC) {
									mImageViewAwardBadge.setImageResource(R.drawable.sr2_ct_award_finalist);
								} else {
									mImageViewAwardBadge.setImageResource(R.drawable.sr2_en_award_finalist);
								}
								mImageViewAwardBadge.setVisibility(View.VISIBLE);
							} else if (mPoi.awardStatus != null && mPoi.awardStatus.equals(POI_AWARD_WINNER)) {
								if (language == Language.SC || language == Language.TC) {
									mImageViewAwardBadge.setImageResource(R.drawable.sr2_ct_award_winner);
								} else {
									mImageViewAwardBadge.setImageResource(R.drawable.sr2_en_award_winner);
								}
								mImageViewAwardBadge.setVisibility(View.VISIBLE);
							} else {
								mImageViewAwardBadge.setVisibility(View.GONE);
							}

							// Covers the order where the status response came first.
							if (mPoiStatus != null) {
								mPoi.isBookmarked = mPoiStatus.isBookmarked;
								mPoi.isFollowed = mPoiStatus.isFollowed;
								mPoi.bookmarkCount = mPoiStatus.bookmarkCount;
								mPoi.followCount = mPoiStatus.followCount;
							}
							showCoachMark();

							mFragmentSr2Info.setPoiModel(mPoi);
							// Strip counts are written before the adapter is attached, so the tabs
							// are created with the photo and review totals.
							if (mPoiStatus != null && mAdapter.strips.size() > 1) {
								mAdapter.strips.set(1,
										new Pair<String, String>(getResources().getString(R.string.sr2_photos_tab), String.valueOf(mPoiStatus.totalPhotoCount)));
							}
							if (mAdapter.strips.size() > 2) {
								mAdapter.strips.set(2,
										new Pair<String, String>(getResources().getString(R.string.sr2_reviews_tab), String.valueOf(mPoi.reviewCount)));
							}

							mAdapter.notifyDataSetChanged();
							// The adapter is attached only here, so the pager stays empty until
							// the detail succeeds. An offscreen limit of 3 keeps all of the at
							// most three pages alive.
							mViewPager.setAdapter(mAdapter);
							mViewPager.setOffscreenPageLimit(3);
							mSlidingTab.setViewPager(mViewPager);
							mLayoutActionButton.setVisibility(View.VISIBLE);
							mLayoutCount.setVisibility(View.VISIBLE);
							if (getActivity() != null && getActivity() instanceof Sr2Activity) {

								// Runs the deep-link action once the detail is in: MAP opens the
								// map for this POI, PHOTO jumps to the photos page.
								if (DeepLinkActivity.SR2ACTION.MAP.equals(sr2Action)) {
									((Sr2Activity) getActivity()).openMapFragment(mPoi);
								} else if (DeepLinkActivity.SR2ACTION.PHOTO.equals(sr2Action)) {
									mCurrentPagePosition = 1;
									mViewPager.setCurrentItem(mCurrentPagePosition);
								}
							}

						}
					}

					@Override
					public void onFailure(int statusCode, int requestCode, Exception e, Sr2DetailApiModel model) {
						if (getActivity() == null)
							return;
						// A failed detail hides the follow/bookmark row.
						mLayoutActionButton.setVisibility(View.INVISIBLE);
					}
				});

	}

	/**
	 * Works on mPoiStatus.poiModel, so it does nothing until the status request has succeeded.
	 * Login is needed only to add a bookmark; removing one goes ahead. The flag is flipped before
	 * the manager call, and the visible count on mPoi moves by one. Example: 12 becomes 13 on add
	 * and 11 on remove.
	 */
	public void bookmarkPoi() {
		if (mPoiStatus != null) {
			PoiModel poi = mPoiStatus.poiModel;
			if (poi != null) {
				if (LoginLauncher.needsLogin(getActivity()) && !poi.isBookmarked) {
					LoginLauncher.launch(getActivity(), true);
				} else {
					if (!poi.isBookmarked) {
						AnalyticsTracker.getInstance().track(getActivity(), "Bookmark.source", "POI.Bookmark", "sr: SR2");
					}
					poi.isBookmarked = !poi.isBookmarked;
					PoiBookmarkManager.getInstance().bookmarkPoi(getActivity(), poi);
					mButtonBookmarkPoiIcon.setSelected(poi.isBookmarked);

					if (poi.isBookmarked) {
						mButtonBookmarkPoiTextview.setText(getString(R.string.bookmarked));
						// the detail may still be loading
						if (mPoi != null) {
							mPoi.bookmarkCount += 1;
							mTextViewBookmarkCount.setText(mPoi.bookmarkCount + " " + getString(R.string.bookmarked));
						}
					} else {
						mButtonBookmarkPoiTextview.setText(getString(R.string.bookmark));
						if (mPoi != null) {
							mPoi.bookmarkCount -= 1;
							mTextViewBookmarkCount.setText(mPoi.bookmarkCount + " " + getString(R.string.bookmarked));
						}
					}
				}
			}
		}
	}

	/**
	 * Tracks every tap, guests included. Unlike bookmarking, it toggles mPoi from the detail
	 * request, so it does nothing before the detail arrives. Example: followCount 10 becomes 11 on
	 * follow and goes back to 10 on unfollow.
	 */
	public void followPoi() {
		AnalyticsTracker.getInstance().track(getActivity(), "SR2.Traffic", "Follow");
		if (OpenSnapAuth.isGuest()) {
			LoginLauncher.launch(getActivity());
		} else if (mPoi != null) {
			mPoi.isFollowed = !mPoi.isFollowed;

			PoiFollowManager.getInstance().followPoi(getActivity(), mPoi);
			mButtonFollowPoiIcon.setSelected(mPoi.isFollowed);

			if (mPoi.isFollowed) {
				mButtonFollowPoiTextview.setText(getString(R.string.following));
				mPoi.followCount += 1;
				mTextViewFollowCount.setText(mPoi.followCount + " " + getString(R.string.following));

			} else {
				mButtonFollowPoiTextview.setText(getString(R.string.follow));
				mPoi.followCount -= 1;
				mTextViewFollowCount.setText(mPoi.followCount + " " + getString(R.string.following));
			}
		}
	}

	/**
	 * Pages follow the strips list: each entry pairs a tab title with a count. Info has an empty
	 * count, so its subtitle is hidden. Photos and reviews show "-" until loaded. getCount is 2 or
	 * 3, so position 2 is only asked for when the review tab exists.
	 */
	class Sr2PagerAdapter extends OpenSnapFragmentPagerAdapter {

		public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {
			private static final long serialVersionUID = -6826900728090780535L;

			{
				add(new Pair<String, String>(getResources().getString(R.string.sr2_info_tab), ""));
				add(new Pair<String, String>(getResources().getString(R.string.sr2_photos_tab), "-"));

				if (!skipReviewTab)
					add(new Pair<String, String>(getResources().getString(R.string.sr2_reviews_tab), "-"));
			}
		};

		public Sr2PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment returnFragment = null;
			switch (position) {
				case 0:
					returnFragment = mFragmentSr2Info;
					break;
				case 1:
					returnFragment = mFragmentSr2Photo;
					break;
				case 2:
					if (!skipReviewTab)
						returnFragment = mFragmentSr2Review;
					break;
			}
			return returnFragment;
		}

		@Override
		public int getCount() {
			return strips.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Finds the subtitle view of tab position in the sliding tab. An empty count hides it
			// rather than showing a blank.
			View v = mSlidingTab.findViewById(position, R.id.sr2_subtitle);
			if (v instanceof TextView) {
				String amount = strips.get(position).second;
				if (!StringUtils.isEmpty(amount)) {
					((TextView) v).setText(String.valueOf(amount));
				} else {
					v.setVisibility(View.GONE);
				}
			}
			return strips.get(position).first;
		}

		/**
		 * Changes only the tab views, not strips, so a later getPageTitle brings back the strips
		 * value. An empty title or amount leaves that view unchanged.
		 */
		public void setPageTitle(int position, String title, String amount) {

			View v1 = mSlidingTab.findViewById(position, R.id.sr2_textview_sliding_tab_title);
			if (v1 instanceof TextView && !StringUtils.isEmpty(title)) {
				((TextView) v1).setText(title);
			}
			View v2 = mSlidingTab.findViewById(position, R.id.sr2_subtitle);
			if (v2 instanceof TextView && !StringUtils.isEmpty(amount)) {
				((TextView) v2).setText(amount);
			}

		}
	}

	/**
	 * isFull is false for the model from the status request and true for the one from the detail
	 * request.
	 */
	public interface InteractionListener {
		public void updatePoiModel(PoiModel poi, boolean isFull);
	}

	/**
	 * Opens the photos page on Menu. skipGAEvent stops the page selection from sending Menu hits,
	 * because the menu click below already tracks when the sub-page is not 3. If the photos page
	 * is already current, no selection fires and the flag stays set until the next one.
	 */
	public void photoFragmentMenuClick() {
		mCurrentPagePosition = 1;
		mCurrentPhotoSubPagePosition = 2;
		if (mFragmentSr2Photo.getCurrentPage() != 3) {
			skipGAEvent = true;
		}

		mViewPager.setCurrentItem(mCurrentPagePosition);
		mLayoutPhotoMenu.performClick();

	}

	public void resumeActionBar() {
		// Re-applies the toolbar alpha, header layout and icon colours from the last stored
		// height.
		setHeaderHeight(mCurrentHeaderHeight);
	}

	public void onPhotoListLayoutReady() {
		mViewPager.setCurrentItem(mCurrentPagePosition);
		// Here 2 means Menu in this fragment's own sub-page numbering, and it is opened through
		// the same click listener as a user tap.
		if (mCurrentPagePosition == 1 && mCurrentPhotoSubPagePosition == 2) {
			mLayoutPhotoMenu.performClick();
		}
	}

	/** Sets the icon of a toolbar item; menu_sr2 has no search or map item, so those are skipped. */
	private void setMenuIcon(int itemId, int iconId) {
		// mMenu is not null-checked here; setHeaderHeight checks it before calling.
		MenuItem item = ((Sr2Activity) getActivity()).mMenu.findItem(itemId);
		if (item != null) {
			item.setIcon(iconId);
		}
	}
}
