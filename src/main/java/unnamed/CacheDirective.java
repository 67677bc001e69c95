package unnamed;

/**
 * Directives which have a special meaning for the cache.
 */
public enum CacheDirective {
    /**
     * Each directive is a separate bit, so several can be OR-ed into one int.
     */
    NO_CACHE( 1 << 0 ),
    NO_STORE( 1 << 1 );

    final int value;

    /**
     * Convenience method to determine whether a directive collection
     * allows reading from the cache.
     */
    static boolean allowsCache( int directives ) {
        // With directives 3 (both bits set), reading and storing are both refused. With 2, reading
        // is allowed but storing is not.
        return ( directives & NO_CACHE.value ) == 0;
    }

    /**
     * Convenience method to determine whether a directive collection
     * allows writing into the cache.
     */
    static boolean allowsStore( int directives ) {
        return ( directives & NO_STORE.value ) == 0;
    }

    private CacheDirective( int value ) {
        this.value = value;
    }
}
