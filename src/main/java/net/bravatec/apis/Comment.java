/*
 * Holds one user comment that Gson reads from JSON in which the same facts can arrive under
 * different keys. The getters settle those choices: name from from.name or screen_name, user id
 * from from.id or social_id, text from message or body, and time from created or created_time.
 * When no profile image is given, one is built from the user id. The Parcel methods copy every
 * field, using presence and flag bytes for the nested From object and the booleans.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Comment implements Parcelable {

    private String id;

    @SerializedName("comment_id")
    private String commentId;

    @SerializedName("screen_name")
    private String screenName;

    @SerializedName("social_id")
    private String socialId;
    /**
     * Nested author object; while it is null, the name and id getters fall back to screenName and
     * socialId.
     */
    private From from;
    private String message;
    private String body;

    @SerializedName("profile_image")
    private String profileImage;

    private boolean canRemove;

    private String created;

    @SerializedName("created_time")
    private String createdTime;

    @SerializedName("like_count")
    private int likeCount;

    @SerializedName("user_likes")
    private boolean userLikes;

    public Comment() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Uses screenName when there is no From or its name is null.
     */
    public String getName() {
        return from == null || from.name == null ? screenName : from.name;
    }

    /**
     * Creates From on demand, so that getName returns this value from then on instead of
     * screenName.
     */
    public void setName(String name) {
        if (from == null) {
            from = new From();
        }
        from.name = name;
    }

    /**
     * A non-null From wins even when its id is null; socialId is used only when From is absent.
     */
    public String getUserFacebookId() {
        return from != null ? from.id : socialId;
    }

    /**
     * Falls back to body only when message is null; an empty message is still returned.
     */
    public String getMessage() {
        return message != null ? message : body;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    /**
     * Prefers created and falls back to createdTime.
     */
    public String getCreated() {
        return created == null ? createdTime : created;
    }

    /**
     * Writes createdTime, which getCreated returns only while created is null.
     */
    public void setCreated(String created) {
        this.createdTime = created;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isUserLikes() {
        return userLikes;
    }

    public void setUserLikes(boolean userLikes) {
        this.userLikes = userLikes;
    }

    /**
     * A null, empty or whitespace-only profileImage leads to a Graph picture address built from
     * getUserFacebookId().
     */
    public String getProfileImage() {
        return StringUtils.isBlank(profileImage) ? String.format("https://graph.facebook.com/%s/picture?type=large", getUserFacebookId()) : profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.commentId);
        // A presence byte of 1 or 0 tells the Parcel constructor whether the From name and id
        // strings follow.
        dest.writeByte(from != null ? (byte) 1 : (byte) 0);
        if (from != null) {
            dest.writeString(this.from.name);
            dest.writeString(this.from.id);
        }
        dest.writeString(this.screenName);
        dest.writeString(this.socialId);
        dest.writeString(this.message);
        dest.writeString(this.body);
        dest.writeString(this.profileImage);
        dest.writeByte(canRemove ? (byte) 1 : (byte) 0);
        dest.writeString(this.created);
        dest.writeString(this.createdTime);
        dest.writeInt(this.likeCount);
        dest.writeByte(userLikes ? (byte) 1 : (byte) 0);
    }

    protected Comment(Parcel in) {
        this.id = in.readString();
        this.commentId = in.readString();
        // Reads the From strings only when the presence byte is 1, so the field order matches
        // writeToParcel in both cases.
        if (in.readByte() == 1) {
            this.from = new From();
            this.from.name = in.readString();
            this.from.id = in.readString();
        }
        this.screenName = in.readString();
        this.socialId = in.readString();
        this.message = in.readString();
        this.body = in.readString();
        this.profileImage = in.readString();
        this.canRemove = in.readByte() == 1;
        this.created = in.readString();
        this.createdTime = in.readString();
        this.likeCount = in.readInt();
        this.userLikes = in.readByte() == 1;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Plain holder for Gson's nested "from" object, with only the id and name keys mapped.
     */
    private class From {
        String id;
        String name;
    }
}
