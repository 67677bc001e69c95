/*
 * A settings screen for eight push-notification checkboxes, backed by one notification model. The
 * model comes either from the fragment arguments or, after the host finishes loading, through
 * populateSettingInfo. Until then the screen shows a progress bar or a retry button, depending on
 * the "request_finished" argument. Each checkbox listener follows the same sequence: write its own
 * model field, send that setting's key with "1" or "0", and on failure put the field and the box
 * back to the old value. The host plays two roles through optional interfaces. It can reload data
 * when retry is pressed, and it receives the edited model on detach, when the action bar title is
 * also restored.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;
import com.norvitix.snap.lib.network.models.api.UserListSettingApiModel;

import unnamed.ApiCallback;
import unnamed.SnapUserApi;

public class SettingPushNotificationFragment extends OpenSnapSuperFragment {

    public static final String TAG = "SettingPushNotificationFragment";

    // UI Elements
    private LinearLayout layoutInfo;
    /**
     * Each checkbox matches exactly one boolean field of mNotificationModel and one setting key
     * sent to SnapUserApi.
     */
    private AppCompatCheckBox friendLikedYourPhotoCheckBox;
    private AppCompatCheckBox friendCommentedYourPhotoCheckBox;
    private AppCompatCheckBox beingFollowedCheckBox;
    private AppCompatCheckBox beingTaggedCheckBox;
    private AppCompatCheckBox friendCommentedSamePhotoCheckBox;
    private AppCompatCheckBox marketPromotionCheckBox;
    private AppCompatCheckBox commentTagYouCheckBox;
    private AppCompatCheckBox photoBookmarkedCheckBox;

    // Progress
    private ProgressBar progressBar;
    /**
     * Shown when loading finished without data. Tapping it asks the host to reload.
     */
    private Button buttonRetry;

    private OnFragmentInteractionListener mListener;

    /**
     * Shared by onViewCreated, populateSettingInfo, every checkbox listener and onDetach. When it
     * is null, the listeners still send requests but no field is updated.
     */
    private UserFollowApiModel.UserNotificationModel mNotificationModel;

    // ActionBar
    private ActionBar mActionBar;
    /**
     * Saved from the action bar in onAttach and written back in onDetach. It is left unset if the
     * host has no action bar.
     */
    private String mPrevTitle;

    /**
     * Set only when the host implements UpdateSettingListener. Without it, the retry button does
     * nothing.
     */
    private SettingFragment.UpdateSettingListener mSettingListener;

    /**
     * requestFinished tells onViewCreated which indicator to show when notificationModel is null.
     * If true, loading ended without data, so retry is shown. If false, loading is still running,
     * so progress is shown.
     */
    public static SettingPushNotificationFragment newInstance(UserFollowApiModel.UserNotificationModel notificationModel, boolean requestFinished) {
        SettingPushNotificationFragment fragment = new SettingPushNotificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("notification", notificationModel);
        args.putBoolean("request_finished", requestFinished);

        fragment.setArguments(args);
        return fragment;

    }


    /**
     * The framework recreates fragments through this no-argument constructor, so all setup data
     * travels in the arguments bundle.
     */
    public SettingPushNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_push_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Info
        layoutInfo = (LinearLayout)view.findViewById(R.id.layout_info);
        friendLikedYourPhotoCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_liked_photo);
        friendCommentedYourPhotoCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_commented_your_photo);
        beingFollowedCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_following);
        beingTaggedCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_being_tagged);
        friendCommentedSamePhotoCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_commented_same_photo);
        marketPromotionCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_market_promotion);
        commentTagYouCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_tag_you);
        photoBookmarkedCheckBox = (AppCompatCheckBox) view .findViewById(R.id.cb_bookmarked_photo);

        // Progress
        progressBar = (ProgressBar)view.findViewById(R.id.loading_progress);
        buttonRetry = (Button)view.findViewById(R.id.loading_btn_retry);


        // Each case traced: if a model is present, the boxes are filled and both indicators are
        // hidden. If there is no model and request_finished is true, the info layout is hidden and
        // retry is shown. If there is no model and it is false, progress is shown. Without
        // arguments, neither indicator is changed from the layout.
        if (getArguments() != null) {
            mNotificationModel = getArguments().getParcelable("notification");
            if (mNotificationModel != null) {
                // This runs before any checkbox listener is attached below, so seeding the boxes
                // sends no requests.
                setSettingInfoLayout();
                showLoading(false, false);
            } else {
                layoutInfo.setVisibility(View.GONE);
                if (getArguments().getBoolean("request_finished")) {
                    showLoading(true, false);
                } else {
                    showLoading(false, true);
                }
            }
        }

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is switched on only when a host can actually reload. The button
                // stays visible; populateSettingInfo later hides it or shows it again.
                if (mSettingListener != null) {
                    mSettingListener.reloadSettingInfo();
                    showLoading(false, true);
                }

            }
        });

        // Example: checking this box sets isNotifyPhotoBeingLiked to true and sends key "110" with
        // "1". If that fails, the field goes back to false and the box is unchecked again.
        friendLikedYourPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoBeingLiked = isChecked;
                }

                // On failure the model and checkbox go back to the previous value without
                // sending another request.
                final CompoundButton.OnCheckedChangeListener listener = this;
                // onSuccess is empty because the model and the box already hold the new value.
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyPhotoBeingLiked = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                // The API takes the flag as text: "1" for checked and "0" for unchecked.
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"110",value,callback);
            }
        });

        // Same pattern as the box above, but for isNotifyPhotoBeingCommented with key "140".
        friendCommentedYourPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoBeingCommented = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        // Unlike the privacy screen, these failure callbacks revert without
                        // checking getActivity().
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyPhotoBeingCommented = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"140",value,callback);

            }
        });

        // Drives isNotifyUserBeingFollowed and sends key "150".
        beingFollowedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyUserBeingFollowed = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyUserBeingFollowed = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"150",value,callback);

            }
        });

        // Drives isNotifyUserBeingTagged and sends key "170".
        beingTaggedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyUserBeingTagged = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyUserBeingTagged = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"170",value,callback);

            }
        });

        // Drives isNotifyPhotoCommentedBySomeone and sends key "180".
        friendCommentedSamePhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoCommentedBySomeone = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyPhotoCommentedBySomeone = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"180",value,callback);

            }
        });

        // Drives the model's IsNotifyMarketPromotion field, whose name starts with a capital
        // letter, and sends key "190".
        marketPromotionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.IsNotifyMarketPromotion = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.IsNotifyMarketPromotion = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"190",value,callback);

            }
        });

        // Drives isNotifyCommentTaggedBySomeone and sends key "200".
        commentTagYouCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyCommentTaggedBySomeone = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyCommentTaggedBySomeone = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"200",value,callback);

            }
        });

        // Drives isNotifyPhotoBookmarked and sends key "201".
        photoBookmarkedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoBookmarked = isChecked;
                }

                final CompoundButton.OnCheckedChangeListener listener = this;
                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        if (mNotificationModel != null) {
                            mNotificationModel.isNotifyPhotoBookmarked = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                String value = (isChecked)?"1":"0";
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"201",value,callback);

            }
        });
    }

    /**
     * Copies all eight model flags into their checkboxes. mNotificationModel must be non-null
     * here. Any box whose state changes while its listener is attached will fire that listener and
     * send an update request.
     */
    private void setSettingInfoLayout() {
        friendLikedYourPhotoCheckBox.setChecked(mNotificationModel.isNotifyPhotoBeingLiked);
        friendCommentedYourPhotoCheckBox.setChecked(mNotificationModel.isNotifyPhotoBeingCommented);
        beingFollowedCheckBox.setChecked(mNotificationModel.isNotifyUserBeingFollowed);
        beingTaggedCheckBox.setChecked(mNotificationModel.isNotifyUserBeingTagged);
        friendCommentedSamePhotoCheckBox.setChecked(mNotificationModel.isNotifyPhotoCommentedBySomeone);
        marketPromotionCheckBox.setChecked(mNotificationModel.IsNotifyMarketPromotion);
        commentTagYouCheckBox.setChecked(mNotificationModel.isNotifyCommentTaggedBySomeone);
        photoBookmarkedCheckBox.setChecked(mNotificationModel.isNotifyPhotoBookmarked);
    }


    /**
     * Takes the two indicator states separately. The callers pass at most one of them as true, so
     * retry and progress are never shown together.
     */
    private void showLoading(boolean showRetry, boolean showProgress) {
        buttonRetry.setVisibility(showRetry? View.VISIBLE:View.GONE);
        progressBar.setVisibility(showProgress? View.VISIBLE:View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be an OpenSnapSuperActivity, or this cast throws. The action bar reference
        // is kept so onDetach restores the title on the same bar.
        mActionBar = ((OpenSnapSuperActivity)getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            // The title is read before it is replaced so it can be put back on detach.
            mPrevTitle = (String)mActionBar.getTitle();
            mActionBar.setTitle(R.string.notifications_page_title);
        }

        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }

        // Kept separately from mListener because the host may implement either interface, both, or
        // neither.
        if (activity instanceof SettingFragment.UpdateSettingListener) {
            mSettingListener = (SettingFragment.UpdateSettingListener) activity;
        }

    }

    @Override
    public void onDetach() {

        // Reports the model as last edited, including any values that were rolled back after
        // failures.
        if (mListener != null && mNotificationModel != null) {
            mListener.onNotificationSettingUpdated(mNotificationModel);
        }
        mListener = null;
        // Both host references are cleared before super.onDetach so nothing calls into the
        // activity after detaching.
        mSettingListener = null;
        super.onDetach();

        // restore title
        if (mActionBar != null) {
            mActionBar.setTitle(mPrevTitle);
        }

    }

    /**
     * Lets the host activity receive the updated notification settings when
     * this fragment is detached.
     */
    public interface OnFragmentInteractionListener {
        void onNotificationSettingUpdated(UserFollowApiModel.UserNotificationModel model);
    }


    /**
     * Public entry point for the host once its load finishes. A non-null result replaces the
     * model, fills the boxes and shows the info layout with both indicators hidden. A null result
     * hides the info and shows retry.
     */
    public void populateSettingInfo(UserListSettingApiModel userListSettingApiModel) {
        if (userListSettingApiModel != null) {
            // From here on the fragment edits this nested model object, not a copy from the
            // arguments.
            mNotificationModel = userListSettingApiModel.userSetting.userNotification;
            setSettingInfoLayout();
            showLoading(false, false);
            layoutInfo.setVisibility(View.VISIBLE);
        } else {
            showLoading(true, false);
            layoutInfo.setVisibility(View.GONE);
        }
    }
}
