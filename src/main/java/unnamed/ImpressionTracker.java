package unnamed;

/**
 * Interface to track impressions.
 */
public interface ImpressionTracker {
    /**
     * Records an impression event.
     */
    void trackImpression();

}
