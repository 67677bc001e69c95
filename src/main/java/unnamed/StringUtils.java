package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

/**
 * String checks, number parsing and the texts built from server models.
 */
public class StringUtils {

    /** Results of validateUsername, checked in this order. */
    public enum UsernameResult {
        SUCCUSS_USERNAME, FAIL_USERNAME_2_18, FAIL_USERNAME_2_SPACE, FAIL_USERNAME_ONLY_DIGITAL, FAIL_USERNAME_SYMBOLS
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** True for null, "" or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least 6 characters, printable ASCII without spaces, with a letter and a digit. */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < 6 || hasInvalidPasswordCharacters(password)) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        return letter && digit;
    }

    /** True when the password holds a character other than printable ASCII (spaces included). */
    public static boolean hasInvalidPasswordCharacters(String password) {
        for (char c : password.toCharArray()) {
            if (c < 0x21 || c > 0x7e) {
                return true;
            }
        }
        return false;
    }

    /**
     * A user name has 2 to 18 characters, at most one space, not only digits, and letters
     * (of any script), digits, '.', '_' or '-' besides.
     */
    public static UsernameResult validateUsername(String name) {
        if (name == null || name.length() < 2 || name.length() > 18) {
            return UsernameResult.FAIL_USERNAME_2_18;
        }
        if (name.indexOf(' ') != name.lastIndexOf(' ')) {
            return UsernameResult.FAIL_USERNAME_2_SPACE;
        }
        if (TextUtils.isDigitsOnly(name.replace(" ", ""))) {
            return UsernameResult.FAIL_USERNAME_ONLY_DIGITAL;
        }
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && " ._-".indexOf(c) < 0) {
                return UsernameResult.FAIL_USERNAME_SYMBOLS;
            }
        }
        return UsernameResult.SUCCUSS_USERNAME;
    }

    /** True when the text holds a Chinese, Japanese or Korean character. */
    public static boolean isCjk(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text for a server error code (the code travels in an exception's message): the app's
     * string "api_error_CODE" where the resources have one, else the generic api_error text.
     */
    public static String getErrorMessage(Context context, String code) {
        int id = isEmpty(code) ? 0
                : context.getResources().getIdentifier("api_error_" + code, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.api_error);
    }

    /**
     * A photo's caption followed by its free-text tags as "#tag". Tags are left out of the short
     * form (full == false) used by the list rows.
     */
    public static CharSequence buildCaption(Context context, PhotoModel model, boolean full) {
        SpannableStringBuilder text = new SpannableStringBuilder(model.Caption == null ? "" : model.Caption);
        if (full && model.FreeTextTags != null) {
            for (PhotoModel.FreeTextTag tag : model.FreeTextTags) {
                if (!isEmpty(tag.Name)) {
                    text.append(text.length() > 0 ? " #" : "#").append(tag.Name);
                }
            }
        }
        return text;
    }
}
