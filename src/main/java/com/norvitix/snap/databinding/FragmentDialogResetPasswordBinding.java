/*
 * Holds the four views of the reset password dialog and pushes four settable values onto them.
 * Each setter stores its value, marks the binding dirty and schedules a pass; the base class later
 * runs executeBindings, which clears the flag and applies the single-button visibility and the
 * three listeners. The dirty flag is shared by the setters, executeBindings and
 * hasPendingBindings, always under the binding's own lock.
 */
package com.norvitix.snap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvitix.snap.R;

/**
 * Binding of fragment_dialog_reset_password (written by hand in place of the data binding
 * compiler's output): the dialog box and its three buttons, bound to the isSingleButton flag and
 * the three click listeners. A single-button dialog hides the secondary button.
 */
public class FragmentDialogResetPasswordBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout dialogLayout;
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final Button tertiaryButton;

    @Nullable
    private Boolean isSingleButton;
    @Nullable
    private View.OnClickListener primaryClickListener;
    @Nullable
    private View.OnClickListener secondaryClickListener;
    @Nullable
    private View.OnClickListener tertiaryClickListener;
    /**
     * True from a setter or invalidateAll call until the next executeBindings; read and written
     * only inside synchronized(this).
     */
    private boolean dirty;

    public FragmentDialogResetPasswordBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        dialogLayout = root.findViewById(R.id.dialog_layout);
        primaryButton = root.findViewById(R.id.primary_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
        tertiaryButton = root.findViewById(R.id.tertiary_button);
        setRootTag(root);
        // Marks the binding dirty at once so the first pass applies the initial nulls: secondary
        // button visible and no listeners.
        invalidateAll();
    }

    @NonNull
    public static FragmentDialogResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                             boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_dialog_reset_password, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new FragmentDialogResetPasswordBinding(null, view);
    }

    @Nullable
    public Boolean getIsSingleButton() {
        return isSingleButton;
    }

    public void setIsSingleButton(@Nullable Boolean isSingleButton) {
        this.isSingleButton = isSingleButton;
        rebind();
    }

    @Nullable
    public View.OnClickListener getPrimaryClickListener() {
        return primaryClickListener;
    }

    public void setPrimaryClickListener(@Nullable View.OnClickListener primaryClickListener) {
        this.primaryClickListener = primaryClickListener;
        rebind();
    }

    @Nullable
    public View.OnClickListener getSecondaryClickListener() {
        return secondaryClickListener;
    }

    public void setSecondaryClickListener(@Nullable View.OnClickListener secondaryClickListener) {
        this.secondaryClickListener = secondaryClickListener;
        rebind();
    }

    @Nullable
    public View.OnClickListener getTertiaryClickListener() {
        return tertiaryClickListener;
    }

    public void setTertiaryClickListener(@Nullable View.OnClickListener tertiaryClickListener) {
        this.tertiaryClickListener = tertiaryClickListener;
        rebind();
    }

    /**
     * Shared by every setter and invalidateAll. It sets the flag before scheduling, so
     * hasPendingBindings already answers true before the scheduled pass runs.
     */
    private void rebind() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the fields are read, so a setter that runs during this pass sets the flag
        // again and schedules another pass instead of being lost.
        synchronized (this) {
            dirty = false;
        }
        // Only Boolean.TRUE hides the button, with GONE, which also removes its space; null or
        // false leave it VISIBLE. A null listener on any line below removes the click handler from
        // that button.
        secondaryButton.setVisibility(Boolean.TRUE.equals(isSingleButton) ? View.GONE : View.VISIBLE);
        primaryButton.setOnClickListener(primaryClickListener);
        secondaryButton.setOnClickListener(secondaryClickListener);
        tertiaryButton.setOnClickListener(tertiaryClickListener);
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

    /**
     * Values are set only through the typed setters; no variable id is accepted here.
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
