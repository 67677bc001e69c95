package unnamed;

/**
 * State of the obfuscator's string decoders (shared static cursor and scratch values, guarded by
 * {@link #lock}). Fields only: the string tables and keys are not in this tree, so nothing here
 * decodes anything.
 */
public final class MixCipherState {
    public static final Object lock = new Object();
    public static int index;
    public static char current;

    private MixCipherState() {
    }
}
