/*
 * Implements ImpressionTracker by sending one fixed impression event through the ScribeClient
 * given to the constructor, which must not be null.
 */
package unnamed;

/**
 * Scribe based impression tracker. Uses {@link ScribeClient} to send the
 * impression event.
 */
class ScribeImpressionTracker implements ImpressionTracker {
    private final ScribeClient scribeClient;

    public ScribeImpressionTracker(ScribeClient scribeClient) {
        if (scribeClient == null) {
            throw new NullPointerException("scribeClient must not be null");
        }

        this.scribeClient = scribeClient;
    }

    @Override
    public void trackImpression() {
        // Each impression is an EventMeta with client "android", page "digits", action
        // "impression" and empty section, component and element, and sendEvent wraps it in a
        // one-element array for sendEvents.
        sendEvent(new EventMeta.Builder()
                .setClient("android")
                .setPage("digits")
                .setSection("")
                .setComponent("")
                .setElement("")
                .setAction("impression")
                .build());
    }

    private void sendEvent(EventMeta eventMeta) {
        scribeClient.sendEvents(new EventMeta[]{eventMeta});
    }
}
