/*
 * Carries a user's profile fields both ways: Gson fills it from the "data" of an update reply, and
 * getParams turns the editable part into form pairs for a request. Only screen name, gender,
 * location and employer go into getParams; profile id, social, social id, image and email are kept
 * for reading and parcelling. writeToParcel and the Parcel constructor list all nine fields in one
 * shared order.
 */
package net.bravatec.apis.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileUpdate implements Parcelable{

	@SerializedName("screen_name")
	private String mScreenName;
	@SerializedName("gender")
	private String mGender;
	@SerializedName("location")
	private String mLocation;
	@SerializedName("employer")
	private String mEmployer;
	@SerializedName("profile_id")
	private String mProfileId;
	@SerializedName("social")
	private String mSocial;
	@SerializedName("social_id")
	private String mSocialId;
	@SerializedName("profile_image")
	private String mProfileImage;
	@SerializedName("email")
	private String mEmail;

	/**
	 * Creates an empty update whose fields are all null until set.
	 */
	public ProfileUpdate() {
	}

	public String getScreenName() {
		return mScreenName;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}
	
	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}
	
	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}
	
	public String getEmployer() {
		return mEmployer;
	}

	public void setEmployer(String employer) {
		mEmployer = employer;
	}
	
	public String getProfileId() {
		return mProfileId;
	}

	public void setProfileId(String profileId) {
		mProfileId = profileId;
	}
	
	
	public String getSocial() {
		return mSocial;
	}
	
	public void setSocial(String social) {
		mSocial = social;
	}
	
	public String getSocialId() {
		return mSocialId;
	}

	public void setSocialId(String socialId) {
		mSocialId = socialId;
	}

	
	public String getProfileImage() {
		return mProfileImage;
	}

	public void setProfileImage(String profileImage) {
		mProfileImage = profileImage;
	}

	
	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	/**
	 * Builds a fresh list on each call with four pairs in a fixed order; a field that is null
	 * still gets a pair, with a null value, rather than being left out.
	 */
	public List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("screen_name", mScreenName));
		params.add(new BasicNameValuePair("gender", mGender));
		params.add(new BasicNameValuePair("location", mLocation));
		params.add(new BasicNameValuePair("employer", mEmployer));
		return params;
	}

	
	/**
	 * Order must match the Parcel constructor below field for field; writeString accepts null, so
	 * unset fields survive the round trip as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mScreenName);
		dest.writeString(mGender);
		dest.writeString(mLocation);
		dest.writeString(mEmployer);
		dest.writeString(mProfileId);
		dest.writeString(mSocial);
		dest.writeString(mSocialId);
		dest.writeString(mProfileImage);
		dest.writeString(mEmail);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ProfileUpdate> CREATOR = new Parcelable.Creator<ProfileUpdate>() {
		public ProfileUpdate createFromParcel(Parcel in) {
			return new ProfileUpdate(in);
		}

		public ProfileUpdate[] newArray(int size) {
			return new ProfileUpdate[size];
		}
	};

	/**
	 * Mirrors writeToParcel's order; reading one field too early or too late would shift every
	 * later value.
	 */
	protected ProfileUpdate(Parcel in) {
		mScreenName = in.readString();
		mGender = in.readString();
		mLocation = in.readString();
		mEmployer = in.readString();
		mProfileId = in.readString();
		mSocial = in.readString();
		mSocialId = in.readString();
		mProfileImage = in.readString();
		mEmail  = in.readString();	
	}
}
