/*
 * Implements IntentFactory by building an intent for PushActivity that carries all of the given
 * extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.snap.activity.splashscreen.PushActivity;

public class PushIntentFactory implements IntentFactory {

	@Override
	public Intent createIntent(Context context, Bundle extras) {
		Intent intent = new Intent(context, PushActivity.class);
		intent.putExtras(extras);
		return intent;
	}

}
