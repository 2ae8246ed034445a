/*
 * Describes one video as Gson reads it, mapping keys such as vid, category_id and image onto
 * fields. The getters mostly return raw strings. getLength formats a count of seconds as minutes
 * and seconds, and three checks compare the type code against fixed strings. The category id is
 * kept as an int but handed out as a string, and parcel writing and reading share one field order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Video implements Parcelable {

    @SerializedName("vid")
    private String id;

    @SerializedName("category_id")
    private int categoryId;

    private String title;

    private String url;

    private String body;

    private String created;

    private String sequence;

    @SerializedName("image")
    private String imageUrl;

    private String played;

    private String length;

    private String type;

    @SerializedName("type_id")
    private String typeId;

    public Video() {
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        // Converts the stored int on each call, so 7 gives "7". If the JSON has no category_id,
        // the int keeps its default of 0 and this returns "0".
        return Integer.toString(categoryId);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public String getCreated() {
        return created;
    }

    public String getSequence() {
        return sequence;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlayed() {
        return played;
    }

    /**
     * Treats length as whole seconds: "125" gives 2 minutes and 5 seconds, printed "2:05" with the
     * seconds padded to two digits. A null or non-numeric length makes parseInt throw
     * NumberFormatException, which is caught, so the "0:00" default is kept.
     */
    public String getLength() {
        String formatted = "0:00";
        try {
            int duration = Integer.parseInt(this.length);
            int minutes = (int) Math.floor((float) duration / 60);
            int seconds = duration - minutes * 60;
            formatted = String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        }
        catch (NumberFormatException ignored) { }

        return formatted;
    }

    public boolean isFacebookVideo() {
        // Compares the type code exactly and case-sensitively, so null gives false; the two checks
        // below work the same way.
        return this.type != null && this.type.equals("fb");
    }

    public boolean isYouTubeVideo() {
        return this.type != null && this.type.equals("y");
    }

    public boolean isVimeoVideo() {
        return this.type != null && this.type.equals("v");
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // categoryId goes out as an int between strings, so the constructor must read it with
        // readInt at the same position.
        dest.writeInt(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.body);
        dest.writeString(this.created);
        dest.writeString(this.sequence);
        dest.writeString(this.imageUrl);
        dest.writeString(this.played);
        dest.writeString(this.length);
        dest.writeString(this.type);
        dest.writeString(this.typeId);
    }

    protected Video(Parcel in) {
        this.id = in.readString();
        this.categoryId = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.body = in.readString();
        this.created = in.readString();
        this.sequence = in.readString();
        this.imageUrl = in.readString();
        this.played = in.readString();
        this.length = in.readString();
        this.type = in.readString();
        this.typeId = in.readString();
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
