/*
 * Shows the about page. It sets the action bar title, hides the contact row for guests, fills in
 * the app version and wires four rows to actions. Contact opens the help and feedback fragment in
 * the main content area. Terms and the share row open fixed pages in the in-app web view, and rate
 * opens the store listing. The title found at attach time is saved and put back in onDestroyView,
 * so this page's title lasts only while its view exists.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

import unnamed.OpenSnapAuth;
import unnamed.DeviceUtils;

public class SettingAboutFragment extends OpenSnapSuperFragment {
    public static String TAG = SettingAboutFragment.class.getSimpleName();

    public static SettingAboutFragment newInstance() {
        SettingAboutFragment fragment = new SettingAboutFragment();
        return fragment;
    }
    private TextView mVersionText;
    /**
     * Title captured in onAttach and restored in onDestroyView. It stays null when the host is not
     * the expected activity type or has no action bar.
     */
    private String mPrevTitle;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.norvitix.snap.R.layout.fragment_setting_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type and null checks guard the cast. The title is applied here as well as in
        // onAttach.
        if (getActivity() instanceof OpenSnapSuperActivity
                && (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null)) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(com.norvitix.snap.R.string.about_opensnap_page_title);
        }

        final View aboutTerms = view.findViewById(com.norvitix.snap.R.id.about_terms);
        final View contactUs = view.findViewById(com.norvitix.snap.R.id.about_contact_us);

        // Guests never see the contact row; every other user sees it.
        if (OpenSnapAuth.isGuest()) {
            contactUs.setVisibility(View.GONE);
        } else {
            contactUs.setVisibility(View.VISIBLE);
        }

        final View rateUs = view.findViewById(com.norvitix.snap.R.id.about_rate_us);
        final View shareNorvitixPage = view.findViewById(com.norvitix.snap.R.id.about_share_norvitix_page);

        mVersionText = (TextView) view.findViewById(com.norvitix.snap.R.id.about_version);


        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the main content and adds the change to the back stack, so Back returns
                // to this page. The page fades in on entry and fades out when popped; the other
                // two transitions have no animation.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.view_fade_in, 0, 0, R.anim.view_fade_out)
                        .replace(com.norvitix.snap.R.id.main_content, SettingHelpFeedBackFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });
        aboutTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is passed in the "url" extra that the web view activity reads.
                Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                intent.putExtra("url", "http://www.foodguide.example/info/tc.htm");
                startActivity(intent);
            }
        });
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app's market URI first. If no activity can handle it,
                    // ActivityNotFoundException falls back to the web listing of the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.foodguide")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.foodguide")));
                }
            }
        });
        shareNorvitixPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                intent.putExtra("url", "http://www.foodguide.example");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills in the view found in onViewCreated once the activity exists. The null check covers
        // a layout without the version view.
        if (mVersionText != null) {
            mVersionText.setText(DeviceUtils.getAppVersion(getActivity()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saves the current title before replacing it, so onDestroyView can restore it.
        if (getActivity() != null && getActivity() instanceof OpenSnapSuperActivity
                && (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null)) {
            mPrevTitle = (String) (((OpenSnapSuperActivity) getActivity())
                    .getSupportActionBar().getTitle());
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(com.norvitix.snap.R.string.about_opensnap_page_title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts back the title saved in onAttach under the same host and action bar checks.
        if (getActivity() != null && getActivity() instanceof OpenSnapSuperActivity
                && (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null)) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
        }
    }
}
