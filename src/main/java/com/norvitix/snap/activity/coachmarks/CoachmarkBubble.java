package com.norvitix.snap.activity.coachmarks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coachmark hint: the screen point (px) its arrow points at, its text, and whether it sits
 * above that point. Handed to CoachmarkActivity in the "bubbles" extra.
 */
public class CoachmarkBubble implements Parcelable {
    public int x;
    public int y;
    public String text;
    public boolean inverted = false;

    public CoachmarkBubble(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    protected CoachmarkBubble(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        text = in.readString();
        inverted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeString(text);
        dest.writeByte((byte) (inverted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoachmarkBubble> CREATOR = new Creator<CoachmarkBubble>() {
        @Override
        public CoachmarkBubble createFromParcel(Parcel in) {
            return new CoachmarkBubble(in);
        }

        @Override
        public CoachmarkBubble[] newArray(int size) {
            return new CoachmarkBubble[size];
        }
    };
}
