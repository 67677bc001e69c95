/*
 * Invokes PopupWindow's declared setWindowLayoutType(int) through reflection to set a popup's
 * layout type, keeping the looked-up Method in static fields across calls.
 */
package unnamed;

import android.widget.PopupWindow;

import java.lang.reflect.Method;

class PopupWindowHelper {

    // The method is looked up by reflection once; any failure is ignored.
    static void setWindowLayoutType(PopupWindow popupWindow, int systemAlertWindow) {
        if (!initialized) {
            try {
                setLayoutTypeMethod = PopupWindow.class.getDeclaredMethod(
                        "setWindowLayoutType", int.class);
                setLayoutTypeMethod.setAccessible(true);
            } catch (Exception e) {}
            // initialized is set even when the lookup fails, so a missing method is not searched
            // for again and later calls return at once.
            initialized = true;
        }
        if (setLayoutTypeMethod == null) {
            return;
        }
        try {
            setLayoutTypeMethod.invoke(popupWindow, systemAlertWindow);
        } catch (Exception e) {}
    }

    private static Method setLayoutTypeMethod;
    private static boolean initialized;
}
