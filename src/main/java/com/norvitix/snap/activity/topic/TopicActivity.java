/*
 * Hosts a topic list screen. It reads the topic id, edit flag, name and shown size from the
 * launching intent's extras and passes them to a TopicListFragmentV2 placed in the topic
 * container. That fragment then switches the toolbar title on or off through setShowSpinner.
 */
package com.norvitix.snap.activity.topic;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class TopicActivity extends OpenSnapSuperActivity implements TopicListFragmentV2.InteractionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        Bundle bundle = getIntent().getExtras();
        int topicId = bundle.getInt("topic_id");
        boolean isEdit = bundle.getBoolean("is_edit");
        String topicName = bundle.getString("topic_name");
        int shownTopicSize = bundle.getInt("shown_topic_size");

        // The title is stored but hidden here; it only becomes visible when the fragment calls
        // setShowSpinner with false.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(topicName);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.topic_container, TopicListFragmentV2.newInstance(topicId, isEdit, topicName, shownTopicSize))
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home finishes this activity, returning to whatever screen launched it rather
                // than to a declared parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setShowSpinner(boolean b, boolean isShowBookmarkFilter) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(!b);
        }
    }
}
