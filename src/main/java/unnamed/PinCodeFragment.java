/*
 * Sets up the pin code screen. Once the activity's views exist, it finds the code field, the
 * create account button and the terms text, builds a controller from the launching intent's
 * extras, binds all three views to that controller and shows the keyboard on the code field.
 * Submitting is passed on to the controller. hasRequiredArguments checks for the same four extras
 * that createController reads.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import com.digits.sdk.android.StateButton;

public class PinCodeFragment extends ActionBinder<PinCodeController> {
    EditText codeInput;
    StateButton createAccountButton;
    TextView termsText;
    PinCodeController controller;

    @Override
    public int getLayoutId() {
        return R.layout.dgts__activity_pin_code;
    }

    @Override
    public void onViewCreated(Activity activity, Bundle savedInstanceState) {
        codeInput = (EditText) activity.findViewById(R.id.dgts__confirmationEditText);
        createAccountButton = (StateButton) activity.findViewById(R.id.dgts__createAccount);
        termsText = (TextView) activity.findViewById(R.id.dgts__termsTextCreateAccount);
        // Must come after the lookups above, because the controller is handed the button and the
        // code field.
        controller = createController(activity.getIntent().getExtras());
        bindEditText(activity, controller, codeInput);
        bindButtonClick(activity, controller, createAccountButton);
        bindTextViewClick(activity, controller, termsText);
        KeyboardHelper.showKeyboard(activity, codeInput);
    }

    PinCodeController createController(Bundle bundle) {
        // The receiver, request id, user id and phone number all come from the extras; getLong
        // gives 0 if user_id is missing.
        return new PinCodeControllerImpl((ResultReceiver) bundle.getParcelable("receiver"), createAccountButton, codeInput, bundle.getString("request_id"), bundle
                .getLong("user_id"), bundle.getString("phone_number"));
    }

    @Override
    public boolean hasRequiredArguments(Bundle bundle) {
        return BundleHelper.containsAll(bundle, "receiver", "phone_number", "request_id", "user_id");
    }

    @Override
    public void submit() {
        // Calling this before onViewCreated throws NullPointerException, because controller is
        // still null.
        controller.submit();
    }
}
