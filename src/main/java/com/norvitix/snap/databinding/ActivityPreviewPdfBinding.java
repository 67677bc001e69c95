/*
 * Gives typed access to the RecyclerView of activity_preview_pdf. inflate builds the layout, and
 * the constructor finds the list and tags the root. With no variables or observed fields, the
 * binding methods do nothing.
 */
package com.norvitix.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitix.snap.R;

/**
 * Binding of activity_preview_pdf (written by hand in place of the data binding compiler's
 * output): the list of rendered PDF pages. The layout has no variables.
 */
public class ActivityPreviewPdfBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    public ActivityPreviewPdfBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 0 observed fields, so onFieldChange is never given one.
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recyclerView);
        // Lets DataBindingUtil.getBinding find this binding from the root view.
        setRootTag(root);
    }

    @NonNull
    public static ActivityPreviewPdfBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                    boolean attachToRoot) {
        // Inflated unattached so the returned view is the layout's own root, with layout params
        // from root when given; attaching is done by hand.
        View view = inflater.inflate(R.layout.activity_preview_pdf, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new ActivityPreviewPdfBinding(null, view);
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
        // False tells the caller no variable with that id exists here.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
