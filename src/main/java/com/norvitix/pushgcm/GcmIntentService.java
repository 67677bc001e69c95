/*
 * Abstract IntentService base whose worker thread is named "GcmIntentService".
 */
package com.norvitix.pushgcm;

import android.app.IntentService;

public abstract class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }
}
