/*
 * Logo fragment that adds no behaviour of its own; onViewCreated only passes the call up to its
 * superclass.
 */
package com.norvitix.snap.activity.splashscreen;

import android.os.Bundle;
import android.view.View;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

public class SplashScreenLogoFragment extends OpenSnapSuperFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
