/*
 * Creates a view for a tag name, given its parent, context and attributes.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface ViewFactory {
	View createView( View parent, String name, Context context, AttributeSet attrs );
}
