/*
 * Shows a full-screen loading overlay in one of two modes. By default it shows a dimmed,
 * translucent black backdrop with a spinning icon. In transparent mode it shows an undimmed white
 * backdrop with an animated GIF logo, and the spinning icon is hidden. The optional
 * DialogStateListener is told when the view is created, and again on each dismiss,
 * dismissAllowingStateLoss or cancel. The dismissed flag is cleared by each show variant and set
 * by both dismiss methods; while it is set, onResume repeats the dismiss, so a dismissed fragment
 * that resumes closes itself again.
 */
package com.norvitix.snap.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norvitix.snap.R;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.norvitix.snap.ui.activity.widget.NetworkImageView;
import com.sotwtm.util.Log;

import unnamed.DialogStateListener;

public class CommonLoadingFragment extends NorviTixSuperDialogFragment {

    /**
     * Read in onStart to choose the window background and dimming, and in onViewCreated to choose
     * whether the logo or the icon is visible. It must be set before showing.
     */
    private boolean transparent = false;
    private DialogStateListener stateListener;
    /**
     * Zero means no custom icon, in which case the loading_rn drawable is used.
     */
    private int loadingIconRes;
    private ObjectAnimator rotationAnim;

    /**
     * With this constructor no state listener is set, so every listener notification is skipped.
     */
    public CommonLoadingFragment() {

    }

    public CommonLoadingFragment(DialogStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setTransparent(Boolean transparent) {
        this.transparent = transparent;
    }

    public void setLoadingIconRes(int loadingIconRes) {
        this.loadingIconRes = loadingIconRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.LoadingDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has been created, so both are checked before use.
        if(getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Stretches the dialog window over the whole screen. Transparent mode also removes
            // dimming and paints the window white. The default mode uses the black_30_transparent
            // colour.
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if(transparent) {
                windowParams.dimAmount = 0f;
            }
            window.setAttributes(windowParams);
            window.setBackgroundDrawable(new ColorDrawable(transparent ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.black_30_transparent)));
        }
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView logoView = (ImageView) view.findViewById(R.id.logo);
        logoView.setVisibility(transparent ? View.VISIBLE : View.GONE);
        final NetworkImageView loadingIcon = (NetworkImageView) view.findViewById(R.id.loading_icon);
        // A non-zero loadingIconRes overrides the default loading_rn icon.
        if(loadingIconRes != 0) {
            loadingIcon.loadImageRes(loadingIconRes);
        } else {
            loadingIcon.loadImageRes(R.drawable.loading_rn);
        }

        // Spins the icon one full turn per 1000 ms at constant speed, repeating until
        // onDestroyView cancels it.
        rotationAnim = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
        rotationAnim.setDuration(1000);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.setRepeatMode(ValueAnimator.RESTART);
        rotationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the rotation starts, so in transparent mode the icon is
                // hidden even though the animator keeps running.
                loadingIcon.setVisibility(transparent ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        rotationAnim.start();
        loadingIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The icon is looked up again on each layout pass, and the listener returns early
                // if it is missing.
                View loadingIcon = view.findViewById(R.id.loading_icon);
                if(loadingIcon == null) return;

                // Waits for a positive size and Y, then detaches itself. It then moves the icon
                // from 60% of the device height to its laid-out Y while fading it in over 200 ms.
                // For example, on a 1600 px device the icon starts at Y 960.
                if (loadingIcon.getWidth() > 0 && loadingIcon.getHeight() > 0 && loadingIcon.getY() > 0) {
                    loadingIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    float deviceHeight = DeviceUtil.getDeviceHeight(CommonLoadingFragment.this.getContext());

                    ObjectAnimator transY = ObjectAnimator.ofFloat(loadingIcon, "Y", (float)(deviceHeight * 0.6), loadingIcon.getY());

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(loadingIcon, View.ALPHA, 0.0f, 1.0f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(transY, alpha);
                    animatorSet.setDuration(200);
                    animatorSet.start();
                }
            }
        });
        // The listener is notified as soon as the view exists, before the GIF below has finished
        // loading.
        if(stateListener != null) {
            stateListener.onDialogShown();
        }
        // The logo GIF is loaded in both modes, even though the logo view is gone outside
        // transparent mode.
        Glide.with(requireContext())
                .asGif()
                .load(R.drawable.launch_screen_logo)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false leaves the handling of the failure to Glide.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return applyGifSize((GifDrawable)resource, model, target, dataSource, isFirstResource);
                    }

                    public boolean applyGifSize(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();

                        // Resizes the logo view to the GIF's intrinsic pixel size, but only when
                        // neither dimension already matches. Returning false lets Glide still
                        // place the drawable into logoView.
                        if(logoView.getLayoutParams().width != width && logoView.getLayoutParams().height != height) {
                            logoView.getLayoutParams().width = width;
                            logoView.getLayoutParams().height = height;
                            logoView.requestLayout();
                        }
                        return false;
                    }
                })
                .into(logoView);

    }

    private boolean dismissed;

    @Override
    public void onDestroyView() {
        if(rotationAnim != null) {
            // Cancelling stops the infinitely repeating rotation so it does not keep running after
            // the view is torn down.
            rotationAnim.cancel();
            rotationAnim = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // dismissed stays true after any dismiss call, so resuming a fragment that was asked to
        // close dismisses it again.
        if(dismissed){
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Clears dismissed so that a reshown fragment is not closed again by onResume. Errors
        // thrown while showing are logged rather than passed to the caller.
        dismissed = false;
        try {
            super.show(manager, tag);
        } catch(Exception e) {
            Log.e("Error on show", e);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        dismissed = false;
        // Unlike the other show variants, this one passes failures on to the caller.
        return super.show(transaction, tag);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        dismissed = false;
        try {
            super.showNow(manager, tag);
        } catch(Exception e) {
            Log.e("Error on showNow", e);
        }
    }

    @Override
    public void dismiss() {
        // dismissed is set before the listener is notified and before super.dismiss, so the next
        // onResume retries the dismiss even if it throws here.
        dismissed = true;
        if(stateListener != null) {
            stateListener.onDialogDismissed();
        }
        try {
            super.dismiss();
        } catch(Exception e) {
            Log.e("Error on dismiss", e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation is reported to the listener as a dismissal too.
        super.onCancel(dialog);
        if(stateListener != null) {
            stateListener.onDialogDismissed();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissed = true;
        if(stateListener != null) {
            stateListener.onDialogDismissed();
        }
        try {
            super.dismissAllowingStateLoss();
        } catch(Exception e) {
            Log.e("Error on dismissAllowingStateLoss", e);
        }
    }

    public boolean isActive() {
        // Returns true only while the fragment is added to an activity that is not finishing, and
        // is neither being removed nor detached. The lock is held on this fragment instance.
        synchronized (this) {
            return getActivity() != null && !getActivity().isFinishing() &&
                    this.isAdded() && !this.isRemoving() && !this.isDetached();
        }
    }
}
