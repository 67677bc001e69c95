package com.norvitix.snap.activity.widget;

import android.view.View;

/**
 * Provides the header placeholder view.
 */
public interface HeaderImageEffectClient {
    View getHeaderPlaceHolder();
    
}
