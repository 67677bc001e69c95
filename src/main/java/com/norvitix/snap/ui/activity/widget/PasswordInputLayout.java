/*
 * Builds the password field in code instead of inflating XML: a vertical LinearLayout holding one
 * TextInputLayout that wraps a TextInputEditText, each with a fixed id. Callers read the text and
 * set or clear the error through the helper methods, and reach the inner views through the getters
 * for anything else.
 */
package com.norvitix.snap.ui.activity.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norvitix.snap.R;

/**
 * A password field (R.id.password in a TextInputLayout R.id.password_input_layout, with the
 * show/hide toggle) that shows an error message under the field.
 */
public class PasswordInputLayout extends LinearLayout {

    private final TextInputLayout inputLayout;
    private final TextInputEditText editText;

    public PasswordInputLayout(Context context) {
        this(context, null);
    }

    public PasswordInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputLayout = new TextInputLayout(context);
        inputLayout.setId(R.id.password_input_layout);
        inputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        // The edit text is built with the same context the TextInputLayout itself uses.
        editText = new TextInputEditText(inputLayout.getContext());
        editText.setId(R.id.password);
        // The class and variation flags together mask the characters, and the toggle icon set
        // above switches the masking. setEditTextInputType replaces this whole value, so a caller
        // who wants masking back must pass both flags again.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Adding the EditText as a child makes it the TextInputLayout's field, which the end icon
        // and the error display work on.
        inputLayout.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextInputLayout getPasswordTextInputLayout() {
        return inputLayout;
    }

    public TextInputEditText getPasswordEditText() {
        return editText;
    }

    /** For a plain field (e.g. an e-mail address) in the same frame: its input type. */
    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public String getEditTextContent() {
        // getText may return null, so this method returns "" in that case and never returns null.
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void showError(CharSequence message) {
        inputLayout.setError(message);
    }

    public void clearError() {
        inputLayout.setError(null);
    }
}
