/*
 * Eight upload photo kinds, from ALL to Menu.
 */
package com.norvitix.snap.ui.activity.uploadPhoto;

public enum UpLoadPhotoType {
    ALL,Food,Decor,Shopfront,Others,Res,Bill,Menu
}
