package unnamed;

import android.content.Context;

/**
 * Sends this device's push token to the server.
 */
public interface PushTokenRegistrar {
    void registerToken(Context context, String token);
}
