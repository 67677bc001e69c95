package unnamed;

import android.util.Log;

/**
 * The network log's line logger: each line goes to the system log while it is enabled.
 */
public class TaggedLogger {
    private final String tag;
    private boolean enabled;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String line) {
        if (enabled) {
            Log.i(tag, String.valueOf(line));
        }
    }
}
