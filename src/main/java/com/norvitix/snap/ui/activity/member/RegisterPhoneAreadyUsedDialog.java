/*
 * Shows a message with a login button and a register button. Once the inner panel is first laid
 * out, it slides up and fades in. Taps on either button go to listeners the caller sets, then the
 * dialog closes. A tap outside the panel also closes it. The listeners live only in fields, so
 * they are not part of the saved arguments and must be set again on a recreated instance.
 */
package com.norvitix.snap.ui.activity.member;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.norvitix.snap.ui.activity.base.NorviTixSuperDialogFragment;

public class RegisterPhoneAreadyUsedDialog extends NorviTixSuperDialogFragment {
    private View rootView;
    private TextView messageView;
    private View layoutDialog;
    private TextView loginButton;
    private TextView registerButton;
    private View.OnClickListener loginListener;
    private View.OnClickListener registerListener;

    /**
     * The cancelable flag controls whether the framework may cancel the dialog. The args bundle
     * may carry an optional "message" string.
     */
    public static RegisterPhoneAreadyUsedDialog newInstance(Bundle args, boolean cancelable) {
        RegisterPhoneAreadyUsedDialog fragment = new RegisterPhoneAreadyUsedDialog();
        fragment.setCancelable(cancelable);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate so it applies before the dialog window is created.
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because setupViews finds every child through it.
        rootView = inflater.inflate(R.layout.registe_phono_already_use_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views and listeners are wired before super.onViewCreated runs.
        setupViews();

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews() {
        layoutDialog = rootView.findViewById(R.id.layout_dialog);
        // The listener fires on each layout pass until the panel has a positive width, height and
        // Y. It then removes itself, so the entrance animation plays only once.
        final ViewTreeObserver observer = layoutDialog.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutDialog.getWidth() > 0 && layoutDialog.getHeight() > 0 && layoutDialog.getY() > 0) {
                    layoutDialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Y starts at 60% of the device height and moves to the laid-out position
                    // while alpha goes from 0 to 1, both over 200 ms. For example, on a 2000-pixel
                    // device the panel starts at Y 1200.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(layoutDialog, "Y", (float) (DeviceUtil.getDeviceHeight(getContext()) * 0.60), layoutDialog.getY());
                    ObjectAnimator animatorAlfa = ObjectAnimator.ofFloat(layoutDialog, View.ALPHA, 0, 1);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animator1, animatorAlfa);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
                    animatorSet.start();
                }
            }
        });
        messageView = (TextView) rootView.findViewById(R.id.message);
        // The layout's default text stays unless the arguments hold a non-null message.
        if (null != getArguments() && null != getArguments().getString("message")) {
            messageView.setText(getArguments().getString("message"));
        }

        loginButton = (TextView) rootView.findViewById(R.id.loginButton);
        registerButton = (TextView) rootView.findViewById(R.id.registerButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener is optional and is read at tap time, so a later setter call still
                // takes effect. The dialog dismisses whether or not a listener is set, after
                // calling it.
                if (null != loginListener) {
                    loginListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != registerListener) {
                    registerListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });

        // Consume clicks inside the dialog so they do not reach the dismissing root view
        layoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Any tap on the root outside the panel dismisses without calling either listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    public void setLoginListener(View.OnClickListener onClickListener) {
        this.loginListener = onClickListener;
    }

    public void setRegisterListener(View.OnClickListener onClickListener) {
        this.registerListener = onClickListener;
    }

    /**
     * Returns true only when the fragment is attached to an activity that is not finishing, is
     * added, and is not being removed. The check is synchronized on the fragment.
     */
    public boolean isFragmentReady() {
        synchronized (this) {
            return null != getActivity() && !getActivity().isFinishing() && this.isAdded() && !isRemoving();
        }
    }
}
