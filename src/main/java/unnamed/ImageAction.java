/*
 * Holds one pending image load: the requested size, the error fallback, the cache key, the tag and
 * a weak reference to the destination. Subclasses decide what completion and failure do with the
 * result. The target is registered on the loader's reference queue, so once the destination is
 * garbage collected, the TargetReference queued there still points back to this action.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class ImageAction<T> {

    final int targetWidth;
    final int targetHeight;
    final boolean noFade;
    final int errorResId;
    final Drawable errorDrawable;
    final String key;
    final Object tag;
    final ImageLoader picasso;
    final Request request;
    /**
     * Held weakly so a pending load does not keep the destination alive; it is null when no target
     * was given.
     */
    final WeakReference<T> target;
    /**
     * Set to true by cancel(); nothing in this class sets it back to false.
     */
    boolean cancelled;
    boolean errored;

    ImageAction(final ImageLoader picasso,
                final T target,
                final Request data,
                final int targetWidth,
                final int targetHeight,
                final int errorResourceId,
                final Drawable errorDrawable,
                final String key,
                final Object tag,
                final boolean noFade) {
        this.picasso = picasso;
        this.request = data;
        this.target = target == null
                ? null
                : new TargetReference<T>(this, target, picasso.referenceQueue);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.noFade = noFade;
        this.errorResId = errorResourceId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // When the caller gives no tag, the action uses itself as the tag, so getTag never returns
        // null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, ImageLoader.LoadedFrom from);

    abstract void error();

    void cancel() {
        cancelled = true;
    }

    Request getData() {
        return request;
    }

    T getTarget() {
        // Returns null both when no target was set and when the target has been garbage collected.
        return target == null ? null : target.get();
    }

    String getKey() {
        return key;
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean isErrored() {
        return errored;
    }

    int getTargetWidth() {
        return targetWidth;
    }

    int getTargetHeight() {
        return targetHeight;
    }

    ImageLoader getPicasso() {
        return picasso;
    }

    ImageLoader.Priority getPriority() {
        // Reads the priority from the request, so request must be non-null when this is called.
        return request.priority;
    }

    Object getTag() {
        return tag;
    }

    static class TargetReference<M> extends WeakReference<M> {

        /**
         * Lets the code that drains the reference queue find the action whose target was
         * collected.
         */
        final ImageAction action;

        public TargetReference(ImageAction action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }

    }

}
