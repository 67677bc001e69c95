/*
 * Holds one shared instance, and the private constructor stops other instances from being created
 * through normal code.
 */
package unnamed;

public final class InstanceHolder {

    public static final InstanceHolder INSTANCE = new InstanceHolder();

    private InstanceHolder() {
    }

}
