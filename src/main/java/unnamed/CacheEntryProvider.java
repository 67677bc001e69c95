package unnamed;

/**
 * An interface to implement for things that can provide a <code>CacheEntry</code>.
 */
public interface CacheEntryProvider {

    /**
     * @return the entry to use with caching.
     */
    public CacheEntry getEntry();

    /**
     * @return the entry to use with caching, based on the specified policy.
     */
    public CacheEntry getEntryWithPolicy( CachePolicy policy );
}
