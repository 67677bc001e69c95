/*
 * Reports a fixed version and identifier; its background step does no work and returns whatever
 * isReady gives, true here.
 */
package unnamed;

/**
 * Kit descriptor for the tweet composer.
 */
public class TweetComposerKit extends Kit {
    @Override
    public String getVersion() {
        return "0.8.0.60";
    }

    @Override
    public String getIdentifier() {
        return "com.twitter.sdk.android:tweet-composer";
    }

    @Override
    protected Object doInBackground() {
        return isReady();
    }

    protected Boolean isReady() {
        return true;
    }
}
