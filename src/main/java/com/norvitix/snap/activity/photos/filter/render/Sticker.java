/*
 * Holds one sticker's image, which comes from a built-in resource id or from a downloaded file,
 * together with a transform matrix. getDrawable loads the image on first use, caches it and gives
 * it 72dp square bounds. release recycles the bitmap and clears the fields.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import unnamed.DisplayUtils;

public class Sticker
{
	private Drawable drawable;
	public int id = -1; //内置贴纸 直接设id 即可
	public String name;
	public Matrix matrix = new Matrix();
	private File file; //下载的贴纸
	private Context mContext;
	
	/**
	 * Has no context, so getDrawable works only after setDrawable has supplied an image.
	 */
	public Sticker()
	{
		
	}
	
	public Sticker(int id, Context context)
	{
		this.id = id;
		// Keeps the application context, so the sticker does not hold on to the caller's context.
		mContext = context.getApplicationContext();
	}
	
	public void release()
	{
		if (drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			if (bitmap != null) 
				bitmap.recycle();
		}
		
		drawable = null;
		this.name = null;
		// The matrix is null after this call, so a released sticker must not be copied or drawn
		// again.
		this.matrix = null;
	}
	
	public Sticker(Sticker sticker)
	{
		// The copy shares the same drawable object, but it copies the matrix values into its own
		// Matrix.
		this.drawable = sticker.drawable;
		this.id = sticker.id;
		this.name = sticker.name;
		this.file = sticker.file;
		this.mContext = sticker.mContext;
		this.matrix.set(sticker.matrix);
	}
	
	public Sticker(File file, Context context) 
	{
		this.file = file;
		mContext = context.getApplicationContext();
	}
	
	public Drawable getDrawable()
	{
		if (drawable == null)
		{
			// An id of -1 means the sticker has no resource, so its image is read from the file.
			if (id != -1)
			{
				drawable = mContext.getResources().getDrawable(id);
				drawable.setBounds(0,0,(int)DisplayUtils.dpToPx(mContext,72), (int)DisplayUtils.dpToPx(mContext,72));
			}
			else
			{
				Resources res = mContext.getResources();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				// inSampleSize 1 decodes at full resolution; if decoding fails it returns null,
				// and the drawable then wraps a null bitmap.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);			
				drawable = new BitmapDrawable(res, bitmap);
				drawable.setBounds(0,0,(int)DisplayUtils.dpToPx(mContext,72), (int)DisplayUtils.dpToPx(mContext,72));;
			}	
		}
		return drawable;
	}
	
	public void setDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}
}
