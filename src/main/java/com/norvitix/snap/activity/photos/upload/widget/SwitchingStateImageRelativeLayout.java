/*
 * A RelativeLayout whose background is a state list built from up to three drawable resource IDs,
 * for the selected, pressed and default states. The IDs come from layout XML attributes in the
 * inflating constructors, or from setImageState, which subclasses can call to replace them.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.norvitix.snap.R;

public class SwitchingStateImageRelativeLayout extends RelativeLayout {
	
	private final int DEFAULT_VALUE=0;
	
	/**
	 * Adds nothing to StateListDrawable; it only gives the background its own type.
	 */
	class ResizableStateListDrawable extends StateListDrawable {

		private ResizableStateListDrawable() {
		}
	}

	public SwitchingStateImageRelativeLayout(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}
	
	public SwitchingStateImageRelativeLayout(Context context,AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		if(attrs!=null){
			
			// A missing attribute gives 0, which setImageState treats as "no drawable".
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchingStateImageRelativeLayout);
			final int emptyDrawableID = a.getResourceId(R.styleable.SwitchingStateImageRelativeLayout_emptyDrawable, DEFAULT_VALUE);
			final int pressedDrawableID = a.getResourceId(R.styleable.SwitchingStateImageRelativeLayout_pressedDrawable, DEFAULT_VALUE);
			final int selectedDrawableID = a.getResourceId(R.styleable.SwitchingStateImageRelativeLayout_selectedDrawable, DEFAULT_VALUE);
			Log.d("OpenSnap", "emptyDrawableID "+ emptyDrawableID);
			Log.d("OpenSnap", "pressedDrawableID " + pressedDrawableID);
			Log.d("OpenSnap", "selectedDrawableID " + selectedDrawableID);
			setImageState(emptyDrawableID, pressedDrawableID, selectedDrawableID);
			// Recycled only after all three IDs have been read.
			a.recycle();
		}
	}
	
	public SwitchingStateImageRelativeLayout(Context context){
		this(context,null);
	}
	
	/**
	 * The order of addState matters because StateListDrawable uses the first entry whose states
	 * match. Selected wins over pressed, and the empty spec matches every state, so it must come
	 * last as the fallback. An ID of 0 skips that state; if all three are 0, the background is a
	 * state list with no entries.
	 */
	public void setImageState(int emptyState,int pressedState,int selectState){
		final ResizableStateListDrawable drawable = new ResizableStateListDrawable();

		if(selectState!=0){
			drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectState));
		}
		if(pressedState!=0)
			drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedState));
		if(emptyState!=0)
			drawable.addState(new int[]{}, getResources().getDrawable(emptyState));
		setBackgroundDrawable(drawable);
	}
}
