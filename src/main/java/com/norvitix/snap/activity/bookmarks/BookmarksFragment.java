/*
 * Shows the user's bookmarks as swipeable tabs (restaurants, topics, offers, photos), each tab
 * header carrying a count. Guests get three tabs whose counts are read synchronously from local
 * bookmark stores; signed-in users get four tabs whose counts arrive from an API request that is
 * re-issued when the offer country changes. The inner pager adapter returns fragment instances
 * held in this fragment's fields, so edit mode, item removal and the POI getters are forwarded to
 * whichever page mCurrentPagePosition names. Page changes refresh the host activity's toolbar and
 * map menu item and send analytics events, and the update*Count methods let child pages adjust
 * header counts after edits.
 */
package com.norvitix.snap.activity.bookmarks;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.BookmarkInfoApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BookmarkCache;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.OpenSnapAuth;
import unnamed.PoiBookmarkManager;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.TopicDao;
import unnamed.UserPrefs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

@SuppressLint("ValidFragment")
public class BookmarksFragment extends OpenSnapSuperFragment {

    public static final String TAG = BookmarksFragment.class.getSimpleName();

    /**
     * Tab positions shared by every instance because they are static; PHOTO_INDEX is overwritten
     * in the adapter constructor, 2 for guests (no offer tab) and 3 for signed-in users, so it is
     * only meaningful after the adapter is built.
     */
    public static int POI_INDEX = 0;
    public static int TOPIC_INDEX = 1;
    public static int OFFER_INDEX = 2;
    public static int PHOTO_INDEX = 3;

    private BookmarkInfoApiModel mBookmarkInfo;
    private String mRegionId;

    private SlidingTabLayout mSlidingTab;
    private BookmarksViewPager mViewPager;
    private BookmarksPagerAdapter mAdapterViewPager;

    private boolean isFirstTime = true;

