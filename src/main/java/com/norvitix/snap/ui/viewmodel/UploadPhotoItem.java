/*
 * Describes one photo chosen for upload, with its URI, original and alternative paths, position,
 * placement flag, rating, food name and caption. It crosses Android components as a Parcelable:
 * writeToParcel and the Parcel constructor must handle the same six values in the same order.
 * foodName, caption, witdh and height are not parcelled, so a restored item carries the default
 * food name and caption and zero dimensions. The position also yields the inline marker code for
 * the photo.
 */
package com.norvitix.snap.ui.viewmodel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UploadPhotoItem implements Parcelable {
    public String imagePath;
    public String alternativeImagePath;
    public Uri imageUri;
    public int witdh,height;
    public int photoPosition;
    public boolean isAddedToContent = false;
    public PoiItem.Rating photoRating;

    public String foodName = "Testing Food Name";
    public String caption = "Testing Caption";
    /**
     * Leaves foodName and caption at their test defaults; the wider constructor below sets both.
     */
    public UploadPhotoItem(Uri imageUri, String imagePath, String alternativeImagePath, int photoPosition, boolean isAddedToContent, PoiItem.Rating photoRating) {

        this.imageUri = imageUri;
        this.imagePath = imagePath;
        this.alternativeImagePath = alternativeImagePath;
        this.isAddedToContent = isAddedToContent;
        this.photoPosition = photoPosition;
        this.photoRating = photoRating;
    }

    public UploadPhotoItem(Uri imageUri, String imagePath, String alternativeImagePath, int photoPosition, boolean isAddedToContent, PoiItem.Rating photoRating, String foodName, String caption){
        this.imageUri = imageUri;
        this.imagePath = imagePath;
        this.alternativeImagePath = alternativeImagePath;
        this.photoPosition = photoPosition;
        this.isAddedToContent = isAddedToContent;
        this.photoRating = photoRating;
        this.foodName = foodName;
        this.caption = caption;
    }

    public UploadPhotoItem(Parcel in) {
        try {
            // A null URI was written as an empty string, so this normally parses a string; the
            // catch leaves imageUri null if a null string read back makes parsing throw.
            imageUri = Uri.parse(in.readString());
        } catch (NullPointerException ex){
            // Do Nothing
        }
        imagePath = in.readString();
        alternativeImagePath = in.readString();
        photoPosition = in.readInt();
        isAddedToContent = in.readByte() != 0;
        // A written 0, meaning no rating, comes back as null because fromInteger has no case for
        // 0.
        photoRating = PoiItem.Rating.fromInteger(in.readInt());
    }

    /**
     * Example: position 3 gives "[IMG:3]".
     */
    public static String getFormattedCode(int photoPosition) {
        return "[IMG:" + photoPosition + "]";
    }
    public static final Creator<UploadPhotoItem> CREATOR = new Creator<UploadPhotoItem>() {
        @Override
        public UploadPhotoItem createFromParcel(Parcel in) {
            return new UploadPhotoItem(in);
        }

        @Override
        public UploadPhotoItem[] newArray(int size) {
            return new UploadPhotoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly, or every later value is read into
        // the wrong field.
        dest.writeString(imageUri != null ? imageUri.toString() : "");
        dest.writeString(imagePath);
        dest.writeString(alternativeImagePath);
        dest.writeInt(photoPosition);
        dest.writeByte((byte) (isAddedToContent ? 1 : 0));
        dest.writeInt(photoRating != null ? photoRating.getNumericType() : 0);

    }

    public String getCode(){
        return getFormattedCode(photoPosition);
    }

    /**
     * Prefers the alternative path whenever it is non-null and non-empty, otherwise falls back to
     * the original path, which may itself be null.
     */
    public String getImagePath() {
        if (!TextUtils.isEmpty(alternativeImagePath)) {
            return alternativeImagePath;
        } else {
            return imagePath;
        }
    }

    @Override
    public String toString() {
        return "UploadPhotoListItem{" +
                "imagePath='" + imagePath + '\'' +
                ", alternativeImagePath='" + alternativeImagePath + '\'' +
                ", imageUri=" + imageUri +
                ", photoPosition=" + photoPosition +
                ", isAddedToContent=" + isAddedToContent +
                ", photoRating=" + photoRating +
                ", foodName='" + foodName + '\'' +
                ", caption='" + caption + '\'' +
                '}';
    }


}
