/*
 * Lets a listener receive an Intent when a photo's status updates.
 */
package unnamed;

import android.content.Intent;

public interface OnPhotoStatusUpdatedListener {

    public void onPhotoStatusUpdated(Intent intent);

}
