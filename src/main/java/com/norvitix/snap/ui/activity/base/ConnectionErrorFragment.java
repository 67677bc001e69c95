/*
 * Full-screen error page whose texts come from the arguments Bundle or from fields set after
 * construction, each falling back to a built-in string resource. The factories put only strings
 * and ints in the Bundle, which the fragment manager keeps across recreation. The setter fields
 * live on the instance only and must be set before onViewCreated, which reads them once. The retry
 * button removes the page and then passes the click to the listener.
 */
package com.norvitix.snap.ui.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvitix.snap.R;

/**
 * Error page laid over a screen when loading failed, with a retry button. Shown by
 * NorviTixSuperFragment.showConnectionError under the tag of this class's name; retry removes it
 * and calls the screen's listener.
 */
public class ConnectionErrorFragment extends Fragment {

    private static final String ARG_THEME_TYPE = "themeType";
    private static final String ARG_ERROR_TYPE = "errorType";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_BUTTON = "button";

    private View.OnClickListener retryListener;
    /**
     * These fields are not in the Bundle, so a fragment recreated by the system comes back with
     * them null and shows the defaults.
     */
    private Integer recaptionResId;
    private Integer subRecaptionResId;
    private Integer retryButtonResId;
    private Drawable iconDrawable;
    private Integer gravity;

    public static ConnectionErrorFragment newInstance(int themeType, int errorType, @Nullable String message) {
        Bundle args = new Bundle();
        args.putInt(ARG_THEME_TYPE, themeType);
        args.putInt(ARG_ERROR_TYPE, errorType);
        args.putString(ARG_MESSAGE, message);
        return withArguments(args);
    }

    public static ConnectionErrorFragment newInstance(String title, String description, String buttonText) {
        return newInstance(0, title, description, buttonText);
    }

    public static ConnectionErrorFragment newInstance(int errorType, String title, String description, String buttonText) {
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_TYPE, errorType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_BUTTON, buttonText);
        return withArguments(args);
    }

    private static ConnectionErrorFragment withArguments(Bundle args) {
        ConnectionErrorFragment fragment = new ConnectionErrorFragment();
        // setArguments has to run before the fragment is added to a manager.
        fragment.setArguments(args);
        return fragment;
    }

    public void setRetryListener(@Nullable View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setRecaptionResId(@Nullable Integer recaptionResId) {
        this.recaptionResId = recaptionResId;
    }

    public void setSubRecaptionResId(@Nullable Integer subRecaptionResId) {
        this.subRecaptionResId = subRecaptionResId;
    }

    public void setRetryButtonResId(@Nullable Integer retryButtonResId) {
        this.retryButtonResId = retryButtonResId;
    }

    public void setIconDrawable(@Nullable Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    /** Where the page's content sits (centred by default). */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_connection_error, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments an empty Bundle stands in, so every text takes its fallback.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ImageView icon = view.findViewById(R.id.connection_error_icon);
        TextView title = view.findViewById(R.id.connection_error_title);
        TextView description = view.findViewById(R.id.connection_error_description);
        Button retry = view.findViewById(R.id.connection_error_retry);

        // The cast expects the root of fragment_connection_error to be a LinearLayout; it is only
        // reached when setGravity was called.
        if (gravity != null) {
            ((LinearLayout) view).setGravity(gravity);
        }
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        }
        // Order for the title: a title argument, even an empty one, then a non-zero recaption id,
        // then Connection_fail; e.g. setRecaptionResId(0) with no title argument gives
        // Connection_fail.
        if (args.getString(ARG_TITLE) != null) {
            title.setText(args.getString(ARG_TITLE));
        } else if (recaptionResId != null && recaptionResId != 0) {
            title.setText(recaptionResId);
        } else {
            title.setText(R.string.Connection_fail);
        }
        // Description order: description argument, then the message argument from the
        // three-argument factory, then a non-zero sub-recaption id, then the general network error
        // text; e.g. newInstance(1, 2, "Timed out") shows "Timed out".
        if (args.getString(ARG_DESCRIPTION) != null) {
            description.setText(args.getString(ARG_DESCRIPTION));
        } else if (args.getString(ARG_MESSAGE) != null) {
            description.setText(args.getString(ARG_MESSAGE));
        } else if (subRecaptionResId != null && subRecaptionResId != 0) {
            description.setText(subRecaptionResId);
        } else {
            description.setText(R.string.OJ_general_network_error_msg);
        }
        // The button follows the same order: button argument, non-zero resource id, then the
        // try-again text.
        if (args.getString(ARG_BUTTON) != null) {
            retry.setText(args.getString(ARG_BUTTON));
        } else if (retryButtonResId != null && retryButtonResId != 0) {
            retry.setText(retryButtonResId);
        } else {
            retry.setText(R.string.OJ_general_error_try_again);
        }
        // The error page also swallows touches meant for the screen below it.
        view.setClickable(true);
        retry.setOnClickListener(v -> {
            // commitAllowingStateLoss lets the removal go through even after the host saved its
            // state; it is only scheduled, so the listener below runs before the page is actually
            // removed.
            getParentFragmentManager().beginTransaction().remove(ConnectionErrorFragment.this).commitAllowingStateLoss();
            if (retryListener != null) {
                // The listener gets the retry button as its view.
                retryListener.onClick(v);
            }
        });
    }
}
