/*
 * Builds a multiple-choice ListView in code from the parcelable settings list passed in the
 * intent. The same settings list is shared by the click listener, which writes each toggle into
 * its model and saves it at once through UserPrefManager, and by onBackPressed, which reads the
 * models to build the result.
 */
package com.norvitix.snap.ui.activity.settings.push;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.norvitix.snap.network.models.ShareSettingListModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

import java.util.ArrayList;

/**
 * Lists the push notification settings given in EXTRA_SETTING_LIST, each checked when it is on.
 * Tapping a row switches it and saves it. Going back reports isOpen: whether any of them is on.
 */
public class PushNotificationActivity extends NorviTixSuperActivity {

    public static final String EXTRA_SETTING_LIST = "EXTRA_SETTING_LIST";
    public static final String isOpen = "isOpen";

    private ArrayList<ShareSettingListModel> settings;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.common_activity);
        // When the extra is missing the list is empty, so no rows are shown and going back reports
        // isOpen as false.
        settings = getIntent().getParcelableArrayListExtra(EXTRA_SETTING_LIST);
        if (settings == null) {
            settings = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (ShareSettingListModel setting : settings) {
            names.add(setting.name);
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Row position i maps to settings.get(i) because names were filled in the same order.
        for (int i = 0; i < settings.size(); i++) {
            listView.setItemChecked(i, settings.get(i).isEnabled);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ShareSettingListModel setting = settings.get(position);
            // In CHOICE_MODE_MULTIPLE the ListView flips the row's checked state before it calls
            // this listener, so isItemChecked already returns the new value.
            setting.isEnabled = listView.isItemChecked(position);
            // Each tap saves only this one setting's type and new state, immediately, one save
            // call per toggle.
            UserPrefManager.getInstance().save(cityId, setting.type, setting.isEnabled, null, this);
        });
        ((android.view.ViewGroup) findViewById(R.id.container)).addView(listView);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(R.string.notifications_page_title);
    }

    @Override
    public void onBackPressed() {
        // Example: settings off, off, on give open = true; all off, or an empty list, give false.
        // RESULT_OK is returned even when nothing was toggled.
        boolean open = false;
        for (ShareSettingListModel setting : settings) {
            open |= setting.isEnabled;
        }
        setResult(RESULT_OK, new Intent().putExtra(isOpen, open));
        super.onBackPressed();
    }
}
