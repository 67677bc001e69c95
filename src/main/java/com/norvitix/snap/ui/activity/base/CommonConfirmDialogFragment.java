/*
 * Shows a confirmation dialog. Its title, HTML message, button labels, optional checkbox prompt
 * and optional clickable link come from the arguments bundle. Its listeners, icon and flags are
 * set through setters on the instance. initViews reads the bundle once the view exists and binds
 * the views. It wires each exit path (positive button, negative button, back press, root tap) so
 * that it ends in dismissAllowingStateLoss, which reaches onDismiss and the dismiss callback.
 * preventCallbacks silences the negative listener only on back presses and root taps. After its
 * first real layout, the dialog body slides up and fades in.
 */
package com.norvitix.snap.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.ResultCallback;
import unnamed.SpanUtils;
import unnamed.StringUtils;
import unnamed.UrlMatcher;

public class CommonConfirmDialogFragment extends NorviTixSuperDialogFragment {
    /**
     * Argument key for the checkbox prompt text. A non-empty value shows the checkbox row, and
     * isConfirmed can report true only while that row is visible.
     */
    public static final String CONFIRM_MESSAGE_KEY = "ConfirmMessage";
    /**
     * Argument keys for the clickable link. clickHtmlKey names the part of the message to make
     * clickable, and clickUrlKey names the URL it opens. Both must be present for a link to be
     * added.
     */
    public static String clickUrlKey = "clickurl";
    public static String clickHtmlKey = "clickhtml";
    private Button positiveButton, negativeButton;
    private TextView titleView, messageView, confirmBoxMsgView;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View rootView;
    private View dialogLayout, confirmBoxLayout;
    protected ImageView iconView;

    private ResultCallback<Void> dismissCallback;
    /**
     * These flags and iconRes are read only in initViews, so they must be set before the view is
     * created to take effect.
     */
    private boolean hideNegativeButton = false;
    private boolean dismissOnRootClick = false;
    private CheckBox confirmBox;

    private int iconRes = R.drawable.a_common_alert;
    /**
     * When true, back presses and root taps dismiss without calling negativeListener. The negative
     * button itself still calls its listener.
     */
    private boolean preventCallbacks = false;

    public void setHideNegativeButton(boolean hideNegativeButton) {
        this.hideNegativeButton = hideNegativeButton;
    }

