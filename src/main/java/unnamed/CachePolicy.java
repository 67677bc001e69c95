package unnamed;

/**
 * Specifies whether to skip a cache entry that is expired and/or whether to
 * skip looking at the cache at all.
 */
public enum CachePolicy {
    /**
     * Callers choose one of these when calling CacheEntryProvider.getEntryWithPolicy.
     */
    USE_CACHE, SKIP_CACHE_LOOKUP, IGNORE_CACHE_EXPIRATION
}
