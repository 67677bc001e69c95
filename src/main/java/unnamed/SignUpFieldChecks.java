package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.norvitix.snap.R;

/**
 * Checks of the optional and required text fields of the sign-up form. Each check returns true
 * when the field has an error, and then hands the callback true and the message to show.
 */
public class SignUpFieldChecks {

    public interface Callback<A, B> {
        void onResult(A hasError, B errorMessage);
    }

    /** An e-mail field that may stay empty; typed text must be an e-mail address. */
    public static boolean checkOptionalEmail(Context context, String label, TextView input,
                                             Callback<Boolean, String> callback) {
        String text = input.getText().toString().trim();
        return report(context, !text.isEmpty() && !StringUtils.isValidEmail(text),
                R.string.register_alert_invalid_email, callback);
    }

    /** A field that must be filled in. */
    public static boolean checkRequired(Context context, String label, TextView input,
                                        Callback<Boolean, String> callback) {
        return report(context, StringUtils.isBlank(input.getText()), R.string.login_required, callback);
    }

    private static boolean report(Context context, boolean hasError, int message,
                                  Callback<Boolean, String> callback) {
        callback.onResult(hasError, hasError ? context.getString(message) : null);
        return hasError;
    }
}
