/*
 * Holds app-wide settings mapped by SerializedName from JSON keys that contain dots, such as
 * "app.status". Flag settings are kept as the strings "1" and "0": the boolean setters store those
 * strings, and the is/has getters return true only for exactly "1". A null, empty or any other
 * value therefore counts as false. writeToParcel and the Parcel constructor move all seven strings
 * in the same fixed order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Globals implements Parcelable {

    @SerializedName("app.fbcheckin")
    private String fbCheckIn;

    @SerializedName("app.sharelink")
    private String shareLink;

    @SerializedName("app.status")
    private String appStatus;

    @SerializedName("tab.label")
    private String tabLabel;

    @SerializedName("topbanner.enabled")
    private String topBannerEnabled;

    @SerializedName("topbanner.href")
    private String topBannerHref;

    @SerializedName("topbanner.url")
    private String topBannerUrl;

    public Globals() {
    }

    /**
     * Example: "1" gives true, while "0", "true" or null give false.
     */
    public boolean isFbCheckIn() {
        return "1".equals(fbCheckIn);
    }

    public void setFbCheckIn(boolean fbCheckIn) {
        if (fbCheckIn) {
            this.fbCheckIn = "1";
        } else {
            this.fbCheckIn = "0";
        }
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public boolean isAppStatus() {
        return "1".equals(appStatus);
    }

    public void setAppStatus(boolean appStatus) {
        if (appStatus) {
            this.appStatus = "1";
        } else {
            this.appStatus = "0";
        }
    }

    public boolean hasTabLabel() {
        return "1".equals(tabLabel);
    }

    public void setTabLabel(boolean tabLabel) {
        if (tabLabel) {
            this.tabLabel = "1";
        } else {
            this.tabLabel = "0";
        }
    }

    /**
     * Gives the same answer as a plain "1".equals check; the emptiness test only keeps a null
     * value away from equals.
     */
    public boolean isTopBanerEnabled() {
        return !StringUtils.isEmpty(topBannerEnabled) && topBannerEnabled.equals("1");
    }

    /**
     * The banner URL and link have no setters here and are filled from JSON or from the parcel.
     */
    public String getTopBannerUrl() {
        return topBannerUrl;
    }

    public String getTopBannerHref() {
        return topBannerHref;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor. Null strings are
        // written and read back as null, so unset flags stay false.
        dest.writeString(fbCheckIn);
        dest.writeString(shareLink);
        dest.writeString(appStatus);
        dest.writeString(tabLabel);
        dest.writeString(topBannerEnabled);
        dest.writeString(topBannerHref);
        dest.writeString(topBannerUrl);
    }

    public static final Creator<Globals> CREATOR = new Creator<Globals>() {
        @Override
        public Globals createFromParcel(Parcel source) {
            return new Globals(source);
        }

        @Override
        public Globals[] newArray(int size) {
            return new Globals[size];
        }
    };

    protected Globals(Parcel in) {
        fbCheckIn = in.readString();
        shareLink = in.readString();
        appStatus = in.readString();
        tabLabel = in.readString();
        topBannerEnabled = in.readString();
        topBannerHref = in.readString();
        topBannerUrl = in.readString();
    }
}
