package com.norvitix.snap.activity.widget;

/**
 * Exposes the header heights and a setter for the header height.
 */
public interface HeaderImageEffectHost {
    /**
     * The value -1 cannot be a real pixel height.
     */
    public static final int INITIAL_HEIGHT = -1;
    
    /** Return the minimum header height */
    int getMinimumHeaderHeight();
    
    /** Return the header height */
    int getHeaderHeight();
    
    /**
     * Set the header height.
     * 
     * @param newHeight
     */
    void setHeaderHeight(int newHeight);

    int getCurrentHeaderHeight();
    
    
}
