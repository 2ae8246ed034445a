/*
 * Describes a like request by a type, a type id and the HttpMethod to use, and can be passed
 * through a parcel.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.HttpMethod;

public class LikeParam implements Parcelable {
    private String type;
    private String typeId;

    private HttpMethod method;

    public LikeParam() {
    }

    public LikeParam(String type, String typeId, HttpMethod method) {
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
        // The method travels as its enum name and is restored with HttpMethod.valueOf. Method must
        // be non-null here or name() throws NullPointerException, so an object built with the
        // empty constructor and no setMethod call cannot be parcelled.
        dest.writeString(method.name());
    }

    public static final Creator<LikeParam> CREATOR = new Creator<LikeParam>() {
        @Override
        public LikeParam createFromParcel(Parcel source) {
            return new LikeParam(source);
        }

        @Override
        public LikeParam[] newArray(int size) {
            return new LikeParam[size];
        }
    };

    protected LikeParam(Parcel in) {
        // Fields are read in the order writeToParcel wrote them: type, typeId, then the method
        // name.
        type = in.readString();
        typeId = in.readString();
        method = HttpMethod.valueOf(in.readString());
    }
}
