package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.norvitix.snap.databinding.VerifyFreeTextContainerBinding;

/**
 * The verification-code input of the OTP screens: hands the code to the callback as soon as all
 * its digits are typed, and clears the field for a new try.
 */
public class CodeInputHelper {

    /** The number of digits of a verification code. */
    public static final int CODE_LENGTH = 6;

    public interface Callback {
        void onCodeEntered(String code);
    }

    @Nullable
    private EditText input;

    public void bind(@Nullable VerifyFreeTextContainerBinding binding, final Callback callback) {
        if (binding == null) {
            return;
        }
        input = binding.verifyCodeInput;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && callback != null) {
                    callback.onCodeEntered(s.toString());
                }
            }
        });
    }

    public void clear() {
        if (input != null) {
            input.setText("");
        }
    }
}
