package unnamed;

import java.io.InputStream;

/**
 * Supplies the keystore stream, its password and the connection settings for a TLS socket factory.
 */
public interface KeyStoreSource {

    /**
     * Open an input stream to the keystore with certificates.
     *
     * @return an input stream with the keystore data
     */
    InputStream openKeyStream();

    /**
     * Get the password used to secure the keystore.
     *
     * @return the password for the keystore
     */
    String getKeyStorePassword();

    String[] getProtocols();

    long getTimeout();

}
