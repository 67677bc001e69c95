package unnamed;

/**
 * State of the obfuscator's string decoders (shared static cursor and scratch values, guarded by
 * {@link #lock}). Fields only: the string tables and keys are not in this tree, so nothing here
 * decodes anything.
 */
public final class DeltaCipherState {
    public static final Object lock = new Object();
    public static int position;
    public static int count;
    public static char current;
    public static char previous;

    private DeltaCipherState() {
    }
}
