/*
 * Shows a dialog with a message, two fixed choice buttons, an optional third button and an
 * optional cancel row. Texts and message styling come from fragment arguments. The icon, the flags
 * and the third-button listener are read once in setupViews, so they must be set before the view
 * is created. The first two buttons' listeners and the cancel listener are looked up at click time
 * instead. Every choice runs its listener and then dismisses, while a tap outside the body
 * dismisses without calling any listener. After wiring, the last visible row gets the rounded
 * bottom background.
 */
package com.norvitix.snap.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;

import java.util.ArrayList;

public class ThreeChooseDialog extends NorviTixSuperDialogFragment {

    /**
     * Null keeps whatever image the layout defines.
     */
    private Integer iconResId;

    private ImageView iconView;
    private TextView messageView;
    private TextView button1View;
    private TextView button2View;
    private LinearLayout button3Container;
    private TextView cancelView;

    private View rootView;

    /**
     * When false, both the cancel row and its separator are hidden and the row gets no click
     * handler.
     */
    private boolean showCancel = true;

    private View.OnClickListener cancelListener;

    private View.OnClickListener button1Listener;
    private View.OnClickListener button2Listener;
    private View.OnClickListener button3Listener;

    private boolean showButtonTwoSeparator = true;

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setButton1Listener(View.OnClickListener button1Listener) {
        this.button1Listener = button1Listener;
    }

    public void setButton2Listener(View.OnClickListener button2Listener) {
        this.button2Listener = button2Listener;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters.
     */
    public ThreeChooseDialog setButton3Listener(View.OnClickListener button3Listener) {
        this.button3Listener = button3Listener;
        return this;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setShowButtonTwoSeparator(boolean b) {
        this.showButtonTwoSeparator = b;
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_three_choose, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViews()
    {
        View dialogLayout = rootView.findViewById(R.id.layout_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once, after a layout pass gives the body a size and a positive Y.
                        // The body then rises from 60 percent of the screen height to its laid-out
                        // Y while fading in over 200 ms.
                        if (dialogLayout.getWidth() > 0 && dialogLayout.getHeight() > 0 && dialogLayout.getY() > 0) {
                            dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ObjectAnimator animatorY =
                                    ObjectAnimator.ofFloat(dialogLayout, "Y", (float) (DeviceUtil.getDeviceHeight(getContext()) * 0.6), dialogLayout.getY());
                            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(dialogLayout, View.ALPHA, 0f, 1f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(animatorY, animatorAlpha);
                            animatorSet.setDuration(200);
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }
                            });
                            animatorSet.start();
                        }
                    }
                }
        );

        messageView = (TextView) rootView.findViewById(R.id.message);
        if (getArguments() != null && getArguments().getString("message") != null)
        {
            messageView.setText(getArguments().getString("message"));
        }
        // A missing value reads as -1, so only a stored style of zero or more is applied to the
        // default typeface. For example, a value of 1 renders the message bold.
        if (getArguments() != null && getArguments().getInt("messageTypeface", -1) >= 0) {
            messageView.setTypeface(null, getArguments().getInt("messageTypeface", -1));
        }
        // The size is in sp. Zero, a negative value or a missing key (-1) keeps the layout's size,
        // while 16 gives 16 sp text.
        if (getArguments() != null && getArguments().getInt("messageFontSizeSp", -1) > 0) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getArguments().getInt("messageFontSizeSp", -1));
        }

        iconView = (ImageView) rootView.findViewById(R.id.icon);
        if (iconResId != null)
        {
            iconView.setImageResource(iconResId);
        }


        button1View = (TextView) rootView.findViewById(R.id.button1);
        if (getArguments() != null && getArguments().getString("button1String") != null)
        {
            button1View.setText(getArguments().getString("button1String"));
        }

        button2View = (TextView) rootView.findViewById(R.id.button2);
        if (getArguments() != null && getArguments().getString("button2String") != null)
        {
            button2View.setText(getArguments().getString("button2String"));
        }

        button3Container = rootView.findViewById(R.id.button3);
        TextView tvButton3 = button3Container.findViewById(R.id.tvButton3);

        // A third-button label alone makes the row visible. The row gets a click handler only when
        // button3Listener is set, further below.
        if(getArguments() != null && getArguments().getString("button3String") != null) {
            tvButton3.setText(getArguments().getString("button3String"));
            button3Container.setVisibility(View.VISIBLE);
        }

        cancelView = (TextView) rootView.findViewById(R.id.cancel);
        if (getArguments() != null && getArguments().getString("cancelString") != null)
        {
            cancelView.setText(getArguments().getString("cancelString"));
        }

        // Buttons 1 and 2 dismiss after their optional listener, so a null listener still closes
        // the dialog.
        button1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button1Listener != null)
                    button1Listener.onClick(v);
                ThreeChooseDialog.this.dismissAllowingStateLoss();
            }
        });
        button2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button2Listener != null)
                    button2Listener.onClick(v);
                ThreeChooseDialog.this.dismissAllowingStateLoss();
            }
        });
        //Hide button 2 separator if not needed
        View buttonTwoSeparator = rootView.findViewById(R.id.view_button_two_separator);
        buttonTwoSeparator.setVisibility(showButtonTwoSeparator ? View.VISIBLE : View.GONE);

        //If button3 listener then also show
        if(button3Listener != null) {
            button3Container.setVisibility(View.VISIBLE);

            // The whole container is the click target rather than its inner text view, so a tap
            // anywhere in the row counts.
            button3Container.setOnClickListener(view -> {
                button3Listener.onClick(view);
                ThreeChooseDialog.this.dismissAllowingStateLoss();
            });
        }

        if(showCancel)
        {
            View cancelSeparator = rootView.findViewById(R.id.view_cancel_separator);
            cancelSeparator.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null)
                        cancelListener.onClick(v);
                    ThreeChooseDialog.this.dismissAllowingStateLoss();
                }
            });
        }
        else
        {
            // Hiding the cancel row here also keeps it out of the rounded-background pass at the
            // end.
            View cancelSeparator = rootView.findViewById(R.id.view_cancel_separator);
            cancelSeparator.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        }


        // The body consumes its own taps, so only taps outside it reach the root's dismiss
        // handler.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // An outside tap dismisses without calling cancelListener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreeChooseDialog.this.dismissAllowingStateLoss();
            }
        });

        // Collects the rows in their on-screen order, counting only rows still VISIBLE after the
        // steps above. For the third row, its text view is added rather than its container.
        ArrayList<View> visibleViews = new ArrayList<>();
        if (button1View.getVisibility() == View.VISIBLE)
            visibleViews.add(button1View);
        if (button2View.getVisibility() == View.VISIBLE)
            visibleViews.add(button2View);
        if (button3Container.getVisibility() == View.VISIBLE)
            visibleViews.add(tvButton3);
        if (cancelView.getVisibility() == View.VISIBLE)
            visibleViews.add(cancelView);

        // The last entry gets the bottom-corner background and the others get the highlight
        // selector. For example, with no third row and cancel hidden, the list is button1 and
        // button2, so button2 gets the rounded bottom. indexOf finds the right position because
        // each view appears once.
        for (View v: visibleViews) {
            if (visibleViews.indexOf(v) == visibleViews.size() - 1) {
                v.setBackgroundResource(R.drawable.bottom_corner_item_select);
            } else {
                v.setBackgroundResource(R.drawable.selector_highlight_text_y);
            }
        }
    }
}
