/*
 * Shows one user's bio under a title built from the username; both values come in through
 * newInstance arguments. While attached it hides the host activity's action bar and shows it again
 * on detach, so the host must be an OpenSnapSuperActivity.
 */
package com.norvitix.snap.activity.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

public class ProfileBioDetailFragment extends OpenSnapSuperFragment {
	
	private static final String KEY_USERNAME = "username";
	private static final String KEY_BIO = "bio";

	/**
	 * Stored as arguments, which the framework restores when the fragment is re-created.
	 */
	public static ProfileBioDetailFragment newInstance(String username, String bio) {
		ProfileBioDetailFragment fragment = new ProfileBioDetailFragment();
		Bundle args = new Bundle();

		args.putString(KEY_USERNAME, username);
		args.putString(KEY_BIO, bio);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {	
        return inflater.inflate(R.layout.fragment_profile_bio_detail, container,
                false);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((OpenSnapSuperActivity) getActivity()).getSupportActionBar().hide();
	}

	@Override
	public void onDetach() {
		((OpenSnapSuperActivity) getActivity()).getSupportActionBar().show();
		super.onDetach();
	}
    
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
    	super.onViewCreated( contentView, savedInstanceState);
    	
    	ImageView backBtn = (ImageView) contentView.findViewById(R.id.profile_bio_detail_back_btn_id);
    	
    	final TextView title = (TextView) contentView.findViewById(R.id.profile_bio_detail_title_id);
    	final TextView bio = (TextView) contentView.findViewById(R.id.profile_bio_detail_tv_id);
    	
    	// Without arguments, both views keep their layout text.
    	if( getArguments() != null){
    		Bundle args = getArguments();
    		String username = args.getString(KEY_USERNAME);
    		String bioString = args.getString(KEY_BIO);
    		
    		// A plain text replace of every "%s", not String.format. username must be non-null,
    		// because a null replacement throws NullPointerException.
    		title.setText( getResources().getString(R.string.profile_bio_detail_title).replace("%s", username));
    		bio.setText(bioString);
    	}
    	
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Goes through the same path as the system back key.
				getActivity().onBackPressed();
				
			}
		});
    }

}
