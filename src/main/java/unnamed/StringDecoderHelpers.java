package unnamed;

/**
 * The obfuscator's string-decoder helpers that the decode() of ORGAHelper and SourceStore calls
 * (F, and the helpers it had placed inside library classes, B and z). The string tables and keys are not in this tree, so
 * none of them decodes: B gives the length of what there is to decode, none, so decode() yields an
 * empty string without reaching F or z, which fail.
 */
public final class StringDecoderHelpers {

    private StringDecoderHelpers() {
    }

    public static Object F(StringDecodeCursor state, int key, int keyB, StringBuilder builder) {
        throw new UnsupportedOperationException("string table not in this tree");
    }

    public static int B(int value, int key) {
        return 0;
    }

    public static byte z(byte value) {
        throw new UnsupportedOperationException("string table not in this tree");
    }
}
