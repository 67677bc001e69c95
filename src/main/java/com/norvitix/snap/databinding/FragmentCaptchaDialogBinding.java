/*
 * Gives typed access to the one container view of the captcha dialog layout. The layout declares
 * no variables and observes nothing, so every binding hook is a no-op and the binding never
 * reports pending work.
 */
package com.norvitix.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvitix.snap.R;

/**
 * Binding of fragment_captcha_dialog (written by hand in place of the data binding compiler's
 * output): the container of the captcha web page. The layout has no variables.
 */
public class FragmentCaptchaDialogBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout webContainer;

    /**
     * Passing 0 as the last argument tells the base class there are no observable fields to track.
     * setRootTag stores the binding on the root view so it can be looked up again from that view.
     */
    public FragmentCaptchaDialogBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        webContainer = root.findViewById(R.id.webContainer);
        setRootTag(root);
    }

    @NonNull
    public static FragmentCaptchaDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                       boolean attachToRoot) {
        // Inflates without attaching, so root only supplies layout parameters, then attaches by
        // hand when asked and root is present.
        View view = inflater.inflate(R.layout.fragment_captcha_dialog, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new FragmentCaptchaDialogBinding(null, view);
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
