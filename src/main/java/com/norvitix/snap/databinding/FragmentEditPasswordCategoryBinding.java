/*
 * Binds the password, biometric and account-deletion rows and keeps the password arrow in step
 * with the view model's icon LiveData. setViewModel and invalidateAll set pending and schedule a
 * pass. executeBindings re-registers the icon as observed field 0 and copies its value onto the
 * arrow. When that value changes, onFieldChange marks the binding pending again.
 */
package com.norvitix.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.member.EditPasswordCategoryViewModel;

/**
 * Binding of fragment_edit_password_category (written by hand in place of the data binding
 * compiler's output): the password, biometric and account deletion rows. Variable viewModel; the
 * password row's arrow follows viewModel.icon while the lifecycle owner is active.
 */
public class FragmentEditPasswordCategoryBinding extends ViewDataBinding {

    /** BR id of the layout's only variable (DataBinderMapperImpl.InnerBrLookup). */
    private static final int BR_VIEW_MODEL = 20;

    @NonNull
    public final LinearLayout passwordOption;
    @NonNull
    public final ImageView passwordArrow;
    @NonNull
    public final LinearLayout biometricOption;
    @NonNull
    public final LinearLayout accountDeletionOption;

    @Nullable
    private EditPasswordCategoryViewModel viewModel;

    /**
     * Starts true so the first pass runs even when no view model has been set yet.
     */
    private boolean pending = true;

    public FragmentEditPasswordCategoryBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // One observable field slot, index 0, used for viewModel.icon.
        super(component, root, 1);
        passwordOption = root.findViewById(R.id.passwordOption);
        passwordArrow = root.findViewById(R.id.passwordArrow);
        biometricOption = root.findViewById(R.id.biometricOption);
        accountDeletionOption = root.findViewById(R.id.accountDeletionOption);
        setRootTag(root);
    }

    @NonNull
    public static FragmentEditPasswordCategoryBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_edit_password_category, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new FragmentEditPasswordCategoryBinding(null, view);
    }

    public void setViewModel(@Nullable EditPasswordCategoryViewModel viewModel) {
        this.viewModel = viewModel;
        pending = true;
        requestRebind();
    }

    @Nullable
    public EditPasswordCategoryViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void executeBindings() {
        pending = false;
        // With no view model the LiveData is null, and registering null in slot 0 drops any
        // observer left from an earlier view model.
        LiveData<Integer> icon = viewModel == null ? null : viewModel.getIcon();
        updateLiveDataRegistration(0, icon);
        Integer res = icon == null ? null : icon.getValue();
        // A null icon value leaves whatever image the arrow already shows. The arrow changes only
        // once a value arrives and onFieldChange triggers another pass.
        if (res != null) {
            passwordArrow.setImageResource(res);
        }
    }

    @Override
    public void invalidateAll() {
        pending = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return pending;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Lets callers that only know the variable id set the view model. A value that is not an
        // EditPasswordCategoryViewModel throws ClassCastException at the cast.
        if (variableId == BR_VIEW_MODEL) {
            setViewModel((EditPasswordCategoryViewModel) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The only field is viewModel.icon: a change means the arrow must be bound again.
        if (localFieldId == 0) {
            pending = true;
        }
        // Returning true tells the base class to schedule a rebind for slot 0; changes in other
        // slots are ignored.
        return localFieldId == 0;
    }
}
