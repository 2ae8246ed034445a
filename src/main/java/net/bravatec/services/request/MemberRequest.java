/*
 * Models one member operation (login, registration, profile update or profile delete), chosen by
 * whichever setter ran last, since each setter also sets mType. The type then picks the URL path,
 * HTTP method, response class and form body. After a response is stored, processResponce(Service)
 * hands a successful result to a MembersManager built from the service's application. The request
 * travels between components through a Parcel, writing the type ordinal first so the constructor
 * can pick a class loader for the response.
 */
package net.bravatec.services.request;

import android.app.Service;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.HttpMethod;

import java.io.UnsupportedEncodingException;

import net.bravatec.AppMakerApp;
import net.bravatec.apis.member.DeleteProfileResponse;
import net.bravatec.apis.member.Login;
import net.bravatec.apis.member.LoginResponce;
import net.bravatec.apis.member.ProfileUpdate;
import net.bravatec.apis.member.ProfileUpdateResponce;
import net.bravatec.apis.member.Registration;
import net.bravatec.apis.member.RegistrationResponce;
import net.bravatec.constants.AppData;
import net.bravatec.data.MembersManager;
import net.bravatec.data.implementation.MembersManagerImpl;
import net.bravatec.services.UrlGenerator;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.holoeverywhere.app.Activity;

public class MemberRequest extends BaseRequest implements Parcelable {

	private Login mLogin;
	private Registration mRegistration;
	/**
	 * Null until one of setLogin, setRegistration, setProfileUpdate or setProfileDelete runs; the
	 * other methods depend on it.
	 */
	private Type mType;

	public MemberRequest() {

	}

	@Override
	public String getRequestUrl(String user_id, String deviceId) {
		StringBuilder url = new StringBuilder();
		// Every branch has the same shape and only the path segment differs; if mType is null, no
		// branch matches and an empty string is returned.
		if (mType == Type.LOGIN) {
			url.append(AppData.API).append("device/member_login/userid/").append(user_id);
			url.append("/uniqueid/").append(deviceId);
			url.append(UrlGenerator.getVersion()).append(UrlGenerator.getPlatform());
		} else if (mType == Type.REGISTRATION) {
			url.append(AppData.API).append("device/member_register/userid/").append(user_id);
			url.append("/uniqueid/").append(deviceId);
			url.append(UrlGenerator.getVersion()).append(UrlGenerator.getPlatform());
		} else if (mType == Type.UPDATE_PROFILE) {
			url.append(AppData.API).append("device/profile_update/userid/").append(user_id);
			url.append("/uniqueid/").append(deviceId);
			url.append(UrlGenerator.getVersion()).append(UrlGenerator.getPlatform());
		}  else if (mType == Type.DELETE_PROFILE) {
			url.append(AppData.API).append("device/profile_delete/userid/").append(user_id);
			url.append("/uniqueid/").append(deviceId);
			url.append(UrlGenerator.getVersion()).append(UrlGenerator.getPlatform());
		}
		return url.toString();
	}

	@Override
	public Class<? extends Object> getResponceType() {
		// Maps each type to its response class; an unset type yields null.
		return mType == Type.LOGIN ? LoginResponce.class : mType == Type.REGISTRATION ? RegistrationResponce.class : mType == Type.UPDATE_PROFILE ? ProfileUpdateResponce.class  : mType == Type.DELETE_PROFILE ? DeleteProfileResponse.class : null;
	}

	@Override
	public HttpMethod getRequestMethod() {
		// Delete is the only GET; the three others send a form body through POST.
		return mType == Type.LOGIN ? HttpMethod.POST : mType == Type.REGISTRATION ? HttpMethod.POST : mType == Type.UPDATE_PROFILE ? HttpMethod.POST : mType == Type.DELETE_PROFILE ? HttpMethod.GET : null;
	}

	@Override
	public void processResponce(Activity result) {

	}

