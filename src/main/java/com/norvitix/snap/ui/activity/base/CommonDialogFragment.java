/*
 * Shows a full-frame dialog with a title, content text and up to two buttons. newInstance
 * configures all of these directly on the fragment's fields rather than through arguments. When
 * the view is created, bindViews applies the texts, keeping the layout's defaults for empty
 * strings, and shows a button only if its listener is given. Each button dismisses the dialog and
 * then runs its listener. dismissCallback is called only from onCancel, so it fires on
 * cancellation and not after a button click.
 */
package com.norvitix.snap.ui.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.ResultCallback;
import unnamed.StringUtils;

public class CommonDialogFragment extends NorviTixSuperDialogFragment {

    private Button positiveButton;
    private TextView negativeButton, titleView, contentView;
    private View rootView;

    private String titleText, contentText, positiveText, negativeText;
    private View.OnClickListener positiveListener, negativeListener;
    private boolean cancelable;
    private ResultCallback<Void> dismissCallback;

    /**
     * The cancelable value is applied in onCreate, and the listeners decide button visibility in
     * bindViews. Passing null for both listeners gives a dialog with no buttons.
     */
    public static CommonDialogFragment newInstance(String title, String content, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean cancelable, ResultCallback<Void> dismissCallback) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.titleText = title;
        fragment.contentText = content;
        fragment.positiveText = positiveText;
        fragment.negativeText = negativeText;
        fragment.positiveListener = positiveListener;
        fragment.negativeListener = negativeListener;
        fragment.cancelable = cancelable;
        fragment.dismissCallback = dismissCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        // The flag from newInstance is applied when the fragment is created. A non-cancelable
        // dialog is never cancelled by back or outside touches, so onCancel and the dismiss
        // callback are not reached that way.
        setCancelable(cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The references are dropped so the destroyed fragment no longer holds the caller's
        // listeners and callback.
        positiveListener = null;
        negativeListener = null;
        dismissCallback = null;
        super.onDestroy();
    }

    private int getLayoutRes() {
        return R.layout.dialog_fragment_common;
    }

    private void bindViews() {
        positiveButton = (Button) rootView.findViewById(R.id.button_ok);
        negativeButton = (TextView) rootView.findViewById(R.id.button_cancel);
        titleView = (TextView) rootView.findViewById(R.id.title);
        contentView = (TextView) rootView.findViewById(R.id.content);
        // Null or empty strings leave the layout's own text in place.
        if (!StringUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!StringUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
        if (!StringUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        if (!StringUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
        // A missing listener hides its button entirely rather than leaving a button that only
        // dismisses.
        if (positiveListener == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so anything the listener shows is
                    // opened after this dialog has started closing.
                    dismiss();
                    positiveListener.onClick(v);
                }
            });
        }
        if (negativeListener == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    negativeListener.onClick(v);
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(dismissCallback != null) {
            dismissCallback.onResult(null);
        }
    }
}
