/*
 * Each loader builds a Picasso request with its own mix of placeholder, error image, decode
 * config, resize and transformation, loads it into this view and keeps it under the
 * TagImageRequest tag. onLayout and onAttachedToWindow replay the kept request, and
 * onDetachedFromWindow cancels it and clears the bitmap. If building a request throws, the loader
 * falls back to an error image, mostly through the overridden setImageResource, which goes through
 * Picasso too. Touch handling sets the pressed state, and onDraw paints a translucent overlay
 * while pressed.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norvitix.snap.R;

import java.io.File;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.StringUtils;
import com.squareup.picasso.Transformation;

/**
 * An ImageView that loads through Picasso, keeps the last request under TagImageRequest so it
 * can be rerun after layout and re-attach, and dims itself while pressed.
 */
public class OpenSnapImageView extends ImageView{
	
	/**
	 * Black at alpha 80 of 255; each constructor sets this colour so onDraw can dim the view.
	 */
	Paint paint = new Paint();
	
	public OpenSnapImageView(Context context){
		super(context);
		paint.setColor(Color.argb(80, 0, 0, 0));
	}
	
	public OpenSnapImageView(Context context,AttributeSet attrs){
		super(context,attrs);
		paint.setColor(Color.argb(80, 0, 0, 0));
	}
	
