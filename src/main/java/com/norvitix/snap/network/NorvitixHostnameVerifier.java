/*
 * HostnameVerifier that adds certificate checks for production hosts whose name contains
 * "norvitix". For such a host it reads the first peer certificate, pulls one attribute value from
 * its subject name and, if that value is the *.norvitix.com wildcard, matches the hostname against
 * the String subject alternative names. A matching name must still pass the platform's default
 * verifier. Any other host, or any host outside production, goes straight to the default verifier.
 */
package com.norvitix.snap.network;

import com.sotwtm.util.Log;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import javax.inject.Inject;

public class NorvitixHostnameVerifier implements HostnameVerifier {

    /**
     * Chooses whether the stricter certificate path in verify is used.
     */
    private final boolean isProduction;

    /**
     * Logs and builds a new verifier on every call; nothing is cached.
     */
    public static HostnameVerifier getInstance(boolean isProduction) {
        Log.i("Apply OR host name verifier.");
        return new NorvitixHostnameVerifier(isProduction);
    }

    @Inject
    public NorvitixHostnameVerifier(boolean isProduction) {
        this.isProduction = isProduction;
    }

    /**
     * In production, norvitix hosts need a *.norvitix.com certificate with a matching
     * subject alternative name that passes the default verifier.
     */
    @Override
    public boolean verify(String hostname
            , SSLSession session) {
        Log.d("HostnameVerifier", "hostname=" + hostname);
        if (hostname.contains("norvitix") && isProduction) {
            try {
                // An empty certificate array skips this block and ends at return false.
                if (session.getPeerCertificates().length > 0) {

                    X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
                    boolean valid = false;

                    // Subject name parts without an '=' are skipped by the length check below.
                    String[] cns = certificate.getSubjectDN().getName().split(",");
                    String value = "";
                    for (String ks : cns) {
                        String[] kv = ks.split("=");
                        if (kv.length > 1) {
                            String key = kv[0];
                            String v = kv[1];
                            if (key.equals("")) {
                                value = v.trim();
                            }
                        }
                    }

                    if (value.equals("*.norvitix.com")) {
                        Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
                        if (altNames != null) {
                            // Each alternative name entry is a list; only String items are tested,
                            // and both loops stop once one name has validated.
                            for (List entry : altNames) {
                                if (valid) break;
                                for (Object name : entry) {
                                    if (valid) break;
                                    if (name instanceof String) {
                                        Log.d("HostnameVerifier", "" + name);
                                        // Turns the name into a regex: dots are escaped, '?'
                                        // matches one char and '*' any run. For example,
                                        // "*.norvitix.com" becomes ".*\.norvitix\.com", which
                                        // matches "api.norvitix.com".
                                        if (hostname.matches(name.toString().replace(".", "\\.").replace("?", ".").replace("*", ".*"))) {
                                            HostnameVerifier hv =
                                                    HttpsURLConnection.getDefaultHostnameVerifier();
                                            valid = hv.verify(hostname, session);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!valid) {
                        Log.e("HostnameVerifier", "unverified host:" + hostname + " invalid cert:" + certificate.getSubjectDN());
                    }
                    return valid;

                }
            } catch (Exception e) {
                // Any exception, such as SSLPeerUnverifiedException from getPeerCertificates or a
                // parsing error on the alternative names, is logged and the host is rejected.
                Log.e("HostnameVerifier failed", e);
            }
            return false;
        } else {
            // Outside the strict path, the result is exactly the platform default verifier's
            // result.
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    }
}
