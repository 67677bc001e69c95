/*
 * Builds a tag chip: a background with a pressed state, white label text and, when enabled, a
 * remove button to the right of the text. init lays out a horizontal LinearLayout holding the
 * TextView and the close View. setText shows the label and also works out the chip's pixel width,
 * so a caller can place chips before layout runs and read the width through getCaledTagWidth.
 * position is plain caller-owned data carried with the chip.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.DisplayUtils;
import unnamed.StringUtils;

/*
 * widget for displaying the tag items showing in the publishactivity
 */
public class PublishTagItem extends SwitchingStateImageRelativeLayout {
	private TextView textView;
	private int textPaddingLeft = 0;
	private int textPaddingTop = 0;
	private int textPaddingRight = 0;
	private int textPaddingBottom = 0;

	/**
	 * Given in dp, then converted and added to every computed width as spacing.
	 */
	private int extraMargin = 10;
	/**
	 * Smallest width, in px, given to a chip that has no visible close button (39dp).
	 */
	private int tagImageMinWidth;
	/**
	 * Stays 0 until setText gets non-empty text, and keeps its last value when later text is
	 * empty.
	 */
	private float tagWidth = 0;
	private int position;
	
	private View closeBtn ;
	private Point closeSize;
	private int tagTextSize = 0;
	/**
	 * Only the three-argument constructor changes this, and it does so before init runs; the XML
	 * constructors keep true.
	 */
	private boolean cancelBtnEnable = true;
	
	public PublishTagItem(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	public PublishTagItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public PublishTagItem(Context context, boolean cancelBtnEnable) {
		super(context);
		this.cancelBtnEnable = cancelBtnEnable;
		init();
	}
	
	private void init(){
		this.tagImageMinWidth = DisplayUtils.dpToPxRounded(getContext(), 39);
		// Replaces any background the superclass constructor built from XML attributes, and leaves
		// out a selected-state drawable.
		setImageState(R.drawable.tag_bg_holo_empty, R.drawable.tag_bg_holo_pressed, 0);
		textPaddingLeft =  DisplayUtils.dpToPxRounded(getContext(),6);
		textPaddingRight =  DisplayUtils.dpToPxRounded(getContext(),6);
		textPaddingTop =  DisplayUtils.dpToPxRounded(getContext(),7);
		textPaddingBottom =  DisplayUtils.dpToPxRounded(getContext(),7);
		// Only horizontal padding goes on the chip; the top and bottom values are applied to the
		// TextView below.
		setPadding(textPaddingLeft, 0, textPaddingRight, 0);
		
		final LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		final LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Without a close button the content is centered in the chip; with one it stays at the
		// start.
		if( !cancelBtnEnable  )
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(linearLayout, lparams);
		
		tagTextSize = DisplayUtils.dimenToPixels(getContext(), R.dimen.interest_text_size);
		this.textView = new TextView(getContext());
		this.textView.setPadding( DisplayUtils.dpToPxRounded(getContext(), 2), textPaddingTop, DisplayUtils.dpToPxRounded(getContext(), 3), textPaddingBottom);
		this.textView.setTextColor(Color.WHITE);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
		
		if ( cancelBtnEnable ) {

			// Zero width with weight 1 lets the text take whatever row width the fixed 19dp close
			// button leaves.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1);
			layoutParams.setMargins(0, 0, 0, DisplayUtils.dimenToPixels(getContext(), R.dimen.photo_tag_remind_margin_top));
			this.textView.setLayoutParams(layoutParams);
			linearLayout.addView(textView);

			//add close button 
			closeSize = new Point(DisplayUtils.dpToPxRounded(getContext(), 19), DisplayUtils.dpToPxRounded(getContext(), 19));
			// No click handling is attached here; callers reach the button through getCloseBtn.
			closeBtn = new View(getContext());
			closeBtn.setBackgroundResource(R.drawable.remove_btn_holo);
			LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(closeSize.x,closeSize.y);

			linearLayout.addView(closeBtn,closeParams);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, DisplayUtils.dimenToPixels(getContext(), R.dimen.photo_tag_remind_margin_top));
			textView.setLayoutParams(layoutParams);
			linearLayout.addView(textView);
		}
	}
	
	public void setText(String text){
		if(!StringUtils.isEmpty(text) ){
			textView.setText(text);
			textView.setTextAppearance(getContext(),R.style.TagText);
			TextAppearanceSpan appearance = new TextAppearanceSpan(getContext(),R.style.TagText);
			Paint paint = new Paint();
			paint.setTextSize(appearance.getTextSize());
			// Measured with the TagText style's text size plus the chip padding, not the
			// TextView's own padding. Example where one dp is one pixel: measured text 50, plus 6
			// and 6 gives 62; with the close button visible add 19 for 81, otherwise 62 is already
			// above the 39 minimum; adding 10 then gives 91 or 72.
			tagWidth = paint.measureText(text);
			tagWidth += textPaddingLeft + textPaddingRight;
			// The minimum-width clamp applies only when there is no visible close button.
			if ( closeBtn != null && closeBtn.getVisibility() == View.VISIBLE ) {
				tagWidth += closeSize.x;
			} else if ( tagWidth < tagImageMinWidth ) 
				tagWidth = tagImageMinWidth;
			
			tagWidth += DisplayUtils.dpToPx(getContext(),extraMargin);
		}
	}
	
	public View getCloseBtn() {
		return closeBtn;
	}
	
	/**
	 * Returns the width from the last non-empty setText, or 0 if there was none.
	 */
	public float getCaledTagWidth() {
		Log.d("OpenSnap", "tagWidth" + "  " +tagWidth);
		return tagWidth;
	}
	
	public String getText(){
		return textView.getText().toString();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
