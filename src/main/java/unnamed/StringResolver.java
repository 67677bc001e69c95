/*
 * Maps resource ids to strings; the default returns null for every id.
 */
package unnamed;

public abstract class StringResolver {
    public String getStringForResource(int resId) {
        return null;
    }
}