    public void setDismissOnRootClick(boolean dismissOnRootClick) {
        this.dismissOnRootClick = dismissOnRootClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog subclass overrides back handling so that a back press behaves like
        // tapping the negative button.
        return new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                // A non-cancelable dialog ignores back presses entirely and stays open.
                if(!CommonConfirmDialogFragment.this.isCancelable()) {
                    return;
                }
                if(negativeButton != null) {
                    if (CommonConfirmDialogFragment.this.isCancelable() && !preventCallbacks) {
                        // performClick runs the negative button's handler, which calls
                        // negativeListener and dismisses. The dismiss below still runs when the
                        // button is not bound or when callbacks are prevented.
                        negativeButton.performClick();
                    }
                }
                CommonConfirmDialogFragment.this.dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NorviTixDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common_confirm, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initViews() {
        Bundle bundle = getArguments();
        dialogLayout = rootView.findViewById(R.id.layout_dialog);
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes can report zero size or position. Waiting for a positive
                // width, height and Y makes the animation target the final position, and removing
                // the listener makes it run once.
                if (dialogLayout.getWidth() > 0 && dialogLayout.getHeight() > 0 && dialogLayout.getY() > 0) {
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    float deviceHeight = DeviceUtil.getDeviceHeight(CommonConfirmDialogFragment.this.getContext());

                    // The body starts at 60% of the device height and moves to its laid-out Y
                    // while fading in over 200 ms. For example, on a 2000 px tall device with the
                    // body laid out at Y 700, it animates from 1200 to 700.
                    ObjectAnimator transY = ObjectAnimator.ofFloat(dialogLayout, "Y", (float)(deviceHeight * 0.6), dialogLayout.getY());

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(dialogLayout, View.ALPHA, 0.0f, 1.0f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(transY, alpha);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }
                    });
                    animatorSet.start();
                }
            }
        });
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        iconView.setImageResource(iconRes);
        titleView = (TextView) rootView.findViewById(R.id.title);
        messageView = (TextView) rootView.findViewById(R.id.message);
        // With a title, the message gets a 15 dp top margin; without one, it gets 20 dp. The
        // requestLayout below applies the changed margin.
        if(bundle != null && !TextUtils.isEmpty(bundle.getString("title"))) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(bundle.getString("title"));
            LinearLayout.LayoutParams msgParams = (LinearLayout.LayoutParams)messageView.getLayoutParams();
            msgParams.topMargin = DisplayUtils.dpToPxRounded(getContext(), 15);
        } else {
            titleView.setVisibility(View.GONE);
            LinearLayout.LayoutParams msgParams = (LinearLayout.LayoutParams)messageView.getLayoutParams();
            msgParams.topMargin = DisplayUtils.dpToPxRounded(getContext(), 20);
        }
        // A message key that is present but empty still shows the message view. The view is hidden
        // only when the key is absent.
        if (bundle != null && bundle.getString("message") != null) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        messageView.requestLayout();
        if(bundle != null && bundle.getString("message") != null) {
            // The message is parsed as HTML, so tags in it become formatting.
            messageView.setText(Html.fromHtml(bundle.getString("message")));
        }


        positiveButton = (Button) rootView.findViewById(R.id.positive_btn);
        negativeButton = (Button) rootView.findViewById(R.id.negative_btn);
        // Each label keeps the layout's own text when its argument is missing.
        if(bundle != null && bundle.getString("positiveBtnString") != null) {
            positiveButton.setText(bundle.getString("positiveBtnString"));
        }
        // Runs the caller's listener when one is set, then dismisses either way. preventCallbacks
        // is not checked on button clicks.
        positiveButton.setOnClickListener(v -> {

            if(positiveListener != null) {
                positiveListener.onClick(v);
            }

            dismissAllowingStateLoss();
        });
        if(bundle != null && bundle.getString("negativeBtnString") != null) {
            negativeButton.setText(bundle.getString("negativeBtnString"));
        }
        negativeButton.setOnClickListener(v -> {

            if(negativeListener != null) {
                negativeListener.onClick(v);
            }

            dismissAllowingStateLoss();
        });

        // hideNegativeButton only changes visibility. The click handler stays attached and is
        // still reached by a back press through performClick.
        negativeButton.setVisibility(hideNegativeButton ? View.GONE : View.VISIBLE);
        if(dismissOnRootClick) {
            // Tapping the root outside the body acts like the negative button. When
            // preventCallbacks is set, the tap only dismisses.
            rootView.setOnClickListener(v -> {
                if(negativeListener != null && !preventCallbacks) {
                    negativeListener.onClick(v);
                }
                dismissAllowingStateLoss();
            });
        }

        confirmBoxLayout = rootView.findViewById(R.id.layout_confirm_box);
        confirmBox = (CheckBox) rootView.findViewById(R.id.confirm_box);
        confirmBoxMsgView = (TextView) rootView.findViewById(R.id.confirm_box_msg);
        // The checkbox row is shown only for a non-empty prompt. Otherwise it stays gone, and
        // isConfirmed returns false.
        String confirmBoxMsg = bundle == null ? null : bundle.getString(CONFIRM_MESSAGE_KEY);
        if(!StringUtils.isEmpty(confirmBoxMsg)) {
            confirmBoxLayout.setVisibility(View.VISIBLE);
            confirmBoxMsgView.setText(confirmBoxMsg);
        } else {
            confirmBoxLayout.setVisibility(View.GONE);
        }


        if(bundle != null && !StringUtils.isEmpty(bundle.getString("message"))) {
            messageView.setText(Html.fromHtml(bundle.getString("message")));
        }

        // consume clicks on the dialog body so they don't reach the root view
        dialogLayout.setOnClickListener(v -> {

        });


        // wholeString is the plain text of the already rendered message, with HTML tags removed,
        // so the link text is matched against what is displayed.
        if (bundle != null && bundle.getString(clickHtmlKey) != null && bundle.getString(clickUrlKey) != null) {
            setClickableLinks(bundle.getString(clickHtmlKey, ""), messageView.getText().toString(), bundle.getString(clickUrlKey, ""));
        }

        //if cancelable
        if(isCancelable()) {
            //make root view clickable
            rootView.setOnClickListener(v -> {
                // This listener behaves the same as the dismissOnRootClick one above and replaces
                // it. As a result, a cancelable dialog always dismisses on root taps.
                if(negativeListener != null && !preventCallbacks) {
                    negativeListener.onClick(v);
                }
                dismissAllowingStateLoss();
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every exit path ends in a dismissal, so dismissCallback runs whichever button, back
        // press or tap closed the dialog.
        super.onDismiss(dialog);

        if(dismissCallback != null) {
            dismissCallback.onResult(null);
        }
    }
    public void clickPositive() {
        // Programmatic clicks fire only when the button is bound and visible. For example,
        // clickNegative does nothing after hideNegativeButton has hidden the button.
        if(positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) {
            positiveButton.callOnClick();
        }
    }

    public void clickNegative() {
        if(negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) {
            negativeButton.callOnClick();
        }
    }

    public void setDismissCallback(ResultCallback<Void> dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * Builds one clickable span over subString within wholeString, coloured with the R.color.o
     * resource. The span opens clickableURL through UrlMatcher from the host activity.
     */
    private void setClickableLinks(String subString, String wholeString, String clickableURL) {
        List<SpanUtils.ClickableLink> items = new ArrayList<>();
        items.add(new SpanUtils.ClickableLink(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UrlMatcher.openUrl(getActivity(), clickableURL);
            }
        }, subString, R.color.o));
        SpanUtils.setClickableLinks(messageView, wholeString, items);
    }

    @Override
    public void onDestroy() {
        // The listeners are cleared so the destroyed fragment no longer references the caller's
        // objects.
        positiveListener = null;
        negativeListener = null;
        dismissCallback = null;
        super.onDestroy();
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isConfirmed() {
        // Valid only after initViews has bound the views. Returns false whenever the checkbox row
        // is hidden, even if the box is checked.
        return confirmBoxLayout.getVisibility() == View.VISIBLE && confirmBox.isChecked();
    }

    public void setPreventCallbacks(boolean preventCallbacks) {
        this.preventCallbacks = preventCallbacks;
    }
}
