/*
 * Holds one place record filled from JSON through Gson field keys and shows it through plain
 * getters and the DataProvider view, where the title is the name, the subtitle is the hours, the
 * image is imageUrl and the description is desc. It also moves through an Android Parcel: the
 * Parcel constructor reads the same nineteen values, in the same order, that writeToParcel writes.
 * isOk reports a failed record only when response says "error", and toMapsAddress turns the place
 * into one "+"-joined query string.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.bravatec.interace.DataProvider;

public class Location implements Parcelable, DataProvider {
    @SerializedName("location_id")
    private String id;
    @SerializedName("user_id")
    private String userId;
	/**
	 * Every one of these is a String, latitude and longitude included, so callers must parse
	 * coordinates themselves; desc backs getDescription.
	 */
	private String cat, name, address, city, zip, country, phone, url, hours, latitude, longitude, desc, response;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("fb_id")
    private String fbId;
    @SerializedName("fb_checkin_enabled")
    private String fbCheckinEnabled;
    /**
     * Filled from a "sequence" key when present, otherwise it stays 0.
     */
    private int sequence;

    public Location() {
	}

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
		return name;
	}

    public void setName(String name) {
        this.name = name;
    }

    public String getCat() {
        return cat;
    }

    public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getZip() {
		return zip;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

	public String getUrl() {
		return url;
	}

	public String getHours() {
		return hours;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	@Override
	public String getDescription() {
		return desc;
	}

    public int getSequence() {
        return sequence;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    /**
     * True only for the exact string "1"; null, "0" or "true" all give false.
     */
    public boolean isFbCheckinEnabled() {
        return fbCheckinEnabled != null ? fbCheckinEnabled.equals("1") : false;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubTitle() {
        return getHours();
    }

    @Override
    public String getImagePath() {
        return imageUrl;
    }

    /**
     * A missing response counts as ok; "error" in any letter case, such as "ERROR", marks failure.
     */
    public boolean isOk() {
        return response == null || !response.equalsIgnoreCase("error");
    }

    /**
     * Equality rests on ids alone, so two records with different names but the same id are equal.
     * The other record's id must be non-null because equals is called on it; a null id here never
     * matches.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Location) {
            Location location = (Location) o;
            return location.getId().equals(id);
        }
        return false;
    }

    /**
     * Appends name, address, city and country in that order, skipping nulls; zip is left out. For
     * example, name "Cafe", address null, city "Oslo" and country "Norway" give
     * "Cafe+Oslo+Norway". An empty name adds nothing, so no leading "+" appears.
     */
    public String toMapsAddress() {
        StringBuilder address = new StringBuilder();
        if (name != null) {
            address.append(name);
        }
        if (this.address != null) {
            addPlus(address);
            address.append(this.address);
        }
        if (city != null) {
            addPlus(address);
            address.append(city);
        }
        if (country != null) {
            addPlus(address);
            address.append(country);
        }
        return address.toString();
    }

    /**
     * A "+" goes in only after text is already present, which keeps separators between parts and
     * never at the start.
     */
    private void addPlus(StringBuilder builder) {
        if (builder.length() > 0) {
            builder.append("+");
        }
    }

    /**
     * A Parcel has no field names, so this order must stay identical to writeToParcel; any change
     * on one side must be made on the other.
     */
    protected Location(Parcel in) {
        id = in.readString();
        name = in.readString();
        cat = in.readString();
        address = in.readString();
        city = in.readString();
        zip = in.readString();
        country = in.readString();
        phone = in.readString();
        url = in.readString();
        hours = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        desc = in.readString();
        imageUrl = in.readString();
        // The one int sits between imageUrl and fbId and must be read with readInt at exactly this
        // spot.
        sequence = in.readInt();
        fbId = in.readString();
        fbCheckinEnabled = in.readString();
        userId = in.readString();
        response = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cat);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(zip);
        dest.writeString(country);
        dest.writeString(phone);
        dest.writeString(url);
        dest.writeString(hours);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(desc);
        dest.writeString(imageUrl);
        dest.writeInt(sequence);
        dest.writeString(fbId);
        dest.writeString(fbCheckinEnabled);
        dest.writeString(userId);
        dest.writeString(response);
    }
}
