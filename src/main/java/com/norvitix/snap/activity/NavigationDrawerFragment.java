/*
 * Builds and runs the main navigation drawer: a fixed six-entry list under a profile header, whose
 * selection is reported to the host activity through NavigationDrawerCallbacks. The host must
 * implement that interface and be an OpenSnapMainActivity. It must also call setUp with its
 * DrawerLayout and Toolbar once the layout exists. A row click runs selectItem, which logs
 * analytics, records the position and closes the drawer; the host is told in onDrawerClosed, using
 * mCurrentPassPosition and the mItemSelected flag. In selectItem, Upload Photo and Profile change
 * only the position passed to the host, not mCurrentSelectedPosition, and they are not set
 * checked.
 */
package com.norvitix.snap.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.activities.ActivitiesActivity;
import com.norvitix.snap.activity.navigationDrawer.MainNavigationDrawerAdapter;
import com.norvitix.snap.activity.navigationDrawer.MainNavigationHeaderView;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.setting.SettingFragment;
import com.norvitix.snap.activity.setting.SettingLivingCityActivity;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import android.support.v7.app.ActionBarDrawerToggle;
import unnamed.LoginLauncher;
import unnamed.MainNavigationType;
import unnamed.OpenSnapAuth;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Tracks whether the user has opened the drawer; until then the drawer is
	 * shown when it is set up.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Built in onCreate; its order fixes the indices used by the selectItem switch: 0 Home, 1
	 * Explore, 2 UploadPhoto, 3 FindUsers, 4 Profile, 5 Settings.
	 */
	private ArrayList<MainNavigationItem> mMainNavigationItemList;

	private DrawerLayout mDrawerLayout;
	private MainNavigationDrawerAdapter mMainNavigationDrawerAdapter;

	private ListView mDrawerListView;

	private MainNavigationHeaderView mHeaderView;

	private View mFragmentContainerView;

	/**
	 * Index of the last screen entry chosen; it is the only selection saved across recreation.
	 */
	private int mCurrentSelectedPosition = 0;
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * True when the fragment was restored; this stops setUp from opening the drawer again.
	 */
	private boolean mFromSavedInstanceState;
	/**
	 * Loaded from the default SharedPreferences; false until the drawer has been opened once.
	 */
	private boolean mUserLearnedDrawer;

	/**
	 * Index handed to the host when the drawer closes; unlike mCurrentSelectedPosition it also
	 * takes 2 and 4.
	 */
	private int mCurrentPassPosition = 0;
	private int mHightLightPosition = 0;
	/**
	 * Set by selectItem when a host is attached and consumed by onDrawerClosed, so each selection
	 * fires the callback once.
	 */
	private boolean mItemSelected = false;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

		// The list must exist before onCreateView hands it to the adapter and before
		// onActivityCreated calls selectItem.
		initDrawerArray();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		// selectItem sets mItemSelected, but the first screen is reported right away below instead
		// of on a drawer close, so the flag is cleared to avoid a second callback on the next
		// close.
		selectItem(mCurrentSelectedPosition);
		mItemSelected = false;
		mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);

		mDrawerListView = (ListView) view.findViewById(R.id.nav_drawer_list);

		// The header is added before setAdapter, as ListView requires on older platform versions,
		// and it becomes list row 0.
		initHeader();

		mMainNavigationDrawerAdapter = new MainNavigationDrawerAdapter(
				getActivity(), mMainNavigationItemList);
		mDrawerListView.setAdapter(mMainNavigationDrawerAdapter);
		mDrawerListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list header takes the first row.
						position = position - 1;
						// A click on row 0 gives -1, which is clamped to 0 (Home); tapping the
						// Explore row reports 2, which becomes item index 1.
						if (position < 0) {
							position = 0;
						}

						MainNavigationItem item = getNavigationItemByIndex(position);
						// Upload Photo and Profile run again on every click; other rows run only
						// when they differ from mCurrentSelectedPosition.
						if (item != null
								&& (item.NavigationItemType == MainNavigationType.UploadPhoto
								|| item.NavigationItemType == MainNavigationType.Profile)) {
							if (position >= 0) {
								selectItem(position);
							}
						} else if (mCurrentSelectedPosition != position && position >= 0) {
							selectItem(position);
						}
						// Closes the drawer even when nothing was reselected; a selection reaches
						// the host from onDrawerClosed.
						closeDrawer();
					}
				});
		mHightLightPosition = mCurrentSelectedPosition;
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return view;
	}

	/**
	 * False before setUp, since mDrawerLayout is still null then.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout
				.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId The android:id of this fragment in its activity's
	 *            layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 * @param toolBar The toolbar of the activity.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolBar) {
		// The host's layout must already hold this fragment's container, and the cast below throws
		// unless the host is an OpenSnapMainActivity.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerLayout.setDrawerShadow(R.drawable.main_navigation_shadow,
				GravityCompat.START);

		ActionBar actionBar = ((OpenSnapMainActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The drawer toggle ties together the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				toolBar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The drawer can finish animating after the fragment is detached, when mCallbacks
				// is null and there is no activity to use.
				if (!isAdded()) {
					return;
				}

				if (mItemSelected) {
					mItemSelected = false;
					mCallbacks
							.onNavigationDrawerItemSelected(mCurrentPassPosition);
				}

				// The menu is rebuilt only for screen entries; after Upload Photo or Profile the
				// options menu is left as it was.
				MainNavigationItem item = getNavigationItemByIndex(mCurrentPassPosition);
				if (item.NavigationItemType != MainNavigationType.UploadPhoto
						&& item.NavigationItemType != MainNavigationType.Profile) {
					getActivity().invalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				// The first open is saved, so later setUp calls no longer open the drawer by
				// themselves.
				if (!mUserLearnedDrawer) {
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true)
							.apply();
				}

				mFragmentContainerView
						.setBackgroundColor(getResources().getColor(
								R.color.white_color));
				// Triggers onCreateOptionsMenu, which now sees the drawer open and inflates the
				// global menu.
				getActivity().invalidateOptionsMenu();
			}
		};

		// On a first run with no saved state, the drawer is shown once.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				// Posting this lets syncState run after the drawer's restored open or closed state
				// is applied, so the toggle icon matches it.
				mDrawerToggle.syncState();
			}
		});

		// Without this listener the toggle callbacks above never run, and so the host is never
		// notified.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void selectItem(int position) {
		// Indices follow the order built in initDrawerArray; any other value logs nothing but
		// still goes through the steps below.
		switch (position) {
			case 0:
				AnalyticsTracker.getInstance().sendEvent(getActivity(), "Home.Page", "Home");
				break;
			case 1:
				AnalyticsTracker.getInstance().sendEvent(getActivity(), "Home.Page", "Explore");
				break;
			case 2:
				AnalyticsTracker.getInstance().sendEvent(getActivity(), "Home.Page", "Upload.Photo");
				AnalyticsTracker.getInstance().sendEventWithLabel(getActivity(), "Upload.photo", "Upload.Photo", "sr: Navi");
				break;
			case 3:
				AnalyticsTracker.getInstance().sendEvent(getActivity(), "Home.Page", "FindUser");
				break;
			case 4:
				AnalyticsTracker.getInstance().sendEvent(getActivity(), "Profile.Source", "Navi");
				break;
			case 5:
				AnalyticsTracker.getInstance().sendEvent(getActivity(), "Others", "Setting");
				break;
		}

		// A guest who picks Profile is sent to login, and nothing else changes: no position, no
		// check and no close.
		if (position == 4 && OpenSnapAuth.isGuest()) {
			LoginLauncher.launch(getActivity());
			return;
		}

		// Upload Photo (2) and Profile (4) set only the pass position, so
		// mCurrentSelectedPosition, which onSaveInstanceState saves, stays on the last screen
		// entry.
		if (position == 2 || position == 4) {
			mCurrentPassPosition = position;
		} else {
			mCurrentSelectedPosition = position;
			mCurrentPassPosition = position;
		}

		if (mMainNavigationDrawerAdapter != null) {
			mMainNavigationDrawerAdapter.setSelectedPosition(position);
		}

		MainNavigationItem item = getNavigationItemByIndex(position);
		// item is null only if the list was never built; Upload Photo and Profile are not checked
		// here.
		if (mDrawerListView != null
				&& item != null
				&& item.NavigationItemType != MainNavigationType.UploadPhoto
				&& item.NavigationItemType != MainNavigationType.Profile) {
			mDrawerListView.setItemChecked(position, true);
		}

		// With no host attached the flag stays unset, so closing the drawer reports nothing.
		if (mCallbacks != null) {
			mItemSelected = true;
		}

		// Null until setUp; when the close finishes, onDrawerClosed runs and reports the pass
		// position.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting in onAttach fails at once, with a clearer message, when the host lacks the
		// interface.
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that later selectItem calls don't set mItemSelected for a detached host.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the screen index is kept; a pending Upload Photo or Profile pass position is not.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is open, show the global app actions in the action bar.
		if (mDrawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.main_navigation, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Forward the event to the drawer toggle component
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callbacks interface for the host activity.
	 */
	public interface NavigationDrawerCallbacks {

		/**
		 * Called when an item in the Navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);

	}

	public int getCurrentSelectedPosition() {
		return mCurrentSelectedPosition;
	}

	/**
	 * Requires onCreateView to have built the header first.
	 */
	public void updateUnreadActivityCount(int count) {
		mHeaderView.updateUnreadActivityCount(count);
	}

	public void updateAvatarCover(UserModel user) {
		if (mHeaderView != null) {
			mHeaderView.updateAvatarCover(user);
		}
	}

	/**
	 * Returns null only before onCreate builds the list; an index outside 0 to 5 makes
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public MainNavigationItem getNavigationItemByIndex(int index) {
		if (mMainNavigationItemList != null) {
			return mMainNavigationItemList.get(index);
		}
		return null;
	}

	private void initDrawerArray() {
		// The list is rebuilt from scratch, so it holds exactly six entries even if this is called
		// again.
		if (mMainNavigationItemList != null) {
			mMainNavigationItemList.clear();
			mMainNavigationItemList = null;
		}

		mMainNavigationItemList = new ArrayList<MainNavigationItem>();

		MainNavigationItem mainNavigationItem = new MainNavigationItem();
		mainNavigationItem.title = getString(R.string.main_navigation_drawer_home);
		mainNavigationItem.iconUnselect = R.drawable.mainnav_homeicon_dfl;
		mainNavigationItem.iconSelect = R.drawable.mainnav_homeicon_hlt;
		mainNavigationItem.NavigationItemType = MainNavigationType.Home;
		mMainNavigationItemList.add(mainNavigationItem);

		mainNavigationItem = new MainNavigationItem();
		mainNavigationItem.title = getString(R.string.main_navigation_drawer_search);
		mainNavigationItem.iconUnselect = R.drawable.mainnav_sourceofinspicon_dfl;
		mainNavigationItem.iconSelect = R.drawable.mainnav_sourceofinspicon_hlt;
		mainNavigationItem.NavigationItemType = MainNavigationType.Explore;
		mMainNavigationItemList.add(mainNavigationItem);

		mainNavigationItem = new MainNavigationItem();
		mainNavigationItem.title = getString(R.string.main_navigation_drawer_uploadphoto);
		mainNavigationItem.iconUnselect = R.drawable.mainnav_addphotoicon_dfl;
		mainNavigationItem.iconSelect = R.drawable.mainnav_addphotoicon_hlt;
		mainNavigationItem.NavigationItemType = MainNavigationType.UploadPhoto;
		mMainNavigationItemList.add(mainNavigationItem);

		mainNavigationItem = new MainNavigationItem();
		mainNavigationItem.title = getString(R.string.main_navigation_drawer_finduser);
		mainNavigationItem.iconUnselect = R.drawable.mainnav_finduserscon_dfl;
		mainNavigationItem.iconSelect = R.drawable.mainnav_finduserscon_hlt;
		mainNavigationItem.NavigationItemType = MainNavigationType.FindUsers;
		mMainNavigationItemList.add(mainNavigationItem);

		mainNavigationItem = new MainNavigationItem();
		mainNavigationItem.title = getString(R.string.main_navigation_drawer_profile);
		mainNavigationItem.iconUnselect = R.drawable.mainnav_profileicon_dfl;
		mainNavigationItem.iconSelect = R.drawable.mainnav_profileicon_hlt;
		mainNavigationItem.NavigationItemType = MainNavigationType.Profile;
		mMainNavigationItemList.add(mainNavigationItem);

		mainNavigationItem = new MainNavigationItem();
		mainNavigationItem.title = getString(R.string.main_navigation_drawer_settings);
		mainNavigationItem.iconUnselect = R.drawable.mainnav_settingsicon_dfl;
		mainNavigationItem.iconSelect = R.drawable.mainnav_settingsicon_hlt;
		mainNavigationItem.NavigationItemType = MainNavigationType.Settings;
		mMainNavigationItemList.add(mainNavigationItem);
		
	}

	private void initHeader() {
		mHeaderView = new MainNavigationHeaderView(getActivity());
		mHeaderView
				.setContentClickListener(new MainNavigationHeaderView.ContentClickListener() {

					@Override
					public void onNotificationClicked() {
						// Each header action first sends guests to login.
						if (OpenSnapAuth.isGuest()) {
							LoginLauncher.launch(getActivity());
						} else {
							closeDrawer();

							UnreadMsgModel model = null;

							Intent intent = new Intent(getActivity(),
									ActivitiesActivity.class);
							// The unread model is attached only when the host is an
							// OpenSnapMainActivity and holds one; otherwise ActivitiesActivity
							// starts without extras.
							if (getActivity() instanceof OpenSnapMainActivity) {
								model = ((OpenSnapMainActivity) getActivity()).mUnReadMsgModel;
								if (model != null) {
									Bundle bundle = new Bundle();
									bundle.putParcelable("UnreadMsg", model);
									intent.putExtras(bundle);
								}
							}
							getActivity().startActivity(intent);
						}

					}

					@Override
					public void onAvatarCoverClicked() {
						if (OpenSnapAuth.isGuest()) {
							LoginLauncher.launch(getActivity());
						} else {
							Fragment fragment = getFragmentManager()
									.findFragmentByTag(ProfileFragment.TAG);
							// Nothing happens when the profile is already on screen.
							if (fragment != null && fragment.isVisible()) {
								return;
							} else {
								// Unlike a list click, this records Profile as the current
								// position before selectItem(4), so Profile is also what gets
								// saved.
								setCurrentPosition(4);
								mDrawerListView.setItemChecked(
										mCurrentSelectedPosition, true);
								selectItem(4);
								closeDrawer();
							}
						}

					}

					@Override
					public void onLivingCityClicked() {
						if (OpenSnapAuth.isGuest()) {
							LoginLauncher.launch(getActivity());
						} else {
							closeDrawer();
							Intent intent = new Intent(getActivity(),
									SettingLivingCityActivity.class);
							// Started from the activity, so the result goes to the activity's
							// onActivityResult.
							getActivity().startActivityForResult(intent, SettingFragment.REQUEST_CODE_SETTING_LIVING_CITY);
						}
					}

				});

		mDrawerListView.addHeaderView(mHeaderView);
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}

	/**
	 * This method, openDrawer and lockDrawerClose all need setUp to have run, because
	 * mDrawerLayout is null before that.
	 */
	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	/**
	 * When locked closed, the drawer can't be swiped open; unlocking restores the normal gestures.
	 */
	public void lockDrawerClose(boolean isLocked) {
		if (isLocked) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	public void setCurrentPosition(int position) {
		mCurrentSelectedPosition = position;
	}

	/**
	 * Lets callers turn on or cancel the callback that onDrawerClosed sends.
	 */
	public void setItemSelected(boolean isSelected) {
		mItemSelected = isSelected;
	}

	public ListView getListView() {
		return this.mDrawerListView;
	}
}
