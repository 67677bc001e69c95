/*
 * Lists the UI languages, checks the current one, and applies each tap to LanguageManager at once.
 * mCurrentSelectedLanguage is the baseline language that was in effect when the screen opened, and
 * it survives recreation through the saved state. On back or up, backToSetting compares the
 * current language with the baseline. If they differ, it calls LoginLauncher.launch and returns
 * RESULT_OK with the display name and a reload flag; otherwise it returns RESULT_CANCELED. In both
 * cases it first pushes the UI locale to the API clients and the upload manager.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeLanguageListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.pojo.language.UILanguage;

import java.util.List;

import unnamed.UploadManager;
import unnamed.MultiTypeListAdapter;
import unnamed.LoginLauncher;
import unnamed.LanguageManager;
import unnamed.NorviTixApiClient;
import unnamed.SnapSessionApi;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;
import unnamed.UploadConfig;
import unnamed.LocalDataManager;

public class SettingLanguageFragment extends OpenSnapSuperFragment
        implements WelcomeLanguageListItem.OnCheckedLanguageListener {

    private WaterfullView mRecyclerView;
    private MultiTypeListAdapter mAdapter;
    private LanguageManager mLanguageManager;
    private UILanguage mCurrentSelectedLanguage;

    public SettingLanguageFragment() {
    }

    public static SettingLanguageFragment newInstance() {
        SettingLanguageFragment fragment = new SettingLanguageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        // The baseline starts as the language active now; a restored code below replaces it.
        mCurrentSelectedLanguage = mLanguageManager.getLanguage();
        if (savedInstanceState != null) {
            String savedCode = savedInstanceState.getString("baseline_lang_code");
            // The baseline is reset to the language whose code matches the saved one; if none
            // matches, it stays as the current language.
            for (UILanguage language : LanguageManager.getLanguages()) {
                if (language.getLangCode().equals(savedCode)) {
                    mCurrentSelectedLanguage = language;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The baseline code is saved rather than the current one, so a change made before a
        // rotation is still detected when leaving.
        outState.putString("baseline_lang_code", mCurrentSelectedLanguage.getLangCode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_language, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (WaterfullView) view.findViewById(R.id.recycler_view);

        mAdapter = new MultiTypeListAdapter();
        List<UILanguage> languageList = LanguageManager.getLanguages();
        for (UILanguage language : languageList) {
            WelcomeLanguageListItem item = new WelcomeLanguageListItem(language, this);
            // The checkmark follows the language actually set, which after a restore may differ
            // from the baseline.
            if (item.language.getLangCode().equals(mLanguageManager.getLanguage().getLangCode())) {
                item.isChecked = true;
            }
            mAdapter.add(item);
        }
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A restored fragment is attached before its activity has set up its action bar.
        if (((OpenSnapSuperActivity) getActivity()).getSupportActionBar() != null) {
            ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_main_lang);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
    }

    @Override
    public void onLanguageCheckedListener(WelcomeLanguageListItem item) {
        // Makes the rows act as a single choice: every other row is unchecked and the tapped row
        // toggles. Tapping an already checked row leaves no row checked, yet its language is still
        // set below.
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            WelcomeLanguageListItem peerItem = (WelcomeLanguageListItem) mAdapter.get(i);
            if (peerItem == item) {
                item.isChecked = !item.isChecked;
            } else {
                peerItem.isChecked = false;
            }
        }
        // The language is applied immediately, not deferred until the user leaves the screen.
        mLanguageManager.setLanguage(item.language);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up runs the same exit path as the back press.
        if (id == android.R.id.home) {
            backToSetting();
            return false;
        }
        return false;
    }

    protected void backToSetting() {
        boolean languageChanged = false;

        // Example: baseline "en" and current "ja" differ, so languageChanged becomes true and the
        // result carries the new display name.
        if (!mLanguageManager.getLanguage().getLangCode().equals(mCurrentSelectedLanguage.getLangCode())) {
            languageChanged = true;
            LoginLauncher.launch(getActivity());
            // The baseline is moved to the new language once the change is acted on.
            mCurrentSelectedLanguage = mLanguageManager.getLanguage();
        }

        // Every client receives the current UI locale, even when the language did not change.
        SnapApiClient.getInstance().setLanguage(mLanguageManager.getUiLocale());
        SnapUserApi.getInstance().setLanguage(mLanguageManager.getUiLocale());
        SnapSessionApi.getInstance().setLanguage(mLanguageManager.getUiLocale());
        NorviTixApiClient.getInstance().setLanguage(mLanguageManager.getUiLocale());
        UploadManager.getInstance(getActivity().getApplicationContext(), LocalDataManager.getInstance(getContext()).getOpenHelper(), UploadConfig.getDefault()).setLanguage(mLanguageManager.getUiLocale());

        if (languageChanged) {
            Intent intent = new Intent();
            intent.putExtra("language_name", mCurrentSelectedLanguage.getDisplayName());
            intent.putExtra("need_to_reload", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }
}
