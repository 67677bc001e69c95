package unnamed;

/**
 * Told by the e-mail verification dialog when the server has sent the mail, or when the user
 * cancelled.
 */
public interface EmailVerificationListener {

    void onEmailSent(String message, int status);

    void onCancelled();
}
