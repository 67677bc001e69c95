/*
 * Shows the image named by the "uri" extra in a GesturedImageView fitted to its width, and closes
 * when started without extras or when the close action is chosen.
 */
package com.norvitix.snap.activity.widget;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class ImageViewerActivity extends OpenSnapSuperActivity {
	
	String mUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_viewer);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A bundle that lacks "uri" passes null to setImageUrl instead of finishing.
			mUri = bundle.getString("uri",null);
			GesturedImageView giv = (GesturedImageView) findViewById(R.id.givImages);
			giv.isFitToWidth = true;
			giv.setImageUrl(mUri);
			
		}else{
			finish();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.image_viewer, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_close) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
