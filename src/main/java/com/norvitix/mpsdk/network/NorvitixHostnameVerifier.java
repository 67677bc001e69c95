/*
 * Supplies one shared HostnameVerifier that applies extra certificate checks to hosts whose name
 * contains a decoded marker, and hands every other host to the platform's default verifier. For a
 * marked host, verify reads the first peer certificate and requires its subject common name to
 * equal a decoded value. It then turns each string subject-alternative name into a regular
 * expression, and accepts the host only if it matches one and the default verifier also passes.
 * All string constants are rebuilt at call time by two static decoders that read the tables and
 * masks set by initDecoders, each locking on a separate state class whose shared counters it
 * mutates.
 */
package com.norvitix.mpsdk.network;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sotwtm.util.Log;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import unnamed.ArrayDecodeState;
import unnamed.CipherDecodeState;

public class NorvitixHostnameVerifier implements HostnameVerifier {
    /**
     * The three cipher masks are XORed together into every character that decipherString produces.
     */
    private static char cipherMaskChar;
    /**
     * useByteKeys and useCharKeys choose which key array decodeString reads; the byte flag is
     * tested first.
     */
    private static boolean useByteKeys;
    private static long cipherMaskLong;
    private static int decodeShift;
    private static char[] decodeTable;
    private static int cipherMaskInt;
    private static boolean useCharKeys;
    private static final HostnameVerifier defaultNorvitixHostnameVerifier;

    static {
        // Must run before any verify call, because both decoders read the tables and flags that
        // initDecoders sets.
        initDecoders();
        defaultNorvitixHostnameVerifier = new NorvitixHostnameVerifier();
    }

    /**
     * Private, so getInstance's shared object is the only instance.
     */
    private NorvitixHostnameVerifier() {
    }

