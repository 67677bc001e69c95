package com.norvitix.snap.ui.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner with no item chosen by default: the item listener hears only selections made by the
 * user or by setSelection, not the first item the adapter puts in place, and hears a selection of
 * the item already shown again.
 */
public class NoDefaultSelectedSpinner extends AppCompatSpinner {

    private OnItemSelectedListener listener;
    private boolean selectionMade;

    public NoDefaultSelectedSpinner(Context context) {
        super(context);
    }

    public NoDefaultSelectedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
        super.setOnItemSelectedListener(l == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectionMade) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        selectionMade = true;
        super.setSelection(position);
        if (same && listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
