/*
 * Declares one callback through which an implementer receives an int position.
 */
package com.norvitix.snap.activity.photos.upload.interfaces;

public interface PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback {
	
	public void publishPageFragmentFriendDefaultAutoCompleteListAdapterCallback(int position);

}