    public static HostnameVerifier getInstance() {
        return defaultNorvitixHostnameVerifier;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The offset argument is computed from a platform call. Hosts without the decoded
        // substring skip all custom checks and go to the default verifier at the end.
        if (hostname.contains(decodeString(null, 127 - TextUtils.getOffsetAfter("", 0), null, new byte[]{}).intern())) {
            // Starts false, so an exception, an empty certificate chain or no matching name all
            // reject. It also ends the alternative-name loops early.
            boolean displaySubjectHostNameCheck = false;
            try {
                Certificate[] certificates = session.getPeerCertificates();
                if (certificates.length > 0) {
                    // Only the leaf certificate is examined. A non-X.509 certificate throws
                    // ClassCastException here, which the catch turns into a rejection.
                    X509Certificate certificate = (X509Certificate)certificates[0];

                    String subjectDN = certificate.getSubjectDN().getName();
                    // Splits the subject name into components. Each component is then split into
                    // key and value on a second decoded separator.
                    String[] subList = subjectDN.split(decodeString(null, MotionEvent.axisFromString("") + 128, null, new byte[]{}).intern());
                    int i = 0, size = subList.length;
                    String CN = "";
                    for (; i < size; ++i) {
                        String[] sub = subList[i].split(decodeString(null, Drawable.resolveOpacity(0, 0) + 127, null, new byte[]{}).intern());
                        if (sub.length > 1) {
                            // The loop does not break, so if the key appears more than once, the
                            // last value wins.
                            if (sub[0].equals(decodeString(null, TextUtils.indexOf("", "", 0) + 127, null, new byte[]{}).intern())) {
                                CN = sub[1].trim();
                            }
                        }
                    }
                    // A wrong common name rejects at once, before any alternative name is looked
                    // at.
                    if (!CN.equals(decodeString(null, 127 - TextUtils.indexOf("", "", 0), null, new byte[]{}).intern())) {
                        return false;
                    }

                    // Null when the certificate has no alternative-name extension, which leaves
                    // the flag false. Each entry is a list holding an Integer type and a value,
                    // and only String values are used below.
                    Collection<List<?>> alternatedList = certificate.getSubjectAlternativeNames();
                    if (alternatedList != null) {
                        for (List<?> item : alternatedList) {
                            // Stops scanning once a matching name has also passed the default
                            // verifier.
                            if (displaySubjectHostNameCheck) {
                                break;
                            }
                            for (Object itemItem : item) {
                                if (displaySubjectHostNameCheck) {
                                    break;
                                }
                                if (itemItem instanceof String) {
                                    // Each replace runs on the output of the one before it, so a
                                    // later replacement can act on text that an earlier one
                                    // inserted. Swapping their order can change the pattern.
                                    String regex = itemItem.toString()
                                            .replace(decodeString(null, 127 - (ViewConfiguration.getWindowTouchSlop() >> 8), null, new byte[]{}).intern(),
                                                    decodeString(null, MotionEvent.axisFromString("") + 128, null, new byte[]{}).intern())
                                            .replace(decipherString(new char[]{}, new char[]{}, new char[]{},
                                                            -185227094 - View.getDefaultSize(0, 0),
                                                            (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 17153)).intern(),
                                                    decodeString(null, (android.os.Process.myTid() >> 22) + 127, null, new byte[]{}).intern())
                                            .replace(decodeString(null, 127 - View.combineMeasuredStates(0, 0), null, new byte[]{}).intern(),
                                                    decipherString(new char[]{}, new char[]{}, new char[]{},
                                                            ViewConfiguration.getScrollBarFadeDuration() >> 16,
                                                            (char) (TextUtils.indexOf("", '0', 0, 0) + 19286)).intern());
                                    // String.matches needs the whole host to match. If the default
                                    // verifier then rejects, the flag stays false and the
                                    // remaining names are still tried.
                                    if (hostname.matches(regex)) {
                                        displaySubjectHostNameCheck = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                    }
                                }
                            }
                        }
                    }
                    return displaySubjectHostNameCheck;
                }
            } catch (Exception e) {
                // Catches failures such as an unverified peer from getPeerCertificates or an
                // invalid pattern from matches. Control then falls through with the flag still
                // false.
                Log.e(decodeString(null, 127 - View.MeasureSpec.getSize(0), null, new byte[]{}).intern(), e);
            }
            return displaySubjectHostNameCheck;
        }
        // The path for every host without the marker.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    // Decodes an encoded string constant by looking its characters up in the decode table.
    private static String decodeString(int[] intKeys, int offset, char[] charKeys, byte[] byteKeys) {
        String s;
        // The lock guards the shared static index and length in ArrayDecodeState; without it,
        // concurrent calls would overwrite each other's loop counters.
        synchronized (ArrayDecodeState.lock) {
            char[] table = decodeTable;
            int shift = decodeShift;
            if (useByteKeys) {
                char[] result = new char[ArrayDecodeState.length = byteKeys.length];
                ArrayDecodeState.index = 0;
                while (ArrayDecodeState.index < ArrayDecodeState.length) {
                    // Keys are read from last to first, so result[0] comes from the final key. The
                    // byte branch adds the offset while the other branches subtract it. The table
                    // entry minus decodeShift gives the character: an entry of 125 with shift 60
                    // yields char 65.
                    result[ArrayDecodeState.index] = (char) (table[byteKeys[ArrayDecodeState.length - 1 - ArrayDecodeState.index] + offset] - shift);
                    ArrayDecodeState.index++;
                }
                return new String(result);
            }
            if (useCharKeys) {
                char[] result = new char[ArrayDecodeState.length = charKeys.length];
                ArrayDecodeState.index = 0;
                while (ArrayDecodeState.index < ArrayDecodeState.length) {
                    result[ArrayDecodeState.index] = (char) (table[charKeys[ArrayDecodeState.length - 1 - ArrayDecodeState.index] - offset] - shift);
                    ArrayDecodeState.index++;
                }
                return new String(result);
            }
            char[] result = new char[ArrayDecodeState.length = intKeys.length];
            ArrayDecodeState.index = 0;
            while (ArrayDecodeState.index < ArrayDecodeState.length) {
                result[ArrayDecodeState.index] = (char) (table[intKeys[ArrayDecodeState.length - 1 - ArrayDecodeState.index] - offset] - shift);
                ArrayDecodeState.index++;
            }
            s = new String(result);
        }
        return s;
    }

    // Decodes an encoded string constant with a rolling character cipher.
    private static String decipherString(char[] seed, char[] data, char[] state, int increment, char key) {
        String s;
        synchronized (CipherDecodeState.lock) {
            // Works on clones so the caller's arrays are never changed. When data is non-empty,
            // seed and state need at least four elements, because indexes cycle through 0 to 3.
            char[] seedCopy = (char[]) seed.clone();
            char[] stateCopy = (char[]) state.clone();
            seedCopy[0] = (char) (key ^ seedCopy[0]);
            stateCopy[2] += (char) increment;
            int length = data.length;
            char[] result = new char[length];
            CipherDecodeState.index = 0;
            while (CipherDecodeState.index < length) {
                int stateIndex = (CipherDecodeState.index + 2) % 4;
                int targetIndex = (CipherDecodeState.index + 3) % 4;
                // A multiply-with-carry step. For index 0, stateIndex is 2 and targetIndex is 3.
                // With seed[0]=2 and state[2]=5, the value is (65436+5) % 65535 = 65441. The
                // quotient becomes the new carry in state[3], and the value replaces seed[3].
                CipherDecodeState.value = (char) ((seedCopy[CipherDecodeState.index % 4] * 32718 + stateCopy[stateIndex]) % 65535);
                stateCopy[targetIndex] = (char) ((seedCopy[targetIndex] * 32718 + stateCopy[stateIndex]) / 65535);
                seedCopy[targetIndex] = CipherDecodeState.value;
                int position = CipherDecodeState.index;
                char encoded = data[CipherDecodeState.index];
                // Only the low 16 bits of the combined masks survive the char cast.
                result[position] = (char) (int) (seedCopy[targetIndex] ^ encoded ^ cipherMaskLong ^ cipherMaskInt ^ cipherMaskChar);
                CipherDecodeState.index++;
            }
            s = new String(result);
        }
        return s;
    }

    /**
     * Package-visible; calling it again only resets the same fixed values.
     */
    static void initDecoders() {
        useCharKeys = true;
        useByteKeys = true;
        decodeShift = 60;
        decodeTable = new char[]{};
        cipherMaskInt = 1949845475;
        cipherMaskLong = 0L;
        cipherMaskChar = '\0';
    }
}
