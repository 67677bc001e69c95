/*
 * Hosts EditorPickListFragment under a toolbar that can show a two-entry spinner: the pick title
 * and the bookmarked list. onCreate reads the intent extras, builds the spinner, and creates the
 * fragment on first launch or finds the restored one. Spinner choices are forwarded to the
 * fragment, and the fragment toggles the spinner through setShowSpinner. Guests who pick the
 * bookmarked entry are sent to login and the spinner goes back to entry 0.
 */
package com.norvitix.snap.activity.editorPick;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.StringUtils;

public class EditorPickActivity extends OpenSnapSuperActivity implements EditorPickListFragment.InteractionListener {
    private EditorPickListFragment mFragmentEditorPick;
    private Spinner spinnerToolbar;
    private View spinnerContainer;
    /**
     * Counts spinner selection callbacks. Spinner reports its initial selection once the adapter
     * is set, and that first call is skipped by the "> 1" test.
     */
    private int eventCheck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_pick);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Inflated against the toolbar so it gets layout params, but not attached until it is
        // added with match-parent params. It starts hidden until the fragment asks for it.
        spinnerContainer = LayoutInflater.from(this).inflate(R.layout.action_bar_spinner, toolbar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(spinnerContainer, lp);
        spinnerContainer.setVisibility(View.GONE);

        spinnerToolbar = (Spinner) spinnerContainer.findViewById(R.id.spinner_nav);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String name = "";
        String fbFeedTitle = "";
        // These defaults apply only when the intent has no extras. With extras present but no
        // "fromBookmark" key, fromBookmark becomes true instead.
        boolean fromBookmark = false, fromHomeSlider = false, isSelf = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle localBundle = getIntent().getExtras();
            name = localBundle.getString("name", "");
            fbFeedTitle = localBundle.getString("fbFeedTitle", "");
            fromBookmark = localBundle.getBoolean("fromBookmark", true);
            fromHomeSlider = localBundle.getBoolean("fromHomeSlider", false);
            isSelf = localBundle.getBoolean("isSelf", false);
        }
        // The fallback title from the "editor_cover" preferences is read before the spinner list is
        // built, so spinner entry 0 shows it when no name was passed.
        if(StringUtils.isEmpty(name)){
            name = getSharedPreferences("editor_cover", MODE_PRIVATE).getString("title", "");
        }
        String[] listSelect = {name, getString(R.string.nearby_bookmarked)};
        ArrayAdapter<String> adapterSelect = new ArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line, listSelect);

        ToolbarSpinnerAdapter adapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(listSelect)), this);
        spinnerToolbar.setAdapter(adapter);
        spinnerToolbar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                eventCheck++;
                // Calls before the fragment exists, and the initial callback, are dropped.
                if (mFragmentEditorPick != null && eventCheck > 1) {
                    if (position==1 && OpenSnapAuth.isGuest()) {
                        LoginLauncher.launch(EditorPickActivity.this);
                        // Resetting to entry 0 raises another selection callback, and that one
                        // forwards position 0 to the fragment.
                        spinnerToolbar.setSelection(0);
                        return;
                    }
                    mFragmentEditorPick.onSpinnerItemSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The title is stored even while hidden; setShowSpinner(false) turns title display back
        // on, so the name appears then.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(name);
        // The fragment is created only on first launch. After recreation the restored fragment is
        // looked up, so spinner changes are still forwarded.
        if (savedInstanceState == null) {
            // Null when the extra is absent; it is passed to the fragment unchanged.
            TopicListApiModel topicListApiModel = getIntent().getParcelableExtra("bookmarked_editor_pick");
            mFragmentEditorPick = EditorPickListFragment.newInstance(topicListApiModel, fromBookmark, isSelf, fromHomeSlider, fbFeedTitle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragmentEditorPick).commit();
        } else {
            mFragmentEditorPick = (EditorPickListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name includes the living city's id, so each city is reported separately.
        AnalyticsTracker.getInstance().trackScreen(this, ".EditorPick.List." + CityManager.getInstance(this).getLivingCityId());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // action bar back button is clicked
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onEditorPicksUpdated(TopicListApiModel topicList, int page, boolean editorPick) {

    }

    @Override
    public void setShowSpinner(boolean showSpinner) {
        // The title and the spinner are shown alternately: only one of them is visible at a time.
        getSupportActionBar().setDisplayShowTitleEnabled(!showSpinner);
        if (showSpinner) spinnerContainer.setVisibility(View.VISIBLE);
        else spinnerContainer.setVisibility(View.GONE);
    }
}
