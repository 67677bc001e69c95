package unnamed;

/**
 * State of the obfuscator's string decoders (shared static cursor and scratch values, guarded by
 * {@link #lock}). Fields only: the string tables and keys are not in this tree, so nothing here
 * decodes anything.
 */
public final class CipherState {
    public static final Object lock = new Object();
    public static int index;
    public static int position;
    public static int left;
    public static int right;
    public static char first;
    public static char second;
    public static int firstRow;
    public static int firstColumn;
    public static int secondRow;
    public static int secondColumn;

    /** Key schedule step of the block decoder: left as it is here (no keys in this tree). */
    public static void reorderKeys(int[] keys) {
    }

    /** Round function of the block decoder: passes the half block through unchanged. */
    public static int roundFunction(int half) {
        return half;
    }

    private CipherState() {
    }
}
