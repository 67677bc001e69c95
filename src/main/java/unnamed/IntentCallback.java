package unnamed;

/** Hands back the outcome of a background update as a result (RegionManager passes an Intent). */
public interface IntentCallback<T> {
    void onResult(T result);
}
