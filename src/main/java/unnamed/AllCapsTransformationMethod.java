/*
 * Upper-cases the text a view displays, using the locale taken from the resources configuration
 * when the object is built; focus changes are ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformationMethod implements TransformationMethod {
    private Locale locale;

    public AllCapsTransformationMethod(Context context){
        // The locale is read only once here, so a later configuration change does not alter the
        // casing of an existing instance.
        this.locale = context.getResources().getConfiguration().locale;
    }
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A null source gives null; otherwise the result is a plain String, so any spans on the
        // source are not kept.
        return source != null ? source.toString().toUpperCase(this.locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}
