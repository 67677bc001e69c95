package unnamed;

/** Implemented by a host activity that signs in with Facebook or Google when its fragment asks. */
public interface SnsLoginListener {
    void onFacebookLoginClick();

    void onGoogleLoginClick();
}
