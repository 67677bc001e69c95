package unnamed;

import android.content.res.Resources;

class StringResourceMap extends ResourceStringTable {

    /**
     * Create a map of codes to string resource IDs.
     *
     * @param resources used to fetch resource IDs.
     */
    StringResourceMap(Resources resources) {
        super(resources);
        // This runs after the superclass constructor, so code 44 is added to the table it has
        // already filled.
        this.strings.put(44, AppResourceIds.StringResources.dgts__try_again_confirmation);
    }
}
