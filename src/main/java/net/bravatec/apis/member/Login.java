/*
 * Collects an email and password and turns them into form parameters for an HTTP request through
 * getParams. The same pair can be serialized by Gson under "email" and "password", or passed
 * through a Parcel.
 */
package net.bravatec.apis.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login implements Parcelable {

    @SerializedName("email") private String mEmail;
    @SerializedName("password") private String mPassword;

    public Login() {
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Builds a new two-entry list on each call, email first and then password. Values that were
     * never set go in as null.
     */
    public List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", mEmail));
        params.add(new BasicNameValuePair("password", mPassword));
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes email then password, the order in which the Parcel constructor reads them.
        dest.writeString(mEmail);
        dest.writeString(mPassword);
    }

    public static final Parcelable.Creator<Login> CREATOR = new Parcelable.Creator<Login>() {
        public Login createFromParcel(Parcel in) {
            return new Login(in);
        }

        public Login[] newArray(int size) {
            return new Login[size];
        }
    };

    protected Login(Parcel in) {
        mEmail = in.readString();
        mPassword = in.readString();
    }
}
