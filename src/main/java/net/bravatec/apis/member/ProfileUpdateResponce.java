/*
 * Wraps the server reply to a profile update: Gson fills status, code, message and the "data"
 * object as a ProfileUpdate. The reply, nested data included, can be parcelled, and the Parcel
 * constructor reads fields back in the order writeToParcel writes them.
 */
package net.bravatec.apis.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfileUpdateResponce implements Parcelable {

	@SerializedName("status")
	private String mStatus;
	@SerializedName("code")
	private int mCode;
	@SerializedName("message")
	private String mMessage;
	@SerializedName("data")
	private ProfileUpdate mData;
	
	@Override
	public String toString() {
		return mStatus;
	}
	
	public int getCode(){
		return mCode;
	}

	/**
	 * Exact, case-sensitive match on "OK"; a null status gives false.
	 */
	public boolean isOk() {
		return "OK".equals(mStatus);
	}

	public String getStatus() {
		return mStatus;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStatus);
		dest.writeInt(mCode);
		dest.writeString(mMessage);
		dest.writeParcelable(mData, 0);	
	}
	
	public ProfileUpdate getData() {
		return mData;
	}
	
	public ProfileUpdateResponce() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ProfileUpdateResponce> CREATOR = new Parcelable.Creator<ProfileUpdateResponce>() {
		public ProfileUpdateResponce createFromParcel(Parcel in) {
			return new ProfileUpdateResponce(in);
		}

		public ProfileUpdateResponce[] newArray(int size) {
			return new ProfileUpdateResponce[size];
		}
	};

	protected ProfileUpdateResponce(Parcel in) {
		mStatus = in.readString();
		mCode = in.readInt();
		mMessage = in.readString();
		// Uses ProfileUpdate's class loader so the nested object can be rebuilt; a null written by
		// writeParcelable comes back as null.
		mData = in.readParcelable(ProfileUpdate.class.getClassLoader());
	}
}
