/*
 * Lists the supported languages and applies a tapped one at once. The language in settings is read
 * when the fragment is constructed, so currentLanguage is the language in effect at that point. A
 * tap saves the choice, applies its locale to the activity and application contexts, and syncs the
 * MPSDK language. On first launch, or when the tapped language equals currentLanguage, the tap
 * then goes back. Otherwise it clears NorviTixApplication.flag and calls doFlush on the host
 * activity. After the list is bound, the row for the selected language is checked.
 */
package com.norvitix.snap.ui.activity.settings.language;

import android.widget.ListView;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.enums.GAActionGroupEnum;
import com.norvitix.snap.ui.enums.GAActionNameEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.LanguageListAdapter;

public class SettingLanguageFragment extends NorviTixSuperFragment {

    /**
     * Read once at construction, so it holds the language before any tap on this instance.
     */
    private String currentLanguage = NorviTixApplication.getInstance().getSettings().getLanguage();
    private String selectedLanguage = currentLanguage;
    private ListView listView;

    @Override
    public void setupViews() {

        HashMap<String, Locale> locales = NorviTixApplication.getInstance().getSettings().getSupportedLanguages();

        listView = (ListView) rootView.findViewById(R.id.listView);
        // Rows come from a HashMap key set, whose iteration order is unspecified, so the list
        // order is not guaranteed.
        final LanguageListAdapter adapter = new LanguageListAdapter(getActivity(), new ArrayList<>(locales.keySet()));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Captured before setLocale so the code can tell whether the app locale object
            // changed.
            final Locale previousLocale = NorviTixApplication.getInstance().getAppLocale();
            selectedLanguage = adapter.getItem(position);
            NorviTixApplication.getInstance().getSettings().setLanguage(selectedLanguage);
            // Set on both the activity and the application context, so resources looked up through
            // either context use the new locale.
            NorviTixApplication.getInstance().setLocale(getActivity(), locales.get(selectedLanguage));
            NorviTixApplication.getInstance().setLocale(getActivity().getApplicationContext(), locales.get(selectedLanguage));
            // The mini-program follows the app's language (its accept-language).
            MPSDK.getInstance().setAppLanguage(getActivity().getString(R.string.accept_language));

            NorviTixApplication.getInstance().getAnalyticsHelper().trackEvent(getActivity(), GAActionGroupEnum.Others.getGaTagName(), GAActionNameEnum.LANGTOGGLE.getGaTagName(), "CityID:" + cityId + "; Lang:" + locales.get(selectedLanguage) + "; Ver:" + ApiConstants.APP_VERSION);
            // != compares references, so this holds whenever getAppLocale now returns a different
            // object.
            if (previousLocale != NorviTixApplication.getInstance().getAppLocale()
                    && (NorviTixApplication.getInstance().getSettings().isFirstLaunch() || selectedLanguage.equals(currentLanguage))) {
                getActivity().onBackPressed();
                return;
            }

            // First launch, or tapping the language already in use, just goes back. A new language
            // clears the flag and asks the host activity to flush.
            if (NorviTixApplication.getInstance().getSettings().isFirstLaunch() || selectedLanguage.equals(currentLanguage)) {
                getActivity().onBackPressed();
            } else {
                NorviTixApplication.flag = false;
                getSuperActivity().doFlush();
            }
        });

        // Rows are matched to selectedLanguage by string equality, and the loop stops at the first
        // match. With no match, no row is checked.
        if (listView.getSelectedItem() == null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (selectedLanguage.equals(adapter.getItem(i))) {
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_setting_language;
    }
}
