/*
 * Shows a dialog that collects an email address and sends an EmailSendRequest for it. In
 * onViewCreated, bindViews wires the text and click listeners and fills the field from the "email"
 * argument. A layout listener slides the card up from 60% of the device height while fading it in.
 * Confirm validates the input, swaps the button for a spinner and sends the request. A 200 reply
 * notifies the listener if notifyListener is set, shows a toast and dismisses. Other replies
 * restore the form and show the message inline or as a toast. Cancelling or dismissing asks
 * UserPrefManager to cancel requests for this fragment.
 */
package com.norvitix.snap.ui.activity.member;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.norvitix.snap.ui.activity.base.NorviTixSuperDialogFragment;

import unnamed.EmailSendRequest;
import unnamed.EmailVerificationListener;
import unnamed.StringUtils;
import unnamed.ToastBuilder;
import unnamed.DisplayUtils;

public class VerifyEmailDialogFragment extends NorviTixSuperDialogFragment
{

    /**
     * May be null. It hears onCancelled on any cancel, but onEmailSent only when notifyListener is
     * also true.
     */
    EmailVerificationListener listener;
    private EditText emailInput;
    private int regionId;
    private View rootView;
    private ImageView clearButton;
    private Button confirmButton;
    private ImageView progressIcon;
    private View errorLayout;
    private TextView errorText;
    private View separatorView;
    private View dialogLayout;

    /**
     * Defaults to false, so a successful send reaches the listener only after
     * setNotifyListener(true).
     */
    private boolean notifyListener;

