/*
 * Shows a confirmation dialog whose icon, title, message and button labels come from the fragment
 * arguments, and whose button actions come from listeners set on the instance. onCreateView
 * inflates the layout, then onViewCreated fills and wires it through setupViews, and a one-shot
 * layout listener slides and fades the dialog panel in once it has a real size and position. Each
 * button runs its listener and then dismisses, and a tap outside the panel dismisses only while
 * the dialog is cancelable. onDismiss reports to the optional dismiss callback, and onDestroy
 * clears all three callbacks.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;

import unnamed.ResultCallback;
import unnamed.DisplayUtils;
import unnamed.UrlUtils;

public class CommonPromptDialogFragment extends NorviTixSuperDialogFragment {

    private View rootView;
    private View dialogLayout;
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private TextView messageView;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * Called with a null result from onDismiss, whichever way the dialog was closed.
     */
    private ResultCallback<Void> dismissCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog window is created, for the no-title
        // style and theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common_confirm, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews() {
        dialogLayout = rootView.findViewById(R.id.layout_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire several times, and early passes may report a zero size or
                // position, so the animation waits for a positive width, height and Y and then
                // removes the listener so it starts only once.
                if (dialogLayout.getWidth() > 0 && dialogLayout.getHeight() > 0 && dialogLayout.getY() > 0) {
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // slide the dialog up from 60% of the screen height to its laid-out position
                    ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(dialogLayout, "Y", (float) (DeviceUtil.getDeviceHeight(getContext()) * 0.6), dialogLayout.getY());

                    // fade the dialog in
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(dialogLayout, View.ALPHA, 0f, 1f);

                    // Both animators run in parallel over 200 ms; on a 2000 px tall device the
                    // panel starts at Y 1200 and slides to its laid-out Y while fading from 0 to
                    // 1.
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(moveAnimator, alphaAnimation);
                    set.setDuration(200);

                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }
                    });

                    set.start();
                }
            }
        });

        ImageView iconView = rootView.findViewById(R.id.icon);

        titleView = rootView.findViewById(R.id.title);
        messageView = rootView.findViewById(R.id.message);

        // handle layout
        if (getArguments() != null && getArguments().getInt("iconRes") > 0) {
            iconView.setImageResource(getArguments().getInt("iconRes"));
        }

        // A title shrinks the gap above the message to 15 dp; without one the title is hidden and
        // the gap becomes 20 dp.
        if (getArguments() != null && getArguments().getString("title") != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getArguments().getString("title"));
            ((LinearLayout.LayoutParams)messageView.getLayoutParams()).topMargin = DisplayUtils.dpToPxRounded(getContext(), 15);

        } else {
            titleView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)messageView.getLayoutParams()).topMargin = DisplayUtils.dpToPxRounded(getContext(), 20);
        }

        // The margin was changed on the existing LayoutParams object, so a new layout pass is
        // needed for it to show.
        messageView.requestLayout();

        // The message is shown only when present and UrlUtils.isHost returns false for it;
        // otherwise the layout's default text stays.
        if (getArguments() != null && getArguments().getString("message") != null
                && !UrlUtils.isHost(getArguments().getString("message"))) {
            messageView.setText(getArguments().getString("message"));
        }

        positiveButton = rootView.findViewById(R.id.positive_btn);
        if (getArguments() != null && getArguments().getString("positiveBtnString") != null) {
            positiveButton.setText(getArguments().getString("positiveBtnString"));
        }

        // The caller's listener runs before the dismiss. dismissAllowingStateLoss still closes the
        // dialog after the host's state has been saved, where a plain dismiss would throw.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }

                dismissAllowingStateLoss();
            }
        });

        negativeButton = rootView.findViewById(R.id.negative_btn);
        // The negative listener is read only here, so it must be set before the view is created or
        // the button stays hidden.
        if (negativeListener == null) {
            negativeButton.setVisibility(View.GONE);

        } else {
            negativeButton.setVisibility(View.VISIBLE);
            if (getArguments() != null && getArguments().getString("negativeBtnString") != null) {
                negativeButton.setText(getArguments().getString("negativeBtnString"));
            }

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }

                    dismissAllowingStateLoss();
                }
            });
        }

        if (getArguments() != null && !UrlUtils.isHost(getArguments().getString("message"))) {
            messageView.setText(getArguments().getString("message"));
        }

        // consume clicks on the dialog itself so they don't reach the root view
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The root view covers the area around the panel, so this handles taps outside the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Read at click time, so it may be set before or after the view is created.
     */
    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Set this before the fragment is shown, since its presence at view creation decides whether
     * the negative button appears.
     */
    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setDismissCallback(ResultCallback<Void> dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after every dismissal, including button taps, outside taps and cancels.
        if (dismissCallback != null) {
            dismissCallback.onResult(null);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the caller's listeners and callback so the destroyed fragment holds no references
        // to them.
        positiveListener = null;
        negativeListener = null;
        dismissCallback = null;
        super.onDestroy();
    }
}
