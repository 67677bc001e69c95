package unnamed;

/**
 * State of the obfuscator's string decoders (shared static cursor and scratch values, guarded by
 * {@link #lock}). Fields only: the string tables and keys are not in this tree, so nothing here
 * decodes anything.
 */
public final class ArrayDecodeState {
    public static final Object lock = new Object();
    public static int index;
    public static int length;

    private ArrayDecodeState() {
    }
}
