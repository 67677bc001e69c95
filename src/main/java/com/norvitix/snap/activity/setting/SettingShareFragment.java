/*
 * Shows three checkboxes that decide whether an automatic post is made when the user posts a
 * photo, likes a photo or follows someone, and keeps each choice in three places: the parcelable
 * sharing model, the default SharedPreferences and the server. Initial states come from the model
 * passed to newInstance when there is one, otherwise from the stored preferences. Each toggle
 * updates the model and the preference at once, then sends the value to the server, and all three
 * are turned back if that request fails. A SettingSocialShareFragment is placed in a child
 * container, the action bar title is swapped while the fragment is attached, and on detach the
 * host activity receives the model.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

import unnamed.ResponseCallback;
import unnamed.SnapUserApi;

public class SettingShareFragment extends OpenSnapSuperFragment {
    /**
     * Fallback for all three preference reads, so with nothing stored every box starts unchecked.
     */
    public static final boolean AUTO_SHARE_LOCAL_DEFAULT = false;
    /**
     * Preference keys for the three checkboxes; initWithLocalValue reads them and the listeners
     * write them.
     */
    public static final String SETTINGS_KEY_AUTO_POST = "settings_auto_post";
    public static final String SETTINGS_KEY_AUTO_LIKE = "settings_auto_like";
    public static final String SETTINGS_KEY_AUTO_FOLLOW = "settings_auto_follow";

    private SharedPreferences mSharedPreferences;
    private OnFragmentInteractionListener mListener;
    /**
     * Only created in onViewCreated when arguments are present.
     */
    private SettingSocialShareFragment fragment;
    /**
     * Shared by the listeners, their failure callbacks and onDetach; null when the fragment was
     * built without arguments or with a null model.
     */
    private UserFollowApiModel.UserSharingModel mSharingModel;
    /**
     * Saved in onAttach before the title is replaced, so onDetach can put it back.
     */
    private String mPrevTitle;
    private CheckBox postPhotoCheckBox;
    private CheckBox likePhotoCheckBox;
    private CheckBox followSomeoneCheckBox;

    /**
     * The model is stored under "sharing", the same key onViewCreated reads back.
     */
    public static SettingShareFragment newInstance(UserFollowApiModel.UserSharingModel model) {
        SettingShareFragment fragment = new SettingShareFragment();
        Bundle args = new Bundle();
        args.putParcelable("sharing", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.setting_fragment_share, container, false);
        // Must be set here, before onViewCreated, because both initWithLocalValue and the
        // listeners use it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        postPhotoCheckBox = (CheckBox) view.findViewById(R.id.post_photo_checkbox);
        likePhotoCheckBox = (CheckBox) view.findViewById(R.id.like_photo_checkbox);
        followSomeoneCheckBox = (CheckBox) view.findViewById(R.id.follow_someone_checkbox);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before the initial setChecked calls below, so any initial value
        // that changes a box's state also runs its listener, which writes the preference and sends
        // the value to the server.
        initEvents();
        if (getArguments() != null) {
            mSharingModel = getArguments().getParcelable("sharing");
            fragment = SettingSocialShareFragment.newInstance(mSharingModel);
            // The child transaction is only committed while the fragment has an activity.
            if (getActivity() != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.setting_share_fragment, fragment).commit();
            }
            // Model values take priority; the stored preferences are only used when no model
            // arrived.
            if (mSharingModel != null) {
                postPhotoCheckBox.setChecked(mSharingModel.isPostWhenPostPhoto);
                likePhotoCheckBox.setChecked(mSharingModel.isPostWhenLikePhoto);
                followSomeoneCheckBox.setChecked(mSharingModel.isPostWhenFollowOtherUser);
            } else {
                initWithLocalValue();
            }
        } else {
            initWithLocalValue();
        }
    }

    private void initWithLocalValue() {
        // Returns without touching the boxes if preferences were never loaded.
        if (mSharedPreferences == null) {
            return;
        }
        postPhotoCheckBox.setChecked(mSharedPreferences.getBoolean(SETTINGS_KEY_AUTO_POST, AUTO_SHARE_LOCAL_DEFAULT));
        likePhotoCheckBox.setChecked(mSharedPreferences.getBoolean(SETTINGS_KEY_AUTO_LIKE, AUTO_SHARE_LOCAL_DEFAULT));
        followSomeoneCheckBox.setChecked(mSharedPreferences.getBoolean(SETTINGS_KEY_AUTO_FOLLOW, AUTO_SHARE_LOCAL_DEFAULT));
    }

    private void initEvents() {
        // Each of the three listeners updates first and asks later: it writes the model and the
        // preference, then sends the setting id with "1" for checked or "0" for unchecked.
        postPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null) {
                    mSharingModel.isPostWhenPostPhoto = isChecked;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_POST, isChecked).commit();
                }
                // Captured here because inside the anonymous callback below, this refers to the
                // callback rather than to the listener.
                final CompoundButton.OnCheckedChangeListener listener = this;
                SnapUserApi.getInstance().updateUserSetting(getActivity(), "51", isChecked ? "1" : "0", new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(int httpStatusCode, int requestCode, byte[] payload, Boolean data) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int requestCode, Exception exception, Boolean data) {
                        // The stored preference, mSharingModel and the checkbox are flipped back on
                        // failure, without firing this listener again.
                        if (mSharedPreferences != null) {
                            mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_POST, !isChecked).commit();
                        }
                        if (mSharingModel != null) {
                            mSharingModel.isPostWhenPostPhoto = !isChecked;
                        }
                        setCheckedQuietly(postPhotoCheckBox, !isChecked, listener);
                    }
                });
            }
        });

        // Same update-then-send pattern as the post checkbox, using the like field, key and
        // setting id.
        likePhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null) {
                    mSharingModel.isPostWhenLikePhoto = isChecked;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_LIKE, isChecked).commit();
                }
                final CompoundButton.OnCheckedChangeListener listener = this;
                SnapUserApi.getInstance().updateUserSetting(getActivity(), "55", isChecked ? "1" : "0", new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(int httpStatusCode, int requestCode, byte[] payload, Boolean data) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int requestCode, Exception exception, Boolean data) {
                        // Turns back the like preference, model field and checkbox in the same
                        // order as the post case.
                        if (mSharedPreferences != null) {
                            mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_LIKE, !isChecked).commit();
                        }
                        if (mSharingModel != null) {
                            mSharingModel.isPostWhenLikePhoto = !isChecked;
                        }
                        setCheckedQuietly(likePhotoCheckBox, !isChecked, listener);
                    }
                });
            }
        });

        // Same pattern again for following another user.
        followSomeoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null) {
                    mSharingModel.isPostWhenFollowOtherUser = isChecked;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_FOLLOW, isChecked).commit();
                }
                final CompoundButton.OnCheckedChangeListener listener = this;
                SnapUserApi.getInstance().updateUserSetting(getActivity(), "70", isChecked ? "1" : "0", new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(int httpStatusCode, int requestCode, byte[] payload, Boolean data) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int requestCode, Exception exception, Boolean data) {
                        // Turns back the follow preference, model field and checkbox when the
                        // request fails.
                        if (mSharedPreferences != null) {
                            mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_FOLLOW, !isChecked).commit();
                        }
                        if (mSharingModel != null) {
                            mSharingModel.isPostWhenFollowOtherUser = !isChecked;
                        }
                        setCheckedQuietly(followSomeoneCheckBox, !isChecked, listener);
                    }
                });

            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the current title before the next line overwrites it; the host must be an
        // OpenSnapSuperActivity or this cast throws ClassCastException.
        mPrevTitle = (String) ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().getTitle();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_main_share);
        // The listener is optional; hosts that do not implement it get no callback on detach.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }

    }

    @Override
    public void onDetach() {
        // The model handed over reflects every toggle made while shown, including any that were
        // turned back after a failed request.
        if (mListener != null && mSharingModel != null) {
            mListener.onSharingSettingUpdated(mSharingModel);
        }
        mListener = null;
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    /**
     * Implemented by the host activity to receive the sharing model when this fragment detaches.
     */
    public interface OnFragmentInteractionListener {
        void onSharingSettingUpdated(UserFollowApiModel.UserSharingModel userSharingModel);
    }


}
