/*
 * Immutable holder of a username and five image strings, all public final and set once by the
 * constructor.
 */
package com.norvitix.snap.activity.finduser;

public class FindUserViewItem {
    public final String Username;
    public final String Image1;
    public final String Image2;
    public final String Image3;
    public final String Image4;
    public final String Image5;

    public FindUserViewItem(final String Username, final String Image1, final String Image2, final String Image3, final String Image4, final String Image5){
        this.Username = Username;
        this.Image1 = Image1;
        this.Image2 = Image2;
        this.Image3 = Image3;
        this.Image4 = Image4;
        this.Image5 = Image5;
    }
}
