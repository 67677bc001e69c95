/*
 * Keeps the app's network settings in mutable static fields and hands callers a base URL, a
 * fallback host and per-country API and web hosts. Each URL string is rebuilt at run time by
 * decodeString from the byte table. The static initializer builds the first set, and then
 * whichever set*Environment method runs records a DeployStage and Market and rewrites every host
 * field at once. The getters check the snap.serverUrl system property before reading any field,
 * and getBaseUrl keeps the first value it reads. ApiEndpoint pairs each remote call with a path
 * template, a ServiceType and, for some calls, a dotted method name.
 */
package unnamed;

import java.util.Map;

/**
 * All state is static and shared by every caller in the process. No method here creates an
 * instance, and the public fields are non-final, so any class can overwrite a host between
 * environment switches.
 */
public class ServerConfig {
    // Encoded string table read by decodeString
    private static final byte[] encodedData = {89, 82, 102, 38, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3,
            11, -17, 64, -72, -5, 71, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -70, -3,
            17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9,
            -2, -54, -3, -12, 62, -53, -27, 74, -73, 18, -21, 68, -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64,
            -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -61, 3, 52, -67, -3, 9, -11, -6, 7, 4,
            -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57, -68, 6, 56, -67, -3, 9, -11,
            -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57, -67, -3, 9, -11,
            -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -67,
            -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17,
            5, 57, -71, 3, 11, -17, 64, -72, 10, 56, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9,
            -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -68, 6, 56, -67, -3, 9, -11, -6, 7, 4, -4, 53,
            -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -52, -15, 8, -16, 1, 4, 3, 52, -53, -27, 5, 10, 55, -71,
            -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, -14, -2, 2,
            52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57, -72, 10, 56, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0,
            -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -72, 10, 56, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14,
            -2, 2, 52, 9, -2, -52, -17, 5, 57, -65, -14, 73, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2,
            52, 9, -2, -52, -15, 8, -16, 1, 4, 3, 52, -53, -27, 74, -71, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57,
            -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -74, -2, -2, 71, -67,
            -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, 60, -52, -3, -15, -8, -1, 19, -18, -3, 9, -11, -7, 3, 11, -17,
            63, -74, 16, 1, 49, -60, -6, 10, -8, 0, -16, 66, -60, -7, -12, 23, -22, 3, 11, -17, 15, -12, 4, -14, 63,
            -68, 0, 5, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -71, 10, 55, -67,
            -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17,
            5, 57, -71, 10, 55, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -15, 8, -16,
            1, 4, 3, 52, -53, -27, 5, 10, 55, -73, 18, -21, 68, -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64,
            -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -61, -7, 62, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55,
            -14, 0, -14, -2, 2, -5, 55, 9, -2, -52, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, 61,
            -55, -13, -14, -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57, -65, -14, 73, -67, -3, 9, -11, -6, 7, 4,
            -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -67, -3,
            9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -67, -3, 9,
            -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11,
            -17, 64, -61, 3, 52, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2,
            -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -68, 6, 56, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0,
            3, 11, -17, 13, -15, 8, -16, 1, 4, 3, -20, 67, -14, -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57,
            -61, -7, 62, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -7, -8, 13, -15, 2, 11, -21, 9, -8, -1, 11,
            -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -60, -5, 59, -67, -3, 9,
            -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57,
            -71, 10, 55, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53,
            -27, 5, 10, 55, -73, 18, -21, 68, -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, -14,
            -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57, -72, -5, 71, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55,
            -14, 0, 2, -4, 0, -9, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -27, 74, -71, -3, 17, -8, -4, -7, 5, 55,
            -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, 61, -55, -13, 3, -2, -14, -2, 2, 52, 9,
            -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -61, -7, 62, -67, -3, 9, -11, -6, 7, 4, -4, 53,
            -55, -14, 0, -14, -2, 2, 52, 9, -2, -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -72, 10, 56, -67, -3,
            9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -68, 6, 56, -67, -3, 9, -11,
            -6, 7, 4, -4, 53, -55, -14, 0, -13, -14, -2, 2, -5, 55, 9, -2, -52, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11,
            -17, 64, -55, -14, 0, -14, -2, 2, 52, 9, -2, -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -61, 3, 52,
            -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -15, 8, -16, 1, 4, 3, 52, -53,
            -27, 74, -73, 18, -21, 68, -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, 61, -55, -13,
            -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -65, -14, 73, -67, -3, 9,
            -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57,
            -71, 3, 11, -17, 64, -61, 3, 52, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -70,
            -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -65, -14, 73, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0,
            -14, -2, 2, 52, 9, -2, -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -61, -7, 62, -67, -3, 9, -11, -6, 7,
            4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -62, -8, 64,
            -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -67, -3, 9, -11, -6,
            7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3,
            11, -17, 64, -65, -14, 73, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3,
            -12, 62, -53, -27, 74, -53, -17, 5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, 61, -55, -13, -14,
            -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -72, 10, 56, -67, -3, 9, -11, -6,
            7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3,
            11, -17, 64, -61, -7, 62, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9,
            -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -62, -8, 64, -67, -3, 9, -11, -6, 7, 4, -4, 53,
            -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -68, 6, 56, -67,
            -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -62, -8, 64, -67, -3, 9,
            -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11,
            -17, 64, -71, 10, 55, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -72, 18, -21,
            68, -53, -17, 5, 57, -61, 3, 52, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -72,
            18, -21, 64, 2, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62,
            -53, -17, 5, 57, -71, 3, 11, -17, 64, -60, -5, 59, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55,
            -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17, 64, -62, -8, 64, -67, -3, 9,
            -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, 3, 11, -17, 13, -15, 8, -16, 1, 4, 3, -1, -13, -10, 67,
            -14, -2, 2, 52, 9, -2, -72, 18, -21, 68, -53, -17, 5, 57, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0,
            61, -55, -13, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -27, 5, 10, 55, -53, -17, 5, 57, -67, -3, 9,
            -11, -7, 3, 11, -17, 64, -55, -14, 0, -14, -2, 2, 52, 9, -2, -52, -17, 5, 57, -72, -5, 71, -67, -3, 9, -11,
            -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -17, 5, 57, -71, 3, 11, -17,
            64, -72, -5, 71, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, 61, -55, -13, -14, -2, 2, 52, 9, -2, -72,
            18, -21, 68, -53, -17, 5, 57, -62, -8, 64, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52,
            9, -2, -52, -17, 5, 57, -71, 10, 55, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14, 0, -14, -2, 2, 52, 9, -2,
            -70, -3, 17, -8, -4, -7, 5, 55, -53, -17, 5, 57, -72, -5, 71, -67, -3, 9, -11, -6, 7, 4, -4, 53, -55, -14,
            0, -14, -2, 2, 52, 9, -2, -54, -3, -12, 62, -53, -27, 5, 10, 55, -71, -3, 17, -8, -4, -7, 5, 55, -53, -17,
            5, 57, -67, -3, 9, -11, -7, 3, 11, -17, 64, -55, -14, 0};

    /**
     * keySeed is mixed into decode arguments by OR: keySeed | 0x20 is 39, keySeed | 0x50 is 87 and
     * keySeed | 0x18 is 31. It is not final, so changing it shifts those lengths and offsets and
     * thus which table bytes form each string. The static initializer reads it, so this
     * declaration has to stay above that block.
     */
    private static int keySeed = 7;

    /**
     * Starts as HK. setRegion and each of the six set*Environment methods overwrite it; the
     * setters also write stage and the hosts at the same time.
     */
    public static Market market = Market.HK;
    /**
     * Starts as UAT and is changed only by the set*Environment methods, each of which writes the
     * stage whose hosts it loads.
     */
    public static DeployStage stage = DeployStage.UAT;
    /**
     * Null until the first getBaseUrl call made while snap.serverUrl is unset. From then on
     * nothing in the class clears it, so it pins whatever apiBaseUrl held at that moment.
     */
    private static String cachedBaseUrl = null;

