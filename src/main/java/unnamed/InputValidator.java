package unnamed;

import android.text.TextUtils;

import com.norvitix.snap.network.models.PhoneAreaModel;

/**
 * Checks of what the user types into the sign-up and login forms.
 */
public class InputValidator {

    /** Digits only, with a length within the phone area's minimum and maximum. */
    public static boolean isValidPhone(String phone, PhoneAreaModel area) {
        return !StringUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone)
                && phone.length() >= area.minLenPhone && phone.length() <= area.maxLenPhone;
    }

    /** True unless the text is made of digits only (spaces aside). */
    public static boolean isNotAllDigits(String text) {
        return !TextUtils.isDigitsOnly(text.replace(" ", ""));
    }

    public static boolean containsTwoSpaces(String text) {
        return text.indexOf(' ') != text.lastIndexOf(' ');
    }
}
