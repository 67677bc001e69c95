/*
 * Scales a bitmap for Picasso to a fixed width, with the height taken from the source aspect
 * ratio.
 */
package com.norvitix.snap.activity.widget;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class PicassoResizeTransformation implements Transformation {
  private int targetWidth;

  public PicassoResizeTransformation(int desiredWidth){
    this.targetWidth = desiredWidth;
  }

  @Override
  public Bitmap transform(Bitmap source) {
    double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
    // Example: 1200x800 at width 600 gives ratio 0.667 and height 400; fractions are truncated.
    int targetHeight = (int) (targetWidth * aspectRatio);
    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
    if (result != source) {
      source.recycle();
    }
    return result;
  }

  @Override
  public String key() {
    return "transformation desiredWidth" + targetWidth;
  }
}
