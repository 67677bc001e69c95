/*
 * Builds an Intent from a Context plus a Bundle of extra arguments.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IntentFactory {
    public Intent createIntent(Context context, Bundle extraArguments);
}
