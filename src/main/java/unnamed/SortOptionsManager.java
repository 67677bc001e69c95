package unnamed;

import com.norvitix.snap.lib.network.models.SortOptionsModel;

/** Holds the sort choices the filter screen offers; null until sort options are loaded. */
public class SortOptionsManager {
    private static SortOptionsManager instance;

    public SortOptionsModel sortOptions;

    public static synchronized SortOptionsManager getInstance() {
        if (instance == null) {
            instance = new SortOptionsManager();
        }
        return instance;
    }
}
