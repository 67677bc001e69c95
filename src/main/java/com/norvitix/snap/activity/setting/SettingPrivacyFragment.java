/*
 * A settings screen with one checkbox that controls whether the user must approve before being
 * tagged. The checkbox starts from a privacy model passed in the fragment arguments. Each toggle
 * updates that model at once and sends the new value through SnapUserApi. If the request fails,
 * the model and the checkbox go back to their previous value. While attached, the fragment swaps
 * the action bar title and restores it in onDetach, where it also gives the edited model to a host
 * that implements OnFragmentInteractionListener.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

import unnamed.ApiCallback;
import unnamed.SnapUserApi;

public class SettingPrivacyFragment extends OpenSnapSuperFragment {

    public static final String TAG = "SettingPrivacyFragment";

    private OnFragmentInteractionListener mListener;

    /**
     * Comes from the "privacy" argument and is edited in place by the checkbox, so onDetach
     * reports whatever state was last set. It stays null when there are no arguments or no model
     * was passed; toggles then still send requests but update no model.
     */
    private UserFollowApiModel.UserPrivacyModel mPrivacyModel;

    private CheckBox privacyCheckBox;

    /**
     * Title the host's action bar had before onAttach replaced it; onDetach puts it back.
     */
    private String mPrevTitle;

    /**
     * onViewCreated reads the model back under the same "privacy" key. Passing null leaves the
     * checkbox at its layout default.
     */
    public static SettingPrivacyFragment newInstance(UserFollowApiModel.UserPrivacyModel privacyModel) {
        SettingPrivacyFragment fragment = new SettingPrivacyFragment();
        Bundle args = new Bundle();
        args.putParcelable("privacy", privacyModel);

        fragment.setArguments(args);
        return fragment;
    }
    public SettingPrivacyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The checkbox is seeded before its listener is attached, so setting the initial value
        // does not send an update request.
        privacyCheckBox = (CheckBox) view.findViewById(R.id.cb_option);

        if (getArguments() != null) {
            mPrivacyModel = getArguments().getParcelable("privacy");
            if (mPrivacyModel != null) {
                privacyCheckBox.setChecked(mPrivacyModel.isNeedApprovalBeforeBeingTagged);
            }
        }

        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Keeps a reference to this listener so the failure callback can hand it to
                // setCheckedQuietly when it reverts the box.
                final CompoundButton.OnCheckedChangeListener listener = this;
                if (mPrivacyModel != null) {
                    mPrivacyModel.isNeedApprovalBeforeBeingTagged = isChecked;
                }

                ApiCallback callback = new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int i, int i1, byte[] bytes, Boolean aBoolean) {
                        // Nothing else is done on success, because the model and the box already
                        // hold the new value.
                        if (getActivity() == null) {
                            return;
                        }

                    }

                    @Override
                    public void onFailure(int i, int i1, Exception e, Boolean aBoolean) {
                        // If the fragment is no longer attached, the rollback is skipped and the
                        // model keeps the value that failed to save.
                        if (getActivity() == null) {
                            return;
                        }
                        if (mPrivacyModel != null) {
                            mPrivacyModel.isNeedApprovalBeforeBeingTagged = !isChecked;
                        }
                        setCheckedQuietly(buttonView, !isChecked, listener);
                    }
                };
                // Sends "1" when checked and "0" otherwise. The model was already changed above,
                // and is set back with the box if the request fails.
                SnapUserApi.getInstance().updateUserSetting(getActivity(),"501",(isChecked)?"1":"0",callback);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // The host must be an OpenSnapSuperActivity, or this cast throws. The current title is
        // read before it is overwritten so onDetach can restore it.
        mPrevTitle = (String)((OpenSnapSuperActivity)getActivity()).getSupportActionBar().getTitle();

        ((OpenSnapSuperActivity)getActivity()).getSupportActionBar().setTitle(R.string.setting_main_privacy);

        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }

    }

    @Override
    public void onDetach() {

        // The host is notified only if it implements the listener and a model exists to report.
        if (mListener != null && mPrivacyModel != null) {
            mListener.onPrivacySettingUpdated(mPrivacyModel);
        }
        mListener = null;
        super.onDetach();

        // restore title
        ((OpenSnapSuperActivity)getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    /**
     * Lets the host activity receive the updated privacy setting when this
     * fragment is detached.
     */
    public interface OnFragmentInteractionListener {
        void onPrivacySettingUpdated(UserFollowApiModel.UserPrivacyModel model);
    }

}
