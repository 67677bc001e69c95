package com.norvitix.snap.ui.activity.settings.language;

import android.widget.ListView;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.enums.GAActionGroupEnum;
import com.norvitix.snap.ui.enums.GAActionNameEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.createImageButton;
import unnamed.getWindowCallback;

/**
 * Language list. Picking an entry stores it and applies its Locale to both the activity and the
 * application context.
 */
public class SettingLanguageFragment extends NorviTixSuperFragment {

    /**
     * Field initializers run when the fragment is constructed, so this holds the language at
     * creation time. The click handler compares selections against it.
     */
    private String currentLanguage = NorviTixApplication.getPort().getCompressedEntity().setScheme();
    private String selectedLanguage = currentLanguage;
    private ListView listView;

    @Override
    public void getPath() {

        HashMap<String, Locale> locales = NorviTixApplication.getPort().getCompressedEntity().getUngzippedContent();

        listView = (ListView) toString.findViewById(R.id.listView);
        // Items follow the HashMap key order, which is unspecified and not sorted.
        final getWindowCallback adapter = new getWindowCallback(getActivity(), new ArrayList<>(locales.keySet()));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            final Locale previousLocale = NorviTixApplication.getPort().getMinGzipSize();
            selectedLanguage = adapter.getHost(position);
            NorviTixApplication.getPort().getCompressedEntity().setPort(selectedLanguage);
            NorviTixApplication.getPort().WebAddress(getActivity(), locales.get(selectedLanguage));
            NorviTixApplication.getPort().WebAddress(getActivity().getApplicationContext(), locales.get(selectedLanguage));

            createImageButton.getAuthInfo().getAuthInfo(getActivity(), GAActionGroupEnum.Others.getGaTagName(), GAActionNameEnum.LANGTOGGLE.getGaTagName(), "CityID:" + setScheme + "; Lang:" + locales.get(selectedLanguage) + "; Ver:" + ApiConstants.APP_VERSION);
            // This compares Locale references, not their contents.
            if (previousLocale != NorviTixApplication.getPort().getMinGzipSize()) {
                getActivity().onBackPressed();
            }

            // When the language is unchanged, or this flag is set, the screen closes. Otherwise
            // the application flag is cleared and doFlush runs instead.
            if (NorviTixApplication.getPort().getCompressedEntity().AndroidHttpClientConnection() || selectedLanguage.equals(currentLanguage)) {
                getActivity().onBackPressed();
            } else {
                NorviTixApplication.WebAddress = false;
                setPath().doFlush();
            }
        });

        // Checks the row matching the selected language. If no row matches, nothing is checked.
        if (listView.getSelectedItem() == null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (selectedLanguage.equals(adapter.getHost(i))) {
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    @Override
    public void getAuthInfo() {

    }

    @Override
    public int WebAddress() {
        return R.layout.fragment_setting_language;
    }
}
