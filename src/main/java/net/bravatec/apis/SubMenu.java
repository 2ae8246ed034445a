/*
 * Models one item inside a menu, linked to a parent through parentId, with price text and a like
 * count parsed from JSON. It also keeps two pieces of on-screen state, favorite and hidden. Gson
 * skips these two, but the Parcel form keeps them, so they survive being passed between screens.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubMenu implements Parcelable {

    /**
     * The id comes from "submenu_id", and parentId from "parent_id", the key that groups items
     * under a parent.
     */
    @SerializedName("submenu_id")
    private String id;

    @SerializedName("parent_id")
    private String parentId;

    private String title;

    private String description;

    private String price;

    @SerializedName("price_detail")
    private String priceDetail;

    /**
     * Like count as text. setLikes lets callers replace it locally without parsing the JSON again.
     */
    private String likes;

    // client side UI state, not part of the JSON
    private transient boolean favorite;

    /**
     * Marked transient like favorite, so Gson neither reads nor writes it, and a freshly parsed
     * item starts with both flags false.
     */
    private transient boolean hidden;

    public SubMenu() {
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceDetail() {
        return priceDetail;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.parentId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.price);
        dest.writeString(this.priceDetail);
        dest.writeString(this.likes);
        // The two UI flags follow the seven strings as bytes, favorite before hidden, matching the
        // constructor's reads.
        dest.writeByte(favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
    }

    protected SubMenu(Parcel in) {
        this.id = in.readString();
        this.parentId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.price = in.readString();
        this.priceDetail = in.readString();
        this.likes = in.readString();
        this.favorite = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SubMenu> CREATOR = new Parcelable.Creator<SubMenu>() {
        @Override
        public SubMenu createFromParcel(Parcel source) {
            return new SubMenu(source);
        }

        @Override
        public SubMenu[] newArray(int size) {
            return new SubMenu[size];
        }
    };
}
