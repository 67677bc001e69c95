/*
 * Builds and fills a user profile header (cover photo, avatar, name, bio and a row of album,
 * bookmark and follow tabs), and treats it as the viewer's own profile when the id in UserPrefs
 * equals the SSO id given to newInstance. newInstance stores the id and name in the arguments,
 * which onCreate reads back. onViewCreated binds the views, wires click handlers by own or other
 * profile, then calls requestUserInfo. Its callback fills the views and reports to the
 * ProfileUserInfoFragmentListener, and onResume repeats the request once data exists.
 * updateAvatarCoverPhoto shows a picked image at once, uploads it, then saves the server URL and
 * tells the host activity.
 */
package com.norvitix.snap.activity.profile.header;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileBioDetailFragment;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UpdateAvatarCoverApiModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

import java.io.File;

import android.support.v7.app.AlertDialog;
import unnamed.ApiCallback;
import unnamed.CountryCode;
import unnamed.DeviceUtils;
import unnamed.LoginLauncher;
import unnamed.NorviTixApiClient;
import unnamed.OpenSnapAuth;
import unnamed.SnapUserApi;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import unnamed.ViewAnimations;

public class ProfileUserInfoFragment extends OpenSnapSuperFragment {

    // =============================================================================================
    // Instance Variables
    // =============================================================================================

    private String mSSOUserId;
    /**
     * Display name passed in by newInstance. It fills the name label for other users until
     * requestUserInfo returns the server's name.
     */
    private String username;

    // header views
    private LinearLayout mLayoutTab;
    private Button mButtonFollow;
    private Button mButtonAlbum;
    private Button mButtonBookmark;
    private View mViewArrowAlbum;
    private View mViewArrowFollow;
    private View mViewArrowBookmark;
    private RelativeLayout mLayoutBookmark;
    private RelativeLayout mLayoutAlbum;
    private RelativeLayout mLayoutFollow;

    /**
     * Set only by newInstance and never saved in the arguments, so an instance made any other way
     * has no listener, and the tab, cover and avatar clicks do nothing.
     */
    private ProfileUserInfoFragmentListener mListener;

    private Drawable mDrawablePhotoSubTabArrow;

    /**
     * Null until the first successful requestUserInfo. onResume uses it as the sign that the
     * header has loaded once and should be refreshed.
     */
    private UserInfoPojo.UserInfo mUserInfo;

    private AvatarView mAvatarImageView;
    private TextView mUsernameLabel;
    private TextView mBioLabel;
    private OpenSnapImageView mCoverPhoto;

    private RelativeLayout mLayoutUpdateCover;
    private RelativeLayout mLayoutUpdateAvatar;

    private ImageButton mButtonBlockUser;
    /**
     * Decides whether the cog dialog offers block or unblock. Only the blacklist callbacks below
     * set it, to true after "add" and false after "remove".
     */
    public Boolean mHasBlacklisted = false;

    /**
     * Model handed to the AvatarView; only its AvatarPhoto is written here, from UserPrefs, the
     * server reply or an upload result.
     */
    private UserModel mUserModel;

    /**
     * The host activity when it implements AvatarCoverUpdatedListener, otherwise null. It is
     * cleared in onDetach so upload callbacks don't reach a detached activity.
     */
    private AvatarCoverUpdatedListener mAvatarCoverListener;

    // =============================================================================================
    // Static Methods
    // =============================================================================================

    public static ProfileUserInfoFragment newInstance(String ssoUserId, String username, ProfileUserInfoFragmentListener listener) {
        ProfileUserInfoFragment fragment = new ProfileUserInfoFragment();
        // The listener goes straight onto the field, while the id and name go into the arguments
        // bundle that onCreate reads.
        fragment.mListener = listener;

        Bundle args = new Bundle();
        args.putString("sso_user_id", ssoUserId);
        args.putString("username", username);
        fragment.setArguments(args);

        return fragment;
    }

