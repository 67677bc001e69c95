package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import java.net.Proxy;

/**
 * What the Snap app's connection code asks of its Application.
 */
public final class ConnectionManager {
    private ConnectionManager() {
    }

    /** Implemented by the Application: its database helper and the proxy for connections. */
    public interface Host {
        SQLiteOpenHelper getDatabaseHelper();

        Proxy getProxy();
    }
}
