/*
 * Shows one editor pick, taken from the "editorPick" extra, in EditorPickDetailFragment under a
 * custom action-bar view. The view's title label starts fully transparent. The info overlay frame
 * is closed by the back key or by the info fragment's callback before the activity itself is left.
 * newPage looks the detail fragment up by tag and asks it to send its analytics event.
 */
package com.norvitix.snap.activity.editorPick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

import unnamed.TopicSummaryModel;

public class EditorPickDetailActivity extends OpenSnapSuperActivity implements EditorPickInfoFragment.onFragmentInteraction, OpenSnapListSuperFragment.PagingInteractionListener {

	public FrameLayout infoFrameLayout;
	public TextView actionBarTitleLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragment);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.btn_back);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.action_bar_editorpick_view, null);

		actionBarTitleLabel = (TextView) v.findViewById(R.id.titleBar);

		// The mask limits the change to home, custom and title; custom view is switched on and
		// home and title are switched off. The home-as-up setting is outside the mask, so the back
		// arrow stays.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE);

		actionBar.setCustomView(v);
		actionBarTitleLabel.setAlpha(0f);
		infoFrameLayout = (FrameLayout) findViewById(R.id.infoFrameLayout);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and perpareView does not run again.
		if (savedInstanceState == null) {
			Bundle localBundle = getIntent().getExtras();
			if (localBundle != null) {
				TopicSummaryModel editorPick = (TopicSummaryModel) localBundle.getSerializable("editorPick");
				perpareView(editorPick);
			}
		}
	}

	/**
	 * The title label is set from the model. The extras are then read again for the fragment
	 * flags, and fromBookmark defaults to true even when there are no extras.
	 */
	private void perpareView(TopicSummaryModel editorPick) {
		actionBarTitleLabel.setText(editorPick.name);
		Bundle localBundle = getIntent().getExtras();
		boolean fromBookmark = true;
		boolean isSelf = false;
		if (localBundle != null) {
			fromBookmark = localBundle.getBoolean("fromBookmark", true);
			isSelf = localBundle.getBoolean("isSelf", false);
		}
		// The tag is how newPage finds this fragment later.
		getSupportFragmentManager().beginTransaction().add(R.id.container, EditorPickDetailFragment.newInstance(editorPick, fromBookmark, isSelf), "EditorPickDetailFragment")
				.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {
		getMenuInflater().inflate(R.menu.menu_editor_detail, mMenu);
		this.mMenu = mMenu;
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the info overlay is showing, back only hides it; a second press leaves the
		// activity.
		if (infoFrameLayout.getVisibility() == View.VISIBLE) {
			infoFrameLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onFragmentEditorPickInfoInteraction() {
		if (infoFrameLayout != null) {
			infoFrameLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void newPage() {
		Fragment f = getSupportFragmentManager()
				.findFragmentByTag("EditorPickDetailFragment");
		if(f != null && f instanceof  EditorPickDetailFragment ) {
			((EditorPickDetailFragment)f).sendGA();
		}


	}
}
