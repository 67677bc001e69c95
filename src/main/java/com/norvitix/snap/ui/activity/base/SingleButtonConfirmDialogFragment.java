/*
 * Shows a modal dialog with an icon, an optional title, a message and one confirm button. Its
 * texts come from the fragment arguments "title", "message" and "btnString". Once layout has
 * placed the dialog body, the body slides up and fades in. Tapping the button runs the optional
 * click listener and then dismisses. A tap outside the body, or a system cancel, reports true to
 * the cancel callback, but only while the dialog is cancelable. The icon must be set before the
 * view is created, because setupViews reads it once, while both listeners are read at click time.
 */
package com.norvitix.snap.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import unnamed.ResultCallback;
import unnamed.StringUtils;

/**
 * The views are protected so a subclass can override setupViews and still reuse the bound views.
 */
public class SingleButtonConfirmDialogFragment extends NorviTixSuperDialogFragment {
    protected View dialogLayout;

    protected View rootView;
    protected TextView titleView;
    private TextView messageView;
    protected Button okButton;
    private ResultCallback<Boolean> cancelCallback;
    private View.OnClickListener okClickListener;
    /**
     * This is the default icon; setIconResId only takes effect if it is called before
     * onViewCreated.
     */
    private int iconResId = R.drawable.a_common_alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_single_button_confirm, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound and wired before the superclass hook runs.
        setupViews();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setupViews() {
        dialogLayout = rootView.findViewById(R.id.layout_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Waits for a layout pass that gives the body a size and a positive Y,
                        // then removes itself so the entrance animation runs once. For example, on
                        // a 2000 px tall screen the body starts at Y 1200 and moves to its
                        // laid-out Y over 200 ms while fading from transparent to opaque.
                        if (dialogLayout.getWidth() > 0 && dialogLayout.getHeight() > 0 && dialogLayout.getY() > 0) {
                            dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ObjectAnimator animatorY =
                                    ObjectAnimator.ofFloat(dialogLayout, "Y", (float) (DeviceUtil.getDeviceHeight(getContext()) * 0.6), dialogLayout.getY());
                            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(dialogLayout, View.ALPHA, 0f, 1f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(animatorY, animatorAlpha);
                            animatorSet.setDuration(200);
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }
                            });
                            animatorSet.start();
                        }
                    }
                }
        );

        // A failure to set the icon is logged and does not stop the rest of the setup.
        try {
            ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(iconResId);
        } catch (Exception e) {
            Log.e("error", e);
        }
        messageView = (TextView) rootView.findViewById(R.id.message);
        titleView = (TextView) rootView.findViewById(R.id.tvTitleSingleBtnDialog);
        okButton = (Button) rootView.findViewById(R.id.okButton);
        // A missing or empty argument leaves the layout's own text in place. The title view is
        // made visible only when a title is supplied.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("btnString"))) {
            okButton.setText(getArguments().getString("btnString"));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, and the dialog is dismissed whether or not a
                // listener was set.
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
                SingleButtonConfirmDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("message"))) {
            messageView.setText(getArguments().getString("message"));
        }

        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("title"))) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getArguments().getString("title"));
        }


        // The body consumes its own taps, so they do not reach the root view's outside-tap handler
        // below.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-cancelable dialog ignores outside taps entirely and reports nothing.
                if (isCancelable()) {
                    if (cancelCallback != null) {
                        cancelCallback.onResult(true);
                    }
                    SingleButtonConfirmDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Uses the same cancelable check as the outside-tap handler, so a system cancel reports
        // true in the same way.
        if (isCancelable()) {
            if (cancelCallback != null) {
                cancelCallback.onResult(true);
            }
        }
    }

    public void setCallback(ResultCallback<Boolean> cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
