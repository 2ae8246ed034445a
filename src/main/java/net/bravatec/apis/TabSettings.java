/*
 * Carries a tab's background and layout strings, with Gson reading background from the "bg" key,
 * and moves between Android components as a Parcelable.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TabSettings implements Parcelable {

	@SerializedName("bg")
	private String background;

	private String layout;

	public TabSettings() {
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes background and then layout, and the Parcel constructor must read them in this
		// same order.
		dest.writeString(this.background);
		dest.writeString(this.layout);
	}

	protected TabSettings(Parcel in) {
		this.background = in.readString();
		this.layout = in.readString();
	}

	/**
	 * Rebuilds instances and arrays through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<TabSettings> CREATOR = new Parcelable.Creator<TabSettings>() {
		@Override
		public TabSettings createFromParcel(Parcel source) {
			return new TabSettings(source);
		}

		@Override
		public TabSettings[] newArray(int size) {
			return new TabSettings[size];
		}
	};
}
