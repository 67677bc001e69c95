/*
 * Base for dialogs that ask for one line of text and check it before confirming. Subclasses supply
 * isInputValid, and a caller registers an InputListener that receives valid confirms. That
 * listener can read the text with getInput and drive showLoading, hideLoading and showError. Any
 * edit clears a shown error, and the confirm button is enabled only while the field is non-empty.
 * The confirm handler does not dismiss the dialog. An outside tap or a cancel hides the soft
 * keyboard and passes null to the result callback.
 */
package com.norvitix.snap.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;

import unnamed.DisplayUtils;
import unnamed.ResultCallback;
import unnamed.StringUtils;

public abstract class VerifyInputDialogFragment extends NorviTixSuperDialogFragment {
    private View dialogLayout;
    /**
     * Receives onConfirm only after isInputValid has returned true.
     */
    private InputListener inputListener;
    private View rootView;
    protected TextView titleView;
    protected TextView messageView;
    protected EditText inputView;
    private ImageView clearButton;
    protected Button okButton;
    //    ERROR
    protected View phoneErrorLayout;
    protected View separatorView;
    protected TextView errorView;
    private ImageView progressIcon;
    /**
     * Receives null when the dialog is closed by an outside tap or a cancel.
     */
    private ResultCallback resultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_verify_input_layout, container, true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setupViews()
    {
        dialogLayout = rootView.findViewById(R.id.layout_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once, after layout gives the body a size and a positive Y. The body
                        // then slides up from 60 percent of the screen height while fading in over
                        // 200 ms.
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

        titleView = (TextView) rootView.findViewById(R.id.title);
        messageView = (TextView) rootView.findViewById(R.id.message);
        inputView = (EditText) rootView.findViewById(R.id.input);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_recent);
        okButton = (Button) rootView.findViewById(R.id.okButton);
        //        ERROR
        phoneErrorLayout = rootView.findViewById(R.id.phone_error_layout);
        separatorView = rootView.findViewById(R.id.separate);
        errorView = (TextView) rootView.findViewById(R.id.error);

        progressIcon = (ImageView) rootView.findViewById(R.id.progress_icon);
        // The progress image must be an AnimationDrawable. It is started here, and afterwards only
        // its visibility is toggled.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) progressIcon.getDrawable();
        mAnimationDrawable.start();

        // Listeners are attached before the pre-filled text is set, so that setText passes through
        // the watcher. For non-empty text, this enables the confirm button and shows the clear
        // icon.
        setupListeners();

        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("inputString"))) {
            inputView.setText(getArguments().getString("inputString"));
        }
        // After 200 ms, the cursor moves to the end of the text, the field takes focus and the
        // soft keyboard is requested for it.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.setSelection(inputView.getText().length());
                inputView.requestFocus();
                inputView.setFocusableInTouchMode(true);
                inputView.setFocusable(true);
                InputMethodManager imm=(InputMethodManager)inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, 0);
            }
        }, 200);
    }

    /**
     * Checked on every confirm tap. Returning false makes the tap do nothing, so a subclass that
     * wants to show a reason must call showError itself.
     */
    protected abstract boolean isInputValid();

    private void setupListeners()
    {
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restores the normal state: the error is hidden and the separator goes
                // back to the 1 dp line colour, undoing showError's 2 dp line.
                phoneErrorLayout.setVisibility(View.GONE);
                separatorView.setBackgroundResource(R.color.separate_line);
                separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 1);
                separatorView.requestLayout();

                // Empty text hides the clear icon and disables and greys out the confirm button.
                // Non-empty text reverses all three.
                if (StringUtils.isEmpty(inputView.getText().toString()))
                {
                    rootView.findViewById(R.id.clear_recent).setVisibility(View.GONE);
                    okButton.setEnabled(false);
                    okButton.setTextColor(getResources().getColor(R.color.gy));
                }
                else
                {
                    rootView.findViewById(R.id.clear_recent).setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                    okButton.setTextColor(getResources().getColor(R.color.br));
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInputValid())
                {
                    return;
                }
                // With no listener set, a valid confirm tap changes nothing. Otherwise the error
                // state is reset before the listener runs.
                if (inputListener != null)
                {
                    phoneErrorLayout.setVisibility(View.GONE);
                    separatorView.setBackgroundResource(R.color.separate_line);
                    separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 1);
                    separatorView.requestLayout();

                    inputListener.onConfirm();
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm4 = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm4.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                VerifyInputDialogFragment.this.dismissAllowingStateLoss();
                if (resultCallback != null)
                {
                    resultCallback.onResult(null);
                }
            }
        });
        rootView.findViewById(R.id.clear_recent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });

        // The body consumes its own taps, so only taps outside it reach the root handler.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // This handler, set last, is the one in effect for outside taps. It hides the keyboard,
        // dismisses, and then reports null to the result callback.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm4 = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm4.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                VerifyInputDialogFragment.this.dismissAllowingStateLoss();
                if (resultCallback != null)
                {
                    resultCallback.onResult(null);
                }
            }
        });
    }

    /**
     * Blocks editing and swaps the clear icon and confirm button for the progress icon.
     * hideLoading reverses each of these steps.
     */
    public void showLoading() {
        inputView.setEnabled(false);
        clearButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        progressIcon.setVisibility(View.VISIBLE);
        rootView.forceLayout();
    }

    public void hideLoading() {
        inputView.setEnabled(true);
        clearButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.GONE);
        rootView.forceLayout();
    }

    /**
     * Shows the message under the field and thickens the separator to 2 dp in the error colour.
     * The next edit or accepted confirm hides it again.
     */
    public void showError(String error) {
        phoneErrorLayout.setVisibility(View.VISIBLE);
        errorView.setText(error);
        separatorView.setBackgroundResource(R.color.o);
        separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 2);
        separatorView.requestLayout();
    }

    /**
     * True only while the fragment is attached to an activity that is not finishing and is not
     * being removed. The check is made under this object's lock.
     */
    public boolean isDialogActive() {
        boolean activity;
        synchronized(this) {
            activity = getActivity() != null && !getActivity().isFinishing() && isAdded() && !isRemoving();
        }
        return activity;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
    public interface InputListener
    {
        public void onConfirm();
    }

    /**
     * Reads the field's current text, so it can only be called once the view has been created.
     */
    public String getInput()
    {
        return inputView.getText().toString();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Hides the keyboard before passing null to the result callback.
        InputMethodManager imm4 = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm4.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (resultCallback != null)
        {
            resultCallback.onResult(null);
        }
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
}
