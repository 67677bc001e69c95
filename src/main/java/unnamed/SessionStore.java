/*
 * Keeps sessions in memory by id and mirrors each one to preferences through its own
 * PreferenceEntry, keyed by keyPrefix, "_" and the id, with one more entry named storeName holding
 * the active session. Public accessors call ensureLoaded first, so stored data is read lazily on
 * first use. Writes go through storeSession, which updates the map, persists the session and moves
 * the active pointer when needed; removeSession undoes both the memory and the preference side.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class SessionStore<T extends Session2> implements Kit2<T> {
    /**
     * Volatile so ensureLoaded can skip the lock once loading is done; load rechecks it under the
     * lock so concurrent first callers load only once.
     */
    private volatile boolean pendingLoad = true;
    private final PreferenceStore storage;
    private final StringConverter<T> serializer;
    private final String keyPrefix;
    private final ConcurrentHashMap<Long, T> sessionsById;
    private final ConcurrentHashMap<Long, PreferenceEntry<T>> sessionStores;
    private final AtomicReference<T> activeSession;
    private final PreferenceEntry<T> activeSessionStore;
    private final String storeName;

    SessionStore(PreferenceStore storage, StringConverter<T> serializer, ConcurrentHashMap<Long, T> sessionsById, ConcurrentHashMap<Long, PreferenceEntry<T>> sessionStores, PreferenceEntry<T> activeSessionStore, String storeName, String keyPrefix) {
        this.storage = storage;
        this.serializer = serializer;
        this.sessionsById = sessionsById;
        this.sessionStores = sessionStores;
        this.activeSessionStore = activeSessionStore;
        this.activeSession = new AtomicReference();
        this.storeName = storeName;
        this.keyPrefix = keyPrefix;
    }

    public SessionStore(PreferenceStore storage, StringConverter<T> serializer, String storeName, String keyPrefix) {
        this(storage, serializer, new ConcurrentHashMap(1), new ConcurrentHashMap(1), new PreferenceEntry(storage, serializer, storeName), storeName, keyPrefix);
    }

    void ensureLoaded() {
        if (this.pendingLoad) {
            load();
        }
    }

    /**
     * The active session is restored before the per-id entries. With it in place, a stored session
     * with the same id replaces it; if none was restored, the first decoded session in iteration
     * order becomes active because current is null.
     */
    private synchronized void load() {
        if (this.pendingLoad) {
            loadActiveSession();
            loadSessions();
            this.pendingLoad = false;
        }
    }

    private void loadSessions() {
        Iterator iterator = this.storage.getPreferences().getAll().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> storedObject = (Map.Entry) iterator.next();
            if (isSessionKey((String) storedObject.getKey())) {
                // Entries that decode to null are skipped.
                T session = this.serializer.decode((String) storedObject.getValue());
                if (session != null) {
                    storeSession(session.getId(), session, false);
                }
            }
        }
    }

    private void loadActiveSession() {
        T active = this.activeSessionStore.restore();
        if (active != null) {
            storeSession(active.getId(), active, false);
        }
    }

    boolean isSessionKey(String key) {
        return key.startsWith(this.keyPrefix);
    }

    @Override
    public T getActiveSession() {
        ensureLoaded();
        return this.activeSession.get();
    }

    @Override
    public void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        ensureLoaded();
        storeSession(session.getId(), session, true);
    }

    @Override
    public void clearActiveSession() {
        ensureLoaded();
        if (this.activeSession.get() != null) {
            // Removes the whole session, including its stored entry, not only the active pointer.
            removeSession(((Session2) this.activeSession.get()).getId());
        }
    }

    @Override
    public T getSession(long id) {
        ensureLoaded();
        return this.sessionsById.get(Long.valueOf(id));
    }

    @Override
    public void putSession(long id, T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        ensureLoaded();
        storeSession(id, session, false);
    }

    @Override
    public Map<Long, T> getSessions() {
        ensureLoaded();
        // Read-only view of the live map, so later puts and removals show through it.
        return Collections.unmodifiableMap(this.sessionsById);
    }

    private void storeSession(long id, T session, boolean makeActive) {
        this.sessionsById.put(Long.valueOf(id), session);
        PreferenceEntry<T> sessionStore = (PreferenceEntry) this.sessionStores.get(Long.valueOf(id));
        if (sessionStore == null) {
            sessionStore = new PreferenceEntry(this.storage, this.serializer, sessionKey(id));
            // The entry built here is used for saving even if another thread registered one for
            // the same id first; both write under the same key.
            this.sessionStores.putIfAbsent(Long.valueOf(id), sessionStore);
        }
        sessionStore.save(session);
        T current = this.activeSession.get();
        // The active session is replaced when there is none, when the caller asks for it, or when
        // the stored session has the active one's id, so an update to the active session keeps the
        // pointer and its stored copy current. compareAndSet leaves the pointer alone if another
        // thread changed it after the read.
        if (current == null || makeActive || current.getId() == id) {
            synchronized (this) {
                this.activeSession.compareAndSet(current, session);
                this.activeSessionStore.save(session);
            }
        }
    }

    String sessionKey(long id) {
        // For prefix "p" and id 42 this gives "p_42", which isSessionKey then recognises on
        // reload.
        return this.keyPrefix + "_" + id;
    }

    @Override
    public void removeSession(long id) {
        ensureLoaded();
        if (this.activeSession.get() != null && ((Session2) this.activeSession.get()).getId() == id) {
            synchronized (this) {
                this.activeSession.set(null);
                this.activeSessionStore.clear();
            }
        }
        this.sessionsById.remove(Long.valueOf(id));
        PreferenceEntry<T> sessionStore = (PreferenceEntry) this.sessionStores.remove(Long.valueOf(id));
        if (sessionStore != null) {
            sessionStore.clear();
        }
    }
}