    /**
     * Decoded by the static initializer and afterwards replaced only by setServerUrl. None of the
     * set*Environment methods touches it, so switching environment leaves serverUrl on its
     * previous value.
     */
    public static String serverUrl;
    /**
     * cdnUrl, imageUrl and ssoUrl are decoded once by the static initializer and are not
     * reassigned by any method in this class.
     */
    public static String cdnUrl;
    public static String imageUrl;
    public static boolean debugEnabled;
    public static String ssoUrl;
    public static boolean forceRefresh;

    /**
     * Private source for getBaseUrl. The static initializer sets it to the empty string and every
     * set*Environment replaces it with a decoded URL, but getBaseUrl only looks at it while its
     * cache is still null.
     */
    private static String apiBaseUrl;
    /**
     * No getter here returns it. The HK and CN setters of each stage swap the decode arguments of
     * apiBaseUrl and webBaseUrl, so one setup's base URL is the other setup's web base URL.
     */
    private static String webBaseUrl;
    /**
     * Decoded only in the static initializer. The set*Environment methods do not rewrite it, so it
     * stays the same under every stage and market.
     */
    private static String authUrl;

    /**
     * The ten API host fields, read by getApiHost. They start as empty strings, not null, so
     * getApiHost returns "" for a listed country before any set*Environment runs. Each of the six
     * setters assigns all ten.
     */
    public static String hkApiHost;
    public static String idApiHost;
    public static String phApiHost;
    public static String sgApiHost;
    public static String thApiHost;
    public static String myApiHost;
    public static String inApiHost;
    public static String twApiHost;
    public static String cnApiHost;
    public static String jpApiHost;

    /**
     * The ten web host fields, read by getWebHost. In the UAT and staging setters each one is
     * decoded with exactly the arguments of the same country's API host. Because decodeString
     * interns its result, the two fields then refer to one String instance.
     */
    public static String hkWebHost;
    public static String idWebHost;
    public static String phWebHost;
    public static String sgWebHost;
    public static String thWebHost;
    public static String myWebHost;
    public static String inWebHost;
    public static String twWebHost;
    public static String cnWebHost;
    public static String jpWebHost;

    /**
     * The static initializer never assigns it, so it stays null, and getFallbackHost returns null,
     * until the first set*Environment call. Each setter decodes a value of its own length.
     */
    public static String fallbackHost;
    /**
     * Decoded once in the static initializer from offset 1606, using the same key byte that the
     * setters use for every host.
     */
    public static String trackingUrl;

    /**
     * Three ints set once in the static initializer and not changed by any method in this class.
     * They are public and non-final, so callers can still assign them.
     */
    public static int connectTimeout;
    public static int responseFromCache;
    public static int responseFromNetwork;

    static {
        // Runs once when the class loads. Java runs static initializers in textual order, so
        // encodedData and keySeed are already set here; placed above their declarations, this
        // block would see a null table and a keySeed of 0. The length is the negated table byte at
        // index 12, narrowed to byte.
        byte serverLength = (byte) -encodedData[12];
        // The same length byte is ORed into 0x4c2 (1218) to form the offset, so one table entry
        // drives both the size of serverUrl and where it is read. setServerUrl repeats these exact
        // arguments in its first branch.
        serverUrl = decodeString(serverLength, (short) (serverLength | 0x4c2), (byte) encodedData[37]);
        byte cdnLength = (byte) encodedData[6];
        // Same scheme as serverUrl: the byte at index 6 sets the length and is ORed into 0x3e8
        // (1000) for the offset.
        cdnUrl = decodeString(cdnLength, (short) (cdnLength | 0x3e8), (byte) encodedData[13]);
        byte imageLength = (byte) encodedData[32];
        // The length byte at index 32 is ORed into 0x412 (1042). The key is the negated byte at
        // index 395, which also supplies trackingUrl's length below.
        imageUrl = decodeString(imageLength, (short) (imageLength | 0x412), (byte) -encodedData[395]);
        debugEnabled = true;
        byte ssoLength = (byte) encodedData[37];
        // The byte at index 37 gives this length. It is also the key of serverUrl above and, in
        // setStagingEnvironment, the offset of fallbackHost, so editing that entry changes all
        // three strings.
        ssoUrl = decodeString(ssoLength, (short) (ssoLength | 0x3c6), (byte) encodedData[502]);
        forceRefresh = false;
        // Starts as the empty string; see getBaseUrl for why a call made before any
        // set*Environment keeps returning it.
        apiBaseUrl = "";
        // These arguments match apiBaseUrl in setUatEnvironment: length 39 from keySeed | 0x20 at
        // offset 1475. Both produce the same 40-char string and, once interned, the same instance.
        webBaseUrl = decodeString((byte) (keySeed | 0x20), (short) 1475, (byte) encodedData[20]);
        // The byte at index 506 sets this length and also the length of apiBaseUrl in
        // setProductionEnvironment.
        authUrl = decodeString((byte) encodedData[506], (short) 320, (byte) encodedData[20]);
        hkApiHost = "";
        idApiHost = "";
        phApiHost = "";
        sgApiHost = "";
        thApiHost = "";
        myApiHost = "";
        inApiHost = "";
        twApiHost = "";
        cnApiHost = "";
        jpApiHost = "";
        hkWebHost = "";
        idWebHost = "";
        phWebHost = "";
        sgWebHost = "";
        thWebHost = "";
        myWebHost = "";
        inWebHost = "";
        twWebHost = "";
        cnWebHost = "";
        jpWebHost = "";
        trackingUrl = decodeString((byte) -encodedData[395], (short) 1606, (byte) encodedData[20]);
        connectTimeout = 300;
        responseFromCache = 300;
        responseFromNetwork = 0;
    }

    // Rebuilds an interned string of length + 1 chars: each char is the previous one
    // minus the next table byte minus 2, starting at table offset 2059 - posRef.
    private static String decodeString(int length, short posRef, byte keyRef) {
        // Traced with small numbers: length 2 and posRef 2000 give pos 59 and a 3-byte buffer.
        // Byte 0 comes from the key alone; pos then steps to 60 and 61, and the table bytes there
        // produce bytes 1 and 2. At that point i equals last and the string is returned, so only
        // length table bytes are ever read.
        int i = 0;
        // The table is read from index 2060 - posRef through 2059 - posRef + length. For a length
        // above 0, both ends must fall inside encodedData, or data[pos] throws
        // ArrayIndexOutOfBoundsException. For example, posRef 2056 with length 34 reads indices 4
        // through 37.
        int pos = 2059 - posRef;
        // The first char depends only on keyRef: a keyRef of 10 would give 105. The running int
        // may leave the byte range, but each store keeps only its low eight bits.
        int value = 115 - keyRef;
        byte[] data = encodedData;
        // The result always has length + 1 chars. A length of 0 yields one char and reads no table
        // byte. A length of -1 makes an empty array whose first store throws
        // ArrayIndexOutOfBoundsException, and anything lower throws NegativeArraySizeException.
        int arraySize = length + 1;
        byte[] out = new byte[arraySize];
        int last = arraySize - 1;
        if (data == null) {
            value = value + -pos - 2;
        }
        // The store comes before the exit test, so the last slot is written. The table is read
        // only after the test, when another slot remains; swapping the test and the read would
        // consume one byte past the string.
        while (true) {
            out[i] = (byte) value;
            pos++;
            if (i == last) {
                // The String(byte[], int) constructor with hibyte 0 turns each byte into the char
                // of its unsigned value, 0 to 255, without any charset. intern() returns the
                // canonical copy, so two calls with the same arguments yield the same instance and
                // compare equal even with ==.
                return new String(out, 0).intern();
            }
            i++;
            // Example step: a previous value of 100 and a table byte of -5 give 100 + 5 - 2 = 103
            // for the next char.
            value = value + -data[pos] - 2;
        }
    }

