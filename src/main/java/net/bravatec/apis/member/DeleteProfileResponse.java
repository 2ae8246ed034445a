/*
 * Wraps a server reply to a profile deletion: the status, code and message fields come from
 * BaseResponse, and Gson fills the "data" object into DeleteProfile. When parcelled, only the
 * three base fields travel, so a copy rebuilt through CREATOR returns null from getData().
 */
package net.bravatec.apis.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.bravatec.apis.BaseResponse;

public class DeleteProfileResponse extends BaseResponse implements Parcelable {

	@SerializedName("data")
	private DeleteProfile mData;
	
	public DeleteProfile getData() {
		return mData;
	}
	
	public void setData(DeleteProfile data) {
		mData = data;
	}

	/**
	 * True only when the status is exactly "OK"; a null or differently cased status gives false.
	 */
	public boolean isOk() {
		return "OK".equals(mStatus);
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStatus);
        dest.writeInt(mCode);
        dest.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeleteProfileResponse> CREATOR = new Parcelable.Creator<DeleteProfileResponse>() {
        public DeleteProfileResponse createFromParcel(Parcel in) {
            return new DeleteProfileResponse(in);
        }

        public DeleteProfileResponse[] newArray(int size) {
            return new DeleteProfileResponse[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: status, code, message.
     */
    protected DeleteProfileResponse(Parcel in) {
        mStatus = in.readString();
        mCode = in.readInt();
        mMessage = in.readString();
    }   
    
    /**
     * Plain holder for the "data" object; with no SerializedName, Gson matches each JSON key to
     * the field name as written.
     */
    public static class DeleteProfile {
    	
    	public String email;
    	public String profile_id;
    	public String screen_name;
    	public String social_id;
    	public String social;
    	public String profile_image;
    	public String location;
    	public String employer;
    	public String gender;    
    }
}
