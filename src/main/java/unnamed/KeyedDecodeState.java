package unnamed;

/**
 * State of the obfuscator's string decoders (shared static cursor and scratch values, guarded by
 * {@link #lock}). Fields only: the string tables and keys are not in this tree, so nothing here
 * decodes anything.
 */
public final class KeyedDecodeState {
    public static final Object lock = new Object();
    public static int index;
    public static long offset;

    /**
     * Lays the encoded chars out after the four key slots the decoder reads; the slots stay empty
     * (no seed or key derivation here).
     */
    public static char[] unpack(long seed, char[] chars, int key) {
        char[] result = new char[4 + chars.length];
        System.arraycopy(chars, 0, result, 4, chars.length);
        return result;
    }

    private KeyedDecodeState() {
    }
}