    /**
     * The system property snap.serverUrl: when set, every host below answers this base URL, so all
     * calls of the API clients go to one server (a stand-in on this machine); unset, null.
     */
    private static String localServerUrl() {
        String url = System.getProperty("snap.serverUrl");
        // An empty value counts as unset, so -Dsnap.serverUrl= with nothing after it leaves the
        // configured hosts in use. The property is read on every call, so setting it at run time
        // takes effect on the next getter call, even after getBaseUrl has filled its cache.
        return url == null || url.length() == 0 ? null : url;
    }

    /**
     * The region the app is built for: "CN" selects the CN market, any other the international
     * (HK) one. The set*Environment call that follows sets the hosts of that market.
     */
    public static void setRegion(String region) {
        // equalsIgnoreCase also accepts "cn" or "Cn" and answers false for null, so a null region
        // selects HK instead of throwing. Only market changes; stage and all hosts stay as they
        // are until a set*Environment call. Each of those setters overwrites market again, and a
        // setRegion made after one is not reflected in the hosts.
        market = "CN".equalsIgnoreCase(region) ? Market.CN : Market.HK;
    }

    /**
     * The property check runs before the cache, so it wins even when a value is cached. Example:
     * call setUatEnvironment, then getBaseUrl, then setProductionEnvironment. Later getBaseUrl
     * calls still return the UAT value, because cachedBaseUrl is no longer null.
     */
    public static String getBaseUrl() {
        if (localServerUrl() != null) {
            return localServerUrl();
        }
        // Null is the only trigger for filling the cache. Since apiBaseUrl starts as "" rather
        // than null, a getBaseUrl call made before any set*Environment caches "" and returns it
        // from then on.
        if (cachedBaseUrl == null) {
            cachedBaseUrl = apiBaseUrl;
        }
        return cachedBaseUrl;
    }

    /**
     * Same override rule as getBaseUrl but without a cache, so it follows the most recent
     * set*Environment call and returns null before the first one.
     */
    public static String getFallbackHost() {
        if (localServerUrl() != null) {
            return localServerUrl();
        }
        return fallbackHost;
    }

    /**
     * The property check comes first, so with snap.serverUrl set even a null countryCode gets that
     * URL. Without the property, a null countryCode throws NullPointerException at the switch.
     */
    public static String getApiHost(CountryCode countryCode) {
        if (localServerUrl() != null) {
            return localServerUrl();
        }
        // Each listed constant returns its own field, which is "" before any set*Environment call.
        // Any other constant falls to default and gets null, so callers must handle both "" and
        // null.
        switch (countryCode) {
            case HK: return hkApiHost;
            case TW: return twApiHost;
            case JP: return jpApiHost;
            case TH: return thApiHost;
            case MY: return myApiHost;
            case IN: return inApiHost;
            case SG: return sgApiHost;
            case PH: return phApiHost;
            case ID: return idApiHost;
            case CN: return cnApiHost;
            default: return null;
        }
    }

    /**
     * Mirrors getApiHost over the web host fields, with the same property, null and default rules.
     * Under the UAT and staging setups both getters return the same string for a country; under
     * the production setups they differ.
     */
    public static String getWebHost(CountryCode countryCode) {
        if (localServerUrl() != null) {
            return localServerUrl();
        }
        switch (countryCode) {
            case HK: return hkWebHost;
            case TW: return twWebHost;
            case JP: return jpWebHost;
            case TH: return thWebHost;
            case MY: return myWebHost;
            case IN: return inWebHost;
            case SG: return sgWebHost;
            case PH: return phWebHost;
            case ID: return idWebHost;
            case CN: return cnWebHost;
            default: return null;
        }
    }

    /**
     * Only two inputs have an effect, each matched against a candidate string decoded on every
     * call. Any other string, and null, leave serverUrl unchanged. The argument itself is never
     * stored: a match assigns the decoded value paired with it.
     */
    public static void setServerUrl(String url) {
        if (url != null) {
            // equals is exact and case-sensitive. This branch gives serverUrl the same value the
            // static initializer produced, since it reuses those arguments.
            if (url.equals(decodeString((byte) -encodedData[12], (short) 1189, (byte) encodedData[237]))) {
                byte length = (byte) -encodedData[12];
                serverUrl = decodeString(length, (short) (length | 0x4c2), (byte) encodedData[37]);
            } else if (url.equals(decodeString((byte) encodedData[298], (short) 908, (byte) encodedData[493]))) {
                byte length = (byte) -encodedData[4];
                serverUrl = decodeString(length, (short) (length | 0xd1), (byte) encodedData[37]);
            }
        }
    }

    /**
     * Sets stage and market, then overwrites apiBaseUrl, webBaseUrl, the twenty host fields and
     * fallbackHost. serverUrl, cdnUrl and the other fields set only by the initializer keep their
     * values. Call it before the first getBaseUrl, since that getter keeps the first apiBaseUrl it
     * sees.
     */
    public static void setUatEnvironment() {
        stage = DeployStage.UAT;
        market = Market.HK;

        // Length 39 from keySeed | 0x20 at offset 1475 gives a 40-char string, the same one the
        // static initializer already put in webBaseUrl.
        apiBaseUrl = decodeString((byte) (keySeed | 0x20), (short) 1475, (byte) encodedData[20]);
        webBaseUrl = decodeString(40, (short) 851, (byte) encodedData[20]);
        // Every host decode in the six setters uses the table byte at index 20 as its key, so
        // editing that single entry changes the first char of every host. Here hk uses length 26
        // (27 chars), while the other countries use 29 (30 chars).
        hkApiHost = decodeString(26, (short) 1902, (byte) encodedData[20]);
        idApiHost = decodeString(29, (short) 349, (byte) encodedData[20]);
        phApiHost = decodeString(29, (short) 1931, (byte) encodedData[20]);
        sgApiHost = decodeString(29, (short) 1504, (byte) encodedData[20]);
        thApiHost = decodeString(29, (short) 1729, (byte) encodedData[20]);
        myApiHost = decodeString(29, (short) 1385, (byte) encodedData[20]);
        inApiHost = decodeString(29, (short) 1218, (byte) encodedData[20]);
        twApiHost = decodeString(29, (short) 1075, (byte) encodedData[20]);
        cnApiHost = decodeString(29, (short) 209, (byte) encodedData[20]);
        // keySeed | 0x50 is 87, so this string is read from table indices 1973 through 2001.
        jpApiHost = decodeString(29, (short) (keySeed | 0x50), (byte) encodedData[20]);
        // Identical arguments to hkApiHost above, so after interning both fields hold the same
        // instance; the same holds for each country below.
        hkWebHost = decodeString(26, (short) 1902, (byte) encodedData[20]);
        idWebHost = decodeString(29, (short) 349, (byte) encodedData[20]);
        phWebHost = decodeString(29, (short) 1931, (byte) encodedData[20]);
        sgWebHost = decodeString(29, (short) 1504, (byte) encodedData[20]);
        thWebHost = decodeString(29, (short) 1729, (byte) encodedData[20]);
        myWebHost = decodeString(29, (short) 1385, (byte) encodedData[20]);
        inWebHost = decodeString(29, (short) 1218, (byte) encodedData[20]);
        twWebHost = decodeString(29, (short) 1075, (byte) encodedData[20]);
        cnWebHost = decodeString(29, (short) 209, (byte) encodedData[20]);
        jpWebHost = decodeString(29, (short) (keySeed | 0x50), (byte) encodedData[20]);
        // Length 35 gives a 36-char fallback host from offset 1110.
        fallbackHost = decodeString(35, (short) 1110, (byte) encodedData[20]);
    }

