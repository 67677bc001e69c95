/*
 * Supplies the Digits SDK's action-bar activity class for each step of phone sign-in: number
 * entry, confirmation code, login code, PIN code and failure. Each getter returns a fixed class
 * literal, so every call hands back the same activity class for its step.
 */
package unnamed;

import android.app.Activity;

import com.digits.sdk.android.ConfirmationCodeActionBarActivity;
import com.digits.sdk.android.FailureActionBarActivity;
import com.digits.sdk.android.LoginCodeActionBarActivity;
import com.digits.sdk.android.PhoneNumberActionBarActivity;
import com.digits.sdk.android.PinCodeActionBarActivity;

class DigitsActivityClasses
        implements DigitsActivityProvider {
    @Override
    public Class<? extends Activity> getPhoneNumberActivity() {
        return PhoneNumberActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getConfirmationCodeActivity() {
        return ConfirmationCodeActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getLoginCodeActivity() {
        return LoginCodeActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getFailureActivity() {
        return FailureActionBarActivity.class;
    }

    @Override
    public Class<? extends Activity> getPinCodeActivity() {
        return PinCodeActionBarActivity.class;
    }
}
