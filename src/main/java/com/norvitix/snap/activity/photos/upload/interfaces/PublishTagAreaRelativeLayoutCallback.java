/*
 * Declares the callbacks a tag area reports through: focus changes with a number, removed tag
 * positions, and input text changes.
 */
package com.norvitix.snap.activity.photos.upload.interfaces;

public interface PublishTagAreaRelativeLayoutCallback {
	
	public void onFocusChanged(int number, boolean hasFocus);

	public void removePosition(int tagPosition);
	
	public void inputEditTextTextChanged(String s);
	
}
