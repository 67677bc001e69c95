/*
 * Hands each instance ID token refresh to PushRegistrar.register, passing this service as context.
 */
package com.norvitix.snap.push;

import com.google.android.gms.iid.InstanceIDListenerService;

import unnamed.PushRegistrar;

public class SnapInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        PushRegistrar.register(this);
    }
}
