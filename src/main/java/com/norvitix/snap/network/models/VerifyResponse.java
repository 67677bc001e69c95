package com.norvitix.snap.network.models;

import android.os.Parcel;

/**
 * Answer of the e-mail verification and password endpoints: the workflow id of the next step and
 * the wait before another code, plus (as an I499Model) the server's reason code and message.
 */
public class VerifyResponse extends I499Model {
    public int userWorkFlowId;
    public int coolDownTimeInSeconds;

    public VerifyResponse() {
    }

    protected VerifyResponse(final Parcel in) {
        readParcelable(in);
        userWorkFlowId = in.readInt();
        coolDownTimeInSeconds = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(userWorkFlowId);
        parcel.writeInt(coolDownTimeInSeconds);
    }

    public static final Creator<VerifyResponse> CREATOR = new Creator<VerifyResponse>() {
        @Override
        public VerifyResponse createFromParcel(final Parcel in) {
            return new VerifyResponse(in);
        }

        @Override
        public VerifyResponse[] newArray(final int size) {
            return new VerifyResponse[size];
        }
    };
}
