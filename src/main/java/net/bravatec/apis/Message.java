/*
 * Bundles a notification text with the type and id of the object it points to, so the three values
 * can be handed on inside an Intent or Bundle as one Parcelable.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push notification payload (GCM extras "message", "object_type", "object_id").
 */
public class Message implements Parcelable {

    private String message;

    private String objectType;

    private String objectId;

    /**
     * The only way to build one outside a Parcel. There are no setters, so the values are fixed
     * once the object is created.
     */
    public Message(String message, String objectType, String objectId) {
        this.message = message;
        this.objectType = objectType;
        this.objectId = objectId;
    }

    public String getMessage() {
        return message;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes message, objectType and objectId in that order, and the Parcel constructor reads them
     * back one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.objectType);
        dest.writeString(this.objectId);
    }

    protected Message(Parcel in) {
        this.message = in.readString();
        this.objectType = in.readString();
        this.objectId = in.readString();
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