    /**
     * Same as setUatEnvironment, with three differences: market becomes CN, apiBaseUrl and
     * webBaseUrl trade arguments, and fallbackHost comes from offset 1992 with length 36. The
     * twenty host fields receive exactly the HK UAT values.
     */
    public static void setUatCnEnvironment() {
        stage = DeployStage.UAT;
        market = Market.CN;

        // These are the arguments setUatEnvironment uses for webBaseUrl. getBaseUrl therefore
        // returns a different string under the two UAT setups, provided its cache is still empty.
        apiBaseUrl = decodeString(40, (short) 851, (byte) encodedData[20]);
        webBaseUrl = decodeString((byte) (keySeed | 0x20), (short) 1475, (byte) encodedData[20]);
        hkApiHost = decodeString(26, (short) 1902, (byte) encodedData[20]);
        idApiHost = decodeString(29, (short) 349, (byte) encodedData[20]);
        phApiHost = decodeString(29, (short) 1931, (byte) encodedData[20]);
        sgApiHost = decodeString(29, (short) 1504, (byte) encodedData[20]);
        thApiHost = decodeString(29, (short) 1729, (byte) encodedData[20]);
        myApiHost = decodeString(29, (short) 1385, (byte) encodedData[20]);
        inApiHost = decodeString(29, (short) 1218, (byte) encodedData[20]);
        twApiHost = decodeString(29, (short) 1075, (byte) encodedData[20]);
        cnApiHost = decodeString(29, (short) 209, (byte) encodedData[20]);
        jpApiHost = decodeString(29, (short) (keySeed | 0x50), (byte) encodedData[20]);
        hkWebHost = decodeString(26, (short) 1902, (byte) encodedData[20]);
        idWebHost = decodeString(29, (short) 349, (byte) encodedData[20]);
        phWebHost = decodeString(29, (short) 1931, (byte) encodedData[20]);
        sgWebHost = decodeString(29, (short) 1504, (byte) encodedData[20]);
        thWebHost = decodeString(29, (short) 1729, (byte) encodedData[20]);
        myWebHost = decodeString(29, (short) 1385, (byte) encodedData[20]);
        inWebHost = decodeString(29, (short) 1218, (byte) encodedData[20]);
        twWebHost = decodeString(29, (short) 1075, (byte) encodedData[20]);
        cnWebHost = decodeString(29, (short) 209, (byte) encodedData[20]);
        jpWebHost = decodeString(29, (short) (keySeed | 0x50), (byte) encodedData[20]);
        fallbackHost = decodeString(36, (short) 1992, (byte) encodedData[20]);
    }

    /**
     * Staging reads from its own offsets: hk uses length 30 (31 chars) and every other country
     * length 33 (34 chars). As in UAT, each web host repeats its API host's arguments.
     */
    public static void setStagingEnvironment() {
        stage = DeployStage.STAGING;
        market = Market.HK;

        // This 44-char apiBaseUrl is the webBaseUrl in setStagingCnEnvironment, and the 45-char
        // webBaseUrl below is that method's apiBaseUrl.
        apiBaseUrl = decodeString(43, (short) 1772, (byte) encodedData[20]);
        webBaseUrl = decodeString(44, (short) 1650, (byte) encodedData[20]);
        hkApiHost = decodeString(30, (short) 2022, (byte) encodedData[20]);
        idApiHost = decodeString(33, (short) 884, (byte) encodedData[20]);
        phApiHost = decodeString(33, (short) 1263, (byte) encodedData[20]);
        sgApiHost = decodeString(33, (short) 1143, (byte) encodedData[20]);
        thApiHost = decodeString(33, (short) 966, (byte) encodedData[20]);
        myApiHost = decodeString(33, (short) 740, (byte) encodedData[20]);
        inApiHost = decodeString(33, (short) 707, (byte) encodedData[20]);
        // Offset 33 with length 33 reads indices 2027 through 2059.
        twApiHost = decodeString(33, (short) 33, (byte) encodedData[20]);
        cnApiHost = decodeString(33, (short) 1876, (byte) encodedData[20]);
        jpApiHost = decodeString(33, (short) 674, (byte) encodedData[20]);
        hkWebHost = decodeString(30, (short) 2022, (byte) encodedData[20]);
        idWebHost = decodeString(33, (short) 884, (byte) encodedData[20]);
        phWebHost = decodeString(33, (short) 1263, (byte) encodedData[20]);
        sgWebHost = decodeString(33, (short) 1143, (byte) encodedData[20]);
        thWebHost = decodeString(33, (short) 966, (byte) encodedData[20]);
        myWebHost = decodeString(33, (short) 740, (byte) encodedData[20]);
        inWebHost = decodeString(33, (short) 707, (byte) encodedData[20]);
        twWebHost = decodeString(33, (short) 33, (byte) encodedData[20]);
        cnWebHost = decodeString(33, (short) 1876, (byte) encodedData[20]);
        jpWebHost = decodeString(33, (short) 674, (byte) encodedData[20]);
        // Length 39 comes from keySeed | 0x20, and the offset is the table byte at index 37
        // itself. Editing that byte moves where this string is read and also changes the strings
        // that use it as a key or length in the static initializer.
        fallbackHost = decodeString((byte) (keySeed | 0x20), (short) encodedData[37], (byte) encodedData[20]);
    }

    /**
     * Mirror of setStagingEnvironment with market CN, the base URL arguments swapped and a 41-char
     * fallbackHost from offset 1042. The twenty host fields equal the HK staging ones.
     */
    public static void setStagingCnEnvironment() {
        stage = DeployStage.STAGING;
        market = Market.CN;

        apiBaseUrl = decodeString(44, (short) 1650, (byte) encodedData[20]);
        webBaseUrl = decodeString(43, (short) 1772, (byte) encodedData[20]);
        hkApiHost = decodeString(30, (short) 2022, (byte) encodedData[20]);
        idApiHost = decodeString(33, (short) 884, (byte) encodedData[20]);
        phApiHost = decodeString(33, (short) 1263, (byte) encodedData[20]);
        sgApiHost = decodeString(33, (short) 1143, (byte) encodedData[20]);
        thApiHost = decodeString(33, (short) 966, (byte) encodedData[20]);
        myApiHost = decodeString(33, (short) 740, (byte) encodedData[20]);
        inApiHost = decodeString(33, (short) 707, (byte) encodedData[20]);
        twApiHost = decodeString(33, (short) 33, (byte) encodedData[20]);
        cnApiHost = decodeString(33, (short) 1876, (byte) encodedData[20]);
        jpApiHost = decodeString(33, (short) 674, (byte) encodedData[20]);
        hkWebHost = decodeString(30, (short) 2022, (byte) encodedData[20]);
        idWebHost = decodeString(33, (short) 884, (byte) encodedData[20]);
        phWebHost = decodeString(33, (short) 1263, (byte) encodedData[20]);
        sgWebHost = decodeString(33, (short) 1143, (byte) encodedData[20]);
        thWebHost = decodeString(33, (short) 966, (byte) encodedData[20]);
        myWebHost = decodeString(33, (short) 740, (byte) encodedData[20]);
        inWebHost = decodeString(33, (short) 707, (byte) encodedData[20]);
        twWebHost = decodeString(33, (short) 33, (byte) encodedData[20]);
        cnWebHost = decodeString(33, (short) 1876, (byte) encodedData[20]);
        jpWebHost = decodeString(33, (short) 674, (byte) encodedData[20]);
        fallbackHost = decodeString(40, (short) 1042, (byte) encodedData[20]);
    }

