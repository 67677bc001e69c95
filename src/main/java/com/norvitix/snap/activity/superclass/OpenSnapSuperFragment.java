package com.norvitix.snap.activity.superclass;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

/**
 * Base of the app's fragments: availability check for callbacks that arrive late, local
 * broadcast unregistering, and opening the photo viewer from a photo on screen.
 */
public class OpenSnapSuperFragment extends Fragment {

    /** The photo viewer; named here so this base does not depend on the viewer's own classes. */
    private static final String ENLARGE_ACTIVITY = "com.norvitix.snap.activity.enlarge.EnlargeActivity";

    /** True while the fragment is attached to a live activity, so its views and context may be used. */
    public boolean isFragmentAvailable() {
        return getActivity() != null && isAdded() && !isRemoving() && !getActivity().isFinishing();
    }

    /** Unregisters a receiver registered with the app's local broadcasts; unknown receivers are ignored. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /** Sets a box back to a value without calling its listener, which is attached again. */
    public static void setCheckedQuietly(CompoundButton box, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
    }

    /**
     * Opens the photo viewer at photos[position], growing from the clicked view. thumbUrl is shown
     * while the full photo loads; the three track values label the viewer's analytics.
     */
    public void startEnlargeActivity(View view, String thumbUrl, int position, ArrayList<PhotoModel> photos,
                                     String track1, String track2, String track3) {
        startEnlargeActivity(view, thumbUrl, position, photos, track1, track2, track3, null);
    }

    /** As above; scrollAction (an EnlargeActivity.ScrollAction) says where scrolling past the last photo leads. */
    public void startEnlargeActivity(View view, String thumbUrl, int position, ArrayList<PhotoModel> photos,
                                     String track1, String track2, String track3, Enum<?> scrollAction) {
        if (!isFragmentAvailable()) {
            return;
        }
        Bundle bundle = new Bundle();
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            bundle.putInt("height", view.getHeight());
            bundle.putInt("width", view.getWidth());
        }
        bundle.putInt("left", location[0]);
        bundle.putInt("top", location[1]);
        bundle.putString("preload", thumbUrl == null ? "" : thumbUrl);
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("photos", photos);
        bundle.putString("track1", track1);
        bundle.putString("track2", track2);
        bundle.putString("track3", track3);
        if (scrollAction != null) {
            bundle.putInt("scrollAction", scrollAction.ordinal());
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity(), ENLARGE_ACTIVITY);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
