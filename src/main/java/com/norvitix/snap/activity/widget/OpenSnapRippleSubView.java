/*
 * An ImageView that loads every image, whether from a URL, a file or a resource, through Picasso
 * and keeps the last request under a view tag so it can be run again. Each setter clears the tag,
 * builds a request with its own mix of placeholder, error image, bitmap config, resize and
 * transformation, starts it into this view and stores it. onLayout and onAttachedToWindow replay
 * the stored request, and onDetachedFromWindow cancels loading and clears the bitmap but keeps the
 * request. Most failures while building a request fall back to the error image through
 * setImageResource, which then becomes the stored request.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norvitix.snap.R;

import java.io.File;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import unnamed.StringUtils;

/**
 * ImageView that loads through Picasso and keeps the last request in the view tag under key
 * 2131623941. That request is replayed on layout and attach and cleared on detach.
 */
public class OpenSnapRippleSubView extends ImageView {
	Paint paint = new Paint();

	//创建ImageView，带入contenxt
	public  OpenSnapRippleSubView(Context context) {
		super(context);
		paint.setColor(Color.argb(80,0,0,0));
	}

	public OpenSnapRippleSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(80,0,0,0));
	}

	public OpenSnapRippleSubView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.argb(80,0,0,0));
	}

	/**
	 * Here the request is stored before into, while the other setters store it after; either way
	 * the tag holds it once the call returns. RGB_565 uses two bytes per pixel and drops alpha.
	 */
	public void setImageUrl( String url){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
			.load(url)
			.placeholder(R.drawable.loading_pic1)
			.config(Config.RGB_565)
			.error(R.drawable.t_selectchart_dishimage_thumb2)
			;
			setTag(2131623941,req);
			req.into(OpenSnapRippleSubView.this);
		}catch(Exception ex){
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}
	/**
	 * The callback is attached only to this call; replays from onLayout and onAttachedToWindow run
	 * the stored request without it, so later loads are not reported to the listener.
	 */
	public void setImageUrl( String url,Callback listener){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.config(Config.RGB_565)
					.placeholder(R.drawable.loading_pic1)
					.error(R.drawable.t_selectchart_dishimage_thumb2)
					;
			req.into(OpenSnapRippleSubView.this,listener);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}

	/**
	 * Picks one of four requests by which drawables are non-null; only the last branch sets
	 * neither and also skips RGB_565, so Picasso's default config applies there.
	 */
	public void setImageUrl( String url,Drawable placeholder,Drawable error){
		try {
			// 设置为真实的URL，下面调用真实的图片。
			if (placeholder != null && error != null) {
				setTag(2131623941, null);
				RequestCreator req = Picasso.with(getContext())
						.load(url)
						.config(Config.RGB_565)
						.placeholder(placeholder)
						.error(error);
				req.into(OpenSnapRippleSubView.this);
				setTag(2131623941, req);

			} else if (placeholder != null) {
				setTag(2131623941, null);
				RequestCreator req = Picasso.with(getContext())
						.load(url)
						.config(Config.RGB_565)
						.placeholder(placeholder);
				req.into(OpenSnapRippleSubView.this);
				setTag(2131623941, req);
			} else if (error != null) {
				setTag(2131623941, null);
				RequestCreator req = Picasso.with(getContext())
						.load(url)
						.config(Config.RGB_565)
						.error(error);
				req.into(OpenSnapRippleSubView.this);
				setTag(2131623941, req);

			} else {
				setTag(2131623941, null);
				RequestCreator req = Picasso.with(getContext())
						.load(url);
				req.into(OpenSnapRippleSubView.this);
				setTag(2131623941, req);
			}
		}catch(Exception ex){
			// Unlike the other catch blocks, this sets the drawable directly, so the tag stays
			// cleared and nothing is replayed; a null error leaves the view with no image.
			setImageDrawable(error);
		}
	}
	/**
	 * The FitTransformation makes the bitmap 70% of defaultWidth wide and keeps the source's
	 * aspect ratio.
	 */
	public void setImageUrlFit( String url,int defaultWidth){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
			.load(url)
			.transform(new FitTransformation(defaultWidth))
			.placeholder(R.drawable.loading_pic1)
			.config(Config.RGB_565)

			.error(R.drawable.t_selectchart_dishimage_thumb2)
			;
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}

	public void setImageUrlPlaceholder( String url,int placeholder){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
			.load(url)
			.placeholder(placeholder)
			.config(Config.RGB_565)

			.error(R.drawable.t_selectchart_dishimage_thumb2)
			;
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}
	public void setImageUrlPlaceholder( String url,int placeHolder,int errorHolder){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.config(Config.RGB_565)
					.placeholder(placeHolder)

					.error(errorHolder)
					;
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}

	/**
	 * Picasso resizes the bitmap to exactly width by height before it is set on the view.
	 */
	public void setImageUrl( String url,int width,int height){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.config(Config.RGB_565)
					.resize(width, height)
					.placeholder(R.drawable.loading_pic1)
					.error(R.drawable.t_selectchart_dishimage_thumb2);
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}
	public void setImageUrl( String url,Drawable placeHolder,int errorHolder){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.config(Config.RGB_565)
					.placeholder(placeHolder)
					.error(errorHolder);
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(errorHolder);
		}
	}
	public void setImageUrl( String url,Drawable placeHolder,int errorHolder,int width,int height){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.config(Config.RGB_565)
					.resize(width, height)
					.placeholder(placeHolder)
					.error(errorHolder);
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(errorHolder);
		}
	}
	

	
	/**
	 * Scales to 70% of the given width and keeps the source's aspect ratio: width 400 and an
	 * 800×600 source give a height of (int)(400×0.75)=300, and then 280×210 after the 0.7 factor.
	 */
	static class FitTransformation implements Transformation {
		  private final int width;
		public FitTransformation(int width){
			this.width = width;
		}
		    @Override
		    public Bitmap transform(Bitmap source) { 
		    	 Bitmap out = Bitmap.createScaledBitmap(source, (int)(width*0.7f), (int)((int)(width * ((double) source.getHeight() / source.getWidth()))*0.7f), false);
			        // The source is recycled only when scaling made a new bitmap, because the
			        // bitmap that is returned must stay usable.
			        if (out != source) {
			            source.recycle();
			        }
		        return out;
		    }

		    @Override
		    public String key() {
		      // The key includes the width, so Picasso caches results for different widths
		      // separately.
		      return "transformation" + " desiredWidth" + width;
		    }
	}

	/**
	 * No bitmap config is set here, so Picasso's default applies rather than RGB_565.
	 */
	public void setImageUrl( String url,final int placeHolder,final int errorHolder,final int defaultWidth){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.transform(new FitTransformation(defaultWidth))
					.placeholder(placeHolder)
					.error(errorHolder)
					;
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(errorHolder);
		}
	}


	/**
	 * Picasso applies the resize before custom transformations, so the transformation receives the
	 * width-by-height bitmap.
	 */
	public void setImageUrl( String url,final int placeHolder,final int errorHolder,final int width,final int height ,final Transformation transformation){
		try {
			setTag(2131623941,null);
			RequestCreator req = Picasso.with(getContext())
					.load(url)
					.resize(width,height)
					.transform(transformation)
					.placeholder(placeHolder)
					.error(errorHolder)
					;
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941,req);
		}catch(Exception ex){
			setImageResource(errorHolder);
		}
	}
	public void setImageUrl(String url,final Transformation transformation){
		try {
			setTag(2131623941,null);
			// An empty URL shows the error image through setImageResource and loads nothing.
			if (!StringUtils.isEmpty(url)) {
				RequestCreator req = Picasso.with(getContext()).load(url)
						.transform(transformation)
						.placeholder(R.drawable.loading_pic1).error(R.drawable.t_selectchart_dishimage_thumb2);
				req.into(OpenSnapRippleSubView.this);
				setTag(2131623941, req);
			}else {
				this.setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
			}
		}catch(Exception ex){
			this.setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}

	public void setImageFile(File file) {
		try {
			setTag(2131623941, null);
			RequestCreator req = Picasso.with(getContext())
					.load(file)
					.placeholder(R.drawable.loading_pic1)
					.config(Config.RGB_565)

					.error(R.drawable.t_selectchart_dishimage_thumb2);
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941, req);

		} catch (Exception ex) {
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}

	/**
	 * Resizes to a square of width by width.
	 */
	public void setImageFile(File file, int width) {
		try {
			setTag(2131623941, null);
			RequestCreator req = Picasso.with(getContext())
					.load(file)
					.resize(width, width)
					.placeholder(R.drawable.loading_pic1)
					.config(Config.RGB_565)
					.error(R.drawable.t_selectchart_dishimage_thumb2);
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941, req);
		} catch (Exception ex) {
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}


	public void setImageFile(File file, final Transformation transformation) {
		try {
			setTag(2131623941, null);
			RequestCreator req = Picasso.with(getContext())
					.load(file)
					.transform(transformation)
					.placeholder(R.drawable.loading_pic1)
					.error(R.drawable.t_selectchart_dishimage_thumb2);
			req.into(OpenSnapRippleSubView.this);
			setTag(2131623941, req);
		} catch (Exception ex) {
			setImageResource(R.drawable.t_selectchart_dishimage_thumb2);
		}
	}

	/**
	 * Resource images also go through Picasso and replace the stored request, so they are
	 * replayed like URLs. Every catch block in this class ends up here.
	 */
	@Override
	public void setImageResource(int resId) {
		// Super is not called, so the image is set only when Picasso delivers it; this method has
		// no catch of its own.
		setTag(2131623941,null);
		RequestCreator req = Picasso.with(getContext())
				.load(resId);
		req.into(OpenSnapRippleSubView.this);
		setTag(2131623941,req);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Pressed state is handled only when super consumed the event, for example when the view
		// is clickable: down sets it, up and cancel clear it, and each change redraws.
		boolean  result  = super.onTouchEvent(event);
		if(result == true){
			 switch(event.getAction())
		     {
		        // Set pressed to true when a TOUCH_DOWN event is sent to the view
		        case android.view.MotionEvent.ACTION_DOWN:
		           this.setPressed(true);
		           invalidate();
		           break;

		        // Set pressed to false when a TOUCH_UP event is sent to the view
		        case android.view.MotionEvent.ACTION_UP:
		           this.setPressed(false);
		           invalidate();
		           break;

		        // Also clear the pressed state when the gesture is cancelled
		        case android.view.MotionEvent.ACTION_CANCEL:
		           this.setPressed(false);
		           invalidate();
		           break;
		     }
		}
		return result; 
	}	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Replays the stored request after every layout pass, so a load started before the view
		// had a size runs again once it has one; Picasso replaces any request already running for
		// this view.
		final Object imageLoadRequest = getTag(2131623941);
		if(imageLoadRequest  != null && imageLoadRequest instanceof RequestCreator) {
			RequestCreator req = (RequestCreator) imageLoadRequest;
			req.into(OpenSnapRippleSubView.this);
		}
	}



	 

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on every drawable state change, such as the pressed state set in onTouchEvent.
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reloads after reattaching, since detaching cancelled the load and cleared the bitmap.
		final Object imageLoadRequest = getTag(2131623941);
		if(imageLoadRequest  != null && imageLoadRequest instanceof RequestCreator) {
			RequestCreator req = (RequestCreator) imageLoadRequest;
			req.into(OpenSnapRippleSubView.this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		final Object imageLoadRequest = getTag(2131623941);
		if(imageLoadRequest  != null && imageLoadRequest instanceof RequestCreator) {

			// The tag is kept, so onAttachedToWindow can start the same request again.
			Picasso.with(getContext()).cancelRequest(OpenSnapRippleSubView.this);
            setImageBitmap(null);
		}
		super.onDetachedFromWindow();
	}
	

	
}
