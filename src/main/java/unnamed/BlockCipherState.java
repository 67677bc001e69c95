package unnamed;

/**
 * State of the obfuscator's string decoders (shared static cursor and scratch values, guarded by
 * {@link #lock}). Fields only: the string tables and keys are not in this tree, so nothing here
 * decodes anything.
 */
public final class BlockCipherState {
    public static final Object lock = new Object();
    public static int index;
    public static int left;
    public static int right;

    /** Key schedule step of the block decoder: left as it is here (no keys in this tree). */
    public static void permuteKeys(int[] keys) {
    }

    /** Round function of the block decoder: passes the half block through unchanged. */
    public static int roundFunction(int half) {
        return half;
    }

    private BlockCipherState() {
    }
}
