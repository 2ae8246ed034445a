/*
 * Request parameters for a backend comment call: the item type, the item id, an optional message
 * and the HTTP method. The method is stored in a Parcel as its enum name.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.HttpMethod;

public class CommentParam implements Parcelable {
    private String type;
    private String typeId;
    private String message;

    private HttpMethod method;

    public CommentParam() {
    }

    /**
     * Builds a request with no message, as refreshBadge does to read comment counts. setMessage
     * fills the message in for posting.
     */
    public CommentParam(String type, String typeId, HttpMethod method) {
        this.type = type;
        this.typeId = typeId;
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(typeId);
        dest.writeString(message);
        // The method must be set before writing. It is written as its enum name, so POST becomes
        // "POST", and valueOf turns that back into the enum when the parcel is read.
        dest.writeString(method.name());
    }

    public static final Creator<CommentParam> CREATOR = new Creator<CommentParam>() {
        @Override
        public CommentParam createFromParcel(Parcel source) {
            return new CommentParam(source);
        }

        @Override
        public CommentParam[] newArray(int size) {
            return new CommentParam[size];
        }
    };

    protected CommentParam(Parcel in) {
        type = in.readString();
        typeId = in.readString();
        message = in.readString();
        method = HttpMethod.valueOf(in.readString());
    }
}
