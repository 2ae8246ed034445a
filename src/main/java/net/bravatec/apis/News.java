/*
 * Models one news item from JSON, with a created timestamp string, an HTML body and an optional
 * gallery of image strings. getSubTitle turns the timestamp into a locale date and time, and
 * getDescription strips the HTML to plain text. The Parcel constructor reads the seven strings and
 * the gallery in writeToParcel's order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bravatec.interace.DataProvider;

public class News implements Parcelable, DataProvider {
	@SerializedName("news_id")
	private String id;
	private String category, created, title, body;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("fb_post_id")
    private String fbPostId;
    @SerializedName("gallery")
    private List<String> gallery;

    /**
     * The expected layout of created. These three formatters are static, so every News instance
     * shares them, and they use the device's default locale.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

	public News() {
	}

	@Override
	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getCreated() {
		return created;
	}

    @Override
    public String getTitle() {
        return title;
    }

    public String getBody() {
		return body;
	}

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Parses created and formats it as a medium date, a space and a short time in the device
     * locale. Text that does not match the expected layout gives an empty string instead of an
     * error.
     */
    @Override
    public String getSubTitle() {
        String subtitle = "";
        try {
            Date date = SDF.parse(created);
            subtitle = DATE_FORMAT.format(date) + " " + TIME_FORMAT.format(date);
        } catch (ParseException e) {}
        return subtitle;
    }

    /**
     * Html.fromHtml reads the markup, and toString keeps only the text, with tags removed and
     * entities decoded.
     */
    @Override
    public String getDescription() {
        return Html.fromHtml(body).toString();
    }

    @Override
    public String getImagePath() {
        return imageUrl;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public String getFbPostId() {
        return fbPostId;
    }

    /**
     * Must mirror writeToParcel; the gallery is read into a freshly created list.
     */
    protected News(Parcel in) {
        id = in.readString();
        category = in.readString();
        created = in.readString();
        title = in.readString();
        body = in.readString();
        imageUrl = in.readString();
        fbPostId = in.readString();
        gallery = new ArrayList<>();
        in.readStringList(gallery);
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
        dest.writeString(created);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(imageUrl);
        dest.writeString(fbPostId);
        dest.writeStringList(gallery);
    }
}
