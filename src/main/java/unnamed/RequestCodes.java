package unnamed;

/**
 * Activity request codes shared between screens; distinct from the screens' own codes
 * (LoginFragment uses 1 and 3).
 */
public final class RequestCodes {
    public static final int PHONE_VERIFICATION = 2;

    private RequestCodes() {
    }
}