	@Override
	public void processResponce(Service service) {
		// A new manager is built from the service's application on each call and kept in
		// mMembersManager.
		mMembersManager = new MembersManagerImpl((AppMakerApp) service.getApplication());
		// The stored response is cast to the class matching mType, so it must be the type
		// getResponceType returns; only a response whose isOk is true reaches the manager, and
		// delete passes no data.
		if (mType == Type.REGISTRATION && ((RegistrationResponce) getResponce()).isOk()) {
			mMembersManager.registerMember((RegistrationResponce) getResponce());
		} else if (mType == Type.LOGIN && ((LoginResponce) getResponce()).isOk()) {
			mMembersManager.loginMember((LoginResponce) getResponce());
		} else if (mType == Type.UPDATE_PROFILE && ((ProfileUpdateResponce) getResponce()).isOk()) {
			mMembersManager.updateProfile((ProfileUpdateResponce) getResponce());
		} else if (mType == Type.DELETE_PROFILE && ((DeleteProfileResponse) getResponce()).isOk()) {
			mMembersManager.deleteProfile();
		}
	}

	@Override
	public HttpEntity getPostBody() throws UnsupportedEncodingException {
		// Stays null for delete or an unset type, so those requests carry no body.
		UrlEncodedFormEntity entity = null;
		if (mType == Type.LOGIN) {
			entity = new UrlEncodedFormEntity(mLogin.getParams());
		} else if (mType == Type.REGISTRATION) {
			entity = new UrlEncodedFormEntity(mRegistration.getParams());
		} else if (mType == Type.UPDATE_PROFILE) {
			entity = new UrlEncodedFormEntity(mProfileUpdate.getParams());
		}
		return entity;
	}

	public ProfileUpdate getProfileUpdate() {
		return mProfileUpdate;
	}

	/**
	 * Only changes mType; any login, registration or profile data already set stays on the object.
	 */
	public void setProfileDelete() {
		mType = Type.DELETE_PROFILE;
	}

	public void setProfileUpdate(ProfileUpdate profileUpdate) {
		this.mProfileUpdate = profileUpdate;
		mType = Type.UPDATE_PROFILE;
	}

	private ProfileUpdate mProfileUpdate;
	private MembersManager mMembersManager;

	public Registration getRegistration() {
		return mRegistration;
	}

	public void setRegistration(Registration register) {
		this.mRegistration = register;
		mType = Type.REGISTRATION;
	}

	public Login getLogin() {
		return mLogin;
	}

	public void setLogin(Login login) {
		this.mLogin = login;
		mType = Type.LOGIN;
	}

	public enum Type {
		LOGIN, REGISTRATION, UPDATE_PROFILE, DELETE_PROFILE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type ordinal goes first so the Parcel constructor knows which response class loader
		// to use; the order of the remaining writes must match the constructor's reads.
		dest.writeInt(this.mType.ordinal());
		dest.writeParcelable(this.mLogin, 0);
		dest.writeParcelable(this.mRegistration, 0);
		dest.writeParcelable(this.mResponce, 0);
		dest.writeParcelable(this.mProfileUpdate, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected MemberRequest(Parcel in) {
		// Relies on the enum order being the same on both sides; reordering Type would map saved
		// ordinals to other values.
		this.mType = Type.values()[in.readInt()];
		this.mLogin = in.readParcelable(Login.class.getClassLoader());
		this.mRegistration = in.readParcelable(Registration.class.getClassLoader());
		if (mType == Type.LOGIN) {
			this.mResponce = in.readParcelable(LoginResponce.class.getClassLoader());
		} else if (mType == Type.REGISTRATION) {
			this.mResponce = in.readParcelable(Registration.class.getClassLoader());
		} else if (mType == Type.UPDATE_PROFILE) {
			this.mResponce = in.readParcelable(ProfileUpdate.class.getClassLoader());
		} else if (mType == Type.DELETE_PROFILE) {
			this.mResponce = in.readParcelable(DeleteProfileResponse.class.getClassLoader());
		}
		// Read last to mirror writeToParcel, where the profile update follows the response.
		this.mProfileUpdate = in.readParcelable(ProfileUpdate.class.getClassLoader());
	}

	public static final Parcelable.Creator<MemberRequest> CREATOR = new Parcelable.Creator<MemberRequest>() {
		public MemberRequest createFromParcel(Parcel source) {
			return new MemberRequest(source);
		}

		public MemberRequest[] newArray(int size) {
			return new MemberRequest[size];
		}
	};
}
