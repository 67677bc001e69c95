package unnamed;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactories {

    /**
     * Creates a socket factory configured to trust to the certificates
     * provided by the input keystore stream.
     *
     * @param keyStoreSource the supplier of certificates to trust
     */
    public static final SSLSocketFactory createSocketFactory(final KeyStoreSource keyStoreSource) throws KeyManagementException,
            NoSuchAlgorithmException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        final KeyStoreTrustManager manager = new KeyStoreTrustManager(keyStoreSource.openKeyStream(), keyStoreSource.getKeyStorePassword());
        // Null key managers and a null random fall back to provider defaults. Trust decisions come
        // only from the pinning manager.
        sslContext.init(null, new TrustManager[] { new PinningTrustManager(manager, keyStoreSource) }, null);
        return sslContext.getSocketFactory();
    }
}
