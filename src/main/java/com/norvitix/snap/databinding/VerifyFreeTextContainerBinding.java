/*
 * Wraps the single code-entry EditText of the verification layout. The binding is created either
 * by inflating the layout or, through bind, over a view already in a hierarchy, as
 * FragmentEmailOptBinding does with its code input.
 */
package com.norvitix.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvitix.snap.R;

/**
 * Binding of verify_free_text_container (written by hand in place of the data binding compiler's
 * output): the field the verification code is typed into. The layout has no variables.
 */
public class VerifyFreeTextContainerBinding extends ViewDataBinding {

    @NonNull
    public final EditText verifyCodeInput;

    public VerifyFreeTextContainerBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        verifyCodeInput = root.findViewById(R.id.verify_code_input);
        setRootTag(root);
    }

    @NonNull
    public static VerifyFreeTextContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                         boolean attachToRoot) {
        View view = inflater.inflate(R.layout.verify_free_text_container, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new VerifyFreeTextContainerBinding(null, view);
    }

    /**
     * Does no inflation: it only looks up verify_code_input inside the given view and tags that
     * view as this binding's root, so the view must be the root of this layout.
     */
    @NonNull
    public static VerifyFreeTextContainerBinding bind(@NonNull View view) {
        return new VerifyFreeTextContainerBinding(null, view);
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

    /**
     * No variables exist, so every id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
