/*
 * Inflates the splash layout and fills its version label with the installed package's versionName,
 * formatted through the splashscreen_version string. Any failure while reading the package info or
 * formatting is printed, and the label keeps its inflated text.
 */
package com.norvitix.snap.activity.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

public class SplashScreenFragment extends OpenSnapSuperFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView versionText = (TextView) view.findViewById(R.id.version_text);
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(String.format(getString(R.string.splashscreen_version), versionName));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
