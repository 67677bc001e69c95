package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** The proxy the Snap app's connections use: the system's http proxy when one is set. */
public final class ProxyConfig {
    private ProxyConfig() {
    }

    public static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return Proxy.NO_PROXY;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // keep the default port
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