    // =============================================================================================
    // Overriding from superclass
    // =============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both mSSOUserId and username stay null.
        if (getArguments() != null) {
            mSSOUserId = getArguments().getString("sso_user_id");
            username = getArguments().getString("username");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        View view = inflater.inflate(R.layout.fragment_profile_user_info, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that doesn't implement the interface leaves the field null, and upload
        // results are then only applied to this header and UserPrefs.
        if (activity instanceof AvatarCoverUpdatedListener) {
            mAvatarCoverListener = ((AvatarCoverUpdatedListener)activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mAvatarCoverListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first request comes from onViewCreated, so this refreshes only after a load has
        // already succeeded, for example on returning from the bio detail screen. A first resume
        // makes no duplicate call.
        if (mUserInfo != null) {
            requestUserInfo();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view lookup below is null-checked before use further down. requestUserInfo and
        // updateAvatarCoverPhoto use the views without checks, so they rely on this binding having
        // run.
        mCoverPhoto             = ((OpenSnapImageView)view.findViewById(R.id.imageview_cover_photo));
        mAvatarImageView        = ((AvatarView)view.findViewById(R.id.imageview_avatar));
        mUsernameLabel          = ((TextView)view.findViewById(R.id.textview_username));
        mLayoutTab              = ((LinearLayout)view.findViewById(R.id.layout_profile_header_tabs));
        mButtonBlockUser        = ((ImageButton)view.findViewById(R.id.imagebtn_cog));
        mLayoutUpdateCover      = ((RelativeLayout)view.findViewById(R.id.layout_mask_update_cover));
        mLayoutUpdateAvatar     = ((RelativeLayout)view.findViewById(R.id.layout_mask_update_avatar));
        mBioLabel = (TextView)view.findViewById(R.id.textview_bio);

        mButtonAlbum            = ((Button)view.findViewById(R.id.btn_profile_album));
        mButtonBookmark         = ((Button)view.findViewById(R.id.btn_profile_bookmark));
        mButtonFollow           = ((Button)view.findViewById(R.id.btn_profile_follow));

        mViewArrowAlbum         = view.findViewById(R.id.tab_arrow_album);
        mViewArrowBookmark      = view.findViewById(R.id.tab_arrow_bookmark);
        mViewArrowFollow        = view.findViewById(R.id.tab_arrow_follow);

        mLayoutBookmark = (RelativeLayout)view.findViewById(R.id.layout_profile_bookmark);
        mLayoutAlbum = (RelativeLayout)view.findViewById(R.id.layout_profile_album);
        mLayoutFollow = (RelativeLayout)view.findViewById(R.id.layout_profile_follow);

        // share the width evenly when the tabs don't fit on the screen
        int tabTotalWidth = ViewAnimations.dpToPx(getResources(), 120.0F);
        // Own profile shows two tabs, since bookmark is hidden in requestUserInfo, and others show
        // three. At 120dp per tab on a 3x density screen that is 720px or 1080px wide.
        if (UserPrefs.getSsoUserId() != null && UserPrefs.getSsoUserId().equals(mSSOUserId)) {
            tabTotalWidth *= 2;
        } else {
            tabTotalWidth *= 3;
        }
        // Only when the tabs are wider than the screen do the three tab layouts get width 0 and
        // weight 1 to split the row evenly. At exactly 1080px on a 1080px screen they keep their
        // own widths.
        if (tabTotalWidth > DeviceUtils.getScreenWidth(getActivity())) {

            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams)mLayoutBookmark.getLayoutParams());
            lp.width = 0;
            lp.weight = 1;
            mLayoutBookmark.setLayoutParams(lp);
            // The bookmark layout's params object is reused for album and follow, so all three end
            // up with the same LayoutParams values.
            mLayoutAlbum.setLayoutParams(lp);
            mLayoutFollow.setLayoutParams(lp);
        }

        mDrawablePhotoSubTabArrow = getActivity().getResources().getDrawable(R.drawable.profile_default_sns_triangle);

        final int pac_default = R.drawable.pac_default_cover_photo;

        // Own profile loads the cover from the URL stored in UserPrefs at full display width, with
        // the default cover drawable as placeholder. Other users' covers wait for requestUserInfo.
        if (mCoverPhoto != null && UserPrefs.getSsoUserId().equals(mSSOUserId)) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            mCoverPhoto.setImageUrl(UserPrefs.getCoverPhotoUrl(), pac_default, pac_default, width);
        }

        if (mAvatarImageView != null && UserPrefs.getSsoUserId().equals(mSSOUserId)) {
            getResources().getDimensionPixelSize(R.dimen.profile_avatar_size);
            // Reuses an existing model so an avatar set earlier is replaced, not lost with the
            // object.
            if (mUserModel == null) {
                mUserModel = new UserModel();
            }
            mUserModel.AvatarPhoto = UserPrefs.getAvatarUrl();
            mAvatarImageView.setUserModel(mUserModel);
        }

        if (mBioLabel != null) {
            // The listener is set on every profile, but the handler acts only for other users with
            // a non-empty bio. It reads mUserInfo, which requestUserInfo fills.
            mBioLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!UserPrefs.getSsoUserId().equals(mSSOUserId)) {
                        if (!StringUtils.isEmpty(mUserInfo.Bio)) {
                            if (!StringUtils.isEmpty(mUserInfo.Bio)) {
                                // Swaps the whole container_snap area for the full bio screen and
                                // adds it to the back stack, so Back returns to this profile.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container_snap, ProfileBioDetailFragment.newInstance(mUserInfo.Username, mUserInfo.Bio))
                                        .addToBackStack(null).commit();
                            }
                        }
                    }
                }
            });
        }

        if (mUsernameLabel != null) {
            // Own profile takes the name from UserPrefs and others take the name passed in. The
            // parent ProfileFragment's action bar title is kept equal to the label.
            if (UserPrefs.getSsoUserId().equals(mSSOUserId)) {
                mUsernameLabel.setText(UserPrefs.getName());
                if (getParentFragment() instanceof ProfileFragment) {
                    ((ProfileFragment)getParentFragment()).actionBarTitleLabel.setText(UserPrefs.getName());
                }
            } else {
                mUsernameLabel.setText(username);
                if (getParentFragment() instanceof ProfileFragment) {
                    ((ProfileFragment)getParentFragment()).actionBarTitleLabel.setText(username);
                }
            }
        }

        if (mButtonAlbum != null) {
            mButtonAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow moves only when a listener exists, so without one the tab
                    // selection shown never changes.
                    if (mListener != null) {
                        mListener.onProfileAlbumClicked();
                        setSelectedButton(mButtonAlbum);
                    }
                }
            });
        }

        if (mButtonBookmark != null) {
            mButtonBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onProfileBookmarkClicked();
                        setSelectedButton(mButtonBookmark);
                    }
                }
            });
        }

        if (mButtonFollow != null) {
            mButtonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onProfileFollowClicked();
                        setSelectedButton(mButtonFollow);
                    }
                }
            });
        }

        // Only the owner can tap the cover to change it. For others no listener is set here.
        if (mCoverPhoto != null && UserPrefs.getSsoUserId().equals(mSSOUserId)) {
            mCoverPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onProfileCoverClicked();
                    }
                }
            });
        }

        if (mAvatarImageView != null) {
            // Own avatar opens the change-avatar flow. Others get a handler that does nothing,
            // which still consumes the tap.
            if (UserPrefs.getSsoUserId().equals(mSSOUserId)) {
                mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onProfileAvatarClicked();
                        }
                    }
                });
            } else {
                mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        if (mButtonBlockUser != null) {
            mButtonBlockUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Guests are sent to login before any block action, and no dialog is shown.
                    if (OpenSnapAuth.isGuest()) {
                        LoginLauncher.launch(getActivity());
                        return;
                    }

                    // Shows unblock when the user is known to be blacklisted and block otherwise.
                    // Each positive button sends "remove" or "add" for mSSOUserId through
                    // SnapUserApi.
                    if (mHasBlacklisted) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.profile_others_unblock_user_dialog_title)
                                .setMessage(R.string.profile_others_unblock_user_dialog_desc)
                                .setPositiveButton(getResources().getString(R.string.block_users_page_unblock_btn_text), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                        SnapUserApi.getInstance().updateUserBlackList(getActivity(), mSSOUserId, "remove", new ApiCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(int statusCode, int rawStatusCode, byte[] rawData, Boolean result) {
                                                // The flag changes only on success, so a failed call
                                                // leaves the next tap offering the same action.
                                                mHasBlacklisted = false;
                                            }

                                            // Failure is ignored: the flag and UI stay as they
                                            // were, with no message to the user.
                                            @Override
                                            public void onFailure(int statusCode, int rawStatusCode, Exception e, Boolean result) {
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.enlarge_delete_dialog_negative), null)
                                .create().show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.profile_others_block_user_dialog_title)
                                .setMessage(R.string.profile_others_block_user_dialog_desc)
                                .setPositiveButton(getResources().getString(R.string.block_users_page_title), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                        SnapUserApi.getInstance().updateUserBlackList(getActivity(), mSSOUserId, "add", new ApiCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(int statusCode, int rawStatusCode, byte[] rawData, Boolean result) {
                                                // After a successful block the next tap on the cog
                                                // offers unblock.
                                                mHasBlacklisted = true;
                                            }

                                            @Override
                                            public void onFailure(int statusCode, int rawStatusCode, Exception e, Boolean result) {
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.enlarge_delete_dialog_negative), null)
                                .create().show();
                    }

                }
            });
        }

        // Called last so that every view the callback touches is already bound.
        requestUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment before the state is saved, so the saved state holds no link
        // to it.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    // =============================================================================================
    // Public Methods
    // =============================================================================================

    public void updateAvatarCoverPhoto(String filePath, final int photoType) {
        File file = new File(filePath);
        final RelativeLayout finalLayoutMask;

        // photoType 1 is the avatar and 2 the cover. The picked file is shown at once and its grey
        // mask is raised while uploading. Any other value shows nothing and raises no mask, but
        // still uploads.
        if (photoType == 1) { // Avatar Image
            mAvatarImageView.getAvatarImageView().setImageFile(file);
            finalLayoutMask = mLayoutUpdateAvatar;
        } else if (photoType == 2) { // Cover Photo Image
            mCoverPhoto.setImageFile(file);
            finalLayoutMask = mLayoutUpdateCover;
        } else {
            finalLayoutMask = null;
        }

        // The mask stays visible until either callback hides it.
        if (finalLayoutMask != null) {
            finalLayoutMask.setVisibility(View.VISIBLE);
        }

        // The same photoType goes to the server, which answers with an updated user model.
        SnapUserApi.getInstance().uploadAvatarCover(photoType, file, new ApiCallback<UpdateAvatarCoverApiModel>() {
            @Override
            public void onSuccess(int statusCode, int rawStatusCode, byte[] rawData, UpdateAvatarCoverApiModel result) {

                // After the fragment detaches the callback stops, leaving views, prefs and
                // listener untouched.
                if (getActivity() == null) {
                    return;
                }

                // The mask is hidden before the result is checked, so an empty reply still clears
                // the overlay.
                if (finalLayoutMask != null) {
                    finalLayoutMask.setVisibility(View.GONE);
                }

                if (result == null || result.user == null) {
                    return;
                }

                // Any type other than 1 is treated as a cover here. The server URL replaces the
                // local file in the view and is saved to UserPrefs, so later headers start from
                // it.
                if (photoType == 1) {
                    mAvatarImageView.setUserModel(result.user);
                    UserPrefs.setAvatarUrl(result.user.AvatarPhoto);
                } else {
                    mCoverPhoto.setImageUrl(result.user.CoverPhoto);
                    UserPrefs.setCoverPhotoUrl(result.user.CoverPhoto);
                }

                // Passes the whole returned user to the host activity after this header and the
                // prefs are updated.
                if (mAvatarCoverListener != null) {
                    mAvatarCoverListener.onAvatarCoverUpdated(result.user);
                }

            }

            @Override
            public void onFailure(int statusCode, int rawStatusCode, Exception e, UpdateAvatarCoverApiModel result) {

                if (getActivity() == null) {
                    return;
                }

                // On failure only the mask is hidden; the locally chosen image stays shown and the
                // prefs keep the old URL.
                if (finalLayoutMask != null) {
                    finalLayoutMask.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setSelectedButton(Button button) {
        // Hides every arrow first so exactly one stays visible. A button that matches none of the
        // three leaves all arrows hidden.
        mViewArrowFollow.setVisibility(View.GONE);
        mViewArrowAlbum.setVisibility(View.GONE);
        mViewArrowBookmark.setVisibility(View.GONE);
        if (button == mButtonFollow) {
            mViewArrowFollow.setVisibility(View.VISIBLE);
        } else if (button == mButtonAlbum) {
            mViewArrowAlbum.setVisibility(View.VISIBLE);
        } else if (button == mButtonBookmark) {
            mViewArrowBookmark.setVisibility(View.VISIBLE);
        }
    }

    public void updateToBlockedMode() {
        // Hides the whole tab row, so album, bookmark and follow can't be opened.
        if (mLayoutTab != null) {
            mLayoutTab.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the model's user as the new model but keeps an avatar URL already held. If the
     * previous model had a non-empty AvatarPhoto, for example the UserPrefs URL set in
     * onViewCreated, that value overwrites the one in model.user. With no previous model or an
     * empty URL the server's avatar stays. The model's own user object is changed in place.
     */
    public void setUserInfo(UserInfoApiModel model) {
        String coverUrl = null;
        if (mUserModel != null) {
            coverUrl = mUserModel.AvatarPhoto;
        }
        mUserModel = model.user;
        if (!StringUtils.isEmpty(coverUrl)) {
            mUserModel.AvatarPhoto = coverUrl;
        }
        mAvatarImageView.setUserModel(mUserModel);
    }

    public void requestUserInfo() {
        // Fetches the profile for mSSOUserId with the HK country code. The callback fills the
        // header and reports the outcome to mListener.
        NorviTixApiClient.getInstance().getUserInfoBySsoId(getActivity(), CountryCode.HK, mSSOUserId, new ApiCallback<UserInfoPojo>() {

            @Override
            public void onSuccess(int statusCode, int rawStatusCode, byte[] rawData, UserInfoPojo result) {

                // A reply arriving after detach is dropped, and the listener isn't called either.
                if (getActivity() == null) {
                    return;
                }
                // A null result skips all view updates, yet the listener below still gets success
                // true with the null result.
                if (result != null) {

                    // Stored before the view updates so the bio click handler and onResume can use
                    // it.
                    mUserInfo = result.getRoot().getData().UserInfo;

                    // others
                    if (!UserPrefs.getSsoUserId().equals(mSSOUserId)) {

                        // For other users the cover, avatar and name come from the reply, each
                        // only when its field is non-empty, so an empty field keeps whatever is
                        // already shown. Own profile keeps the UserPrefs values set in
                        // onViewCreated.
                        if (!StringUtils.isEmpty(mUserInfo.CoverPhoto)) {
                            int pac_defaultCover = R.drawable.pac_default_cover_photo;
                            Drawable placeholder = getActivity().getResources().getDrawable(pac_defaultCover);
                            mCoverPhoto.setImageUrl(mUserInfo.CoverPhoto, placeholder, placeholder);
                        }

                        // Only AvatarPhoto is written, onto the existing model when there is one.
                        if (!StringUtils.isEmpty(mUserInfo.PhotoIcon)) {
                            if (mUserModel == null) {
                                mUserModel = new UserModel();
                            }
                            mUserModel.AvatarPhoto = result.getRoot().getData().UserInfo.PhotoIcon;
                            mAvatarImageView.setUserModel(mUserModel);
                        }

                        if (!StringUtils.isEmpty(mUserInfo.Username)) {
                            mUsernameLabel.setText(result.getRoot().getData().UserInfo.Username);
                            if (getParentFragment() instanceof ProfileFragment) {
                                ((ProfileFragment)getParentFragment()).actionBarTitleLabel.setText(result.getRoot().getData().UserInfo.Username);
                            }
                        }
                    }

                    // The bio applies to both own and other profiles.
                    if (!StringUtils.isEmpty(mUserInfo.Bio)) {
                        // The regex matches newline characters, so a bio of "Hi\nthere" shows as
                        // "Hi there" on one line; the detail screen gets the original text.
                        String temp = mUserInfo.Bio.replaceAll("\\n", " ");
                        mBioLabel.setText(temp);
                        mBioLabel.setVisibility(View.VISIBLE);
                    } else {
                        // An empty bio clears the text but leaves the label's visibility as it
                        // was.
                        mBioLabel.setText("");
                    }

                    // Bookmark tab and block cog show only on other users' profiles.
                    if (mSSOUserId.equals(UserPrefs.getSsoUserId())) {  // me
                        mLayoutBookmark.setVisibility(View.GONE);
                        mButtonBlockUser.setVisibility(View.GONE);
                    } else {    // others
                        mLayoutBookmark.setVisibility(View.VISIBLE);
                        mButtonBlockUser.setVisibility(View.VISIBLE);
                    }

                }

                // Called on every successful reply, including a null result, so the parent can
                // finish loading either way.
                if (mListener != null) {
                    mListener.onProfileInfoDownloaded(true, result);
                }
            }

            @Override
            public void onFailure(int statusCode, int rawStatusCode, Exception e, UserInfoPojo result) {

                if (getActivity() == null) {
                    return;
                }

                // Failure gives the parent false and null, and the header keeps its earlier
                // content.
                if (mListener != null) {
                    mListener.onProfileInfoDownloaded(false, null);
                }
            }
        });
    }

    // =============================================================================================
    // Inner Class
    // =============================================================================================
    public interface ProfileUserInfoFragmentListener {
        /**
         * Each tab click calls its method before the tab arrow moves to that tab.
         */
        public void onProfileAlbumClicked();
        public void onProfileBookmarkClicked();
        public void onProfileFollowClicked();
        /**
         * Cover and avatar clicks are wired only on the viewer's own profile.
         */
        public void onProfileCoverClicked();
        public void onProfileAvatarClicked();
        /**
         * success is true whenever the request succeeded, and result may then still be null.
         */
        public void onProfileInfoDownloaded(boolean success, UserInfoPojo result);
    }
    public interface AvatarCoverUpdatedListener {
        /**
         * Called with the server's updated user after an avatar or cover upload succeeds.
         */
        public void onAvatarCoverUpdated(UserModel updatedModel);
    }

}
