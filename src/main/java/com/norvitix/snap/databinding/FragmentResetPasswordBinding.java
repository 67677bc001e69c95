/*
 * Gives typed access to the password field, info text, e-mail field and submit button of the reset
 * password layout. It has no variables and no observed fields, so executeBindings, invalidateAll
 * and onFieldChange do nothing and hasPendingBindings is always false. Callers work with the views
 * directly.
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

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.widget.PasswordInputLayout;

/**
 * Binding of fragment_reset_password (written by hand in place of the data binding compiler's
 * output): the new password field, the optional e-mail field with its info text, and the submit
 * button. The layout has no variables.
 */
public class FragmentResetPasswordBinding extends ViewDataBinding {

    @NonNull
    public final PasswordInputLayout passwordLayout;
    @NonNull
    public final TextView infoText;
    /**
     * The e-mail field uses the same PasswordInputLayout type as the password field.
     */
    @NonNull
    public final PasswordInputLayout emailLayout;
    @NonNull
    public final Button submitButton;

    public FragmentResetPasswordBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Zero observable field slots. setRootTag lets the binding be found again from its root
        // view.
        super(component, root, 0);
        passwordLayout = root.findViewById(R.id.password_layout);
        infoText = root.findViewById(R.id.info_text);
        emailLayout = root.findViewById(R.id.email_layout);
        submitButton = root.findViewById(R.id.submit_button);
        setRootTag(root);
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                       boolean attachToRoot) {
        // The view is inflated detached and is added by hand only when attachToRoot is true and
        // root is not null. With a null root, attachToRoot is ignored.
        View view = inflater.inflate(R.layout.fragment_reset_password, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new FragmentResetPasswordBinding(null, view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
