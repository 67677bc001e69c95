package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.network.models.ChangePasswordRequestModel;

/**
 * What a phone verification is for, handed from screen to screen as the "config" argument or
 * extra: the type of code asked for (the {type} of /api/v3/user/send/phone/{type}/confirmCode)
 * and, once the code is checked, the workflow id and confirm code with which the password screen
 * sets the new password (/api/v3/user/phone/changepassword).
 */
public class PhoneVerifyConfig implements Parcelable {
    private static final int KIND_FIND_PASSWORD = 1;
    private static final int KIND_OVERRIDE_PHONE = 2;

    private final String category;
    private int workFlowId = -1;
    private String confirmCode;

    PhoneVerifyConfig(String category) {
        this.category = category;
    }

    /** Forgotten password: the code proves the phone, the new password is set with it. */
    public static final class FindPassword extends PhoneVerifyConfig {
        public static final FindPassword INSTANCE = new FindPassword();

        public FindPassword() {
            super("forgetPassword");
        }
    }

    /** Changing to a number that another account holds (sent with action "OverridePhone"). */
    public static final class OverridePhone extends PhoneVerifyConfig {
        public OverridePhone() {
            super("changePhone");
        }
    }

    public String getCategory() {
        return category;
    }

    public void setWorkFlowId(int workFlowId) {
        this.workFlowId = workFlowId;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    /** True once a checked code is held: the password is then reset with it, not changed. */
    public boolean isWeakPasswordReset() {
        return confirmCode != null && !confirmCode.isEmpty();
    }

    /** The reset request for the new password, or null while no checked code is held. */
    public ChangePasswordRequestModel buildRequest(String newPassword) {
        if (!isWeakPasswordReset()) {
            return null;
        }
        return new ChangePasswordRequestModel(confirmCode, newPassword, workFlowId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this instanceof OverridePhone ? KIND_OVERRIDE_PHONE : KIND_FIND_PASSWORD);
        dest.writeInt(workFlowId);
        dest.writeString(confirmCode);
    }

    public static final Creator<PhoneVerifyConfig> CREATOR = new Creator<PhoneVerifyConfig>() {
        @Override
        public PhoneVerifyConfig createFromParcel(Parcel in) {
            PhoneVerifyConfig config = in.readInt() == KIND_OVERRIDE_PHONE ? new OverridePhone() : new FindPassword();
            config.workFlowId = in.readInt();
            config.confirmCode = in.readString();
            return config;
        }

        @Override
        public PhoneVerifyConfig[] newArray(int size) {
            return new PhoneVerifyConfig[size];
        }
    };
}