    /**
     * Unlike UAT and staging, production reads API and web hosts from separate offsets. The API
     * hosts other than hk use length 25 (26 chars) and the web hosts use length 34 (35 chars), so
     * getApiHost and getWebHost return different strings for the same country.
     */
    public static void setProductionEnvironment() {
        stage = DeployStage.PRODUCTION;
        market = Market.HK;

        // A table byte, not a literal, sets this length. setProductionCnEnvironment reuses the
        // same arguments for webBaseUrl.
        apiBaseUrl = decodeString((byte) encodedData[506], (short) 907, (byte) encodedData[20]);
        webBaseUrl = decodeString(26, (short) 1411, (byte) encodedData[20]);
        // Only hk takes its API host length from a table entry, the negated byte at index 507.
        hkApiHost = decodeString((byte) -encodedData[507], (short) 1322, (byte) encodedData[20]);
        idApiHost = decodeString(25, (short) 1956, (byte) encodedData[20]);
        phApiHost = decodeString(25, (short) 933, (byte) encodedData[20]);
        // The offset is one less than the byte at index 904, so editing that entry shifts where
        // this host is read.
        sgApiHost = decodeString(25, (short) (encodedData[904] - 1), (byte) encodedData[20]);
        thApiHost = decodeString(25, (short) 1700, (byte) encodedData[20]);
        myApiHost = decodeString(25, (short) 1675, (byte) encodedData[20]);
        inApiHost = decodeString(25, (short) 1436, (byte) encodedData[20]);
        twApiHost = decodeString(25, (short) 149, (byte) encodedData[20]);
        cnApiHost = decodeString(25, (short) 641, (byte) encodedData[20]);
        jpApiHost = decodeString(25, (short) 408, (byte) encodedData[20]);
        hkWebHost = decodeString(34, (short) 1177, (byte) encodedData[20]);
        idWebHost = decodeString(34, (short) 774, (byte) encodedData[20]);
        phWebHost = decodeString(34, (short) 442, (byte) encodedData[20]);
        sgWebHost = decodeString(34, (short) 383, (byte) encodedData[20]);
        thWebHost = decodeString(34, (short) 1843, (byte) encodedData[20]);
        myWebHost = decodeString(34, (short) 616, (byte) encodedData[20]);
        inWebHost = decodeString(34, (short) 1000, (byte) encodedData[20]);
        // Offset 2056 with length 34 reads indices 4 through 37. That span includes bytes used
        // elsewhere as lengths and keys, such as indices 4, 6, 12, 13, 20, 32 and 37.
        twWebHost = decodeString(34, (short) 2056, (byte) encodedData[20]);
        cnWebHost = decodeString(34, (short) 1356, (byte) encodedData[20]);
        jpWebHost = decodeString(34, (short) 476, (byte) encodedData[20]);
        // keySeed | 0x18 is 31, giving a 32-char fallback host from offset 180.
        fallbackHost = decodeString((byte) (keySeed | 0x18), (short) 180, (byte) encodedData[20]);
    }

    /**
     * Keeps the production API hosts and cnWebHost, and swaps the base URL arguments. It decodes
     * the nine other web hosts from their own offsets with a shared length, plus a 33-char
     * fallbackHost from offset 582.
     */
    public static void setProductionCnEnvironment() {
        stage = DeployStage.PRODUCTION;
        market = Market.CN;

        apiBaseUrl = decodeString(26, (short) 1411, (byte) encodedData[20]);
        webBaseUrl = decodeString((byte) encodedData[506], (short) 907, (byte) encodedData[20]);
        hkApiHost = decodeString((byte) -encodedData[507], (short) 1322, (byte) encodedData[20]);
        idApiHost = decodeString(25, (short) 1956, (byte) encodedData[20]);
        phApiHost = decodeString(25, (short) 933, (byte) encodedData[20]);
        sgApiHost = decodeString(25, (short) (encodedData[904] - 1), (byte) encodedData[20]);
        thApiHost = decodeString(25, (short) 1700, (byte) encodedData[20]);
        myApiHost = decodeString(25, (short) 1675, (byte) encodedData[20]);
        inApiHost = decodeString(25, (short) 1436, (byte) encodedData[20]);
        twApiHost = decodeString(25, (short) 149, (byte) encodedData[20]);
        cnApiHost = decodeString(25, (short) 641, (byte) encodedData[20]);
        jpApiHost = decodeString(25, (short) 408, (byte) encodedData[20]);
        // The length is the byte at index 3 minus 1, so each of these nine strings has exactly as
        // many chars as that table value.
        hkWebHost = decodeString((byte) (encodedData[3] - 1), (short) 297, (byte) encodedData[20]);
        idWebHost = decodeString((byte) (encodedData[3] - 1), (short) 1300, (byte) encodedData[20]);
        phWebHost = decodeString((byte) (encodedData[3] - 1), (short) 1809, (byte) encodedData[20]);
        sgWebHost = decodeString((byte) (encodedData[3] - 1), (short) 1541, (byte) encodedData[20]);
        thWebHost = decodeString((byte) (encodedData[3] - 1), (short) 550, (byte) encodedData[20]);
        myWebHost = decodeString((byte) (encodedData[3] - 1), (short) 811, (byte) encodedData[20]);
        inWebHost = decodeString((byte) (encodedData[3] - 1), (short) 513, (byte) encodedData[20]);
        twWebHost = decodeString((byte) (encodedData[3] - 1), (short) 124, (byte) encodedData[20]);
        // Same arguments as cnWebHost in setProductionEnvironment, so both production setups give
        // the same instance for this one country.
        cnWebHost = decodeString(34, (short) 1356, (byte) encodedData[20]);
        jpWebHost = decodeString((byte) (encodedData[3] - 1), (short) 260, (byte) encodedData[20]);
        fallbackHost = decodeString(32, (short) 582, (byte) encodedData[20]);
    }

    /**
     * stage starts as UAT, and the six setters assign UAT, STAGING or PRODUCTION.
     */
    public enum DeployStage { PREVIEW, UAT, STAGING, PRODUCTION }
    /**
     * The setters and setRegion choose between just these two values; there is no third market for
     * a region string to map to.
     */
    public enum Market { HK, CN }
    public enum PushProvider { GCM, JPUSH }

