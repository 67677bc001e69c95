package unnamed;

/**
 * The obfuscator's class lookup: a class whose name is a hidden string, given as the key, offset and
 * length of its slice of the obfuscator's string table. That table is empty in this tree (its plain
 * text is gone), so no name can be read and every lookup throws.
 */
public final class HiddenClassNames {

    /** The obfuscator's table of hidden class names: empty here. */
    private static final String HIDDEN_NAMES = "";

    private HiddenClassNames() {
    }

    public static Object forName(char key, int offset, int length) throws ClassNotFoundException {
        return Class.forName(HIDDEN_NAMES.substring(offset, offset + length));
    }
}
