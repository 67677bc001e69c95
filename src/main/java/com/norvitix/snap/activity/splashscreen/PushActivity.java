package com.norvitix.snap.activity.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.GcmPushController;

/**
 * Opened from a push notification (PushIntentFactory): the shown messages are cleared, and the app
 * starts through the splash screen with the push's extras, which it hands on to the main screen.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GcmPushController.getInstance().clearStoredMessages(this);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
