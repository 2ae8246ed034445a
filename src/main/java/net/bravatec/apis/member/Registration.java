/*
 * Collects sign-up input, checks it and turns it into request form pairs. A caller fills the
 * fields through setters, and validate, given a Context, shows a toast for the first problem it
 * finds and returns whether the input passed. getParams yields all thirteen fields as name-value
 * pairs. The Gson names and the Parcel read/write order cover the same thirteen fields, passwords
 * included.
 */
package net.bravatec.apis.member;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.widget.Toast;

public class Registration implements Parcelable {

	/**
	 * Each field's SerializedName equals the form key getParams uses for it, so JSON and the
	 * request share one naming.
	 */
	@SerializedName("birth_date") private String mBirthDate;
	@SerializedName("city") private String mCity;
	@SerializedName("email") private String mEmail;
	@SerializedName("first_name") private String mFirstName;
	@SerializedName("last_name") private String mLastName;
	@SerializedName("master_password") private String mMasterPassword;
	@SerializedName("member_number") private String mMemberNumber;
	@SerializedName("password") private String mPassword;
	@SerializedName("phone") private String mPhone;
	@SerializedName("salutation") private String mSalutation;
	@SerializedName("street") private String mStreet;
	@SerializedName("zip") private String mZip;
    @SerializedName("employer") private String mEmployer;

	/**
	 * Starts with every field null; validate on such an instance fails first at the member number.
	 */
	public Registration() {
	}

	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String password) {
		mPassword = password;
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
	
	public String getMasterPassword() {
		return mMasterPassword;
	}
	
	public void setMasterPassword(String masterPassword) {
		mMasterPassword = masterPassword;
	}
	
	/**
	 * Returns the member number set through setMemberNumber.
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

    public String getEmployer() {
        return mEmployer;
    }

    public void setEmployer(String employer) {
        mEmployer = employer;
    }

    /**
     * Builds a new list on each call holding every field, passwords too, in a fixed order. Nothing
     * here checks values: null fields produce pairs with null values instead of being skipped, and
     * it is validate that rejects empty required ones.
     */
    public List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", mEmail));
		params.add(new BasicNameValuePair("password", mPassword));
		params.add(new BasicNameValuePair("birth_date", mBirthDate));
		params.add(new BasicNameValuePair("city", mCity));
		params.add(new BasicNameValuePair("first_name", mFirstName));
		params.add(new BasicNameValuePair("last_name", mLastName));
		params.add(new BasicNameValuePair("master_password", mMasterPassword));
		params.add(new BasicNameValuePair("member_number", mMemberNumber));
		params.add(new BasicNameValuePair("phone", mPhone));
		params.add(new BasicNameValuePair("salutation", mSalutation));
		params.add(new BasicNameValuePair("street", mStreet));
		params.add(new BasicNameValuePair("zip", mZip));
		params.add(new BasicNameValuePair("employer", mEmployer));
		return params;
	}

	/**
	 * Checks rules in a fixed order and stops at the first failure, showing one short toast for
	 * it. Empty means null or "" as StringUtils.isEmpty defines it, so a field holding only spaces
	 * passes. Salutation, master password and employer are never checked. Example: with the member
	 * number set but first name and email empty, only the first-name toast appears and false is
	 * returned.
	 */
	public boolean validate(Context context) {
		boolean isValid = false;

		if (StringUtils.isEmpty(mMemberNumber)) {
			Toast.makeText(context, R.string.member_provide_member_id, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mFirstName)) {
			Toast.makeText(context, R.string.member_provide_first_name, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mLastName)) {
			Toast.makeText(context, R.string.member_provide_last_name, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mBirthDate)) {
			Toast.makeText(context, R.string.member_provide_birthday, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mStreet)) {
			Toast.makeText(context, R.string.member_provide_street, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mZip)) {
			Toast.makeText(context, R.string.member_provide_zip_code, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mCity)) {
			Toast.makeText(context, R.string.member_provide_city, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mEmail)) {
			Toast.makeText(context, R.string.member_provide_email, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mPhone)) {
			Toast.makeText(context, R.string.member_provide_phone_number, Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mPassword)) {
			Toast.makeText(context, R.string.member_provide_password, Toast.LENGTH_SHORT).show();
		} else if (!isValidEmail(mEmail)) {
			Toast.makeText(context, R.string.member_validate_email, Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}
	
	/**
	 * Matches Android's built-in email pattern against the whole string; null gives false instead
	 * of throwing.
	 */
	private final boolean isValidEmail(String email) {
		if (email == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
	}

	/**
	 * Multi-line summary; both passwords and the employer are left out, and null fields print as
	 * "null".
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
		sb.append(mPhone);
		return sb.toString();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field; all thirteen are strings, and null
     * is allowed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBirthDate);
        dest.writeString(mCity);
        dest.writeString(mEmail);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mMasterPassword);
        dest.writeString(mMemberNumber);
        dest.writeString(mPassword);
        dest.writeString(mPhone);
        dest.writeString(mSalutation);
        dest.writeString(mStreet);
        dest.writeString(mZip);
        dest.writeString(mEmployer);
    }

    public static final Parcelable.Creator<Registration> CREATOR = new Parcelable.Creator<Registration>() {
        public Registration createFromParcel(Parcel in) {
            return new Registration(in);
        }

        public Registration[] newArray(int size) {
            return new Registration[size];
        }
    };

    /**
     * Reads back in writeToParcel's order; reordering only one side would swap values such as
     * password and phone without any error.
     */
    protected Registration(Parcel in) {
        mBirthDate = in.readString();
        mCity = in.readString();
        mEmail = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mMasterPassword = in.readString();
        mMemberNumber = in.readString();
        mPassword = in.readString();
        mPhone = in.readString();
        mSalutation = in.readString();
        mStreet = in.readString();
        mZip = in.readString();
        mEmployer = in.readString();
    }
}
