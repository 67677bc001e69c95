package unnamed;

/**
 * A container for information about a piece of content in our cache.
 */
public class CacheEntry {

    public final ResponseBody2 content;

    public final CacheHeaders policy;

    public final CacheMetadata cacheInfo;

    /** The expiration time. */
    public final long expiresAt ;

    public final RequestKey metadata;

    public final ResponseSource origin;

    public final int statusCode;

    public final int revision;

    public final CacheOrigin source;


    /**
     * Parameter order differs from field order: metaData goes to cacheInfo, metaKey to metadata,
     * and type to source.
     */
    public CacheEntry (
    		long expiration, 
    		ResponseBody2 body, 
    		CacheHeaders policy,
    		CacheMetadata metaData, 
    		RequestKey metaKey, 
    		ResponseSource origin, 
    		CacheOrigin type, 
    		int statusCode, 
    		int revision) {
    			
        this.expiresAt = expiration;
        this.content = body;
        this.policy = policy;
        this.cacheInfo = metaData;
        this.metadata = metaKey;
        this.statusCode = statusCode;
        this.revision = revision;
        this.origin = origin;
        this.source = type;
    }

    /**
     * Returns true if the cache entry expires before the given time.
     */
    public boolean isExpiredAt( long time ) {
        // The comparison is strict, so an entry is not expired at its exact expiry time. For
        // example, with expiresAt 1000, time 1000 gives false and 1001 gives true.
        return this.expiresAt < time;
    }
}
