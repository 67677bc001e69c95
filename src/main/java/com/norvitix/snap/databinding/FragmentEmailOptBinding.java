/*
 * Binds the one-time-code screen: the message text, the wrong-code line and the resend button come
 * from an EmailOPTViewModel, and the code input is a nested binding over the codeInputView
 * subtree. Setters and LiveData changes set a lock-guarded dirty flag and schedule a pass.
 * executeBindings re-registers message and codeError as observed fields 0 and 1 and copies their
 * current values onto the views.
 */
package com.norvitix.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.member.EmailOPTViewModel;

/**
 * Binding of fragment_email_opt (written by hand in place of the data binding compiler's
 * output): the e-mail one-time-code screen. Variable viewModel; the message follows
 * viewModel.message, the wrong-code line viewModel.codeError, and the resend button asks the
 * view model for a new code.
 */
public class FragmentEmailOptBinding extends ViewDataBinding {

    /** BR id of the layout's only variable (DataBinderMapperImpl.InnerBrLookup). */
    private static final int BR_VIEW_MODEL = 20;

    @NonNull
    public final TextView emailMessage;
    @NonNull
    public final VerifyFreeTextContainerBinding codeInputView;
    @NonNull
    public final TextView codeErrorText;
    @NonNull
    public final Button resendButton;

    @Nullable
    private EmailOPTViewModel viewModel;
    /** Set when a value the views show changed, until executeBindings shows it. */
    private boolean dirty;

    public FragmentEmailOptBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Two observable field slots: 0 for message, 1 for codeError.
        super(component, root, 2);
        emailMessage = root.findViewById(R.id.emailMessage);
        // The nested binding is built over the view found by id, so its EditText is reached as
        // codeInputView.verifyCodeInput.
        codeInputView = VerifyFreeTextContainerBinding.bind(root.findViewById(R.id.codeInputView));
        codeErrorText = root.findViewById(R.id.codeErrorText);
        resendButton = root.findViewById(R.id.resendButton);
        setRootTag(root);
    }

    @NonNull
    public static FragmentEmailOptBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_email_opt, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new FragmentEmailOptBinding(null, view);
    }

    public void setViewModel(@Nullable EmailOPTViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Nullable
    public EmailOPTViewModel getViewModel() {
        return viewModel;
    }

    private void rebind() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before viewModel is read, so a change that arrives during the pass marks the
            // binding dirty again and is bound on the next pass.
            dirty = false;
        }
        // Copied to a local so the resend lambda keeps this pass's view model even if setViewModel
        // replaces it before the next pass.
        final EmailOPTViewModel vm = viewModel;
        LiveData<String> message = vm == null ? null : vm.getMessage();
        LiveData<Boolean> codeError = vm == null ? null : vm.getCodeError();
        // Registering null, as happens when there is no view model, removes any observer left from
        // an earlier view model.
        updateLiveDataRegistration(0, message);
        updateLiveDataRegistration(1, codeError);
        emailMessage.setText(message == null ? null : message.getValue());
        // The line is shown only when codeError holds Boolean.TRUE. A null LiveData, a null value
        // or false all hide it with GONE.
        codeErrorText.setVisibility(codeError != null && Boolean.TRUE.equals(codeError.getValue()) ? View.VISIBLE : View.GONE);
        // With no view model the button gets no listener. Otherwise a tap asks for a new code,
        // passing null as the argument.
        resendButton.setOnClickListener(vm == null ? null : v -> vm.requestCode(null));
    }

    @Override
    public void invalidateAll() {
        rebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        if (variableId == BR_VIEW_MODEL) {
            setViewModel((EmailOPTViewModel) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // viewModel.message or viewModel.codeError changed: bind again.
        if (localFieldId == 0 || localFieldId == 1) {
            synchronized (this) {
                dirty = true;
            }
            return true;
        }
        return false;
    }
}
