/*
 * Models one member as both a Gson target for API JSON and an ORMLite table row, with each field
 * mapped to a JSON key and a column. The logged column and the generated ID exist only on the
 * database side. Gender is held as the API string, turned into localized text by getGenderText and
 * back by getApiGender. Instances also cross Parcels, where writeToParcel and the Parcel
 * constructor must list the fields in the same order, and mId is not among them.
 */
package net.bravatec.apis.member;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import net.bravatec.R;

public class Member implements Parcelable {

	public static enum Gender {
		MALE, FEMALE, UNKNOWN
	}
	
	/**
	 * Assigned by ORMLite when the row is inserted; it is not carried in a Parcel, so an
	 * unparcelled copy holds 0.
	 */
	@DatabaseField(columnName = "ID", generatedId = true)
	private int mId;
	
	/**
	 * Starts at 0 for a new instance; setLoggedIn and the Parcel constructor overwrite it.
	 */
	@DatabaseField(columnName = "logged")
	private int loggedIn=0;
	
	@DatabaseField(columnName = "BIRTHDATE")
	@SerializedName("birth_date")
	private String mBirthDate;
	@DatabaseField(columnName = "CITY")
	@SerializedName("city")
	private String mCity;
	@DatabaseField(columnName = "EMAIL")
	@SerializedName("email")
	private String mEmail;
	@DatabaseField(columnName = "FIRSTNAME")
	@SerializedName("first_name")
	private String mFirstName;
	@DatabaseField(columnName = "LASTNAME")
	@SerializedName("last_name")
	private String mLastName;
	@DatabaseField(columnName = "MEMBER_NUMBER")
	@SerializedName("member_number")
	private String mMemberNumber;
	@DatabaseField(columnName = "PHONE")
	@SerializedName("phone")
	private String mPhone;
	@DatabaseField(columnName = "SALUTATION")
	@SerializedName("salutation")
	private String mSalutation;
	@DatabaseField(columnName = "STREET")
	@SerializedName("street")
	private String mStreet;
	@DatabaseField(columnName = "ZIP")
	@SerializedName("zip")
	private String mZip;
	@DatabaseField(columnName = "LOCATION")
	@SerializedName("location")
	private String mLocation;
    @DatabaseField(columnName = "EMPLOYER")
    @SerializedName("employer")
    private String mEmployer;
    /**
     * Holds the API value, such as "male"; getGenderText and getApiGender translate it for display
     * and back.
     */
    @DatabaseField(columnName = "gender")
    @SerializedName("gender")
    private String mGender;
    @DatabaseField(columnName = "displayName")
    @SerializedName("displayName")
    private String mDisplayName;

	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public String getBirthDate() {
		return mBirthDate;
	}
	
	public void setBirthDate(String birthDate) {
		mBirthDate = birthDate;
	}
	
	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}
	
	public String getFirstName() {
		return mFirstName;
	}
	
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public void setLastName(String lastName) {
		mLastName = lastName;
	}
		
	/**
	 * Returns the member number, the same value setMemberNumber sets.
	 */
	public String getMemberId() {
		return mMemberNumber;
	}
	
	public void setMemberNumber(String memberNumber) {
		mMemberNumber = memberNumber;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getSalutation() {
		return mSalutation;
	}
	
	public void setSalutation(String salutation) {
		mSalutation = salutation;
	}

	public String getStreet() {
		return mStreet;
	}
	
	public void setStreet(String street) {
		mStreet = street;
	}

	public String getZip() {
		return mZip;
	}
	
	public void setZip(String zip) {
		mZip = zip;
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

    public String getGender() {
        return mGender;
    }

    public int getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(int loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Returns null when no gender is stored; "male" gives the localized male text, and any other
	 * value, "female" or not, gives the female text. For example, "unknown" shows as female.
	 */
	public String getGenderText(Resources res) {
        return mGender == null ? null : mGender.equals("male") ? res.getString(R.string.global_male) : res.getString(R.string.global_female);
    }

    /**
     * Reverse of getGenderText: only text equal to the localized male string maps to "male", and
     * everything else maps to "female". genderText must not be null, since equals is called on it.
     */
    public static String getApiGender(String genderText, Resources res) {
        return (genderText.equals(res.getString(R.string.global_male))) ? "male" : "female";
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * Builds a multi-line summary in a fixed order; null fields show as the text "null" because
     * StringBuilder appends them that way.
     */
    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(mMemberNumber).append("\n");
		sb.append(mSalutation).append(" ").append(mFirstName).append(" ").append(mLastName).append("\n");
		sb.append(mBirthDate).append("\n");
		sb.append(mStreet).append("\n");
		sb.append(mZip).append(" ").append(mCity).append("\n");
		sb.append(mEmail).append("\n");
		sb.append(mPhone).append("\n");
        sb.append(mLocation).append("\n");
        sb.append(mEmployer).append("\n");
        sb.append(mGender).append("\n");
        sb.append(mDisplayName);
		return sb.toString();
	}
	
	public Member() {
		// empty constructor is needed for ormlite and gson
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor, so a new field must go at the
     * same position in both. loggedIn goes last as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBirthDate);
        dest.writeString(mCity);
        dest.writeString(mEmail);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mMemberNumber);
        dest.writeString(mPhone);
        dest.writeString(mSalutation);
        dest.writeString(mStreet);
        dest.writeString(mZip);
        dest.writeString(mLocation);
        dest.writeString(mEmployer);
        dest.writeString(mGender);
        dest.writeString(mDisplayName);
        dest.writeInt(loggedIn);
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    /**
     * Reads strings in writeToParcel's order; a mismatch would silently shift values into the
     * wrong fields rather than fail.
     */
    protected Member(Parcel in) {
        mBirthDate = in.readString();
        mCity = in.readString();
        mEmail = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mMemberNumber = in.readString();
        mPhone = in.readString();
        mSalutation = in.readString();
        mStreet = in.readString();
        mZip = in.readString();
        mLocation = in.readString();
        mEmployer = in.readString();
        mGender = in.readString();
        mDisplayName = in.readString();
        loggedIn = in.readInt();
    }
}