	public OpenSnapImageView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		paint.setColor(Color.argb(80, 0, 0, 0));
	}
	
	public void setImageUrl(String url){
		try{
			// Clearing the tag first means a failed build cannot leave the previous image's
			// request for onLayout or onAttachedToWindow to replay.
			setTag(R.id.TagImageRequest, null);
			// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).placeholder(R.drawable.greybg).config(Bitmap.Config.RGB_565).error(R.drawable.ic_empty);
			setTag(R.id.TagImageRequest,imageRequest);
			imageRequest.into(OpenSnapImageView.this);
		}catch(Exception e){
			// This calls the overridden setImageResource, which also loads through Picasso and
			// replaces the tag.
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageUrl(String url,Callback imageLoadListener){
		try{
			setTag(R.id.TagImageRequest, null);
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).placeholder(R.drawable.greybg).error(R.drawable.ic_empty);
			// The callback hears only this load; replays from onLayout and onAttachedToWindow call
			// into without it.
			imageRequest.into(OpenSnapImageView.this, imageLoadListener);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageUrl(String url,Drawable loaderImg,Drawable errorImg){
		try{
			// One branch for each mix of null and non-null drawables; only the last omits RGB_565,
			// so it decodes with Picasso's default config.
			if(loaderImg != null && errorImg != null){
				setTag(R.id.TagImageRequest, null);
				RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).placeholder(loaderImg).error(errorImg);
				imageRequest.into(OpenSnapImageView.this);
				setTag(R.id.TagImageRequest,imageRequest);

			}else if(loaderImg != null){
				setTag(R.id.TagImageRequest, null);
				RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).placeholder(loaderImg);
				imageRequest.into(OpenSnapImageView.this);
				setTag(R.id.TagImageRequest,imageRequest);
			}else if(errorImg != null){
				setTag(R.id.TagImageRequest, null);
				RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).error(errorImg);
				imageRequest.into(OpenSnapImageView.this);
				setTag(R.id.TagImageRequest,imageRequest);
			}else{
				setTag(R.id.TagImageRequest, null);
				RequestCreator imageRequest = Picasso.with(getContext()).load(url);
				imageRequest.into(OpenSnapImageView.this);
				setTag(R.id.TagImageRequest,imageRequest);
			}
		}catch(Exception e){
			// Sets the drawable directly instead of through Picasso, so the tag stays null and
			// nothing is replayed later.
			this.setImageDrawable(errorImg);
		}
	}
	
	public void setImageUrlFit(String url,int width){
		try{
			setTag(R.id.TagImageRequest, null);
			// FitTransformation scales the bitmap to 70% of the given width, keeping the source's
			// aspect ratio.
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).transform(new FitTransformation(width)).placeholder(R.drawable.greybg).config(Bitmap.Config.RGB_565).error(R.drawable.ic_empty);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
		
	}
	
	public void setImageUrlPlaceholder(String url,int placeHolder){
		try{
			setTag(R.id.TagImageRequest, null);
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).placeholder(placeHolder).config(Bitmap.Config.RGB_565).error(R.drawable.ic_empty);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageUrlPlaceholder(String url,int placeHolder,int error){
		try{
			setTag(R.id.TagImageRequest, null);
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).placeholder(placeHolder).error(error);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageUrl(String url,int width,int height){
		try{
			setTag(R.id.TagImageRequest, null);
			// Resizes to exactly width by height pixels, whatever the source's aspect ratio.
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).resize(width, height).placeholder(R.drawable.greybg).error(R.drawable.ic_empty);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageUrl(String url,Drawable loaderImg,int errorImg){
		try{
			setTag(R.id.TagImageRequest, null);
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).placeholder(loaderImg).error(errorImg);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(errorImg);
		}
	}
	
	public void setImageUrl(String url,Drawable loaderImg,int loaderImgId,int width,int height){
		try{
			setTag(R.id.TagImageRequest, null);
			// loaderImgId serves both as Picasso's error image and as the fallback if building
			// throws.
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).config(Bitmap.Config.RGB_565).resize(width, height).placeholder(loaderImg).error(loaderImgId);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(loaderImgId);
		}
	}
	
	public void setImageUrl(String url,int loaderImg,int errorImg,int desiredWidth){
		try{
			setTag(R.id.TagImageRequest, null);
			// This variant has no RGB_565 config, unlike most loaders here.
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).transform(new FitTransformation(desiredWidth)).placeholder(loaderImg).error(errorImg);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(errorImg);
		}
	}

	public void setImageUrl(String url,int errorImg,int placholdImg,int width,int height,Transformation transformation){
		try{
			setTag(R.id.TagImageRequest, null);
			// Resizing runs before the custom transformation, so it receives a bitmap already at
			// width by height.
			RequestCreator imageRequest = Picasso.with(getContext()).load(url).resize(width, height).transform(transformation).placeholder(placholdImg).error(errorImg);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(errorImg);
		}
	}
	public void setImageUrl(String url,Transformation transformation){
		try{
			setTag(R.id.TagImageRequest, null);
			// When StringUtils reports the url as empty, ic_empty is shown without building a url
			// request.
			if(!StringUtils.isEmpty(url)){
				RequestCreator imageRequest = Picasso.with(getContext()).load(url).transform(transformation).placeholder(R.drawable.greybg).error(R.drawable.ic_empty);
				imageRequest.into(OpenSnapImageView.this);
				setTag(R.id.TagImageRequest,imageRequest);
			}else{
				this.setImageResource(R.drawable.ic_empty);
			}
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageFile(File file){
		try{
			setTag(R.id.TagImageRequest, null);
			RequestCreator imageRequest = Picasso.with(getContext()).load(file).placeholder(R.drawable.greybg).config(Bitmap.Config.RGB_565).error(R.drawable.ic_empty);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageFile(File file,int size){
		try{
			setTag(R.id.TagImageRequest, null);
			// Resizes to a size-by-size square; centerCrop fills it and trims whatever overflows.
			RequestCreator imageRequest = Picasso.with(getContext()).load(file).resize(size, size).centerCrop().placeholder(R.drawable.greybg).config(Bitmap.Config.RGB_565).error(R.drawable.ic_empty);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	public void setImageFile(File file,Transformation transformation){
		try{
			setTag(R.id.TagImageRequest, null);
			RequestCreator imageRequest = Picasso.with(getContext()).load(file).transform(transformation).placeholder(R.drawable.greybg).error(R.drawable.ic_empty);
			imageRequest.into(OpenSnapImageView.this);
			setTag(R.id.TagImageRequest,imageRequest);
		}catch(Exception e){
			this.setImageResource(R.drawable.ic_empty);
		}
	}
	
	/**
	 * Routing resources through Picasso stores them under the tag too, so they are replayed and
	 * cancelled like url loads.
	 */
	@Override
	public void setImageResource(int resource){
		setTag(R.id.TagImageRequest, null);
		RequestCreator imageRequest = Picasso.with(getContext()).load(resource);
		imageRequest.into(OpenSnapImageView.this);
		setTag(R.id.TagImageRequest,imageRequest);
	}

	/**
	 * Scales to 70% of the target width, with the height taken from the source's aspect ratio;
	 * e.g. width 1000 and a 400x600 source give aspect 1.5, then 700 wide and 0.7 x 1500 = 1050
	 * high.
	 */
	static class FitTransformation implements Transformation{
		
		@Override
		public String key() {
			// The width is part of the key, so results for different widths are cached separately.
			return "transformation" + " desiredWidth" + width;
		}
		private final int width;
		public FitTransformation(int width){
			this.width = width;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = (int) ( 0.7f* width);
			double aspectRatio = (double) source.getHeight() / source.getWidth();
			int targetHeight = (int) (width * aspectRatio);
			targetHeight = (int) ( 0.7f* targetHeight);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

			// createScaledBitmap can return the source itself when the size does not change, so
			// only a different bitmap lets the source be recycled.
			if (result != source) {
				source.recycle();
			}
			return result;
		}
		
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Darken the image while it is pressed
		if(isPressed()){
			// Drawn after super.onDraw, so the overlay covers the whole image.
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
			
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// Pressed state changes only when the superclass handled the event.
		if(result){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					this.setPressed(true);
					// Forces onDraw to add or remove the overlay at once.
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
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
		
		// Replays the kept request on every layout pass.
		Object obj = getTag(R.id.TagImageRequest);
		if(obj != null && obj instanceof RequestCreator){
			RequestCreator imageRequest = (RequestCreator)obj;
			imageRequest.into(OpenSnapImageView.this);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws whenever the drawable state changes, so the overlay also follows pressed changes
		// that do not come from onTouchEvent.
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		Object obj = getTag(R.id.TagImageRequest);
		// Reattaching reloads the kept request, because detaching cleared the bitmap.
		if(obj != null && obj instanceof RequestCreator){
			RequestCreator imageRequest = (RequestCreator)obj;
			imageRequest.into(OpenSnapImageView.this);
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		Object obj = getTag(R.id.TagImageRequest);
		if(obj != null && obj instanceof RequestCreator){
			// Only a view with a kept request has its load cancelled and bitmap cleared; an image
			// set directly in a fallback stays.
			Picasso.with(getContext()).cancelRequest(OpenSnapImageView.this);
			this.setImageBitmap(null);
		}
		
		super.onDetachedFromWindow();
	}
	
}
