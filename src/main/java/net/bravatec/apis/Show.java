/*
 * Models one show from JSON, where time is its start and expireDate its end, both "yyyy-MM-dd
 * HH:mm:ss" strings. The three state checks compare these with the current clock. Parcel data
 * holds twelve strings, then one Link, then a typed list of Links, in the order writeToParcel
 * writes them.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Show implements Parcelable {
    @SerializedName("show_id")
	private String id;
    @SerializedName("show_name")
	private String name;
	private String category, location;
    @SerializedName("location_id")
	private String locationId;
	private String time, info, venueaddress;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("exp_date")
    private String expireDate;
    @SerializedName("fb_id")
    private String fbId;
    @SerializedName("fb_event_id")
    private String fbEventId;

    private Link link;
    private List<Link> links;

	public Show() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getLocation() {
		return location;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getTime() {
		return time;
	}

	public String getInfo() {
		return info;
	}

	public String getVenueaddress() {
		return venueaddress;
	}

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbEventId() {
        return fbEventId;
    }

    public Link getLink() {
        return link;
    }

    public List<Link> getLinks() {
        return links;
    }

    /**
     * True only when now is strictly after the start and strictly before the end. If either string
     * fails to parse, it gives false. Each call builds its own formatter, using the default locale
     * and time zone.
     */
    public boolean isInProgress(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date startDate = sdf.parse(time);
            Date endDate = sdf.parse(expireDate);
            Date currentDate = Calendar.getInstance().getTime();
            if(currentDate.after(startDate) && currentDate.before(endDate)){
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * True when now is strictly before the start; an unparseable start gives false.
     */
    public boolean isInFuture(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date startDate = sdf.parse(time);
            Date currentDate = Calendar.getInstance().getTime();
            if(currentDate.before(startDate)){
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * True when now is strictly after the end. At the exact start instant, isInFuture and
     * isInProgress are both false, and at the exact end instant, isInProgress and isFinished are
     * both false.
     */
    public boolean isFinished(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date endDate = sdf.parse(expireDate);
            Date currentDate = Calendar.getInstance().getTime();
            if(currentDate.after(endDate)){
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * Must keep writeToParcel's order. The single link is read with Link's class loader and may
     * come back null if null was written.
     */
    protected Show(Parcel in) {
        id = in.readString();
        name = in.readString();
        category = in.readString();
        location = in.readString();
        locationId = in.readString();
        time = in.readString();
        info = in.readString();
        venueaddress = in.readString();
        imageUrl = in.readString();
        expireDate = in.readString();
        fbId = in.readString();
        fbEventId = in.readString();
        link = in.readParcelable(Link.class.getClassLoader());
        links = new ArrayList<>();
        // Links are filled into a new list through Link.CREATOR, matching writeTypedList below.
        in.readTypedList(links, Link.CREATOR);
    }

    public static final Creator<Show> CREATOR = new Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(location);
        dest.writeString(locationId);
        dest.writeString(time);
        dest.writeString(info);
        dest.writeString(venueaddress);
        dest.writeString(imageUrl);
        dest.writeString(expireDate);
        dest.writeString(fbId);
        dest.writeString(fbEventId);
        dest.writeParcelable(link, 0);
        dest.writeTypedList(links);
    }
}
