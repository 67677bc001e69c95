/*
 * suppressLayout has an empty body, so calling it leaves the view group unchanged.
 */
package unnamed;

import android.view.ViewGroup;

public class ViewGroupHelper {

    public static void suppressLayout(ViewGroup viewGroup) {
    }
}
