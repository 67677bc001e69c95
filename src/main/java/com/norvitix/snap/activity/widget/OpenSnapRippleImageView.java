/*
 * A frame that holds one OpenSnapRippleSubView, draws a ripple drawable over it as its foreground,
 * and turns clicks into single, double and long-press calls on a RippleGestureListener. A click
 * either starts a 300 ms wait on doubleTapHandler or, if a wait is pending, cancels it and reports
 * a double click; a pending message that fires reports a single click. doubleClick is the state
 * shared by the click listener and the handler, and whichever finishes the gesture resets it.
 */
package com.norvitix.snap.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norvitix.snap.R;

import unnamed.RippleGestureListener;

public class OpenSnapRippleImageView extends FrameLayout {


	
	/**
	 * Window for the second click: clicks at 0 and 200 ms give onDoubleClick; clicks at 0 and 400
	 * ms give onSingleClick at 300 ms, and the second click starts a new wait.
	 */
	private static int DOUBLE_DELAY = 300;
	private static int CLCIK_WHAT = 100;

	private RippleGestureListener gestureDetector;
	private OpenSnapRippleSubView imageView;

	private boolean enableRippleEffect = true;


	public OpenSnapRippleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OpenSnapRippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OpenSnapRippleImageView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public void init(Context context) {

		// Field initialisers have already run after super, so enableRippleEffect is true and
		// doubleTapHandler exists before the listeners can use them.
		initForeground();

		imageView = new OpenSnapRippleSubView(context);
		this.addView(imageView);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( doubleClick ) {
					doubleTapHandler.removeMessages(CLCIK_WHAT);
					if(gestureDetector != null)gestureDetector.onDoubleClick();
					doubleClick = false;
				}else{
					//发送延迟消息，如果延迟时间呢，没有再次点击，则认为是单击事件，否则是双击
					doubleTapHandler.sendEmptyMessageDelayed(CLCIK_WHAT, DOUBLE_DELAY);
					doubleClick = true;
				}

			}

		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(gestureDetector != null)gestureDetector.onLongPress();
				// Returning true consumes the long press, so the release is not handled as a click
				// and does not start the tap timing.
				return true;
			}
		});
	}



	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initForeground() {
		if(enableRippleEffect) {
			Drawable d ;
			// From Lollipop on, the theme-taking getDrawable is used with no theme; older versions
			// use the deprecated single-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				d = getResources().getDrawable(R.drawable.ripple_selectable_background,null);
			}else{
				d = getResources().getDrawable(R.drawable.ripple_selectable_background);
			}
			if (d != null)
				setForeground(d);
		}else{
			setForeground(null);

		}
	}

	public void setImageUrl(String url) {
		if(imageView != null) {
			imageView.setImageUrl(url);
		}
	}

	public void setGestureDetector(RippleGestureListener listener){
		this.gestureDetector = listener;
	}

	private boolean doubleClick = false;
	/**
	 * Bound to the Looper of the thread that builds the view, so the delayed single-click report
	 * runs on that thread, normally the UI thread.
	 */
	Handler doubleTapHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == CLCIK_WHAT){
				if(gestureDetector != null) gestureDetector.onSingleClick();
				doubleClick = false;
			}
			return false;
		}
	});

	public void setEnableRippleEffect(boolean enable){
		enableRippleEffect = enable;
		initForeground();
	}



}
