/*
 * Describes a link entry parsed from JSON, where the id arrives under "link_id". It exposes the
 * entry through its own getters and through the DataProvider interface, so generic list code can
 * show it. Parcel support lets it pass between screens, with writeToParcel and the Parcel
 * constructor sharing one field order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.bravatec.interace.DataProvider;

public class Link implements Parcelable, DataProvider {

    @SerializedName("link_id")
    private String id;

    private String name;

    private String url;

    private String type;

    private String icon;

    private String description;

    public Link() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * For DataProvider, the title is the link name and the subtitle below is the URL.
     */
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubTitle() {
        return url;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Always null, so DataProvider consumers get no image for a link even when icon is set.
     */
    @Override
    public String getImagePath() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings in a fixed order: id, name, url, type, icon, description.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.icon);
        dest.writeString(this.description);
    }

    protected Link(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.icon = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
