/*
 * Abstract base for a request object: subclasses supply the HTTP method, URL, expected response
 * class and optional body, and the base holds the parsed response as a Parcelable.
 */
package net.bravatec.services.request;

import android.app.Service;
import android.os.Parcelable;

import com.facebook.HttpMethod;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.holoeverywhere.app.Activity;

public abstract class BaseRequest {

	/**
	 * Holds the response set through setResponce; subclasses write and read it in their own parcel
	 * code.
	 */
	protected Parcelable mResponce;

	public BaseRequest() {
	}

	public Parcelable getResponce() {
		return mResponce;
	}

	public void setResponce(Parcelable responce) {
		this.mResponce = responce;
	}

	public abstract HttpMethod getRequestMethod();

	public abstract String getRequestUrl(String userId, String deviceId);
	
	public abstract Class<? extends Object> getResponceType();

	public abstract void processResponce(Activity activity);

	public abstract void processResponce(Service service);

	public abstract HttpEntity getPostBody() throws UnsupportedEncodingException;

}
