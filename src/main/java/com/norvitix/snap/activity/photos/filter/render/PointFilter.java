package com.norvitix.snap.activity.photos.filter.render;

/**
 * Base for per-pixel filters. Subclasses only supply filterRGB.
 */
public abstract class PointFilter
{

    /**
     * Applies {@link #filterRGB} to every pixel of the given row-major ARGB
     * array and returns the result in a new array.
     */
    public int[] filter( int[] pixels, int inWidth, int inHeight )
    {
        width = inWidth;
        height = inHeight;

        setDimensions( width, height );
        // pixels must hold at least width * height entries in row-major order. The result is a new
        // array and pixels is left unchanged.
        int[] outPixels = new int[width * height];
        // One row buffer is reused for every row, so filterRGB receives the column x, not the flat
        // array index.
        int[] inPixelsArray = new int[width];
        
        for ( int y = 0; y < height; y++ )
        {
            int i = 0;
            for (int x = y * width; x < width * y +  width; x++)
            {
                inPixelsArray[i] = pixels[x];
                i++;
            }

            for ( int x = 0; x < width; x++ )
                inPixelsArray[x] = filterRGB( x, y, inPixelsArray[x] );
            
            i = 0;
            for (int x = y * width; x < width * y + width; x++)
            {
                outPixels[x] = inPixelsArray[i];
                i++;
            }
        }

        return outPixels;
    }

    /**
     * Set the dimensions of the image being filtered.

     * @param width
     *            the width of the image
     * @param height
     *            the height of the image
     */
    public void setDimensions( int width, int height )
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Filters a single pixel.

     * @param x
     *            the X position of the pixel
     * @param y
     *            the y position of the pixel
     * @param rgb
     *            the ARGB value of the pixel
     * @return the filtered pixel
     */
    public abstract int filterRGB( int x, int y, int rgb );

    private int width;
    private int height;
    protected boolean canFilterIndexColorModel = false;
}
