package com.norvitix.snap.network.models;

import android.os.Parcel;

/**
 * Answer of the phone verification endpoints: the workflow id the next step sends back, the wait
 * before another code may be sent, what else the account allows, and (as an I499Model) the
 * server's reason code and message when it refuses.
 */
public class RegisterVerificationPhoneModel extends I499Model {
    public int userWorkFlowId;
    public int coolDownTimeInSeconds;
    public boolean isAllowSNS;
    public boolean isAllowEmail;
    public String email;
    public String errorMessage;
    public String captchaUrl;

    public RegisterVerificationPhoneModel() {
    }

    protected RegisterVerificationPhoneModel(final Parcel in) {
        readParcelable(in);
        userWorkFlowId = in.readInt();
        coolDownTimeInSeconds = in.readInt();
        isAllowSNS = in.readByte() != 0;
        isAllowEmail = in.readByte() != 0;
        email = in.readString();
        errorMessage = in.readString();
        captchaUrl = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(userWorkFlowId);
        parcel.writeInt(coolDownTimeInSeconds);
        parcel.writeByte((byte) (isAllowSNS ? 1 : 0));
        parcel.writeByte((byte) (isAllowEmail ? 1 : 0));
        parcel.writeString(email);
        parcel.writeString(errorMessage);
        parcel.writeString(captchaUrl);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public static final Creator<RegisterVerificationPhoneModel> CREATOR = new Creator<RegisterVerificationPhoneModel>() {
        @Override
        public RegisterVerificationPhoneModel createFromParcel(final Parcel in) {
            return new RegisterVerificationPhoneModel(in);
        }

        @Override
        public RegisterVerificationPhoneModel[] newArray(final int size) {
            return new RegisterVerificationPhoneModel[size];
        }
    };
}