    private BookmarksRestaurantFragment mFragmentRestaurant;
    private BookmarksOfferFragment mFragmentOffer;
    private BookmarksTopicFragment mFragmentTopic;
    private BookmarksPhotoFragment mFragmentPhoto;
    /**
     * Starts at 0 and is written at the end of onPageSelected, so code earlier in that listener
     * still sees the previously selected page.
     */
    private int mCurrentPagePosition;
    /**
     * Kept outside mBookmarkInfo so offer counts can be adjusted even before the count response
     * arrives; it is seeded from the response's offerCount.
     */
    private int mBookmarkedOfferCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Count requests in doDownload are tagged with this class, so cancelling by the same tag
        // drops any request still pending when the view goes away.
        SnapApiClient.getInstance().cancel(BookmarksFragment.class);
        super.onDestroyView();
    }

    // Ready to set up views
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceStat) {
        super.onViewCreated(view, savedInstanceStat);
        mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mViewPager = (BookmarksViewPager) view.findViewById(R.id.tab_view_pager);

        // The adapter constructor fixes PHOTO_INDEX and the tab list, while getItem hands back the
        // fields assigned just below, so all four fragments must exist before setAdapter is
        // called.
        mAdapterViewPager = new BookmarksPagerAdapter(getChildFragmentManager());
        mFragmentPhoto = BookmarksPhotoFragment.newInstance(UserPrefs.getSsoUserId());
        mFragmentRestaurant = BookmarksRestaurantFragment.newInstance(UserPrefs.getSsoUserId());
        mFragmentTopic = BookmarksTopicFragment.newInstance(UserPrefs.getSsoUserId());
        mFragmentOffer = BookmarksOfferFragment.newInstance(UserPrefs.getSsoUserId());
        mViewPager.setAdapter(mAdapterViewPager);
        // A limit of 4 is at least the page count (3 or 4), so every page stays alive and keeps
        // its loaded data and edit state while the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);

        mSlidingTab.setCustomTabView(R.layout.snap_sliding_tab_indicator, R.id.item_title);
        mSlidingTab.setNeedFixWidth(true);
        mSlidingTab.setDividerColors(getResources().getColor(R.color.divider_grey));
        // Linking the pager comes after the custom tab layout and divider settings, so the tabs it
        // builds use the item_title/item_count layout that setPageTitle and getPageTitle later
        // look up.
        mSlidingTab.setViewPager(mViewPager);

        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the existing field instances rather than new fragments, so the
                // instanceof checks below act on the live pages.
                Fragment fragment = mAdapterViewPager.getItem(position);
                    // mCurrentPagePosition still holds the old page here, so the toolbar is
                    // refreshed both when entering and when leaving the offer page.
                    if((fragment instanceof BookmarksOfferFragment || mAdapterViewPager.getItem(mCurrentPagePosition) instanceof BookmarksOfferFragment)
                        && getActivity() instanceof BookmarksActivity) {
                        ((BookmarksActivity) getActivity()).updateToolBar();
                    }


               // The map menu item is shown only when the new page is restaurants or offers and
               // that page has at least one downloaded POI; topic and photo pages always turn it
               // off.
               if(getActivity() instanceof BookmarksActivity){
                   ArrayList<PoiModel> list;
                   boolean isEnabled = false;
                   if(fragment instanceof BookmarksRestaurantFragment){
                       list = ((BookmarksRestaurantFragment) fragment).getDownloadedPois();
                       if(list!=null && list.size()>0){
                           isEnabled = true;
                       }else{
                           isEnabled = false;
                       }
                   }else if(fragment instanceof BookmarksOfferFragment){
                       list = ((BookmarksOfferFragment) fragment).getDownloadedPois();
                       if(list!=null && list.size()>0){
                           isEnabled = true;
                       }else{
                           isEnabled = false;
                       }
                   }
                   ((BookmarksActivity)getActivity()).setMapMenuItemVisibility(isEnabled);
               }
                mCurrentPagePosition = position;
                // For guests PHOTO_INDEX is 2, so position 2 fails the offer branch and falls
                // through to the Dish event; for signed-in users position 2 is offers and 3 is
                // photos.
                if (position == 1) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Topic", "sr: Self");
                } else if (position == 2 && position != PHOTO_INDEX) {
                    int currentCityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Offer", "sr: Self; CityID:" + currentCityId);
                } else if (position == 0) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Restaurants", "sr: Self");
                } else if (position == PHOTO_INDEX) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Dish", "sr: Self");
                }
                // Adds screen tracking after the event, using the pager's current item, which is
                // already the new page at this point.
                checkGA();
            }
        });

        // collect bookmark count from api response
        CityManager cityManager = CityManager.getInstance(getActivity().getApplicationContext());
        mRegionId = "" + cityManager.getRegionIdOfCity(cityManager.getLivingCityId());

        // The initial count request uses the current country's id; setOffersCountry later repeats
        // it with a chosen country.
        CityManager cityManager2 = CityManager.getInstance(getActivity().getApplicationContext());
        doDownload(cityManager2.getCurrentCountry().getCountryId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the same position mapping as onPageSelected; when a page fragment is null the screen is
     * tracked with the value 1 instead of the fragment.
     */
    public void checkGA() {
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == 1) {
                if (mFragmentTopic != null)
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Topics", mFragmentTopic);
                else
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Topics", 1);
            } else if (mViewPager.getCurrentItem() == 2 && PHOTO_INDEX != 2) {
                if (mFragmentOffer != null)
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Offers", mFragmentOffer);
                else
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Offers", 1);
            } else if (mViewPager.getCurrentItem() == 0) {
                if (mFragmentRestaurant != null)
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Restaurant", mFragmentRestaurant);
                else
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Restaurant", 1);
            } else if (mViewPager.getCurrentItem() == PHOTO_INDEX) {
                if (mFragmentPhoto != null) {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Photos", mFragmentPhoto);
                } else {
                    AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Photos", 1);
                }
            }
        }
    }

    /**
     * Toggles edit mode on the current page, then reads the page's resulting flag back; swiping is
     * disabled while editing so the user cannot leave a page mid-edit, and re-enabled when the
     * flag turns off.
     */
    public void updateToEditMode() {
        Fragment fragment = mAdapterViewPager.getItem(mCurrentPagePosition);
        boolean editMode = false;
        if (fragment instanceof BookmarksTopicFragment) {
            ((BookmarksTopicFragment) fragment).updateToEditMode();
            editMode = ((BookmarksTopicFragment) fragment).isEditMode;
        } else if (fragment instanceof BookmarksPhotoFragment) {
            ((BookmarksPhotoFragment) fragment).updateToEditMode();
            editMode = ((BookmarksPhotoFragment) fragment).isEditMode;
        } else if (fragment instanceof BookmarksRestaurantFragment) {
            ((BookmarksRestaurantFragment) fragment).updateToEditMode();
            editMode = ((BookmarksRestaurantFragment) fragment).isEditMode;
        } else if (fragment instanceof BookmarksOfferFragment) {
            ((BookmarksOfferFragment) fragment).updateToEditMode();
            editMode = ((BookmarksOfferFragment) fragment).isEditMode;
        }
        mViewPager.setPagingEnabled(!editMode);
    }

    /**
     * Removal is forwarded only when the current page is already in edit mode; otherwise nothing
     * happens.
     */
    public void removeSelectedItem() {
        Fragment fragment = mAdapterViewPager.getItem(mCurrentPagePosition);
        if (fragment instanceof BookmarksTopicFragment && ((BookmarksTopicFragment) fragment).isEditMode) {
            ((BookmarksTopicFragment) fragment).removeSelectedItem();
        } else if (fragment instanceof BookmarksPhotoFragment && ((BookmarksPhotoFragment) fragment).isEditMode) {
            ((BookmarksPhotoFragment) fragment).removeSelectedItem();
        } else if (fragment instanceof BookmarksRestaurantFragment && ((BookmarksRestaurantFragment) fragment).isEditMode) {
            ((BookmarksRestaurantFragment) fragment).removeSelectedItem();
        } else if (fragment instanceof BookmarksOfferFragment && ((BookmarksOfferFragment) fragment).isEditMode) {
            ((BookmarksOfferFragment) fragment).removeSelectedItem();
        }
    }

    /**
     * Forwards to the topic page only; a null topic fragment makes this a no-op.
     */
    public void updateEditorPickList(TopicListApiModel model) {
        if (mFragmentTopic != null) {
            mFragmentTopic.updateEditorPickList(model);
        }
    }

    /**
     * Changing the offer country re-fetches all tab counts for that country before the offer page
     * is told about the new country.
     */
    public void setOffersCountry(Country country) {
        doDownload(country.getCountryId());

        if (mFragmentOffer != null) {
            mFragmentOffer.setOffersCountry(country);
        }
    }

    /**
     * Ignored until mBookmarkInfo exists, that is, before a successful response or the guest
     * count. Results are clamped at zero: topicCount 3 with count 5 removed gives -2, stored as 0,
     * and the header shows "0".
     */
    public void updateTopicCount(int count, boolean isRemove) {
        if (mBookmarkInfo != null) {
            if (isRemove) mBookmarkInfo.topicCount = mBookmarkInfo.topicCount - count;
            else mBookmarkInfo.topicCount = mBookmarkInfo.topicCount + count;
            if (mBookmarkInfo.topicCount < 0) mBookmarkInfo.topicCount = 0;

            mAdapterViewPager.setPageTitle(TOPIC_INDEX, null, String.valueOf(mBookmarkInfo.topicCount));
        }
    }

    /**
     * Unlike the other counters this works without mBookmarkInfo; 1 minus 2 clamps to 0 and
     * OFFER_INDEX's header is rewritten.
     */
    public void updateOfferCount(int count, boolean isRemove) {
        if (isRemove)
            mBookmarkedOfferCount = mBookmarkedOfferCount - count;
        else
            mBookmarkedOfferCount = mBookmarkedOfferCount + count;

        if (mBookmarkedOfferCount < 0)
            mBookmarkedOfferCount = 0;

        mAdapterViewPager.setPageTitle(OFFER_INDEX, null, String.valueOf(mBookmarkedOfferCount));
    }

    /**
     * Same add, subtract and clamp-at-zero rule as updateTopicCount, applied to the restaurant
     * count and the POI tab header.
     */
    public void updateRestaurantCount(int count, boolean isRemove) {
        if (mBookmarkInfo != null) {
            if (isRemove) mBookmarkInfo.poiCount = mBookmarkInfo.poiCount - count;
            else mBookmarkInfo.poiCount = mBookmarkInfo.poiCount + count;
            if (mBookmarkInfo.poiCount < 0) mBookmarkInfo.poiCount = 0;

            mAdapterViewPager.setPageTitle(POI_INDEX, null, String.valueOf(mBookmarkInfo.poiCount));
        }
    }

    /**
     * Same rule for the photo count; the header written is PHOTO_INDEX, which is 2 for guests and
     * 3 for signed-in users.
     */
    public void updateDishCount(int count, boolean isRemove) {
        if (mBookmarkInfo != null) {
            if (isRemove) mBookmarkInfo.photoCount = mBookmarkInfo.photoCount - count;
            else mBookmarkInfo.photoCount = mBookmarkInfo.photoCount + count;
            if (mBookmarkInfo.photoCount < 0) mBookmarkInfo.photoCount = 0;

            mAdapterViewPager.setPageTitle(PHOTO_INDEX, null, String.valueOf(mBookmarkInfo.photoCount));
        }
    }

    public int getViewPagerPosition(){
        return this.mCurrentPagePosition;
    }

    /**
     * Returns null unless the current page is the restaurant page.
     */
    public ArrayList<PoiModel> getPoisFromRestaurantFragment(){
        ArrayList<PoiModel> list;
        Fragment fragment = mAdapterViewPager.getItem(mCurrentPagePosition);
        if (fragment instanceof BookmarksRestaurantFragment) {
            list = ((BookmarksRestaurantFragment) fragment).getDownloadedPois();
            return  list;
        }
        return null;
    }

    /**
     * Returns 0 when the current page is not the offer page.
     */
    public int getBookmarkOfferCountryId() {
        Fragment fragment = mAdapterViewPager.getItem(mCurrentPagePosition);
        if(fragment instanceof BookmarksOfferFragment){
            return ((BookmarksOfferFragment) fragment).getSelectedCountryId();
        }

        return 0;
    }

    /**
     * Returns null unless the current page is the offer page.
     */
    public ArrayList<PoiModel> getPoisFromOfferFragment(){
        ArrayList<PoiModel> list;
        Fragment fragment = mAdapterViewPager.getItem(mCurrentPagePosition);
        if (fragment instanceof BookmarksOfferFragment) {
            list = ((BookmarksOfferFragment) fragment).getDownloadedPois();
            return  list;
        }
        return  null;
    }

    /**
     * Guests get counts built synchronously from local stores and applied at once; signed-in users
     * get an asynchronous request whose success replaces mBookmarkInfo and seeds the offer
     * counter, while failure leaves the headers with the placeholder text set in the adapter
     * constructor.
     */
    private void doDownload(int currentCountryId) {
        if (OpenSnapAuth.isGuest()) {
            mBookmarkInfo = new BookmarkInfoApiModel();
            mBookmarkInfo.poiCount = PoiBookmarkManager.getInstance().getBookmarkStates().size();
            mBookmarkInfo.photoCount = BookmarkCache.getInstance().getBookmarks().size();
            // topic count combines both local topic bookmark sources
            int count =BookmarkManager.getInstance().getBookmarkMap().size();
            // The topic count sums two local sources, e.g. 2 entries in the bookmark map plus 3
            // stored topics gives 5.
            count = count + TopicDao.getInstance(getActivity()).getBookmarks().size();
            mBookmarkInfo.topicCount = count;

            initPageTitle(mBookmarkInfo);
        } else {
            SnapApiClient.getInstance().getBookmarkedCount(getActivity(), currentCountryId, BookmarksFragment.class, new ApiCallback<BookmarkInfoApiModel>() {
                @Override
                public void onSuccess(int reqId, int statusCode, byte[] rawData, BookmarkInfoApiModel response) {
                    // The response can arrive after the fragment is detached; it is dropped then,
                    // since resource and view access would need an activity.
                    if (getActivity() == null) {
                        return;
                    }

                    if (response != null) {

                        mBookmarkInfo = response;
                        initPageTitle(mBookmarkInfo);
                        mBookmarkedOfferCount = mBookmarkInfo.offerCount;
                    }
                }

                @Override
                public void onFailure(int reqId, int statusCode, Exception error, BookmarkInfoApiModel errorMsg) {

                }
            });
        }
    }

    /**
     * The parameter shadows the field of the same name, so the counts written are those passed in;
     * the offer header is skipped for guests because they have no offer tab.
     */
    private void initPageTitle(BookmarkInfoApiModel mBookmarkInfo) {
        mAdapterViewPager.setPageTitle(POI_INDEX, null, String.valueOf(mBookmarkInfo.poiCount));
        mAdapterViewPager.setPageTitle(TOPIC_INDEX, null, String.valueOf(mBookmarkInfo.topicCount));
        if (!OpenSnapAuth.isGuest())
            mAdapterViewPager.setPageTitle(OFFER_INDEX, null, String.valueOf(mBookmarkInfo.offerCount));
        mAdapterViewPager.setPageTitle(PHOTO_INDEX, null, String.valueOf(mBookmarkInfo.photoCount));
    }

    /**
     * Declared as an inner, non-static class so it can read this fragment's page fields, getString
     * and mSlidingTab directly.
     */
    public class BookmarksPagerAdapter extends FragmentPagerAdapter {

        private static final long serialVersionUID = -8085949852226957173L;
        /**
         * Each pair holds a tab title and its count text; insertion order defines tab positions,
         * so the list has 3 entries for guests and 4 for signed-in users.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>();

        public BookmarksPagerAdapter(FragmentManager fm) {
            super(fm);

            String poiCount = getString(R.string.common_no_count);
            String topicCount = getString(R.string.common_no_count);
            String bookmarkCount = getString(R.string.common_no_count);

            // Guests have real counts immediately and photos at position 2; signed-in users keep
            // the no-count placeholder until doDownload's response calls initPageTitle.
            if(OpenSnapAuth.isGuest()){
                poiCount = "" + PoiBookmarkManager.getInstance().getBookmarkStates().size();
                bookmarkCount = "" + BookmarkCache.getInstance().getBookmarks().size();
                int count = BookmarkManager.getInstance().getBookmarkMap().size();
                count = count+TopicDao.getInstance(getActivity()).getBookmarks().size();
                topicCount = ""+count;
                PHOTO_INDEX = 2;
            }else{
                PHOTO_INDEX = 3;
            }
            strips.add(new Pair<String, String>(getString(R.string.bookmarks_restaurant), poiCount));
            strips.add(new Pair<String, String>(getString(R.string.bookmarks_topic), topicCount));
            if (!OpenSnapAuth.isGuest())
                strips.add(new Pair<String, String>(getString(R.string.bookmarks_offers), getString(R.string.common_no_count)));
            strips.add(new Pair<String, String>(getString(R.string.bookmarks_photo), bookmarkCount));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Besides returning the title, passes the position and count view id to the tab layout
            // and, if a TextView comes back, writes the stored count text into it.
            View view = mSlidingTab.findViewById(position, R.id.item_count);
            if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(strips.get(position).second));
            }
            return strips.get(position).first;
        }

        /**
         * Null or empty title or count text leaves that view unchanged; only the tab views are
         * updated, while strips keeps the text from the constructor.
         */
        public void setPageTitle(int position, String title, String id) {
            View view = mSlidingTab.findViewById(position, R.id.item_title);
            if (view instanceof TextView) {
                if (!StringUtils.isEmpty(title)) ((TextView) view).setText(title);
            }
            view = mSlidingTab.findViewById(position, R.id.item_count);
            if (view instanceof TextView) {
                if (!StringUtils.isEmpty(id)) ((TextView) view).setText(id);
            }
        }

        @Override
        public int getCount() {
            // 3 for guests and 4 for signed-in users, matching the pages getItem can return.
            return strips.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // The guest check runs on every call, so the mapping follows the current sign-in
            // state; any position outside the mapping returns null.
            if (OpenSnapAuth.isGuest()) {
                if (position == 0) return mFragmentRestaurant;
                else if (position == 1) return mFragmentTopic;
                else if (position == 2) return mFragmentPhoto;
            }
            else {
                if (position == 0) return mFragmentRestaurant;
                else if (position == 1) return mFragmentTopic;
                else if (position == 2) return mFragmentOffer;
                else if (position == 3) return mFragmentPhoto;
            }
            return null;
        }

    }
}
