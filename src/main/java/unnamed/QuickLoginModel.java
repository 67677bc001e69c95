package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sign-in started from a verified phone (extra "ARG_QUICK_LOGIN_MODEL"): the phone and its area
 * code, the email (the member's name to sign in with), and the client that asked for it; url when
 * the caller has it.
 */
public class QuickLoginModel implements Parcelable {
    private final int type;
    private final int phoneCode;
    private final String phone;
    private final String email;
    private final String clientKey;
    private String url;

    public QuickLoginModel(int type, int phoneCode, String phone, String email, String clientKey) {
        this.type = type;
        this.phoneCode = phoneCode;
        this.phone = phone;
        this.email = email;
        this.clientKey = clientKey;
    }

    protected QuickLoginModel(Parcel in) {
        type = in.readInt();
        phoneCode = in.readInt();
        phone = in.readString();
        email = in.readString();
        clientKey = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(phoneCode);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(clientKey);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuickLoginModel> CREATOR = new Creator<QuickLoginModel>() {
        @Override
        public QuickLoginModel createFromParcel(Parcel in) {
            return new QuickLoginModel(in);
        }

        @Override
        public QuickLoginModel[] newArray(int size) {
            return new QuickLoginModel[size];
        }
    };

    public int getPhoneCode() {
        return phoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getClientKey() {
        return clientKey;
    }

    /** The member's name to sign in with: the e-mail. */
    public String getMemberName() {
        return email;
    }

    public String getUrl() {
        return url;
    }
}
