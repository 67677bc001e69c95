package unnamed;

import java.io.IOException;

/**
 * Encode a model to a resource.
 *
 * @param <T> The type of the data to encode.
 */
public interface Encoder<T> {

    /**
     * Encodes an object to bytes.
     *
     * @param data the object to encode.
     * @return the encoded bytes
     * @throws IOException if encoding fails
     */
    byte[] encode(T data) throws IOException;
}
