package unnamed;

/**
 * Cursor of one of the obfuscator's string decoders (position, count and last character while a
 * string is read). Fields only: the string tables and keys are not in this tree.
 */
public final class PairDecodeCursor {
    public int index;
}
