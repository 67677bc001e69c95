package unnamed;

import android.content.Context;

import com.norvitix.snap.network.store.AuthStore;

/**
 * The NorviTix app's signed-in session as the member screens see it; the tokens live in AuthStore.
 * A session is signed in only by a login (which stores its tokens); setLoggedIn(false) ends it.
 */
public class SessionManager {
    private final Context context;

    public SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** false forgets the session's tokens, saved ones too: the user is a guest again. */
    public void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            AuthStore.clear(context);
        }
    }
}
