/*
 * A named, numbered filter entry that is either a theme or a condition, parcelled as name, id,
 * then the type's ordinal. The enum maps between its constants and their text names through
 * fromName.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ConditionModel implements Parcelable {

	public String name;
	public long   id;
	public Type   type;

	public enum Type {
		theme("theme"), condition("condition");

		String typeName;

		Type(String typeName) {
			this.typeName = typeName;
		}

		/**
		 * Linear search over the two constants that returns null for an unknown name; name must
		 * not be null, because equals is called on it.
		 */
		public static Type fromName(String name) {
			for (Type type : Type.values()) {
				if (name.equals(type.typeName))
					return type;
			}
			return null;
		}
	}

	public ConditionModel() {
	}

	public ConditionModel(Parcel in) {
		this.name = in.readString();
		this.id = in.readLong();
		// Decodes by ordinal: theme is 0 and condition is 1, so a written 1 reads back as
		// condition. The type must be set before writeToParcel calls ordinal().
		this.type = Type.values()[in.readInt()];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeLong(this.id);
		dest.writeInt(this.type.ordinal());
	}

	public static final Parcelable.Creator<ConditionModel> CREATOR = new Parcelable.Creator<ConditionModel>() {
		public ConditionModel createFromParcel(Parcel source) {
			return new ConditionModel(source);
		}

		public ConditionModel[] newArray(int size) {
			return new ConditionModel[size];
		}
	};
}
