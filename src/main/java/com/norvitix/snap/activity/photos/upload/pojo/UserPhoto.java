/*
 * Holds one photo's thumbnail, large, medium and small references plus a count and its display
 * text, all as strings, in a Serializable object with plain getters and setters.
 */
package com.norvitix.snap.activity.photos.upload.pojo;

import java.io.Serializable;

public class UserPhoto implements Serializable{
	/**
	 * Fixed at 1, so serialized instances stay readable while the fields stay compatible; changing
	 * it makes earlier serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String photoThumb;
	private String photoLarge;
	private String photoMedium;
	private String photoSmall;
	/**
	 * Kept as a String, not a number, so callers parse it themselves before doing arithmetic.
	 */
	private String photoCount;
	private String photoCountText;
	
	public UserPhoto(String photoThumb, String photoLarge, String photoMedium,
			String photoSmall, String photoCount, String photoCountText) {
		super();
		this.photoThumb = photoThumb;
		this.photoLarge = photoLarge;
		this.photoMedium = photoMedium;
		this.photoSmall = photoSmall;
		this.photoCount = photoCount;
		this.photoCountText = photoCountText;
	}
	public String getPhotoThumb() {
		return photoThumb;
	}
	public void setPhotoThumb(String photoThumb) {
		this.photoThumb = photoThumb;
	}
	public String getPhotoLarge() {
		return photoLarge;
	}
	public void setPhotoLarge(String photoLarge) {
		this.photoLarge = photoLarge;
	}
	public String getPhotoMedium() {
		return photoMedium;
	}
	public void setPhotoMedium(String photoMedium) {
		this.photoMedium = photoMedium;
	}
	public String getPhotoSmall() {
		return photoSmall;
	}
	public void setPhotoSmall(String photoSmall) {
		this.photoSmall = photoSmall;
	}
	public String getPhotoCount() {
		return photoCount;
	}
	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}
	public String getPhotoCountText() {
		return photoCountText;
	}
	public void setPhotoCountText(String photoCountText) {
		this.photoCountText = photoCountText;
	}
	/**
	 * Static accessor for the serialization version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		return "UserPhoto [photoThumb=" + photoThumb + ", photoLarge="
				+ photoLarge + ", photoMedium=" + photoMedium + ", photoSmall="
				+ photoSmall + ", photoCount=" + photoCount
				+ ", photoCountText=" + photoCountText + "]";
	}

}
