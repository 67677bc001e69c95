/*
 * Shows a two-button confirmation dialog that slides up and fades in once it has been laid out.
 * Its text comes from the arguments bundle, which one of the newInstance factories sets. Styling,
 * button listeners and a dismiss callback come through setters, and initViews reads all of these
 * when the view is created. Either button runs its listener, if one is set, and then dismisses.
 * Tapping outside the dialog box or cancelling it reports true to the dismiss callback instead.
 */
package com.norvitix.snap.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;

import unnamed.ResultCallback;

public class ChooseOperationDialogFragment extends NorviTixSuperDialogFragment {

    /**
     * Argument keys read by initViews. The three-string factory never sets KEY_TITLE, so its
     * dialogs show no title.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_POSITIVE_BTN_STRING = "positiveBtnString";
    public static final String KEY_NEGATIVE_BTN_STRING = "negativeBtnString";

    private View mRootView;
    private View mDialogLayout;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mOkButton;
    private TextView mCancelButton;

    /**
     * Kept only in fields and not in the arguments, so a fragment recreated by the system has no
     * listeners or callback until they are set again. Its buttons then just dismiss.
     */
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    private ResultCallback<Boolean> mOnDismissCallback;

    /**
     * Applied to the message view in initViews, so values set through the setters after the view
     * is created do not reach it.
     */
    private int mTextAppearance = R.style.BGY20N;
    private float mLineSpacingAdd = 10.0f;
    private float mLineSpacingMult = 1.0f;

    public static ChooseOperationDialogFragment newInstance(String message, String positiveStr, String negativeStr) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE_BTN_STRING, positiveStr);
        args.putString(KEY_NEGATIVE_BTN_STRING, negativeStr);
        ChooseOperationDialogFragment fragment = new ChooseOperationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes any bundle using the KEY_ constants, which is the only way to supply a title.
     */
    public static ChooseOperationDialogFragment newInstance(Bundle args) {
        ChooseOperationDialogFragment fragment = new ChooseOperationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_choose_operation, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are wired up before the superclass handles the created view.
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }


    private void initViews() {
        mDialogLayout = mRootView.findViewById(R.id.layout_dialog);
        // Slide the dialog up and fade it in once it has been laid out
        mDialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Waits for a real size and a positive Y so the animation has a final
                        // position. A dialog laid out at Y 0 never animates, and this listener
                        // then stays registered.
                        if (mDialogLayout.getWidth() > 0 && mDialogLayout.getHeight() > 0 &&
                                mDialogLayout.getY() > 0 ) {
                            // Removed first so later layout passes do not restart the animation.
                            mDialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // Starts at 0.6 times the height DeviceUtil reports and moves to the
                            // laid-out Y. For a reported height of 2000, it starts at 1200.
                            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(
                                    mDialogLayout, "Y",
                                    (float) (DeviceUtil.getDeviceHeight(getContext()) * 0.6),
                                    mDialogLayout.getY());
                            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(
                                    mDialogLayout, View.ALPHA, 0f, 1f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(translateAnimator, fadeInAnimator);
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

        mTitleView = mRootView.findViewById(R.id.title);
        mMessageView = mRootView.findViewById(R.id.message);
        TextViewCompat.setTextAppearance(mMessageView, mTextAppearance);
        mMessageView.setLineSpacing(mLineSpacingAdd, mLineSpacingMult);
        mOkButton = mRootView.findViewById(R.id.okButton);
        mCancelButton = mRootView.findViewById(R.id.cancelButton);

        if (getArguments() != null) {
            Bundle extra = getArguments();
            // A missing or empty title hides the title view with GONE, so it takes no space.
            if (TextUtils.isEmpty(extra.getString(KEY_TITLE))) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(extra.getString(KEY_TITLE));
            }

            // The message and button labels replace the layout's text only when present in the
            // arguments.
            if (extra.getString(KEY_MESSAGE) != null) {
                mMessageView.setText(getArguments().getString(KEY_MESSAGE));
            }

            if (extra.getString(KEY_POSITIVE_BTN_STRING) != null) {
                mOkButton.setText(getArguments().getString(KEY_POSITIVE_BTN_STRING));
            }

            if (extra.getString(KEY_NEGATIVE_BTN_STRING) != null) {
                mCancelButton.setText(getArguments().getString(KEY_NEGATIVE_BTN_STRING));
            }
        }

        mOkButton.setOnClickListener((view -> {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(view);
            }
            // Allows dismissal even after the host has saved its state, where plain dismiss would
            // throw.
            dismissAllowingStateLoss();
        }));
        mCancelButton.setOnClickListener((view -> {
            if (mNegativeListener != null) {
                mNegativeListener.onClick(view);
            }
            dismissAllowingStateLoss();
        }));

        // Consumes taps inside the dialog box so they do not reach the root listener below and
        // close the dialog.
        mDialogLayout.setOnClickListener((view -> {}));

        // A tap on the root outside the dialog box counts as a dismissal, so the callback gets
        // true. Button taps never call this callback.
        mRootView.setOnClickListener((view -> {
            if (mOnDismissCallback != null) {
                mOnDismissCallback.onResult(true);
            }
            dismissAllowingStateLoss();
        }));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation, such as pressing the back key, reports to the same callback as a tap
        // outside.
        super.onCancel(dialog);

        if (mOnDismissCallback != null) {
            mOnDismissCallback.onResult(true);
        }
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setTextAppearance(int textAppearance) {
        mTextAppearance = textAppearance;
    }

    public void setLineSpacing(float lineSpacingAdd, float lineSpacingMult) {
        mLineSpacingAdd = lineSpacingAdd;
        mLineSpacingMult = lineSpacingMult;
    }

    public void setOnDismissCallback(ResultCallback<Boolean> callback) {
        mOnDismissCallback = callback;
    }
}