    /**
     * Each constant is its own anonymous subclass and must supply getPath and getServiceType,
     * since both are abstract; toString, hasPathParams and buildPath are optional overrides.
     * Constants that override toString report a dotted method name, and the rest report their
     * declared name, so GetHomeFeed prints "GetHomeFeed". Enum.valueOf matches declared names
     * only, so valueOf("or.user.getinfo") throws IllegalArgumentException.
     */
    public enum ApiEndpoint {
        NorviTixUserLogon {
            @Override public String toString() { return "or.auth.user.gettoken"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/UserGetTokenApi.htm"; }
        },
        RegisterNorviTixAccount {
            @Override public String toString() { return "or.auth.user.register"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/UserRegisterApi.htm"; }
        },
        /**
         * The social logon, account-mapping and registration constants from here through
         * QqUserRegister all share /api/api.htm and OR_LEGACY. The toString name is the only thing
         * that tells them apart.
         */
        FacebookUserLogon {
            @Override public String toString() { return "or.auth.user.gettokenwithfacebookforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        GoogleUserLogon {
            @Override public String toString() { return "or.auth.user.gettokenwithgplusforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        WeiboUserLogon {
            @Override public String toString() { return "or.auth.user.gettokenwithweibo"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        QqUserLogon {
            @Override public String toString() { return "or.auth.user.gettokenwithqq"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        FacebookUserMapAccount {
            @Override public String toString() { return "or.auth.user.facebookmapaccount"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        FacebookUserMapAccountForSnap {
            @Override public String toString() { return "or.auth.user.facebookmapaccountforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        GoogleUserMapAccountForSnap {
            @Override public String toString() { return "or.auth.user.gplusmapaccountforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        WeiboUserMapAccountForSnap {
            @Override public String toString() { return "or.auth.user.weibomapaccount"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        QqUserMapAccountForSnap {
            @Override public String toString() { return "or.auth.user.qqmapaccount"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        FacebookUserRegister {
            @Override public String toString() { return "or.auth.user.registerwithfacebookforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        GoogleUserRegister {
            @Override public String toString() { return "or.auth.user.registerwithgplusforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        WeiboUserRegister {
            @Override public String toString() { return "or.auth.user.registerwithweibo"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        QqUserRegister {
            @Override public String toString() { return "or.auth.user.registerwithqq"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        /**
         * UserGetInfo and GetUserSettingInfo return the same name, service type and path, so a
         * request built from either one is identical.
         */
        UserGetInfo {
            @Override public String toString() { return "or.user.getinfo"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/UserGetInfoApi.htm"; }
        },
        /**
         * Identical in name, service type and path to or_poi_get_detail below.
         */
        Sr2ForSnapApi {
            @Override public String toString() { return "or.poi.getdetailforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_CDN; }
            @Override String getPath() { return "/api/Sr2ForSnapApi.htm"; }
        },
        /**
         * The only constant that uses OS_LEGACY_CDN.
         */
        snap_city_list {
            @Override public String toString() { return "snap.code.livingcity.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY_CDN; }
            @Override String getPath() { return "/api/ApiGetLivingCityList"; }
        },
        snap_activity_list {
            @Override public String toString() { return "snap.user.activity.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetUserActivities"; }
        },
        snap_uploaded_poi_list {
            @Override public String toString() { return "snap.user.uploadedpoi.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetMyRestaurant"; }
        },
        snap_find_user_list {
            @Override public String toString() { return "snap.user.find"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiFindUser"; }
        },
        /**
         * Shares its path with snap_search_tips_solr_get_list; only the toString name differs.
         */
        snap_poi_nearby_get_list {
            @Override public String toString() { return "snap.poi.nearby.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetSearchTipFromSolr"; }
        },
        snap_search_tips_solr_get_list {
            @Override public String toString() { return "snap.searchtips.solr.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetSearchTipFromSolr"; }
        },
        snap_search_tips_get_list {
            @Override public String toString() { return "snap.searchtips.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetSearchTip"; }
        },
        /**
         * snap_user_relations_get_list, GetFollower and GetFollowing return the same name, service
         * type and path, so the constant alone does not set them apart in the request path or
         * name.
         */
        snap_user_relations_get_list {
            @Override public String toString() { return "snap.user.relations.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetGraph"; }
        },
        /**
         * Several constants share this path across different service types, among them
         * or_user_set_avatar_photo and the settings and blacklist calls. Each holds its own copy
         * of the literal, so editing one does not move the others.
         */
        snap_user_free_text_tag_get_list {
            @Override public String toString() { return "snap.user.freetexttag.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        snap_user_follow {
            @Override public String toString() { return "snap.user.follow"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiFollowUser"; }
        },
        /**
         * Shares its toString name with GetChainPoi, but that constant uses OR_LEGACY and a
         * different path.
         */
        or_poi_get_list_for_snap {
            @Override public String toString() { return "or.poi.getlistforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        or_poi_get_detail {
            @Override public String toString() { return "or.poi.getdetailforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_CDN; }
            @Override String getPath() { return "/api/Sr2ForSnapApi.htm"; }
        },
        or_poi_get_review {
            @Override public String toString() { return "or.poi.getreviewforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_CDN; }
            @Override String getPath() { return "/api/PoiGetReviewApi.htm"; }
        },
        or_user_set_avatar_photo {
            @Override public String toString() { return "or.user.setavatarphoto"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_CDN; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        or_auth_user_droptoken {
            @Override public String toString() { return "or.auth.user.droptoken"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/UserDropTokenApi.htm"; }
        },
        snap_photo_get_list {
            @Override public String toString() { return "snap.photo.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetPhotoListLatest"; }
        },
        /**
         * Most constants from here on skip toString and use REST-style paths under OS_V3. The API
         * version (v3, v3.1 or v3.2) is written into each literal path.
         */
        GetHomeFeed {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/home/photo/following"; }
        },
        GetFollowedTopics {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/home/topics"; }
        },
        GetAllTopics {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/home/topics"; }
        },
        GetAllTrendings {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/home/trendings"; }
        },
        /**
         * String.format fills %s from the trending_id entry, so "42" gives /api/v3/trending/42. A
         * missing key makes map.get return null, and the path becomes /api/v3/trending/null rather
         * than failing.
         */
        GetTrendingDetail {
            @Override String getPath() { return "/api/v3/trending/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("trending_id"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        /**
         * getPath calls UserPrefs.getUserId on every call, so the path follows the current value.
         * hasPathParams stays false, and the base buildPath returns this built string.
         */
        FollowUnfollowTopics {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/" + UserPrefs.getUserId() + "/trendingtopic"; }
        },
        GetFollowedTopicOrTrendingByUser {
            @Override String getPath() { return "/api/v3/user/%s/trendingtopic"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("id"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        /**
         * The cityId entry fills the slot; for example, "3" gives /api/v3.1/home/city/3/menu.
         */
        GetHomeMenu {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/home/city/%s/menu"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("cityId"));
            }
        },
        GetSearchUser {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/search"; }
        },
        GetSearchUserInFacebook {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/searchfacebook"; }
        },
        GetSearchUserInWeibo {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/searchBySnsIds"; }
        },
        SendSnsUsers {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/follow"; }
        },
        GetSearchTips {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/search/tips"; }
        },
        GetChainPoi {
            @Override public String toString() { return "or.poi.getlistforsnap"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/Sr1ForSnapApi.htm"; }
        },
        /**
         * Placeholders are filled in argument order, countryId then cityId: "1" and "2" give
         * /api/v3/explore/search/popular/country/1/city/2.
         */
        GetPopularSearchTips {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/search/popular/country/%s/city/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
        },
        GetLandmarks {
            @Override String getPath() { return "/api/v3/explore/country/%s/city/%s/landmarks"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetDistricts {
            @Override String getPath() { return "/api/v3/explore/country/%s/city/%s/districts"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetCuisines {
            @Override String getPath() { return "/api/v3/explore/country/%s/city/%s/cuisines"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetConditions {
            @Override String getPath() { return "/api/v3/explore/country/%s/city/%s/conditions"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetHomeCooking {
            @Override public String toString() { return "snap.user.photo.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetUserPhotos"; }
        },
        GetFollower {
            @Override public String toString() { return "snap.user.relations.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetGraph"; }
        },
        GetFollowing {
            @Override public String toString() { return "snap.user.relations.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/ApiGetGraph"; }
        },
        /**
         * regionId fills the slot; GetNewPoiFilterStatistic and GetNewPoiOnMap read the same key.
         */
        GetNewRestaurants {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/orregion/%s/newpois"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("regionId"));
            }
        },
        /**
         * The template has no %s and hasPathParams is false. String.format ignores surplus
         * arguments, so buildPath returns the path unchanged whatever region holds.
         * GetDealsBookmarked and GetBookmarkedOfferCount behave the same way.
         */
        GetDealsCoupons {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V2; }
            @Override String getPath() { return "/api/v3/search/offer"; }
            @Override public boolean hasPathParams() { return false; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("region"));
            }
        },
        /**
         * OS_V2 like the other deal lookups; a couponId of "9" gives /api/v3/coupon/9/mobile.
         */
        GetOfferSR2 {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V2; }
            @Override String getPath() { return "/api/v3/coupon/%s/mobile"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("couponId"));
            }
        },
        GetDealsBookmarked {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V2; }
            @Override String getPath() { return "/api/v3/coupon/mobile/bookmarked"; }
            @Override public boolean hasPathParams() { return false; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("region"));
            }
        },
        /**
         * Reads the region key, whereas GetBookmarkedOfferCount reads region_id, so callers must
         * use each constant's exact key.
         */
        GetDealsBookmarkedByRegionId {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V2; }
            @Override String getPath() { return "/api/v3/coupon/region/%s/mobile/bookmarked"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("region"));
            }
        },
        /**
         * The id lands in the query string: "123" gives /api/v3/coupon/bookmarks?ssouserid=123.
         * This and the next three coupon constants use OR_LEGACY, unlike the OS_V2 deal lookups
         * above.
         */
        BookmarkOfferBatch {
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/v3/coupon/bookmarks?ssouserid=%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("sso_user_id"));
            }
        },
        BookmarkOffer {
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/v3/coupon/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("coupon_id"));
            }
        },
        GetBookmarkedOfferCount {
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/v3/coupon/mobile/bookmarked/count"; }
            @Override public boolean hasPathParams() { return false; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("region_id"));
            }
        },
        GetBookmarkedOfferCountByRegionId {
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/v3/coupon/region/%s/mobile/bookmarked/count"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("region"));
            }
        },
        /**
         * Two slots are filled in order from city_id and coupon_id: "5" and "9" give
         * /api/v3/offer/city/5/coupon/9/bookmark.
         */
        BookmarkOffer_Snap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/offer/city/%s/coupon/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("city_id"), map.get("coupon_id"));
            }
        },
        GetOfferDetail_Snap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/offer/city/%s/coupon/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("city_id"), map.get("coupon_id"));
            }
        },
        GetOfferList_Snap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/offer/city/%s/coupons"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("city_id"));
            }
        },
        /**
         * Prefers snap_user_id, then sso_user_id, and treats empty strings as absent. With
         * snap_user_id "" and sso_user_id "77" the result is /api/v3/user/77/coupons. With neither
         * it returns /api/v3/user/coupons, the only case where this buildPath does not build on
         * getPath.
         */
        GetBookmarkedOffer_Snap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/coupons"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                String snapUserId = map.get("snap_user_id");
                String ssoUserId = map.get("sso_user_id");
                if (snapUserId != null && snapUserId.length() > 0) {
                    return String.format(getPath(), snapUserId);
                }
                if (ssoUserId != null && ssoUserId.length() > 0) {
                    return String.format(getPath(), ssoUserId);
                }
                return "/api/v3/user/coupons";
            }
        },
        GetOfferFilterStatistic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/offer/city/%s/filterstatistic"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("city_id"));
            }
        },
        /**
         * The key is photoId here. Other photo constants read snapphotoid, snapPhotoId, photoid or
         * snap_photo_id, and with an ordinary map the lookup is case-sensitive, so each caller
         * must pass the spelling its constant reads.
         */
        LikePhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/photo/%s/like"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("photoId"));
            }
        },
        BookmarkTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/topic/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topic_id"));
            }
        },
        FollowPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/snappoi/%s/follow"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_poi_id"));
            }
        },
        /**
         * Reads or_region_id then or_poi_id; BookmarkPoiByOR and GetPoiBookmarkFollowStatus read
         * the same two keys in the same order.
         */
        FollowPoiByOR {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/orregion/%s/orpoi/%s/follow"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("or_region_id"), map.get("or_poi_id"));
            }
        },
        FollowTrending {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/trending/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("trending_id"));
            }
        },
        /**
         * Like GetDealsCoupons, the template has no slots, so String.format drops the two
         * looked-up values.
         */
        GetSearchPhoto {
            @Override String getPath() { return "/api/v3.2/explore/photo"; }
            @Override public boolean hasPathParams() { return false; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetTopicDish {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/topic/%s/photo"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topic_id"));
            }
        },
        /**
         * There is no slash before %s, so deepPath is appended directly: "/a/b" gives
         * /api/v3/seo/decode/a/b.
         */
        GetDeepLink {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/seo/decode%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("deepPath"));
            }
        },
        GetTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/topic/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("id"));
            }
        },
        GetUserRestaurantAlbum {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/restaurantphotos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_user_id"));
            }
        },
        /**
         * Reads ssoUserId in camel case, unlike the sso_user_id key used by GetBookmarkedPoi and
         * the followings calls.
         */
        GetUserRestaurantAlbumByPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/restaurant/%s/photos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("ssoUserId"), map.get("snap_poi_id"));
            }
        },
        GetUserUnverifiedPoiAlbumByPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/unverifiedPoi/%s/photos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("ssoUserId"), map.get("unverifiedPoi"));
            }
        },
        GetHomeCookingV3 {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/homecookingphotos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_user_id"));
            }
        },
        GetSelfie {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/selfiephotos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_user_id"));
            }
        },
        BookmarkPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/snappoi/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snappoiid"));
            }
        },
        BookmarkPoiByOR {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/orregion/%s/orpoi/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("or_region_id"), map.get("or_poi_id"));
            }
        },
        GetPoiBookmarkFollowStatus {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/orregion/%s/orpoi/%s/poiinfo"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("or_region_id"), map.get("or_poi_id"));
            }
        },
        /**
         * No buildPath override, so the base version returns the path and ignores the map.
         */
        GetExploreNearby {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/nearby"; }
            @Override public boolean hasPathParams() { return false; }
        },
        /**
         * Fills the slot from the snappoiid entry, the same key BookmarkPoi reads.
         */
        GetPhotoDetail {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/photo/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snappoiid"));
            }
        },
        GetLikedUsers {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/photo/%s/likedusers"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snapphotoid"));
            }
        },
        GetRelatedPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/photo/%s/related"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snapphotoid"));
            }
        },
        GetEditorPick {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/home/trendings"; }
        },
        GetEditorPickPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/trending/%s/photo"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topicId"));
            }
        },
        GetEditorPickInfo {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/trending/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topicId"));
            }
        },
        GetBookmarksCount {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/bookmarkCounts"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_user_id"));
            }
        },
        /**
         * sso_user_id fills the slot here, while GetBookmarksCount and GetBookmarkedTopic read
         * snap_user_id.
         */
        GetBookmarkedPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/bookmarkedpois"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("sso_user_id"));
            }
        },
        GetBookmarkedPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/user/%s/bookmarkedphotos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("sso_user_id"));
            }
        },
        GetBookmarkedTrendingTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/trendingtopic"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("sso_user_id"));
            }
        },
        GetBookmarkedTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/topic"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_user_id"));
            }
        },
        /**
         * This constant and the current-user and guest variants below have fixed paths with no id,
         * and they rely on the base buildPath.
         */
        GetCurrentUserBookmarkedPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/bookmarkedpois"; }
        },
        GetGuestBookmarkedPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/guest/poi"; }
        },
        GetCurrentUserBookmarkedPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/user/bookmarkedphotos"; }
        },
        GetGuestBookmarkedPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/user/guest/photos"; }
        },
        GetCurrentUserBookmarkedTrendingTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/trendingtopic"; }
        },
        GetGuestBookmarkedTrendingTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/guest/trendingtopic"; }
        },
        GetCurrentUserBookmarkedTopic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/topic"; }
        },
        GetCurrentUserBookmarkedCount {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/bookmarkCounts"; }
        },
        /**
         * The key is snapPhotoId here but snapphotoid in GetLikedUsers and DeletePhoto, so a map
         * filled for one of them will not fill the other.
         */
        BookmarkPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/photo/%s/bookmark"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snapPhotoId"));
            }
        },
        DeleteDeviceToken {
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/setting/deviceToken/delete"; }
        },
        SendDeviceToken {
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/setting/deviceToken"; }
        },
        GetUserListSetting {
            @Override public String toString() { return "snap.user.setting.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        UpdateUserSetting {
            @Override public String toString() { return "snap.user.setting.update"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        SetUserLivingCity {
            @Override public String toString() { return "snap.user.livingcity.set"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        SetUserSettingInfo {
            // Uses the shared /api/api.htm path, unlike GetUserSettingInfo just below, which has a
            // dedicated one.
            @Override public String toString() { return "or.user.setinfo"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        GetUserSettingInfo {
            @Override public String toString() { return "or.user.getinfo"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/UserGetInfoApi.htm"; }
        },
        PostContactUs {
            @Override public String toString() { return "or.other.contactus"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/OtherContactUsApi.htm"; }
        },
        GetUserBlackList {
            @Override public String toString() { return "snap.user.blacklist.getlist"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        ApproveTag {
            @Override public String toString() { return "snap.photo.nametag.approve"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        UpdateUserBlackList {
            @Override public String toString() { return "snap.user.blacklist.update"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/UnmappedGolden5"; }
        },
        /**
         * GetFeedbackType and SendFeedback share /api/api and OS_LEGACY; only their names separate
         * them.
         */
        GetFeedbackType {
            @Override public String toString() { return "snap.photo.feedback.gettypes"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override String getPath() { return "/api/api"; }
        },
        SendFeedback {
            @Override public String toString() { return "snap.photo.sendfeedback"; }
            @Override public ServiceType getServiceType() { return ServiceType.OS_LEGACY; }
            @Override public String getPath() { return "/api/api"; }
        },
        /**
         * getPath is declared public here, but callers holding an ApiEndpoint reference still go
         * through the package-private abstract declaration.
         */
        DeletePhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override public String getPath() { return "/api/v3/photo/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snapphotoid"));
            }
        },
        PostPhotoComment {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/photo/%s/comment"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("photoid"));
            }
        },
        GetPhotoComment {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/photo/%s/comments"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("photoid"));
            }
        },
        GetUnreadActivityCount {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/promotion/unreadmessage"; }
        },
        /**
         * The current-user form needs no id; GetUserInfo below puts snap_user_id into the path.
         */
        GetCurrentUserInfo {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/info"; }
        },
        GetUserInfo {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/info"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_user_id"));
            }
        },
        /**
         * Both slots come from the map, the second inside the query string: snap_photo_id "8" and
         * rating "4" give /api/v3/photo/8/rate?rating=4.
         */
        UpdatePhotoRating {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/photo/%s/rate?rating=%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_photo_id"), map.get("rating"));
            }
        },
        ForgetPassword {
            @Override public String toString() { return "or.auth.user.forgetpassword"; }
            @Override public ServiceType getServiceType() { return ServiceType.OR_LEGACY; }
            @Override String getPath() { return "/api/api.htm"; }
        },
        /**
         * The user slot is filled from the snap_photo_id entry.
         */
        GetFollowedPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/followedpois"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_photo_id"));
            }
        },
        GetExploreCity {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/city"; }
        },
        GetLivingCities {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/explore/livingCities"; }
        },
        GetNewFollowings {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/newfollowings"; }
        },
        /**
         * hasPathParams is true but buildPath is not overridden, so it returns the
         * placeholder-free path as is. GetUserActivities and GetHomeChartTopicPoi work the same
         * way.
         */
        GetOfferPromotions {
            @Override String getPath() { return "/api/v3/coupon/promotions/snap"; }
            @Override public boolean hasPathParams() { return true; }
            @Override ServiceType getServiceType() { return ServiceType.OS_V2; }
        },
        GetFilterStatistic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/topic/%s/filterstatistic"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topic_id"));
            }
        },
        GetNewPoiFilterStatistic {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/orregion/%s/filterstatistic"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("regionId"));
            }
        },
        /**
         * The city id goes into the CityId query parameter; for example, "12" gives
         * /api/v3/explore/mapEngine?CityId=12.
         */
        GetMapEngineToken {
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override public String getPath() { return "/api/v3/explore/mapEngine?CityId=%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("city_id"));
            }
        },
        GetSortOptions {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/country/%s/city/%s/sortOptions"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
        },
        /**
         * The template has no slots, so countryId and cityId are dropped; GetSearchPoiOnMap below
         * behaves the same.
         */
        GetNews {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/promotion/feed"; }
            @Override public boolean hasPathParams() { return false; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
        },
        GetHomeSlider {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/home/slider"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetServerConfigs {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/setting/appConfig"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetLatestPhoto {
            @Override String getPath() { return "/api/v3/home/latest"; }
            @Override public boolean hasPathParams() { return false; }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetPopularPhoto {
            @Override String getPath() { return "/api/v3.2/home/photo/popular"; }
            @Override public boolean hasPathParams() { return false; }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        /**
         * Reads snap_sso_user_id, a key that no other constant here uses.
         */
        GetOtherUserLatestPhoto {
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override public String getPath() { return "/api/v3/user/%s/latestphotos"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("snap_sso_user_id"));
            }
        },
        GetSocialFeed {
            @Override String getPath() { return "/api/v3/home/fbfeed"; }
            @Override public boolean hasPathParams() { return false; }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetTopicFriend {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/topic/%s/foodiesrecommend"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topic_id"));
            }
        },
        GetSearchPoiOnMap {
            @Override String getPath() { return "/api/v3/explore/pois/map"; }
            @Override public boolean hasPathParams() { return false; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("countryId"), map.get("cityId"));
            }
            @Override ServiceType getServiceType() { return ServiceType.OS_V3; }
        },
        GetTopicPoiOnMap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/topic/%s/pois/map"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topic_id"));
            }
        },
        GetNewPoiOnMap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/orregion/%s/newpois/map"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("regionId"));
            }
        },
        GetNearbyonMap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/nearby/pois/map"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetBookmarkOnMap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/bookmarkedpois/map"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetMyBookmarkedOfferOnMap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/coupons/map"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetOfferOnMap {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/offer/city/%s/coupons/map"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("cityId"));
            }
        },
        GetHomeBrowseHomeCooking {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/home/photo/homecooking"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetSearchTipPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/search/tips/poi"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetHomeCookingUserPhoto {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/homecooking/%s/photo"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("topicId"));
            }
        },
        GetGroupPhotoShareUrl {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/photo/album"; }
            @Override public boolean hasPathParams() { return false; }
        },
        GetDeepLinkGroupPhotos {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.1/photo/album/%s"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("albumId"));
            }
        },
        GetUserActivities {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3.2/user/activities"; }
            @Override public boolean hasPathParams() { return true; }
        },
        GetHomeChartTopicPoi {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/home/charttopic/pois"; }
            @Override public boolean hasPathParams() { return true; }
        },
        /**
         * sso_user_id fills the slot for both this constant and GetFollowersV3.
         */
        GetFollowingsV3 {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/followings"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("sso_user_id"));
            }
        },
        GetFollowersV3 {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/user/%s/followers"; }
            @Override public boolean hasPathParams() { return true; }
            @Override public String buildPath(Map<String, String> map) {
                return String.format(getPath(), map.get("sso_user_id"));
            }
        },
        GetCampaignTag {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/explore/popularCampaign"; }
        },
        /**
         * The four session-start constants differ only in the path segments after
         * /api/v3/session/start.
         */
        SessionStartLogin {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/session/start/login"; }
        },
        SessionStartRegister {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/session/start/register"; }
        },
        SessionStart {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/session/start"; }
        },
        SessionStartGuest {
            @Override public ServiceType getServiceType() { return ServiceType.OS_V3; }
            @Override String getPath() { return "/api/v3/session/start/guest"; }
        };

        /**
         * Defaults to false. The flag and buildPath are independent: some constants answer false
         * yet override buildPath, and GetOfferPromotions, GetUserActivities and
         * GetHomeChartTopicPoi answer true without overriding it. buildPath gives the final path
         * either way, since its default returns getPath.
         */
        public boolean hasPathParams() { return false; }

        /**
         * Ignores the map, so even null is accepted; the overriding versions call map.get and
         * throw NullPointerException when the map is null.
         */
        public String buildPath(Map<String, String> map) { return getPath(); }

        /**
         * Package-private, so only code in package unnamed can call it through an ApiEndpoint
         * reference, even where a constant declares its override public.
         */
        abstract String getPath();
        /**
         * Same access rule as getPath. Nothing in this class maps the returned ServiceType to one
         * of the host fields.
         */
        abstract ServiceType getServiceType();
    }
}
