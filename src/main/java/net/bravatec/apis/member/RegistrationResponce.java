/*
 * Wraps the server reply to a sign-up: Gson fills status, code, message and the "data" object as a
 * Member, and isOk() tells success. The reply can be parcelled with the Member nested, and it is
 * read back in the order it was written.
 */
package net.bravatec.apis.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponce implements Parcelable {

	@SerializedName("status")
	private String mStatus;
	@SerializedName("code")
	private int mCode;
	@SerializedName("message")
	private String mMessage;
	@SerializedName("data")
	private Member mData;
	
	@Override
	public String toString() {
		return mStatus;
	}
	
	public int getCode(){
		return mCode;
	}

	/**
	 * Success means a status exactly equal to "OK"; null or a different case gives false.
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
	
	public Member getMember() {
		return mData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStatus);
		dest.writeInt(mCode);
		dest.writeString(mMessage);
		// writeParcelable records a null Member as null, and the constructor's readParcelable
		// returns it as null.
		dest.writeParcelable(mData, 0);	
	}
	
	public RegistrationResponce() {
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<RegistrationResponce> CREATOR = new Parcelable.Creator<RegistrationResponce>() {
		public RegistrationResponce createFromParcel(Parcel in) {
			return new RegistrationResponce(in);
		}

		public RegistrationResponce[] newArray(int size) {
			return new RegistrationResponce[size];
		}
	};

	protected RegistrationResponce(Parcel in) {
		mStatus = in.readString();
		mCode = in.readInt();
		mMessage = in.readString();
		mData = in.readParcelable(Registration.class.getClassLoader());
	}

}
