/*
 * Builds a GET request for a paged, optionally filtered community list whose response type is
 * Profiles, and carries filter, offset, limit and any stored response through a Parcel.
 * getRequestUrl joins fixed path segments with the user and device ids, then appends version,
 * platform and the query parameters that getParams collects.
 */
package net.bravatec.services.request;

import android.app.Service;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.bravatec.apis.Profiles;
import net.bravatec.constants.AppData;
import net.bravatec.services.UrlGenerator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.holoeverywhere.app.Activity;

public class CommunityRequest extends BaseRequest implements Parcelable {

	/**
	 * Static, so setLimit and the Parcel constructor change the limit for every CommunityRequest,
	 * not just this one.
	 */
	public static int limit = 100;
	private String filter = "";
	private int offset = 0;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		CommunityRequest.limit = limit;
	}

	@Override
	public String getRequestUrl(String user_id, String deviceId) {
		StringBuilder url = new StringBuilder();
		url.append(AppData.API).append("social/community/userid/").append(user_id);
		url.append("/deviceId/").append(deviceId);
		url.append(UrlGenerator.getVersion()).append(UrlGenerator.getPlatform()).append(UrlGenerator.encodeParams(getParams()));
		return url.toString();
	}

	/**
	 * Adds only the values that are set: with filter empty, offset 0 and limit 100, the map holds
	 * just limit=100, and an offset of 20 adds start=20.
	 */
	private Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();
		if (!StringUtils.isEmpty(filter)) {
			map.put("filter", filter);
		}
		if (offset > 0) {
			map.put("start", String.valueOf(offset));
		}
		// A limit of zero or less leaves the parameter out entirely.
		if (limit > 0) {
			map.put("limit", String.valueOf(limit));
		}
		return map;
	}

	@Override
	public Class<? extends Object> getResponceType() {
		return Profiles.class;
	}

	@Override
	public void processResponce(Activity activity) {
		
	}

	@Override
	public void processResponce(Service service) {
		
	}

	@Override
	public HttpEntity getPostBody() throws UnsupportedEncodingException {
		// No body, because this request is sent as GET.
		return null;
	}

	@Override
	public HttpMethod getRequestMethod() {
		return HttpMethod.GET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.filter);
		dest.writeInt(this.offset);
		dest.writeInt(this.limit);
		dest.writeParcelable(this.mResponce, 0);
	}

	public CommunityRequest() {
	}

	protected CommunityRequest(Parcel in) {
		this.filter = in.readString();
		this.offset = in.readInt();
		this.limit = in.readInt();
		// Uses the Profiles class loader, matching the response type this request declares.
		this.mResponce = in.readParcelable(Profiles.class.getClassLoader());
	}

	public static final Parcelable.Creator<CommunityRequest> CREATOR = new Parcelable.Creator<CommunityRequest>() {
		public CommunityRequest createFromParcel(Parcel source) {
			return new CommunityRequest(source);
		}

		public CommunityRequest[] newArray(int size) {
			return new CommunityRequest[size];
		}
	};
}
