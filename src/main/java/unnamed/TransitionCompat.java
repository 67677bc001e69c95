/*
 * Static wrappers that forward activity transition and media controller calls straight to the
 * platform Activity methods. Shared-element listeners are wrapped in SharedElementCallbackAdapter,
 * which passes each platform callback to the matching abstract method of SharedElementListener, so
 * callers implement only the listener type. A null listener reaches the activity as null.
 */
package unnamed;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.session.MediaController;
import android.os.Parcelable;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Activity transition helper methods.
 */
public class TransitionCompat {

	TransitionCompat() {
	}

	public static void setMediaController(Activity activity, Object obj) {
		// The cast throws ClassCastException if obj is not a MediaController; null passes through.
		activity.setMediaController((MediaController) obj);
	}

	public static void finishAfterTransition(Activity activity) {
		activity.finishAfterTransition();
	}

	public static void setEnterSharedElementCallback(
			Activity activity, SharedElementListener callback) {
		activity.setEnterSharedElementCallback(wrapCallback(callback));
	}

	public static void setExitSharedElementCallback(
			Activity activity, SharedElementListener callback) {
		activity.setExitSharedElementCallback(wrapCallback(callback));
	}

	public static void postponeEnterTransition(Activity activity) {
		// Pairs with startPostponedEnterTransition; once postponed, the enter transition waits
		// until that is called.
		activity.postponeEnterTransition();
	}

	public static void startPostponedEnterTransition(Activity activity) {
		activity.startPostponedEnterTransition();
	}


	/**
	 * Returns null for a null listener, so the setters pass null to the activity rather than an
	 * adapter that would throw on its first callback.
	 */
	private static SharedElementCallback wrapCallback(final SharedElementListener callback) {
		if (callback != null) {
			return new SharedElementCallbackAdapter (callback) ;
		} else {
			return null;
		}
	}

	/**
	 * Each override delegates unchanged, including snapshot return values, so the listener's
	 * results are what the platform receives.
	 */
	static class SharedElementCallbackAdapter extends SharedElementCallback {
		private SharedElementListener listener ;

		public SharedElementCallbackAdapter(SharedElementListener listener) {
			this.listener = listener;
		}

		@Override
		public void onSharedElementStart(List<String> sharedElementNames,
				List<View> arg1, List<View> arg2) {
			listener.onSharedElementStart(sharedElementNames, arg1, arg2);
		}

		@Override
		public void onSharedElementEnd(List<String> sharedElementNames,
				List<View> arg1, List<View> arg2) {
			listener.onSharedElementEnd(sharedElementNames, arg1, arg2);
		}

		@Override
		public void onRejectSharedElements(List<View> arg0) {
			listener.onRejectSharedElements(arg0);
		}

		@Override
		public void onMapSharedElements(List<String> arg0,
				Map<String, View> arg1) {
			listener.onMapSharedElements(arg0, arg1);
		}

		@Override
		public Parcelable onCaptureSharedElementSnapshot(View arg0,
				Matrix arg1, RectF arg2) {
			return listener.onCaptureSharedElementSnapshot(arg0, arg1, arg2);
		}

		@Override
		public View onCreateSnapshotView(Context arg0, Parcelable arg1) {
			return listener.onCreateSnapshotView(arg0, arg1);
		}
	}

	/**
	 * Every callback is abstract, so implementers must supply all six, unlike the platform class
	 * whose methods have default behaviour.
	 */
	public abstract static class SharedElementListener {

		public abstract void onSharedElementStart(List<String> sharedElementNames,
				List<View> sharedElements, List<View> sharedElementSnapshots) ;
		
		public abstract void onSharedElementEnd(List<String> sharedElementNames,
				List<View> sharedElements, List<View> sharedElementSnapshots);
		
		public abstract void onRejectSharedElements(List<View> rejectedSharedElements) ;
		
		public abstract void onMapSharedElements(List<String> names, Map<String, View> sharedElements) ;
		
		public abstract Parcelable onCaptureSharedElementSnapshot(View sharedElement,
                Matrix viewToGlobalMatrix, RectF screenBounds) ;
		
		public abstract View onCreateSnapshotView(Context context, Parcelable snapshot) ;
	}

}