    public void setNotifyListener(boolean notifyListener)
    {
        this.notifyListener = notifyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in rootView because bindViews and every listener look up
        // children from it.
        rootView = inflater.inflate(R.layout.dialog_send_email, container, true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // bindViews reads rootView, which onCreateView has already set by this point.
        bindViews();
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews()
    {
        dialogLayout = rootView.findViewById(R.id.layout_dialog);

        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Layout can pass many times. The check waits until the card has a size and a Y
                // above 0, so the animation ends at its real position. The listener then removes
                // itself, so the animation plays once.
                if (dialogLayout.getWidth() > 0 && dialogLayout.getHeight() > 0 && dialogLayout.getY() > 0)
                {
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The slide starts at 60% of the device height and ends at the laid-out Y. For
                    // example, a 1920 px screen starts it at 1152. Alpha goes from 0 to 1 over the
                    // same 200 ms.
                    ObjectAnimator layoutAnim = ObjectAnimator.ofFloat(dialogLayout, "Y", (float) (DeviceUtil.getDeviceHeight(getContext()) * 0.6), dialogLayout.getY());
                    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(dialogLayout, View.ALPHA, 0f, 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(layoutAnim, fadeAnim);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                        }

                    });
                    animatorSet.start();
                }
            }
        });

        emailInput = (EditText) rootView.findViewById(R.id.email);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_recent);
        confirmButton = (Button) rootView.findViewById(R.id.okButton);
        errorLayout = rootView.findViewById(R.id.email_error_layout);
        separatorView = rootView.findViewById(R.id.separate);
        errorText = (TextView) rootView.findViewById(R.id.email_error);

        progressIcon = (ImageView) rootView.findViewById(R.id.progress_icon);
        // The progress icon's drawable is cast to an AnimationDrawable and started once here.
        // Later code only toggles its visibility.
        AnimationDrawable anim = (AnimationDrawable) progressIcon.getDrawable();
        anim.start();

        setupListeners();

        // Without arguments, regionId stays 0 and the field starts empty.
        if (getArguments() != null)
        {
            regionId = getArguments().getInt("regionId");
            if (!StringUtils.isEmpty(getArguments().getString("email")))
            {
                emailInput.setText(getArguments().getString("email"));
                // Moves the cursor to the end of the prefilled address.
                emailInput.setSelection(emailInput.getText().length());
            }

        }
    }

    private void setupListeners()
    {
        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Any edit clears a shown error and resets the separator to 1 dp in the normal
                // line color.
                errorLayout.setVisibility(View.GONE);
                separatorView.setBackgroundResource(R.color.separate_line);
                separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 1);
                separatorView.requestLayout();
                // The clear icon and an enabled confirm button show only while the field holds
                // text.
                if (StringUtils.isEmpty(emailInput.getText().toString()))
                {
                    rootView.findViewById(R.id.clear_recent).setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(getResources().getColor(R.color.gy));
                }
                else
                {
                    rootView.findViewById(R.id.clear_recent).setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(getResources().getColor(R.color.br));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // validateEmail returns true when there is an error, so a missing or invalid
                // address stops here with the inline error already shown.
                if (validateEmail())
                {
                    return;
                }

                errorLayout.setVisibility(View.GONE);
                separatorView.setBackgroundResource(R.color.separate_line);
                separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 1);
                separatorView.requestLayout();

                showSending();
                EmailSendRequest sendRequest = new EmailSendRequest(getActivity(),
                        emailInput.getText().toString(), regionId, VerifyEmailDialogFragment.this, new EmailSendRequest.Callback()
                {
                    @Override
                    public void onResult(String message, int status)
                    {
                        // A reply that arrives after the activity is finishing, or while the
                        // fragment is detached or being removed, is ignored.
                        if (getActivity() != null && !getActivity().isFinishing()
                                && isAdded() && !isRemoving())
                        {

                            if (status == 200)
                            {
                                if (listener != null && notifyListener)
                                {
                                    listener.onEmailSent(message, status);
                                }
                                Toast.makeText(getActivity(), getString(R.string.verification_email_sent_toast_message), Toast.LENGTH_LONG).show();
                                // Allowing state loss lets the dismissal go through even if the
                                // reply lands after the activity's state was saved.
                                dismissAllowingStateLoss();
                            }
                            else
                            {
                                hideSending();
                                // 469, 470 and 471 put the server message inline under the field,
                                // with a 2 dp highlighted separator. Any other failure shows the
                                // message as an error toast.
                                if (status == 469 || status == 470 || status == 471)
                                {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorText.setText(message);
                                    separatorView.setBackgroundResource(R.color.o);
                                    separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 2);
                                    separatorView.requestLayout();
                                }
                                else
                                {
                                    ToastBuilder.showToast(rootView, message, R.drawable.common_toast_error);
                                }
                                // Resets the confirm label after each failed attempt, once
                                // hideSending has shown the button again.
                                confirmButton.setText(R.string.confirm_and_send_button);
                            }
                        }
                    }
                });
                sendRequest.send(true);
                sendRequest.send(null);

            }
        });

        // Tapping the backdrop outside the card dismisses the dialog.
        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                dismissAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.clear_recent).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the field fires afterTextChanged, which hides the clear icon and
                // disables confirm.
                emailInput.setText("");
            }
        });

        // This empty listener makes the card consume its own taps, so they do not reach rootView
        // and dismiss the dialog.
        dialogLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissAllowingStateLoss();
            }
        });

    }

    /**
     * Returns true when the text is empty or StringUtils.isValidEmail rejects it, and updates the
     * inline error either way. Empty text gets the missing-email message and rejected text the
     * invalid one. The "Error" default is always replaced before it is shown.
     */
    private boolean validateEmail()
    {
        String errorText = "Error";
        boolean hasError = false;
        if (StringUtils.isEmpty(emailInput.getText().toString()))
        {
            hasError = true;
            errorText = getString(R.string.register_alert_missing_email);
        }
        else if (!StringUtils.isValidEmail(emailInput.getText().toString()))
        {
            hasError = true;
            errorText = getString(R.string.register_alert_invalid_email);
        }

        if (hasError)
        {
            this.errorText.setText(errorText);
            errorLayout.setVisibility(View.VISIBLE);
            separatorView.setBackgroundResource(R.color.o);
            separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 2);
            separatorView.requestLayout();
        }
        else
        {
            errorLayout.setVisibility(View.GONE);
            separatorView.setBackgroundResource(R.color.separate_line);
            separatorView.getLayoutParams().height = DisplayUtils.dpToPxRounded(getContext(), 1);
            separatorView.requestLayout();
        }

        return hasError;
    }

    /**
     * Locks the field and hides the clear and confirm controls while the spinner shows;
     * hideSending reverses each step.
     */
    private void showSending()
    {
        emailInput.setEnabled(false);
        clearButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        progressIcon.setVisibility(View.VISIBLE);
        rootView.forceLayout();
    }

    private void hideSending()
    {
        emailInput.setEnabled(true);
        clearButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.GONE);
        rootView.forceLayout();
    }

    public void setListener(EmailVerificationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // EmailSendRequest was given this fragment, and here UserPrefManager is asked to cancel
        // requests for it. onDismiss repeats the call, so both ways of closing reach it.
        UserPrefManager.getInstance().cancelRequest(this);
        if (this.listener != null)
        {
            // dismissAllowingStateLoss, used by the backdrop tap and the success path, reaches
            // onDismiss only. So the listener hears onCancelled only when the dialog itself is
            // cancelled.
            this.listener.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        UserPrefManager.getInstance().cancelRequest(this);
        super.onDismiss(dialog);
    }
}
