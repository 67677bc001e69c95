/*
 * A dialog fragment that shows an optional icon, a message, a positive button and an optional
 * negative button, and can close itself after a delay. newInstance sets the fields directly and
 * also copies the icon, message, button texts and delay into the arguments Bundle, which onCreate
 * reads back. The listeners, callback and cancelable flag are never put into the Bundle, so a
 * fragment rebuilt from its arguments alone has no listeners or callback. Once the view is
 * inflated, setupViews binds the content, arms the auto-dismiss timer and plays a slide-and-fade
 * entrance. Each dismissal reports to the callback through onDismiss, and onDestroy drops all
 * three references.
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

import androidx.core.view.ViewCompat;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;

import unnamed.StringUtils;
import unnamed.DisplayUtils;
import unnamed.ResultCallback;

/**
 * NorviTix Dialog Fragment
 */
public class NorviTixDialogFragment extends NorviTixSuperDialogFragment {
    /**
     * Each key pairs one value written in newInstance with the same value read back in onCreate;
     * changing a key on one side only loses that value.
     */
    private static final String ARG_ICON_RES = "icon_res";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_TEXT = "positive_text";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_AUTO_DISMISS_MILLIS = "auto_dismiss_millis";

    /**
     * Set in onCreateView and used only by setupViews. Its click handler closes the dialog when it
     * is cancelable, so taps outside the card act as cancel.
     */
    private View rootView;
    private View dialogContainer;
    /**
     * These are held only in fields, never in the arguments. onDestroy sets them to null.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private ResultCallback<Void> callback;

    private int iconRes;
    private int autoDismissMillis;
    private String message;
    private String positiveText;
    private String negativeText;

    /**
     * Generate a new instance of NorviTixDialogFragment
     *
     * @param iconRes            Icon resource id, ignored if not positive
     * @param message            Message to show
     * @param positiveText       Text for positive button, default text is kept if empty
     * @param negativeText       Text for negative button, default text is kept if empty
     * @param positiveListener   Listener for positive button
     * @param negativeListener   Listener for negative button
     *                           The negative button is hidden if negative listener is null
     * @param callback           Callback invoked with null when fragment is dismissed
     * @param cancelable         Is user can cancel dialog
     * @param autoDismissMillis  Auto dismiss delay in milliseconds, disabled if not positive
     * @return Instance of NorviTixDialogFragment
     */
    public static NorviTixDialogFragment newInstance(int iconRes,
                                                     String message,
                                                     String positiveText,
                                                     String negativeText,
                                                     View.OnClickListener positiveListener,
                                                     View.OnClickListener negativeListener,
                                                     ResultCallback<Void> callback,
                                                     boolean cancelable,
                                                     int autoDismissMillis) {
        NorviTixDialogFragment frag = new NorviTixDialogFragment();
        frag.iconRes = iconRes;
        frag.message = message;
        frag.positiveText = positiveText;
        frag.negativeText = negativeText;
        frag.positiveListener = positiveListener;
        frag.negativeListener = negativeListener;
        frag.callback = callback;
        frag.autoDismissMillis = autoDismissMillis;
        // This flag also controls the root-view tap in setupViews, which calls isCancelable before
        // dismissing.
        frag.setCancelable(cancelable);

        Bundle args = new Bundle();
        args.putInt(ARG_ICON_RES, iconRes);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_TEXT, positiveText);
        args.putString(ARG_NEGATIVE_TEXT, negativeText);
        args.putInt(ARG_AUTO_DISMISS_MILLIS, autoDismissMillis);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);

        // When arguments are present they overwrite the fields set in newInstance. A missing int
        // reads as 0, which leaves the icon unset and turns auto-dismiss off.
        Bundle args = getArguments();
        if (args != null) {
            iconRes = args.getInt(ARG_ICON_RES);
            message = args.getString(ARG_MESSAGE);
            positiveText = args.getString(ARG_POSITIVE_TEXT);
            negativeText = args.getString(ARG_NEGATIVE_TEXT);
            autoDismissMillis = args.getInt(ARG_AUTO_DISMISS_MILLIS);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupViews runs before the super call, so the views are fully bound before the parent
        // class's own onViewCreated work.
        setupViews();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Every way of closing comes through here: either button, a root tap, auto-dismiss, or a
        // system cancel. The callback always receives null.
        super.onDismiss(dialog);

        if (callback != null) {
            callback.onResult(null);
        }
    }

    private void setupViews() {
        // initial views here
        dialogContainer = rootView.findViewById(R.id.dialog_container);

        Button positiveBtn = (Button) rootView.findViewById(R.id.btn_ok);
        TextView negativeBtn = (TextView) rootView.findViewById(R.id.btn_cancel);

        TextView messageTv = (TextView) rootView.findViewById(R.id.message);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.icon);

        // This empty handler consumes clicks inside the card, so they never reach rootView's
        // handler and cannot close the dialog.
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing, just intercepting touch event
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable()) {
                    dismiss();
                }
            }
        });

        // set up texts
        messageTv.setText(message);

        // A null or empty text keeps the label from the layout.
        if (!StringUtils.isEmpty(positiveText)) {
            positiveBtn.setText(positiveText);
        }

        // set up icon
        if (iconRes > 0) {
            // Only ids greater than zero are applied; otherwise the layout's own image stays.
            imageView.setImageResource(iconRes);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }

                // The dialog closes after the listener returns in every case, so a listener cannot
                // keep it open.
                dismiss();
            }
        });

        // With no negative listener the cancel button is removed entirely, and the message gets a
        // minimum height of 82dp, converted to pixels for the current screen.
        if (negativeListener == null) {
            negativeBtn.setVisibility(View.GONE);
            messageTv.setMinHeight(((int) DisplayUtils.dpToPx(getContext(), 82)));
        } else {
            // With two buttons the card's bottom padding shrinks to 3dp while the other three
            // sides keep their current values.
            ViewCompat.setPaddingRelative(dialogContainer,
                    dialogContainer.getPaddingLeft(),
                    dialogContainer.getPaddingTop(),
                    dialogContainer.getPaddingRight(),
                    (int) DisplayUtils.dpToPx(getContext(), 3));

            if (!StringUtils.isEmpty(negativeText)) {
                negativeBtn.setText(negativeText);
            }

            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }

                    dismiss();
                }
            });
        }

        // check auto dismiss
        if (autoDismissMillis > 0) {
            // Posted on rootView, this fires once after the delay; for example, 3000 closes the
            // dialog about three seconds after setup. canDismiss skips it when the activity or
            // fragment is already going away. dismissAllowingStateLoss allows the dismiss even
            // after the activity has saved its state.
            rootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (canDismiss()) {
                        dismissAllowingStateLoss();
                    }
                }
            }, autoDismissMillis);
        }

        // This waits for a layout pass in which the card has a real size and a positive Y
        // position. It then removes itself, so the entrance animation runs only once.
        dialogContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dialogContainer.getWidth() > 0 && dialogContainer.getHeight() > 0 && dialogContainer.getY() > 0) {
                    dialogContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The card's Y runs from 60% of the device height to its laid-out position
                    // while alpha goes from 0 to 1, both over 200ms. On a device 2000px tall, the
                    // card starts at Y=1200.
                    ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(dialogContainer,
                            "Y",
                            new float[]{ ((float) (DeviceUtil.getDeviceHeight(getContext()) * 0.6d)), dialogContainer.getY()});
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dialogContainer,
                            View.ALPHA,
                            new float[]{ 0, 1 });
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(transitionAnimator, alphaAnimator);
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
    }

    /**
     * Check if can dismiss/dismiss allowing state loss
     *
     * @return true if can dismiss/dismiss allowing state loss
     */
    public boolean canDismiss() {
        // This is true only when an activity is attached and not finishing, and the fragment is
        // added and not being removed. The check is synchronized on this fragment instance.
        synchronized (this) {
            return
                    getActivity() != null
                            && !getActivity().isFinishing()
                            && isAdded()
                            && !isRemoving();
        }
    }

    /**
     * After the listeners and callback are cleared, any later dismissal notifies nobody.
     */
    @Override
    public void onDestroy() {
        // destroy callback
        positiveListener = null;
        negativeListener = null;
        callback = null;

        super.onDestroy();
    }

    /**
     * Every instance inflates this single layout, which must provide the dialog_container, btn_ok,
     * btn_cancel, message and icon ids that setupViews looks up.
     */
    private int getLayoutId() {
        return R.layout.fragment_openricedialog;
    }
}
